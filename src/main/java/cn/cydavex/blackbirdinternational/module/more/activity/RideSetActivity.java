/*
 * Builds the ride settings screen from QMUI group lists: a permission entry, message notification
 * switches, a riding-mode picker and a voice-broadcast section. Each choice is written through
 * ShareUtil so it outlasts the screen. While HomeFragment.isAnimationStart is set and
 * RecordService is bound, the same value is also pushed over IRideService so the service receives
 * it at once. initView registers the switch listeners before applying the stored values, then
 * loads the broadcast mode through toInitTTSOptions. onStart and onStop bind and unbind the
 * service, and the ttsMode field decides which interval dialog opens and which value the service
 * is sent.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.IRideService;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeFragment;
import cn.cydavex.blackbirdinternational.module.ride.service.RecordService;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

/**
 * desc: 设置
 */
public class RideSetActivity extends BaseCompatActivity {
    /**
     * <b> 播报方式 </b>
     * <p>1  按时间（分钟）</p>
     * <p>2  按距离（公里）</p>
     */
    private int ttsMode = 1;

    /**
     * Remote handle to RecordService, filled in onServiceConnected and cleared on disconnect.
     * Every push to the service checks it for null, so a setting changed before the bind completes
     * is only saved to preferences.
     */
    private IRideService iRideService = null;

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.lv_group)
    QMUIGroupListView lvGroup;
    @BindView(R.id.lv_voice)
    QMUIGroupListView lvVoice;
    private QMUICommonListItemView msgRidePermission;
    private QMUICommonListItemView msgCommon;
    private QMUICommonListItemView msgVoice;
    private QMUICommonListItemView msgVibrate;
    private QMUICommonListItemView modeCommon;
    private QMUICommonListItemView broadcastModeTime;
    private QMUICommonListItemView broadcastModeInterval;
    private QMUICommonListItemView msgBroadcast;
    /**
     * Distance interval as shown text, such as "0.5" or "10", kept so the distance dialogs can
     * persist it with saveRideDistance.
     */
    private String ridingDistanceStatus;
    /**
     * Minute interval as shown text, such as "5", kept so the time dialogs can persist it with
     * saveTTSTime.
     */
    private String ridingTimeStatus;
    private QMUIGroupListView.Section broadcastSection;
    /**
     * Connection used by onStart and onStop; it only sets or clears iRideService and pushes
     * nothing itself.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            iRideService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stub.asInterface wraps the binder so later calls on iRideService go to the service;
            // a RemoteException from those calls is caught and printed at each call site.
            iRideService = IRideService.Stub.asInterface(service);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ride_activity_set;
    }

    /**
     * Order matters here: listeners are attached before the stored switch states are applied, so
     * restoring a stored true fires the listener once, exactly as a user tap would.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        topBar.setTitle(getString(R.string.ride_set_title));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> finish());
        msgRidePermission = lvGroup.createItemView(getString(R.string.ride_set_ride_permission_title));
        msgRidePermission.setDetailText(getString(R.string.ride_to_set));
        msgRidePermission.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        msgCommon = lvGroup.createItemView(getString(R.string.ride_set_message));
        msgCommon.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);

        msgVoice = lvGroup.createItemView(getString(R.string.ride_set_message_voice));
        msgVoice.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);

        msgVibrate = lvGroup.createItemView(getString(R.string.ride_set_message_vibrate));
        msgVibrate.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);

        msgRidePermission.setOnClickListener(v -> startActivity(RidePermissionSetActivity.class));

        // Turning the master switch off forces sound and vibrate off, makes both rows unclickable
        // and saves false for them. Their setChecked calls also fire their own listeners, which
        // save the same false values.
        msgCommon.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                msgVoice.getSwitch().setChecked(false);
                msgVibrate.getSwitch().setChecked(false);
                msgVoice.setClickable(false);
                msgVibrate.setClickable(false);

                ShareUtil.setNotificationPreference("private_message_sound", false);
                ShareUtil.setNotificationPreference("private_message_vibrate", false);
            } else {
                // The notification permission request returns asynchronously. Sound and vibrate
                // become clickable only when it is granted; on denial a snackbar is shown, the
                // rows stay unclickable and the master switch stays on.
                XXPermissions.with(this)
                        .permission(Manifest.permission.POST_NOTIFICATIONS)
                        .request((permissions, all) -> {
                            if (all) {
                                msgVoice.setClickable(true);
                                msgVibrate.setClickable(true);
                            } else {
                                showSnackBarShort(topBar, getString(R.string.ride_set_open_notifications));
                            }
                        });
            }
            // Runs for both branches right away, so "private_message" is saved as true even before
            // or without a permission grant.
            ShareUtil.setNotificationPreference("private_message", isChecked);
        });
        msgVoice.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> ShareUtil.setNotificationPreference("private_message_sound", isChecked));
        msgVibrate.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> ShareUtil.setNotificationPreference("private_message_vibrate", isChecked));

        // A switch starts unchecked, so setChecked(true) here changes state and fires the listener
        // above, which means the permission request runs when the screen opens with messages
        // enabled.
        if (ShareUtil.getNotificationPreference("private_message")) {
            msgCommon.getSwitch().setChecked(true);
            msgVoice.setClickable(true);
            msgVibrate.setClickable(true);
        } else {
            msgCommon.getSwitch().setChecked(false);
            msgVoice.setClickable(false);
            msgVibrate.setClickable(false);
        }
        // Sound and vibrate are restored from their own keys, independent of the master switch.
        // Turning the master off earlier already saved both as false.
        boolean voice = ShareUtil.getNotificationPreference("private_message_sound");
        msgVoice.getSwitch().setChecked(voice);
        boolean vibrate = ShareUtil.getNotificationPreference("private_message_vibrate");
        msgVibrate.getSwitch().setChecked(vibrate);
        // 权限
        QMUIGroupListView.newSection(this)
                .setTitle(getString(R.string.ride_set_permission_title))
                .addItemView(msgRidePermission, null)
                .addTo(lvGroup);
        // 消息
        QMUIGroupListView.newSection(this)
                .setTitle(getString(R.string.ride_set_message_set))
                .addItemView(msgCommon, null)
                .addItemView(msgVoice, null)
                .addItemView(msgVibrate, null)
                .addTo(lvGroup);

        // 骑行模式
        modeCommon = lvGroup.createItemView(getString(R.string.ride_set_mode_default));
        // Stored mode 0 shows the electricity label and any other value shows standard.
        // setRidingMode stores the dialog index, 0 or 1.
        if (ShareUtil.getRidingMode(RideSetActivity.this) == 0) {
            modeCommon.setDetailText(getString(R.string.ride_set_mode_electricity));
        } else {
            modeCommon.setDetailText(getString(R.string.ride_set_mode_standard));
        }
        modeCommon.setOnClickListener(v -> {
            setRidingMode();
        });
        modeCommon.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        QMUIGroupListView.newSection(this)
                .setTitle(getString(R.string.ride_set_mode))
                .addItemView(modeCommon, null)
                .addTo(lvGroup);

        // 语音播报
        broadcastModeTime = lvVoice.createItemView(getString(R.string.ride_set_broadcast_mode_default));
        broadcastModeTime.setDetailText(getString(R.string.ride_set_broadcast_time));
        broadcastModeTime.setOnClickListener(v -> {
            // The mode and interval rows open nothing while the broadcast switch's stored value is
            // off; only a toast is shown.
            if (!ShareUtil.getRideSetVoice(this)) {
                showShortToast(getString(R.string.ride_set_broadcast_is_close));
                return;
            }
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(getString(R.string.ride_set_broadcast_mode_title));
            // Item 0 selects mode 1 (time) and item 1 selects mode 2 (distance). toInitTTSOptions
            // then reloads the saved interval for that mode, refreshes the interval row, persists
            // it and pushes it to the service.
            builder.setItems(new String[]{getString(R.string.ride_set_broadcast_time), getString(R.string.ride_set_broadcast_distance)}, (dialog, which) -> {
                if (which == 0) {
                    ttsMode = 1;
                    broadcastModeTime.setDetailText(getString(R.string.ride_set_broadcast_time));
                    toInitTTSOptions(ttsMode);
                } else if (which == 1) {
                    ttsMode = 2;
                    broadcastModeTime.setDetailText(getString(R.string.ride_set_broadcast_distance));
                    toInitTTSOptions(ttsMode);
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        });
        broadcastModeTime.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        broadcastModeInterval = lvVoice.createItemView(getString(R.string.ride_set_broadcast_time_interval));
        // This placeholder detail is replaced at the end of initView by toInitTTSOptions with the
        // stored interval.
        broadcastModeInterval.setDetailText(getString(R.string.ride_set_broadcast_time_five_minute));
        broadcastModeInterval.setOnClickListener(v -> {
            if (!ShareUtil.getRideSetVoice(this)) {
                showShortToast(getString(R.string.ride_set_broadcast_is_close));
                return;
            }
            // The dialog shown follows the current ttsMode field; a value other than 1 or 2 opens
            // nothing.
            if (ttsMode == 1) {
                showTimeIntervalDialog();
            } else if (ttsMode == 2) {
                showDistanceIntervalDialog();
            }
        });
        broadcastModeInterval.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        msgBroadcast = lvVoice.createItemView(getString(R.string.ride_set_broadcast));
        msgBroadcast.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // Saves the switch state, then, when the service is bound and the flag is set, re-sends
        // the stored interval if turned on or disables broadcasting if turned off.
        msgBroadcast.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            ShareUtil.saveRideSetVoice(this, isChecked);
            if (HomeFragment.isAnimationStart && iRideService != null) {
                try {
                    if (isChecked) {
                        // Re-reads the mode from preferences into a local that shadows the field;
                        // the distance calls below pass the field this.ttsMode, which initView
                        // loads from the same preference.
                        int ttsMode = ShareUtil.getTtsMode(this);
                        if (ttsMode == 1) {
                            String ridingTime = ShareUtil.getRideTTSTime(this);
                            iRideService.setRidingTime(Integer.parseInt(ridingTime), ttsMode);
                        } else if (ttsMode == 2) {
                            String ridingDistance = ShareUtil.getRideDistance(this);
                            // "0.5" is matched as text because Integer.parseInt rejects decimals.
                            // It becomes 500, while a whole value is multiplied by 1000, so "2"
                            // becomes 2000.
                            if ("0.5".equals(ridingDistance)) {
                                iRideService.setRidingDistance(500, this.ttsMode);
                            } else {
                                iRideService.setRidingDistance(Integer.parseInt(ridingDistance) * 1000, this.ttsMode);
                            }
                        }
                    } else {
                        // Passing -1, which is neither mode 1 nor mode 2, is how the switch-off
                        // state reaches the service.
                        iRideService.setTtsMode(-1);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // Restored after the listener is attached, so a stored true fires it. That saves the same
        // value again and, if already bound, re-sends the interval.
        boolean isOpenBroadCast = ShareUtil.getRideSetVoice(RideSetActivity.this);
        msgBroadcast.getSwitch().setChecked(isOpenBroadCast);
        // Loads the field from preferences. toInitTTSOptions fills the interval row and writes the
        // mode and interval back, so an empty stored interval becomes "5".
        this.ttsMode = ShareUtil.getTtsMode(this);
        toInitTTSOptions(ttsMode);
        if (ttsMode == 1) {
            broadcastModeTime.setDetailText(getString(R.string.ride_set_broadcast_time));
        } else {
            broadcastModeTime.setDetailText(getString(R.string.ride_set_broadcast_distance));
        }
        broadcastSection = QMUIGroupListView.newSection(this);
        broadcastSection.setTitle(getString(R.string.ride_set_message_set))
                .addItemView(msgBroadcast, null)
                .addItemView(broadcastModeTime, null)
                .addItemView(broadcastModeInterval, null)
                .addTo(lvVoice);
    }

    /**
     * Shows a two-item picker and stores the chosen index directly as the riding mode: 0 for
     * electricity, 1 for standard. The row text follows the same mapping used when the screen
     * opens.
     */
    private void setRidingMode() {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.ride_set_riding_mode_title));
        builder.setItems(new String[]{getString(R.string.ride_set_mode_electricity), getString(R.string.ride_set_mode_standard)}, (dialog, which) -> {
            ShareUtil.saveRidingMode(RideSetActivity.this, which);
            modeCommon.setDetailText(which == 0 ?
                    getString(R.string.ride_set_mode_electricity) :
                    getString(R.string.ride_set_mode_standard));
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Offers fixed minute intervals plus a custom entry. A fixed choice updates the row and
     * ridingTimeStatus, is sent to the service when bound, and is then saved along with the
     * current mode.
     */
    private void showTimeIntervalDialog() {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.ride_set_broadcast_time_dialog_title));
        String[] items = {
                "1",
                "2",
                "5",
                "10",
                "20",
                "30",
                "60",
                getString(R.string.ride_set_broadcast_time_custom)
        };
        builder.setItems(items, (dialog, which) -> {
            // The last item is the custom entry, so it is found by position rather than by parsing
            // its label.
            if (which != items.length - 1) {
                broadcastModeInterval.setText(getString(R.string.ride_set_broadcast_time_interval));
                broadcastModeInterval.setDetailText(items[which] + getString(R.string.ride_set_broadcast_time_minute));
                ridingTimeStatus = items[which];

                if (HomeFragment.isAnimationStart && iRideService != null) {
                    try {
                        iRideService.setRidingTime(Integer.parseInt(items[which]), ttsMode);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                setCustomTime();
            }
            // Also runs when custom is picked, before the custom dialog is answered, so it saves
            // the previous ridingTimeStatus; setCustomTime saves again on confirm.
            ShareUtil.saveTTSTime(RideSetActivity.this, ridingTimeStatus);
            ShareUtil.saveTtsMode(this, ttsMode);

        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Distance counterpart of showTimeIntervalDialog, with the values in the same units as the row
     * label and the same rule that the last item opens a custom input.
     */
    private void showDistanceIntervalDialog() {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.ride_set_broadcast_distance_custom));
        String[] items = {
                "0.5",
                "1",
                "2",
                "5",
                "10",
                getString(R.string.ride_set_broadcast_time_custom)
        };
        builder.setItems(items, (dialog, which) -> {
            if (which != items.length - 1) {
                broadcastModeInterval.setText(getString(R.string.ride_set_broadcast_distance_interval));
                broadcastModeInterval.setDetailText(items[which] + getString(R.string.ride_set_broadcast_distance_unit));
                ridingDistanceStatus = items[which];
                if (HomeFragment.isAnimationStart && iRideService != null) {
                    try {
                        if ("0.5".equals(items[which])) {
                            iRideService.setRidingDistance(500, ttsMode);
                        } else {
                            // Whole values are multiplied by 1000 before sending, for example "5"
                            // becomes 5000; "0.5" is handled above because parseInt would throw on
                            // it.
                            iRideService.setRidingDistance(Integer.parseInt(items[which]) * 1000, ttsMode);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                setCustomDistance();
            }
            // Like the time dialog, this also runs when custom is chosen, saving the previous
            // ridingDistanceStatus before the custom dialog is confirmed.
            ShareUtil.saveRideDistance(RideSetActivity.this, ridingDistanceStatus);
            ShareUtil.saveTtsMode(this, ttsMode);
            getSharedPreferences("RidingSetting", MODE_PRIVATE);
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Prompts for a custom minute value, and the confirm action accepts it only after the checks
     * pass. A rejected value shows a toast and leaves the dialog open, while cancel just dismisses
     * it.
     */
    private void setCustomTime() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.ride_set_broadcast_time_place_holder))
                .setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                .addAction(getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(0, R.string.app_confirm, QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    // The checks run in order: empty, non-digits, more than four characters,
                    // leading zero. Only whole numbers 1 to 9999 pass, so "12a" fails the digit
                    // check and "007" fails the leading-zero check.
                    String newDateName = builder.getEditText().getText().toString().trim();
                    if (StringUtil.isEmpty(newDateName)) {
                        showShortToast(getString(R.string.ride_set_broadcast_time_empty));
                        return;
                    }
                    if (!newDateName.matches("[0-9]+")) {
                        showShortToast(getString(R.string.ride_set_broadcast_time_not_number));
                        return;
                    }
                    if (newDateName.length() > 4) {
                        showShortToast(getString(R.string.ride_set_broadcast_time_too_long));
                        return;
                    }
                    if (newDateName.startsWith("0")) {
                        showShortToast(getString(R.string.ride_set_broadcast_time_legal));
                        return;
                    }
                    broadcastModeInterval.setText(getString(R.string.ride_set_broadcast_time_interval));
                    broadcastModeInterval.setDetailText(newDateName + getString(R.string.ride_set_broadcast_time_minute));
                    ridingTimeStatus = newDateName;

                    if (HomeFragment.isAnimationStart && iRideService != null) {
                        try {
                            // After the checks the text is at most four digits, so parseInt cannot
                            // fail here.
                            iRideService.setRidingTime(Integer.parseInt(newDateName), ttsMode);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    ShareUtil.saveTTSTime(RideSetActivity.this, ridingTimeStatus);
                    ShareUtil.saveTtsMode(this, ttsMode);
                    getSharedPreferences("RidingSetting", MODE_PRIVATE);
                    dialog.dismiss();
                }).create();
        builder.show();
    }

    /**
     * Same validation as setCustomTime, so only whole values 1 to 9999 pass and a decimal like
     * "0.5" cannot be entered here. The largest value, 9999, becomes 9,999,000 after multiplying
     * by 1000, which fits in an int.
     */
    private void setCustomDistance() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.ride_set_broadcast_distance_place_holder))
                .setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                .addAction(getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(0, R.string.app_confirm, QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    String newDateName = builder.getEditText().getText().toString().trim();
                    if (StringUtil.isEmpty(newDateName)) {
                        showShortToast(getString(R.string.ride_set_broadcast_distance_empty));
                        return;
                    }
                    if (!newDateName.matches("[0-9]+")) {
                        showShortToast(getString(R.string.ride_set_broadcast_distance_not_number));
                        return;
                    }
                    if (newDateName.length() > 4) {
                        showShortToast(getString(R.string.ride_set_broadcast_distance_too_long));
                        return;
                    }
                    if (newDateName.startsWith("0")) {
                        showShortToast(getString(R.string.ride_set_broadcast_distance_legal));
                        return;
                    }
                    broadcastModeInterval.setText(getString(R.string.ride_set_broadcast_distance_interval));
                    broadcastModeInterval.setDetailText(newDateName + getString(R.string.ride_set_broadcast_distance_unit));
                    ridingDistanceStatus = newDateName;
                    if (HomeFragment.isAnimationStart && iRideService != null) {
                        try {
                            iRideService.setRidingDistance(Integer.parseInt(newDateName) * 1000, ttsMode);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    ShareUtil.saveRideDistance(RideSetActivity.this, ridingDistanceStatus);
                    ShareUtil.saveTtsMode(this, ttsMode);
                    getSharedPreferences("RidingSetting", MODE_PRIVATE);
                    dialog.dismiss();
                }).create();
        builder.show();
    }

    /**
     * Binds only if the flag is set when the screen starts; otherwise iRideService stays null and
     * every setting is only saved. BIND_AUTO_CREATE creates the service if it is not already
     * running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (HomeFragment.isAnimationStart) {
            Intent intent = new Intent(this, RecordService.class);
            bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only when the flag is set and the connection has delivered a service, so a stop
     * before onServiceConnected skips unbinding.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (HomeFragment.isAnimationStart) {
            if (mConn != null && iRideService != null) {
                unbindService(mConn);
            }
        }
    }


    /**
     * Loads the saved interval for the given mode, shows it on the interval row, writes both the
     * interval and the mode back, and sends them to the service when bound. Modes other than 1 and
     * 2 do nothing.
     */
    private void toInitTTSOptions(int mode) {
        if (mode == 1) {
            String ridingTime = ShareUtil.getRideTTSTime(this);
            // An empty stored value defaults to "5" and is saved back, so later reads find "5".
            ridingTime = StringUtil.isEmpty(ridingTime) ? "5" : ridingTime;
            broadcastModeInterval.setText(getString(R.string.ride_set_broadcast_time_interval));
            broadcastModeInterval.setDetailText(ridingTime + getString(R.string.ride_set_broadcast_time_minute));
            ridingTimeStatus = ridingTime;
            ShareUtil.saveTTSTime(this, ridingTime);
            ShareUtil.saveTtsMode(this, mode);
            if (HomeFragment.isAnimationStart && iRideService != null) {
                try {
                    iRideService.setRidingTime(Integer.parseInt(ridingTime), mode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else if (mode == 2) {
            String ridingDistance = ShareUtil.getRideDistance(this);
            ridingDistance = StringUtil.isEmpty(ridingDistance) ? "5" : ridingDistance;
            broadcastModeInterval.setText(getString(R.string.ride_set_broadcast_distance_interval));
            broadcastModeInterval.setDetailText(ridingDistance + getString(R.string.ride_set_broadcast_distance_unit));
            ridingDistanceStatus = ridingDistance;
            ShareUtil.saveRideDistance(this, ridingDistance);
            ShareUtil.saveTtsMode(this, mode);
            if (HomeFragment.isAnimationStart && iRideService != null) {
                try {
                    // A stored "0.5" becomes 500 and other values are multiplied by 1000, for
                    // example "10" becomes 10000. A stored non-integer other than "0.5" throws
                    // NumberFormatException, which is caught and printed.
                    if ("0.5".equals(ridingDistance)) {
                        iRideService.setRidingDistance(500, mode);
                    } else {
                        iRideService.setRidingDistance(Integer.parseInt(ridingDistance) * 1000, mode);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
