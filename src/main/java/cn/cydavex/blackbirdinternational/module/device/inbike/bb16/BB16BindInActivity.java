/*
 * Shows the BB16 bike computer screen, with binding, connection and firmware-update state, and
 * sends button taps on to the presenter from DeviceBindPresenter.getInstance. The presenter calls
 * back through the IDeviceBindView methods (connecting, connected, disconnected, version status,
 * upgrade progress, failure and success), and these switch the visibility, text and clickability
 * of the bound views. Each onStart sets up the BLE connector for "BB16" and then calls
 * startRecoverDFUMode with the fixed firmware file name. onDestroy passes this activity to the
 * presenter. A run of long presses on the logo opens a forced-update dialog.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bb16;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.device.inbike.DeviceBindContract;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bb16Connector.BB16Connector;
import cn.cydavex.blackbirdinternational.presenter.device.inbike.DeviceBindPresenter;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public class BB16BindInActivity extends BaseMvpCompatActivity<DeviceBindContract.AbstractDevicePresenter> implements DeviceBindContract.IDeviceBindView {
    private final static String TAG = "BB16BindInActivity";
    @BindView(R.id.bind_in_bike_logo)
    ImageView logoImageView;
    @BindView(R.id.bind_in_bike_title)
    TextView titleView;
    @BindView(R.id.bind_in_bike_battery)
    TextView batteryView;
    @BindView(R.id.view_loading)
    QMUILoadingView loadingView;
    @BindView(R.id.img_device_connect_status)
    ImageView deviceConnectStatusImage;
    @BindView(R.id.tv_device_connect)
    TextView deviceConnectView;
    @BindView(R.id.bind_in_bike_tips)
    TextView bindTipView;
    @BindView(R.id.bind_in_bike_layout)
    RelativeLayout bindingLayout;
    @BindView(R.id.id_isbinding_layout)
    LinearLayout bondFunctionLayout;
    @BindView(R.id.bind_update_layout)
    RelativeLayout updateLayout;
    @BindView(R.id.bind_version_update_red_icon)
    ImageView updateRedIcon;
    @BindView(R.id.bind_in_bike_update_tips)
    TextView updateTipsView;

    @BindView(R.id.btn_disconnect)
    Button disconnectButton;
    /**
     * Counts long presses on the logo made while the device is bound and connected. It is reset in
     * onStart and again when the forced-update dialog opens.
     */
    private int forceDfu = 0;
    /**
     * The one firmware file name used by recovery, normal upgrade and forced upgrade alike.
     */
    final String updateFileName = "bb16_current.bin";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_in_bike_16;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The presenter gets the launch extras first. The same extras must hold a "type" string,
        // since the title check below calls startsWith on it.
        mPresenter.initData(getIntent().getExtras());
        String title = getString(R.string.device_bb16) + " " + BB16Connector.getDeviceDisplayName();
        // A type such as "BB16S2" swaps the connector display name for the literal "BB16S", placed
        // directly after the resource string with no space between them.
        if (getIntent().getExtras().getString("type").startsWith("BB16S")) {
            title = getString(R.string.device_bb16) + "BB16S";
        }
        titleView.setText(title);
        loadingView.setColor(getResources().getColor(R.color.white));

        // 已绑定且已连接时，连续长按 logo 弹出强制升级对话框
        logoImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Starting from 0, presses one to three raise the count to 3, and the fourth
                // resets it to 0 and opens the dialog, so four long presses are needed.
                if (mPresenter.hasDeviceBond() && mPresenter.isDeviceConnected()) {
                    if (forceDfu < 3) {
                        forceDfu++;
                    } else {
                        forceDfu = 0;
                        mPresenter.showForceDialog(BB16BindInActivity.this, updateFileName);
                    }
                }

                // Returning false leaves the long press unconsumed, so the view's normal
                // long-click handling still runs.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each start so that presses from an earlier visit never count toward the four.
        forceDfu = 0;
        LogUtil.e(TAG, "onStart");
        // The connector is set up before recovery is requested, and recovery uses the same file
        // name as upgrade.
        mPresenter.initBleConnector("BB16");
        mPresenter.startRecoverDFUMode(updateFileName);
    }

    @Override
    public void showCustomDialog(String msg) {
        showCustomLoadingDialog(msg);
    }

    @Override
    public void showSnackBarShort(String msg) {

    }

    @Override
    public void showSnackBarLong(String msg) {
        showSnackBarLong(bindingLayout, msg);
    }

    @Override
    public void hideCustomDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    public void updateViewsStatus(boolean isBluetoothOpen) {
        // When connected, a bound device shows the function layout and an unbound one shows the
        // binding layout. When disconnected with Bluetooth off, both are hidden. When disconnected
        // with Bluetooth on, both are left as they were.
        if (mPresenter.isDeviceConnected()) {
            if (mPresenter.hasDeviceBond()) {
                bindingLayout.setVisibility(View.GONE);
                bondFunctionLayout.setVisibility(View.VISIBLE);
            } else {
                bindingLayout.setVisibility(View.VISIBLE);
                bondFunctionLayout.setVisibility(View.GONE);
            }
        } else {
            if (!isBluetoothOpen) {
                bindingLayout.setVisibility(View.GONE);
                bondFunctionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showSegmentView() {

    }

    @Override
    public String getResString(int res) {
        return getString(res);
    }

    @Override
    public void setHeartAlarmValue(int value) {

    }

    @Override
    public void updateVersionStatus(int versionStatus, String version) {
        //版本升级状态，1最新，2需要升级
        if (versionStatus == 1) {
            // Status values other than 1 and 2 change nothing. For 1 the row and tip become
            // unclickable, the version is appended and the red badge is hidden.
            updateLayout.setClickable(false);
            updateTipsView.setClickable(false);
            updateTipsView.setText(getString(R.string.about_version_is_new) + " " + version);
            updateRedIcon.setVisibility(View.GONE);
        } else if (versionStatus == 2) {
            // For 2, clicks are turned back on and the red badge is shown next to the available
            // version.
            updateLayout.setClickable(true);
            updateTipsView.setClickable(true);
            updateTipsView.setText(getString(R.string.inbike_upgrade_tip_is) + " " + version);
            updateRedIcon.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void updateDeviceConnectStatus() {
        // Hides the spinner, shows the connected icon and hides the connect prompt. It leaves the
        // layouts to updateViewsStatus.
        loadingView.setVisibility(View.INVISIBLE);
        deviceConnectStatusImage.setImageResource(R.drawable.icon_device_three_connect);
        deviceConnectStatusImage.setVisibility(View.VISIBLE);
        bindTipView.setText(getString(R.string.device_power_connected));
        deviceConnectView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateDeviceDisConnectStatus(boolean isOpen) {
        // Mirrors the connected state, but shows the connect prompt and hides the disconnect
        // button. It then works out the layouts again from the Bluetooth state it was given.
        loadingView.setVisibility(View.INVISIBLE);
        deviceConnectStatusImage.setImageResource(R.drawable.icon_device_three_disconnect);
        deviceConnectStatusImage.setVisibility(View.VISIBLE);
        bindTipView.setText(getString(R.string.device_power_disconnect));
        deviceConnectView.setVisibility(View.VISIBLE);
        disconnectButton.setVisibility(View.GONE);
        updateViewsStatus(isOpen);
    }

    public void onClickBack(View view) {
        mPresenter.onClickBack();
    }

    @Override
    public BasePresenter initPresenter() {
        return DeviceBindPresenter.getInstance(BB16BindInActivity.this);
    }

    public void disconnectDevice(View view) {
        mPresenter.disconnectDevice();
    }

    public void connectDevice(View view) {
        mPresenter.connectDevice();
    }

    public void onClickToBindDevice(View view) {
        mPresenter.bindDevice();
    }

    public void onClickToResetDevice(View view) {
        showResetDialog();
    }

    private void showResetDialog() {
        // Confirm is styled as a negative action. It only closes this dialog and hands over to
        // presenter.showResetAndExitDialog.
        new QMUIDialog.MessageDialogBuilder(BB16BindInActivity.this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.set_bike_bbs_reset_message))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                            dialog.dismiss();
                            mPresenter.showResetAndExitDialog();
                        }

                )
                .show();
    }

    public void onClickFindRecord(View view) {
        mPresenter.toRecordActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base class is torn down first, and only then is the presenter given this activity.
        mPresenter.onDestroy(BB16BindInActivity.this);
    }

    @Override
    public void showDeviceConnecting() {
        // Shows the spinner and hides the status icon and connect prompt until a connect or
        // disconnect callback sets them again.
        loadingView.setVisibility(View.VISIBLE);
        deviceConnectStatusImage.setVisibility(View.INVISIBLE);
        bindTipView.setText(getString(R.string.device_connect));
        deviceConnectView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateDfuFailed() {
        // Makes the row clickable again so another upgrade can be started. The red badge is left
        // as it is.
        updateTipsView.setText(getString(R.string.version_update_retry));
        updateLayout.setClickable(true);
        updateTipsView.setClickable(true);
    }

    @Override
    public String getUpdateTipsText() {
        // Lets the presenter read back whatever tip text the view currently shows.
        return updateTipsView.getText().toString();
    }

    @Override
    public void setUpgradeStatus() {
        // Locks the row and tip while upgrading, which blocks a second start until the failure or
        // success callback runs.
        updateTipsView.setText(getString(R.string.version_updating));
        updateRedIcon.setVisibility(View.GONE);
        updateTipsView.setClickable(false);
        updateLayout.setClickable(false);
    }

    public void upgrade(View view) {
        mPresenter.upgrade(updateFileName);
    }

    @Override
    public void setTipsViewText(String msg) {
        updateTipsView.setText(msg);
    }

    @Override
    public void updateDfuSUcceed() {
        // Makes the row visible even if it was hidden and locks it like the up-to-date state, but
        // without appending a version.
        updateLayout.setVisibility(View.VISIBLE);
        updateLayout.setClickable(false);
        updateTipsView.setClickable(false);
        updateRedIcon.setVisibility(View.GONE);
        updateTipsView.setText(getString(R.string.about_version_is_new));
    }
}
