/*
 * Shows a live ride readout (speed, distance, altitude, cadence, heart rate, power, elapsed time
 * and a status line) from values carried as extras on an Intent. initParam loads a font from the
 * app assets and initView applies it to the numeric views, so the font only takes effect if
 * initParam has run first. The views are bound to layout ride_fragment_device before use. After
 * that, each call to updateView reads a fresh Intent and rewrites every text view, choosing the
 * status text first by GPS availability and then by pause code, cadence mode or running flag.
 */
package cn.cydavex.blackbirdinternational.module.ride.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.sdk.base.fragment.BaseCompatFragment;

import me.grantland.widget.AutofitTextView;

public class RideDataDeviceFragment extends BaseCompatFragment {

    @BindView(R.id.tv_ride_status)
    AutofitTextView tvRideStatus;
    @BindView(R.id.tv_ride_speed)
    AutofitTextView tvRideSpeed;
    @BindView(R.id.tv_ride_time)
    AutofitTextView tvRideTime;
    @BindView(R.id.tv_ride_distance)
    AutofitTextView tvRideDistance;
    @BindView(R.id.tv_ride_cadence)
    AutofitTextView tvRideCadence;
    @BindView(R.id.tv_ride_heart_rate)
    AutofitTextView tvRideHeartRate;
    @BindView(R.id.tv_altitude)
    AutofitTextView tvAltitude;
    @BindView(R.id.tv_ride_power)
    AutofitTextView tvRidePower;

    /**
     * Loaded once in initParam from the app assets and shared by all numeric views. It stays null
     * until initParam runs.
     */
    private Typeface typeFace;

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments, since all ride
     * data arrives later through updateView.
     */
    public static RideDataDeviceFragment newInstance() {
        Bundle args = new Bundle();
        RideDataDeviceFragment fragment = new RideDataDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ride_fragment_device;
    }

    @Override
    public void initParam() {
        super.initParam();
        typeFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/brandon_blk_it.ttf");
    }

    /**
     * tvRideStatus is left out, so it keeps the font set by the layout; only the numeric readouts
     * get the loaded typeface.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvRideSpeed.setTypeface(typeFace);
        tvRideTime.setTypeface(typeFace);
        tvRideDistance.setTypeface(typeFace);
        tvAltitude.setTypeface(typeFace);

        tvRideCadence.setTypeface(typeFace);
        tvRideHeartRate.setTypeface(typeFace);
        tvRidePower.setTypeface(typeFace);
    }

    /**
     * Every extra falls back to zero or false when absent, so an empty Intent shows 0.0 speed, 0.0
     * distance, altitude 0, dashes for the three sensors and the pauseing status. The bound view
     * fields are dereferenced without checks, so this must only be called while the views are
     * bound.
     */
    public void updateView(Intent intent) {
        double speed, distance, altitude;
        int isPausing;
        boolean isGpsOK;
        int heartRate;
        int cadence;
        int powerRate;
        boolean isCadenceMode, isCadenceConnected, isRunning;
        long needShowSportDuration;
        speed = intent.getDoubleExtra("speed", 0.0);
        distance = intent.getDoubleExtra("distance", 0.0);
        altitude = intent.getDoubleExtra("altitude", 0.0);
        isPausing = intent.getIntExtra("isPausing", 0);
        isGpsOK = intent.getBooleanExtra("isGpsOK", false);
        heartRate = intent.getIntExtra("heartRate", 0);
        cadence = intent.getIntExtra("cadence", 0);
        powerRate = intent.getIntExtra("powerRate", 0);
        isCadenceMode = intent.getBooleanExtra("isCadenceMode", false);
        isCadenceConnected = intent.getBooleanExtra("isCadenceConnected", false);
        needShowSportDuration = intent.getLongExtra("needShowSportDuration", 0);
        isRunning = intent.getBooleanExtra("isRunning", false);
        // m/s to km/h
        String speedStr = String.valueOf(PublicUtils.doubleRound(speed * 3.6, 2));
        // For example, 5 m/s becomes 18.0 before PublicUtils.doubleRound is applied with precision
        // 2.
        tvRideSpeed.setText(speedStr);
        // Distance arrives in metres and is divided by 1000, so 12345 becomes 12.345 before
        // rounding with precision 2.
        String distanceStr = String.valueOf(PublicUtils.doubleRound(distance / 1000, 2));
        tvRideDistance.setText(distanceStr);
        // Math.round gives a whole number, so an altitude of 123.6 shows as 124 and 123.4 as 123.
        String altitudeStr = String.valueOf(Math.round(altitude));
        tvAltitude.setText(altitudeStr);

        // A sensor value of zero or below, including a missing extra, shows as a dash pair instead
        // of 0.
        String cadenceStr = "--";
        String heartRateStr = "--";
        String powerStr = "--";
        if (cadence > 0) {
            cadenceStr = String.valueOf(cadence);
        }
        if (heartRate > 0) {
            heartRateStr = String.valueOf(heartRate);
        }
        if (powerRate > 0) {
            powerStr = String.valueOf(powerRate);
        }
        tvRideCadence.setText(cadenceStr);
        tvRideHeartRate.setText(heartRateStr);
        tvRidePower.setText(powerStr);

        // With GPS available, the pause code picks the text: 0 shows riding, 1 pause and 2
        // pause_by_hand. Any other code leaves the previous status text unchanged. Without GPS,
        // cadence mode shows riding_cadence or search_cadence depending on whether the cadence
        // sensor is connected; otherwise isRunning chooses between gps and pauseing.
        if (isGpsOK) {
            if (isPausing == 1) {
                tvRideStatus.setText(getString(R.string.ride_data_base_pause));
            } else if (isPausing == 0) {
                tvRideStatus.setText(getString(R.string.ride_data_base_riding));
            } else if (isPausing == 2) {
                tvRideStatus.setText(getString(R.string.ride_data_base_pause_by_hand));
            }
        } else {
            if (isCadenceMode) {
                if (isCadenceConnected) {
                    tvRideStatus.setText(getString(R.string.ride_data_base_riding_cadence));
                } else {
                    tvRideStatus.setText(getString(R.string.ride_data_base_search_cadence));
                }
            } else {
                if (isRunning) {
                    tvRideStatus.setText(getString(R.string.ride_data_base_gps));
                } else {
                    tvRideStatus.setText(getString(R.string.ride_data_base_pauseing));
                }
            }
        }
        // The clock is driven by needShowSportDuration, formatted by PublicUtils.secondToString.
        String timeStr = PublicUtils.secondToString(needShowSportDuration);
        tvRideTime.setText(timeStr);
    }
}
