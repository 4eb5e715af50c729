/*
 * Acts as a pass-through screen: only when it is the root of its task does it open
 * DeviceBikeComputerActivity with its own intent extras, and it always finishes at once, so it is
 * never left on screen.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.device.activity.DeviceBikeComputerActivity;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //启动设备页面，并传递 intent 中的参数
        if (isTaskRoot()) {
            Intent intent = new Intent(this, DeviceBikeComputerActivity.class);
            // The launch intent must carry extras, because the Bundle is copied straight into the
            // new intent.
            intent.putExtras(this.getIntent().getExtras());
            startActivity(intent);
        }
        finish();
    }

}
