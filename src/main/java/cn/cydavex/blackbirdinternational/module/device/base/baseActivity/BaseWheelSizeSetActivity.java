/*
 * Lets the user pick a wheel size from a preset list or type one in, and leaves reading and
 * writing the device value to subclasses. initParam passes the launch extras to the initConnector
 * hook. Subclasses fill in readWheelSize and setWheelSize and report back through
 * afterReadWheelSize and afterWriteWheelSize, which move UI work onto the handler's thread.
 * deviceWheelSize holds the value last read from or written to the device, and setDeviceWheelSize
 * holds the value chosen on screen. Leaving while the two differ asks whether to save.
 */
package cn.cydavex.blackbirdinternational.module.device.base.baseActivity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.device.adapter.WheelSizeListAdapter;
import cn.cydavex.blackbirdinternational.module.device.bean.WheelSize;
import cn.cydavex.blackbirdinternational.util.ProgressUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseWheelSizeSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BaseWheelSizeSetActivity";
    private TextView saveButton;
    private ListView listView;
    private EditText editText;
    private ImageView statusView;
    private List<WheelSize> wheelSizeList = new ArrayList<>();
    private WheelSizeListAdapter adapter;

    /**
     * Only a list tap, saveWheelSize or afterReadWheelSize changes this value, so typing in the
     * box alone does not count as an unsaved change.
     */
    protected int setDeviceWheelSize = 0;
    protected int deviceWheelSize = 0;
    /**
     * Created while the activity is constructed, so the handler is bound to the main thread's
     * looper and every runnable posted to it runs there.
     */
    BikeHandler bikeHandler = new BikeHandler(BaseWheelSizeSetActivity.this);


    private static final class BikeHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while messages for this handler are
         * still queued.
         */
        private final WeakReference<BaseWheelSizeSetActivity> mActivity;

        public BikeHandler(BaseWheelSizeSetActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseWheelSizeSetActivity activity = mActivity.get();
        }
    }

    public void onClickBack(View view) {
        checkChangeExit();
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        saveButton = findViewById(R.id.set_bb10s_next);
        listView = findViewById(R.id.wheel_size_set_listView);
        editText = findViewById(R.id.wheel_size_edit);
        statusView = findViewById(R.id.wheel_size_set_status);
        saveButton.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change passes -1 to the adapter and shows the status view, including
                // changes made by setText after a list tap or in showDeviceWheelSize.
                adapter.updateRecordStatus(-1);
                statusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The saved position picks which preset row getWheelSize marks with stata 1.
        int position = ShareUtil.getWheelSizePosition(this);
        wheelSizeList.addAll(WheelSize.getWheelSize(position));
        adapter = new WheelSizeListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setData(wheelSizeList);
        listView.setOnItemClickListener((parent, view, position1, id) -> {

            if (position1 != -1) {
                int size = wheelSizeList.get(position1).getSize();

                // setText fires onTextChanged, which passes -1 to the adapter. The
                // updateRecordStatus call with the tapped position must come after it, or the
                // tapped row would not stay marked.
                this.editText.setText(size + "");
                this.setDeviceWheelSize = size;
                adapter.updateRecordStatus(position1);
            }
        });
    }

    @Override
    protected void initParam() {
        super.initParam();
        // The launching intent must carry extras; its name and mac go to the initConnector hook,
        // which does nothing in this class.
        initConnector(getIntent().getExtras().getString("name"), getIntent().getExtras().getString("mac"));
    }

    protected void initConnector(String name, String mac) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_bb10s_next:
                saveWheelSize();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so holding the key does not stack exit
        // dialogs. The event is consumed so the base class never closes the screen on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            checkChangeExit();
            return true;
        }
        // For any other key the base handling still runs, but this method returns false whatever
        // the base decides.
        super.onKeyDown(keyCode, event);
        return false;
    }

    private boolean isChangeSetting() {
        return deviceWheelSize != setDeviceWheelSize;
    }

    private void checkChangeExit() {
        // Example: the device reported 2096 and the user tapped a 2105 row, so the values differ
        // and a non-cancelable dialog asks before leaving. Choosing Save calls saveWheelSize and
        // stays on the screen.
        if (isChangeSetting()) {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getString(R.string.app_tip))
                    .setMessage(getString(R.string.bb18_bike_save))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.app_save), (dialog, which) -> {
                        saveWheelSize();
                    })
                    .setNegativeButton(getString(R.string.app_not_save), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        } else {
            finish();
        }
    }

    protected void readWheelSize() {

    }


    protected void afterReadWheelSize(int wheelSize) {

        // Setting both values marks the screen as matching the device, so back no longer asks to
        // save.
        deviceWheelSize = wheelSize;
        setDeviceWheelSize = wheelSize;
        bikeHandler.post(() -> {
            ProgressUtil.closeProgressDialog();
            showDeviceWheelSize();
        });
    }

    protected void afterWriteWheelSize(boolean result) {

        bikeHandler.post(() -> {
            // This runs whether or not the write succeeded, so after a failure the exit check also
            // treats the chosen value as saved until a new read replaces it.
            deviceWheelSize = setDeviceWheelSize;

            ProgressUtil.closeProgressDialog();
            afterSetWheelSize(result);
        });
    }

    protected void setWheelSize() {

    }

    public void afterSetWheelSize(boolean value) {
        if (value) {
            showSnackBarLong(editText, getString(R.string.device_heart_rate_set_success));

        } else {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getString(R.string.app_tip))
                    .setMessage(getString(R.string.bb18_set_wheel_faild))
                    .setPositiveButton(getString(R.string.app_confirm), ((dialog, which) -> {
                        // readWheelSize is a hook; a subclass that finishes through
                        // afterReadWheelSize resets both values to what the device holds.
                        readWheelSize();
                    })).show();

        }
    }


    public void showDeviceWheelSize() {
        showSnackBarLong(editText, getString(R.string.bb18_set_wheel_round) + deviceWheelSize);
        this.editText.setText(deviceWheelSize + "");
    }


    public void saveWheelSize() {
        // Empty text does nothing. Otherwise the value must lie in 1..2400 inclusive: 2096 is
        // stored and passed to the setWheelSize hook, while 0 or 2401 only shows a toast.
        String wheelSizeStr = editText.getText().toString().trim();
        if (!StringUtil.isEmpty(wheelSizeStr)) {
            int set = Integer.parseInt(wheelSizeStr);
            if (set <= 0 || set > 2400) {
                Toast.makeText(this, getString(R.string.bb18_set_wheel_range), Toast.LENGTH_SHORT).show();
            } else {
                this.setDeviceWheelSize = set;
                setWheelSize();
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bb20_set_wheel_size;
    }
}
