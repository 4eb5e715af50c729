/*
 * Builds one QMUI group section of three chevron rows, each opening a different system settings
 * screen, and fills every row's detail text in onResume from the current state of location
 * permission, battery optimization exemption and notifications. The rows are created in initView
 * and kept in fields because onResume writes into them, so initView must have run first. Returning
 * from any settings screen resumes this activity, so the rows are read again without any result
 * handling.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

/**
 * desc: 骑行权限设置 — guides the user to the system settings that keep a ride recording while
 * the app is in the background: location, battery optimization and notifications. Each row shows
 * whether the setting is already right and is read again on return from the settings.
 */
public class RidePermissionSetActivity extends BaseCompatActivity {

    /**
     * Set in initView and rewritten on every onResume; each row only shows state and opens
     * settings, and no other part of this activity reads them.
     */
    private QMUICommonListItemView itemLocation;
    private QMUICommonListItemView itemBattery;
    private QMUICommonListItemView itemNotification;

    @Override
    protected int getLayoutId() {
        return R.layout.ride_activity_permission_set;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        QMUITopBar topBar = findViewById(R.id.top_bar);
        QMUIGroupListView lvGroup = findViewById(R.id.lv_group);
        topBar.setTitle(getString(R.string.ride_permission_title));
        // Back only finishes this screen; no setting is saved here, since all changes are made in
        // the system screens.
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> finish());

        // The location row opens the app's detail page rather than asking for the permission at
        // runtime, so the user grants it there by hand.
        itemLocation = lvGroup.createItemView(getString(R.string.ride_permission_location));
        itemLocation.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemLocation.setOnClickListener(v -> toAppDetailSettings());

        itemBattery = lvGroup.createItemView(getString(R.string.ride_permission_battery));
        itemBattery.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemBattery.setOnClickListener(v -> toBatterySettings());

        itemNotification = lvGroup.createItemView(getString(R.string.ride_permission_notification));
        itemNotification.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemNotification.setOnClickListener(v -> toNotificationSettings());

        // Each row already got its click listener above, so no listener is passed when adding it
        // to the section.
        QMUIGroupListView.newSection(this)
                .setTitle(getString(R.string.ride_permission_tip))
                .addItemView(itemLocation, null)
                .addItemView(itemBattery, null)
                .addItemView(itemNotification, null)
                .addTo(lvGroup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user may have changed a setting in the system screen just left.
        boolean location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // getSystemService can return null here; the check below then counts the exemption as not
        // given, so the row shows the text asking the user to set it.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean battery = powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
        // This is the app-wide notification switch only; single notification channels are not
        // looked at.
        boolean notification = NotificationManagerCompat.from(this).areNotificationsEnabled();
        itemLocation.setDetailText(getStateText(location));
        itemBattery.setDetailText(getStateText(battery));
        itemNotification.setDetailText(getStateText(notification));
    }

    /**
     * True gives the granted text and false the text asking the user to set it; for example, a
     * missing PowerManager makes battery false and shows the latter.
     */
    private String getStateText(boolean granted) {
        return getString(granted ? R.string.ride_permission_granted : R.string.ride_to_set);
    }

    /**
     * The app's own settings page, where location is allowed and background limits are lifted.
     */
    private void toAppDetailSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's name makes the settings screen open this app's own page
        // instead of a list.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void toBatterySettings() {
        // This screen lists apps in general, so the user has to find this app in the list; no
        // package is passed.
        startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    private void toNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The extra tells the notification settings screen which app's page to show.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }
}
