/*
 * Bottom-docked picker run as an activity: it reads a page number, an item number and a string
 * array from the launching intent and lists the strings. Tapping a row returns the same page and
 * item plus the tapped position as an OK result. When attached, the window is stretched to full
 * width at the bottom of the screen. The exit handler, the back key and any touch that reaches the
 * activity itself all close it with the same slide-out animation.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;

public class BBXSetItemMoreDialog extends BaseActivity {

    private static final String TAG = "BBXSetItemMoreDialog";

    private ListView listView1;
    int page = 0;
    int item = 1;
    String[] itemArray = null;

    @Override
    protected int getLayoutId() {
        return R.layout.set_bb18_item_more;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        listView1 = (ListView) findViewById(R.id.set_item_list);

        // getExtras() must be non-null here; a missing int key reads as 0.
        page = getIntent().getExtras().getInt("page");
        item = getIntent().getExtras().getInt("item");
        String[] stringarray = getIntent().getExtras().getStringArray("itemArray");
        itemArray = stringarray;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.set_bb18_items_text, stringarray);


        listView1.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView1.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("page", page);
            intent.putExtra("item", item);
            // position is the zero-based index into the passed array, so the caller can map it
            // back to a string using page and item.
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_bottom_out, 0);
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        View view = this.getWindow().getDecorView();
        view.setPadding(0, 0, 0, 0);

        // Edits to these params take effect only after updateViewLayout below.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        lp.x = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindowManager().updateViewLayout(view, lp);
    }

    /**
     * 退出
     */
    public void ExitClick(View v) {
        // Explicit cancel, so the caller gets no page, item or position.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    /**
     * 按键监听
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sets no result, so the caller sees the default RESULT_CANCELED; the super
                // call below still runs.
                finish();
                overridePendingTransition(R.anim.push_bottom_out, 0);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    //点击外部消失
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view in the list consumed reach this method; returning true marks
        // them handled.
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
        return true;
    }

}
