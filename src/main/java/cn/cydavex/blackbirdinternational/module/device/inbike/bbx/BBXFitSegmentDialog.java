/*
 * Bottom-docked chooser that reports the user's pick for one segment back to the launching screen
 * through result codes: 1 for info and 2 for send, both carrying segmentId, 4 for delete carrying
 * segmentCode, and 0 for exit. The launch extras decide whether the send and delete buttons show.
 * Every way out finishes with the slide-down exit animation.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;

/**
 * 发送或删除按钮对话框
 */

public class BBXFitSegmentDialog extends BaseActivity {
    private static final String TAG = "BBXFitSegmentDialog";

    @BindView(R.id.fitSegment) Button fitSegmentButton;
    @BindView(R.id.fitSegmentDelete) Button deleteButton;

    /**
     * Both ids stay 0 when no extras arrive, and getLong also yields 0 for a missing key.
     */
    private long segmentId;
    private long segmentCode;
    private boolean isShowSend;
    private boolean isAdded;

    @Override
    protected int getLayoutId() {
        return R.layout.fit_segment_more;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initParams();
    }

    /**
     * activity参数配置
     */
    private void initParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras both buttons keep the visibility the layout gives them.
        if (bundle != null) {
            segmentId = bundle.getLong("segmentId");
            segmentCode = bundle.getLong("segmentCode");
            // Each button shows only when its flag is true; a missing flag hides it.
            isShowSend = bundle.getBoolean("isShowSend", false);
            boolean isShowDelete = bundle.getBoolean("showDelete", false);
            if (isShowSend) {
                fitSegmentButton.setVisibility(View.VISIBLE);
            } else {
                fitSegmentButton.setVisibility(View.GONE);
            }
            if (isShowDelete) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        // Clearing the padding and setting full width, content height and bottom gravity turns the
        // window into a sheet along the bottom edge; updateViewLayout applies the changed params.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        lp.x = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(decorView, lp);
    }

    /**
     * 跳转到Segment info
     */
    public void toSegmentInfo(View view) {
        setResult(1, new Intent().putExtra("segmentId", segmentId));
        finish();
        // Called after finish so closing plays the slide-down animation with no enter animation.
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    /**
     * 发送Segment
     */
    public void toFitSegment(View view) {
        setResult(2, new Intent().putExtra("segmentId", segmentId));
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    /**
     * 删除segment
     */
    public void toDeleteSegment(View view) {
        // Delete returns the segment code rather than the id.
        setResult(4, new Intent().putExtra("segmentCode", segmentCode));
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    /**
     * 退出当前选择界面
     */
    public void ExitClick(View view) {
        setResult(0);
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes without setting a result, so the caller gets the default cancelled
            // result.
            finish();
            overridePendingTransition(R.anim.push_bottom_out, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view consumes, such as one away from the buttons, closes the sheet
        // with no result set.
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
        return true;
    }
}
