package cn.cydavex.blackbirdinternational.module.ride.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.constant.ride.RideConstant;
import cn.cydavex.blackbirdinternational.event.ride.RideEvent;
import cn.cydavex.blackbirdinternational.module.ride.fragment.RideRootFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * The ride screen: hosts RideRootFragment with the launch's "runningMode" (1 by default) and
 * "service_status" (0 for a new ride, -1 when an unfinished ride is reopened). The back key and the
 * camera's result go to the fragment as a RideEvent (1 back, 2 watermark photo taken), since the
 * fragment's presenter decides what they do.
 */
public class RideActivity extends BaseActivity {

    private int runningMode;

    private int serviceStatus;

    @Override
    protected void initParam() {
        super.initParam();
        Intent intent = getIntent();
        // Mode 1 when the launch gives none.
        runningMode = intent.getIntExtra(RideConstant.RIDE_RUNNING_MODE, 1);
        // 0, a new ride, unless the launch marks a reopened one.
        serviceStatus = intent.getIntExtra("service_status", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ride_activity_ride;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the root fragment; load it only once
        if (findFragment(RideRootFragment.class) == null) {
            loadRootFragment(R.id.fl_container, RideRootFragment.newInstance(runningMode, serviceStatus));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RideEvent rideEvent = new RideEvent();
            rideEvent.setType(1);
            EventBus.getDefault().post(rideEvent);
            // The back key is consumed and the activity does not finish itself; with no subscriber
            // registered, back does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The presenter starts the camera from this activity with request code 200; a photo taken
     * opens the watermark screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a photo actually taken with request code 200 is forwarded, and a cancelled camera
        // is ignored; the photo's location is not read from data.
        if (requestCode == RideConstant.WATER_MAKER_PIC_REQUEST_CODE && resultCode == RESULT_OK) {
            RideEvent rideEvent = new RideEvent();
            rideEvent.setType(2);
            EventBus.getDefault().post(rideEvent);
        }
    }
}
