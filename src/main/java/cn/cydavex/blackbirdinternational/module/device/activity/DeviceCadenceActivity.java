/*
 * Screen for finding, connecting to and configuring a Bluetooth cadence or speed sensor, driven by
 * a DeviceCadencePresenter. Setup runs in two steps: initView hands the intent extras to the
 * presenter and prepares its BLE connector, then initData creates the device list and starts the
 * scan. The presenter calls back through the view methods to add scan results, switch from the
 * list to the data panel, fill in readings, battery and device info, and set button and field
 * text. User input goes the other way: circumference edits, row taps, the set-default button and
 * the cancel-saved-device dialog each call into the presenter, and onDestroy tells it the screen
 * is gone.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.device.DeviceCadenceContract;
import cn.cydavex.blackbirdinternational.module.device.adapter.DeviceAdapter;
import cn.cydavex.blackbirdinternational.module.device.ble.BleDeviceSimpleData;
import cn.cydavex.blackbirdinternational.presenter.device.DeviceCadencePresenter;
import cn.cydavex.blackbirdinternational.ui.custom.RippleView;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

public class DeviceCadenceActivity extends BaseMvpCompatActivity<DeviceCadenceContract.AbstractDeviceCadencePresenter> implements DeviceCadenceContract.IDeviceCadenceView {

    @BindView(R.id.top_bar)
    QMUITopBar topBar;

    @BindView(R.id.rl_device_search)
    RelativeLayout rlDeviceSearch;

    @BindView(R.id.ripple_view)
    RippleView rippleView;

    @BindView(R.id.img_device_searching)
    ImageView imgDeviceSearching;

    @BindView(R.id.rl_has_set)
    RelativeLayout rlHasSet;

    @BindView(R.id.tv_device_not_find)
    TextView tvDeviceNotFind;

    @BindView(R.id.ble_heart_device_set)
    TextView bleHeartDeviceSet;


    @BindView(R.id.ll_cadence_data)
    LinearLayout llCadenceData;

    @BindView(R.id.rl_cadence_data_speed)
    RelativeLayout rlCadenceDataSpeed;
    @BindView(R.id.tv_cadence_data_speed)
    TextView tvCadenceDataSpeed;

    @BindView(R.id.rl_cadence_data_distance)
    RelativeLayout rlCadenceDataDistance;
    @BindView(R.id.tv_cadence_distance)
    TextView tvCadenceDistance;

    @BindView(R.id.rl_cadence_data_cadence)
    RelativeLayout rlCadenceDataCadence;
    @BindView(R.id.tv_cadence_cadence)
    TextView tvCadenceCadence;

    @BindView(R.id.rl_cadence_data_param)
    RelativeLayout rlCadenceDataParam;
    @BindView(R.id.tv_cadence_info)
    TextView tvCadenceInfo;

    @BindView(R.id.rl_cadence_data_battery)
    RelativeLayout rlCadenceDataBattery;
    @BindView(R.id.tv_cadence_battery)
    TextView tvCadenceBattery;

    @BindView(R.id.btn_set_default)
    Button btnSetDefault;

    private DeviceAdapter deviceAdapter;

    @BindView(R.id.spinner_circumference_select)
    Spinner spinnerCircumferenceSelect;
    @BindView(R.id.et_circumference)
    EditText etCircumference;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    /**
     * Time in milliseconds of the last row refresh; one value for the whole list, so refreshes of
     * all rows share a single once-per-second limit.
     */
    private long lastNotificationTime=0;


    @Override
    public BasePresenter initPresenter() {
        // Takes the presenter from getInstance instead of constructing a new one.
        return DeviceCadencePresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mPresenter.initData(getIntent().getExtras());
        mPresenter.initBleConnector();

        etCircumference.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text is forwarded on every edit; an empty or blank field sends nothing,
                // so clearing the field passes no value to the presenter.
                String circumFerence = etCircumference.getText().toString().trim();
                if (!StringUtil.isEmpty(circumFerence)) {
                    mPresenter.setCircumFerence(circumFerence);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // The list starts empty and is filled only through updateOrAddData as scan results arrive.
        List<BleDeviceSimpleData> vos = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(R.layout.ble_device_item, vos);
        rvList.setAdapter(deviceAdapter);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(this));

        deviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            BleDeviceSimpleData vo = deviceAdapter.getItem(position);
            mPresenter.connectDevice(vo);
        });

        // The scan starts after the adapter is attached, since updateOrAddData writes into
        // deviceAdapter.
        mPresenter.startScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_cadence;
    }

    @Override
    public void setTitleText(String title) {
        topBar.setTitle(title);
        // The back button added with the title closes this screen.
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> finish());
    }

    @Override
    public void showHasSet() {
        rlHasSet.setVisibility(View.VISIBLE);
    }

    @Override
    public String getResString(int id) {
        return getString(id);
    }

    @Override
    public void updateOrAddData(BleDeviceSimpleData vo, int rssi) {
        // An index of -1 means the device is not listed yet and is appended; a known device is
        // only redrawn if a second has passed. Example: last refresh at 10,000 ms, an update at
        // 10,600 is skipped and one at 11,000 redraws the row and moves the mark to 11,000.
        int index = deviceAdapter.getPositionOfItem(vo, rssi);
        if (index == -1) {
            deviceAdapter.addData(vo);
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastNotificationTime >= 1000) {
                deviceAdapter.notifyItemChanged(index);
                lastNotificationTime = currentTime;
            }
        }
    }

    @Override
    public void showCustomDialog(String des) {
        showCustomLoadingDialog(des);
    }

    @Override
    public void closeCustomDialog() {
        closeCustomLoadingDialog();
    }

    /**
     * Swaps the search list for the data panel, then picks fields by device type: 1 shows cadence
     * and battery, 2 shows speed, distance, device info and battery, and any other value shows all
     * five.
     */
    @Override
    public void showOrHideView(int canDeal) {
        rvList.setVisibility(View.GONE);
        rlDeviceSearch.setVisibility(View.GONE);
        rlHasSet.setVisibility(View.GONE);
        llCadenceData.setVisibility(View.VISIBLE);

        if (canDeal == 1) {
            rlCadenceDataSpeed.setVisibility(View.GONE);
            rlCadenceDataDistance.setVisibility(View.GONE);
            rlCadenceDataCadence.setVisibility(View.VISIBLE);
            rlCadenceDataParam.setVisibility(View.GONE);
            rlCadenceDataBattery.setVisibility(View.VISIBLE);
        } else if (canDeal == 2) {
            rlCadenceDataSpeed.setVisibility(View.VISIBLE);
            rlCadenceDataDistance.setVisibility(View.VISIBLE);
            rlCadenceDataCadence.setVisibility(View.GONE);
            rlCadenceDataParam.setVisibility(View.VISIBLE);
            rlCadenceDataBattery.setVisibility(View.VISIBLE);
        } else {
            rlCadenceDataSpeed.setVisibility(View.VISIBLE);
            rlCadenceDataDistance.setVisibility(View.VISIBLE);
            rlCadenceDataCadence.setVisibility(View.VISIBLE);
            rlCadenceDataParam.setVisibility(View.VISIBLE);
            rlCadenceDataBattery.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setBtnText(String des) {
        btnSetDefault.setText(des);
    }

    @Override
    public void setEdText(String des) {
        etCircumference.setText(des);
    }

    @Override
    public void setDataViewNull(String unKnow) {
        // Only speed and cadence are reset; distance and battery keep their last text.
        tvCadenceDataSpeed.setText(unKnow);
        tvCadenceCadence.setText(unKnow);
    }

    @Override
    public void setDeviceInfo(String deviceName) {
        tvCadenceInfo.setText(deviceName);
    }

    @Override
    public void setDeviceData(String value, String speed, String distance) {
        // value is shown in the cadence field.
        tvCadenceCadence.setText(value);
        tvCadenceDataSpeed.setText(speed);
        tvCadenceDistance.setText(distance);
    }

    @Override
    public void showBatteryData(String batteryStr) {
        tvCadenceBattery.setText(batteryStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @OnClick({R.id.rl_has_set, R.id.btn_set_default})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Tapping the already-set row asks for confirmation before clearing the saved device.
            case R.id.rl_has_set:
                onCancelFirstSet();
                break;
            case R.id.btn_set_default:
                // Unlike the text watcher, the untrimmed field text is passed here, including an
                // empty string.
                String circumFerence = etCircumference.getText().toString();
                mPresenter.setDefaultDevice(circumFerence);
                break;
            default:
                break;
        }
    }


    private void onCancelFirstSet() {
        final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.device_power_cancel_confirm))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    // Only the confirm action clears the saved cadence device and hides the
                    // already-set row; cancel just closes the dialog.
                    dialog.dismiss();
                    mPresenter.setPrefCadenceDevice(null, 0);
                    rlHasSet.setVisibility(View.GONE);

                })
                .show();
    }


}
