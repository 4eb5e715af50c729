/*
 * Gates the device screen's navigation to four Bluetooth sensor screens: each goTo method opens
 * its screen only when a view is attached, a Bluetooth adapter was found and both Bluetooth
 * permissions were granted, and otherwise shows a toast. initBlueTooth and checkBluePermission
 * must run first, because they fill in the adapter and the permission flag that the goTo methods
 * read. The adapter is static and so shared by every presenter, while the permission flag belongs
 * to one instance.
 */
package cn.cydavex.blackbirdinternational.presenter.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.device.DeviceContract;
import cn.cydavex.blackbirdinternational.model.device.DeviceModel;
import cn.cydavex.blackbirdinternational.module.device.activity.DeviceBikeComputerActivity;
import cn.cydavex.blackbirdinternational.module.device.activity.DeviceCadenceSelectActivity;
import cn.cydavex.blackbirdinternational.module.device.activity.DeviceHeartRateActivity;
import cn.cydavex.blackbirdinternational.module.device.activity.DevicePowerActivity;
import cn.cydavex.blackbirdinternational.module.device.fragment.DeviceFragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class DevicePresenter extends DeviceContract.AbstractDevicePresenter{


    /**
     * Static, so an adapter found by one presenter is still seen by any later instance; it stays
     * null until initBlueTooth finds a BluetoothManager.
     */
    private static BluetoothAdapter mBluetoothAdapter;

    /**
     * 权限检查
     */
    private boolean checkPermissionResult = false;

    /**
     * Creates a new presenter on each call, so the permission flag starts false for each caller.
     */
    public static DevicePresenter getInstance() {
        return new DevicePresenter();
    }

    @Override
    public DeviceContract.IDeviceModel getModel() {
        return DeviceModel.getInstance();
    }

    @Override
    public void initBlueTooth(Context context) {
        // If the system returns no BluetoothManager, the adapter is left as it was, so
        // isSupportBlueTooth reports no support.
        final BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
    }

    @Override
    public void checkBluePermission(DeviceFragment fragment) {
        // Asks for BLUETOOTH_CONNECT and BLUETOOTH_SCAN together; the callback's all argument is
        // true only when both are granted.
        String[] permissions = new String[]{android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN};
        XXPermissions.with(fragment)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // When only some permissions are granted, the user gets a refusal toast
                        // and the flag stays false.
                        if (!all) {
                            mIView.showToast((mIView.getResString(R.string.start_permission_refuse)));
                        }else{
                            checkPermissionResult = true;
                        }
                    }
                });
    }


    @Override
    public void goToCadenceActivity() {
        // Every goTo method returns at once when no view is attached, since every later step shows
        // a toast or starts an activity through the view.
        if (mIView == null) {
            return;
        }
        if (isSupportBlueTooth()) {
            // With Bluetooth present but permissions not yet fully granted, the user sees the
            // device_open_gps toast and no screen opens.
            if (!checkPermissionResult){
                mIView.showToast(mIView.getResString(R.string.device_open_gps));
                return;
            }
            mIView.startNewActivity(DeviceCadenceSelectActivity.class);
        } else {
            mIView.showToast(mIView.getResString(R.string.device_not_support_bluetooth));
        }
    }

    /**
     * 是否支持 蓝牙
     * @return 是否支持
     */
    private boolean isSupportBlueTooth(){
        return mBluetoothAdapter != null;
    }

    @Override
    public void goToHeartRateActivity() {
        if (mIView == null) {
            return;
        }
        if (isSupportBlueTooth()) {
            if (!checkPermissionResult){
                mIView.showToast(mIView.getResString(R.string.device_open_gps));
                return;
            }
            mIView.startNewActivity(DeviceHeartRateActivity.class);
        } else {
            mIView.showToast(mIView.getResString(R.string.device_not_support_bluetooth));
        }
    }

    @Override
    public void goToPowerActivity() {
        if (mIView == null) {
            return;
        }
        if (isSupportBlueTooth()) {
            if (!checkPermissionResult){
                mIView.showToast(mIView.getResString(R.string.device_open_gps));
                return;
            }
            mIView.startNewActivity(DevicePowerActivity.class);
        } else {
            mIView.showToast(mIView.getResString(R.string.device_not_support_bluetooth));
        }
    }

    @Override
    public void goToBikeComputerActivity() {
        if (mIView == null) {
            return;
        }
        if (isSupportBlueTooth()) {
            if (!checkPermissionResult){
                mIView.showToast(mIView.getResString(R.string.device_open_gps));
                return;
            }
            mIView.startNewActivity(DeviceBikeComputerActivity.class);
        } else {
            mIView.showToast(mIView.getResString(R.string.device_not_support_bluetooth));
        }
    }

    @Override
    public void onStart() {

    }
}
