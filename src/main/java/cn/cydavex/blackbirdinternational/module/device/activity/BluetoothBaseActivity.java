/*
 * Base activity for screens that talk to the UART Bluetooth service through local broadcasts. A
 * receiver registered in onCreate and removed in onDestroy maps each broadcast action to an
 * abstract hook that subclasses implement, and connect and disconnect events also update the
 * connection flag held in BlueSingleton. The UartService reference and that flag live in
 * BlueSingleton, so every activity built on this class reads and writes the same shared state.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.cydavex.blackbirdinternational.module.device.bean.BlueSingleton;
import cn.cydavex.blackbirdinternational.module.device.service.UartService;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.helper.MultiLanguageUtil;
import cn.cydavex.sdk.ui.custom.LoadingDialog;

public abstract class BluetoothBaseActivity extends BaseCompatActivity {
    private static final String TAG = BluetoothBaseActivity.class.getSimpleName();
    LoadingDialog loadingDialog;
    private LocalBroadcastManager mBroadcastManager;
    private Toast mToast;
    /**
     * When a subclass sets this false, data broadcasts are dropped while connection and other
     * events are still dispatched.
     */
    protected boolean mEnableReceive = true;

    abstract public void gattConnected();

    abstract public void gattDisconnected();

    abstract public void uartNotSupport();

    abstract public void receive(byte[] data);

    abstract public void notificationCompleted();

    private final BroadcastReceiver uArtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                // The shared flag is updated before the hook runs, so getConnectStatus already
                // reflects the new state inside gattConnected and gattDisconnected.
                BlueSingleton.getInstance().setDeviceConnectStatus(true);
                gattConnected();
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                BlueSingleton.getInstance().setDeviceConnectStatus(false);
                gattDisconnected();
            }
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                getBlueService();
            }
            if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {

                if (mEnableReceive) {
                    final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    // A data broadcast without the extra is logged and not passed to receive.
                    if (txValue == null) {
                        LogUtil.e(TAG, "EXTRA_DATA is null");
                        return;
                    }
                    receive(txValue);
                }
            }
            if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
                uartNotSupport();
            }
            if (action.equals("com.nordicsemi.nrfUART.NOTIFICATION")) {
                notificationCompleted();
            }
        }
    };


    /**
     * Only actions added here reach onReceive; a new action needs an entry both here and in the
     * receiver.
     */
    private IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.nordicsemi.nrfUART.NOTIFICATION");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, getClass().getSimpleName());

        // Built from the application context, so the same manager instance serves every activity.
        mBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        registeReceiver();

    }

    protected void showMessage(String msg) {
        // One Toast is reused so a new message replaces the shown text instead of queuing behind
        // it.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }


    protected void registeReceiver() {
        mBroadcastManager.registerReceiver(uArtReceiver, getIntentFilter());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the destroyed activity gets no further
        // callbacks.
        mBroadcastManager.unregisterReceiver(uArtReceiver);
        super.onDestroy();
    }


    @Override
    public void onBackPressedSupport() {
        // Cancels any visible message so it does not stay on screen after leaving.
        if (mToast != null) {
            mToast.cancel();
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen through
        // MultiLanguageUtil.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    protected void releaseService() {
        BlueSingleton.getInstance().setUartService(null);
        LogUtil.e(TAG, "releaseService****");
    }

    protected void setService(UartService service) {
        BlueSingleton.getInstance().setUartService(service);
    }

    /**
     * Static, so code without an activity instance can read the shared service.
     */
    public static UartService getBlueService() {
        return BlueSingleton.getInstance().getUartService();
    }

    protected boolean getConnectStatus() {
        return BlueSingleton.getInstance().getDeviceConnectStatus();
    }

}
