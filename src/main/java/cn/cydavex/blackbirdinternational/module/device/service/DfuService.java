package cn.cydavex.blackbirdinternational.module.device.service;

import android.app.Activity;

import cn.cydavex.blackbirdinternational.module.device.inbike.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service the bind screen starts for a firmware update; tapping its progress
 * notification opens NotificationActivity, which brings up the device screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // The DFU library builds the progress notification's tap intent from this class, so it
        // must be an Activity.
        return NotificationActivity.class;
    }
}
