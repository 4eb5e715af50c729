/*
 * Hosts RecordDetailFragment in fl_container and passes the intent extras to it unchanged. A back
 * key press posts a RecordEvent of type 0 on the default EventBus.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.event.record.RecordEvent;
import cn.cydavex.blackbirdinternational.module.record.fragment.RecordDetailFragment;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

public class RecordDetailActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.root_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // The fragment is only loaded when none is found, which keeps a recreated activity from
        // stacking a second root fragment.
        SupportFragment currentFragment = findFragment(RecordDetailFragment.class);
        if (currentFragment == null) {
            loadRootFragment(R.id.fl_container, RecordDetailFragment.newInstance(bundle));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            RecordEvent centerEvent = new RecordEvent();
            centerEvent.setType(0);
            // The event is posted before super handles the back key.
            EventBus.getDefault().post(centerEvent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
