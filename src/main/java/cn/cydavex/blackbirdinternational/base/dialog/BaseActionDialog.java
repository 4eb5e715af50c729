/*
 * Shows a bottom-anchored, full-width list of action buttons built from the launching intent's
 * extras, and reports the choice back as an activity result. initView reads title, desc,
 * actionTitles and redActionIndex, hides whichever header parts are empty, and adds one button per
 * title through addActionButton. A tap goes to onBtnClick, which returns the button's index string
 * under "clicked" together with the echoed transParam extras and RESULT_OK. onCancelBtn, the back
 * key and an unconsumed touch close it without data, and every close plays the same slide-out
 * animation.
 */
package cn.cydavex.blackbirdinternational.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.Utils;

import java.util.List;

public class BaseActionDialog extends BaseActivity {
    /**
     * Request code offered to callers that start this screen for a result; nothing in this class
     * reads it.
     */
    public static final int ACTION_DIALOG_REQUEST_CODE = 7582;

    LinearLayout actionLayout;
    LinearLayout titleLayout;
    TextView titleView;
    TextView descView;

    @Override
    protected int getLayoutId() {
        return R.layout.action_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title_tv);
        descView = (TextView) findViewById(R.id.desc_tv);

        String title = getIntent().getStringExtra("title");
        String desc = getIntent().getStringExtra("desc");
        // The header container is hidden only when both strings are empty; if either is present it
        // stays visible and the two text views below are toggled one by one.
        if(StringUtil.isEmpty(title) && StringUtil.isEmpty(desc)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
        if(StringUtil.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if(StringUtil.isEmpty(desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
        // -1 matches no index because the loop counts from 0, so by default every button is black.
        int redActionIndex = getIntent().getIntExtra("redActionIndex", -1);
        List<String> actionTitles = getIntent().getStringArrayListExtra("actionTitles");
        if(actionTitles!=null){
            for(int i=0; i<actionTitles.size(); i++){
                String actionTitle = actionTitles.get(i);
                boolean isRedAction = (redActionIndex == i);
                // The position i becomes a string tag, which onBtnClick later hands back as
                // "clicked".
                addActionButton(actionTitle, i+"", isRedAction);
            }
        }
    }

    private void addActionButton(String title, String index, boolean isRedAction){
        Button button = new Button(actionLayout.getContext());
        button.setText(title);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is then replaced with 50dp
        // converted to pixels.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(-1, -2);
        buttonParam.height = Utils.dp2px(this, 50);
        button.setLayoutParams(buttonParam);
        button.setBackgroundResource(R.drawable.selector_line1_bottom_border);
        if(isRedAction) {
            button.setTextColor(getResources().getColor(R.color.red));
        } else {
            button.setTextColor(getResources().getColor(R.color.black));
        }
        button.setTextSize(18);
        button.setTag(index);
        button.setOnClickListener(this::onBtnClick);
        // Inserting at index 0 puts each new button above the earlier ones, so titles A, B, C show
        // top to bottom as C, B, A; the tags keep the original order, so tapping C still returns
        // "2".
        actionLayout.addView(button, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBtnClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("clicked",(String) view.getTag());
        // The three transParam values are copied from the launching intent unchanged; missing ones
        // come back as -1, -1 and null.
        intent.putExtra("transParamInt", getIntent().getIntExtra("transParamInt", -1));
        intent.putExtra("transParamLong", getIntent().getLongExtra("transParamLong", -1));
        intent.putExtra("transParamString", getIntent().getStringExtra("transParamString"));
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Runs after finish so the exit uses the slide-out animation; 0 means no enter animation
        // for the screen beneath.
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    public void onCancelBtn(View view){
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    /***
     * 设置窗体显示在底部并横向铺满
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //获取当前Activity所在的窗体
        Window window = getWindow();
        //返回一个最顶层的容器对象（即DecorView）
        View decorView = window.getDecorView();

        //让DecorView水平充满控制器
        decorView.setPadding(0,0,0,0);

        //得到DecorView的布局参数对象
        WindowManager.LayoutParams layoutParams=(WindowManager.LayoutParams)decorView.getLayoutParams();
        //设置内容的显示位置:底部显示
        layoutParams.gravity = Gravity.BOTTOM;
        //设置水平方向的偏移量,单位像素
        layoutParams.x = 0;
        //宽度设置
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //高度设置
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //将LayoutParams在绑定到窗体中,执行更新界面操作
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }

    /***
     * 按返回键关闭弹窗
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // finish without setResult leaves the default RESULT_CANCELED with no data, the same
            // outcome as onCancelBtn.
            finish();
            overridePendingTransition(R.anim.push_bottom_out, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 点击外部，关闭当前页面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
    	// space closes the dialog with a cancelled result and the event is reported as handled.
    	finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
        return true;
    }
}
