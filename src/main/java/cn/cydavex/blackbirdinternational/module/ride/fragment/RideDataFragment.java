/*
 * Shows a ride summary from values carried as extras on an Intent: current and average speed,
 * distance, climb distance, altitude, total climb, score, calories, elapsed time and a status
 * line. initParam loads a font from the app assets and initView applies it to the numeric views,
 * so initParam must have run first for the font to show. Once the views are bound to layout
 * ride_fragment_data, each updateView call reads a new Intent and rewrites the views. The
 * average-speed view is the exception: it keeps its old text when the duration is not positive.
 */
package cn.cydavex.blackbirdinternational.module.ride.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.sdk.base.fragment.BaseCompatFragment;

import me.grantland.widget.AutofitTextView;

public class RideDataFragment extends BaseCompatFragment {

    @BindView(R.id.tv_ride_speed)
    AutofitTextView tvRideSpeed;
    @BindView(R.id.tv_ride_time)
    AutofitTextView tvRideTime;
    @BindView(R.id.tv_ride_avg_speed)
    AutofitTextView tvRideAvgSpeed;
    @BindView(R.id.tv_ride_distance)
    AutofitTextView tvRideDistance;
    @BindView(R.id.tv_ride_climb_distance)
    AutofitTextView tvRideClimbDistance;
    @BindView(R.id.tv_altitude)
    AutofitTextView tvAltitude;
    @BindView(R.id.tv_ride_climb)
    AutofitTextView tvRideClimb;
    @BindView(R.id.tv_ride_status)
    AutofitTextView tvRideStatus;
    @BindView(R.id.tv_ride_score)
    AutofitTextView tvRideScore;
    @BindView(R.id.tv_ride_kcal)
    AutofitTextView tvRideKcal;

    /**
     * Loaded once in initParam and shared by the nine numeric views. It remains null until
     * initParam runs.
     */
    private Typeface typeFace;

    /**
     * The argument Bundle is empty; the data shown comes only from later updateView calls.
     */
    public static RideDataFragment newInstance() {
        Bundle args = new Bundle();
        RideDataFragment fragment = new RideDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ride_fragment_data;
    }

    @Override
    public void initParam() {
        super.initParam();
        typeFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/brandon_blk_it.ttf");
    }

    /**
     * tvRideStatus is not given the typeface and keeps whatever font the layout sets.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvRideSpeed.setTypeface(typeFace);
        tvRideTime.setTypeface(typeFace);
        tvRideScore.setTypeface(typeFace);
        tvRideDistance.setTypeface(typeFace);
        tvRideClimbDistance.setTypeface(typeFace);
        tvAltitude.setTypeface(typeFace);
        tvRideClimb.setTypeface(typeFace);
        tvRideAvgSpeed.setTypeface(typeFace);
        tvRideKcal.setTypeface(typeFace);
    }

    /**
     * Missing extras default to zero or false, so an empty Intent shows zero values and the
     * pauseing status, and leaves the average speed untouched. The view fields are used without
     * null checks, so this must only run while the views are bound.
     */
    public void updateView(Intent intent) {
        double speed, distance, altitude, height, heightDistance, calories;
        int isPausing;
        boolean isGpsOK;
        boolean isCadenceMode, isCadenceConnected, isRunning;
        long sportDuration, score, needShowSportDuration;
        speed = intent.getDoubleExtra("speed", 0.0);
        distance = intent.getDoubleExtra("distance", 0.0);
        sportDuration = intent.getLongExtra("sportDuration", 0);
        altitude = intent.getDoubleExtra("altitude", 0.0);
        score = intent.getLongExtra("score", 0);
        height = intent.getDoubleExtra("height", 0.0);
        heightDistance = intent.getDoubleExtra("heightDistance", 0.0);
        calories = intent.getDoubleExtra("calories", 0.0);
        isPausing = intent.getIntExtra("isPausing", 0);
        isGpsOK = intent.getBooleanExtra("isGpsOK", false);
        isCadenceMode = intent.getBooleanExtra("isCadenceMode", false);
        isCadenceConnected = intent.getBooleanExtra("isCadenceConnected", false);
        needShowSportDuration = intent.getLongExtra("needShowSportDuration", 0);
        isRunning = intent.getBooleanExtra("isRunning", false);

        // m/s to km/h
        String speedStr = String.valueOf(PublicUtils.doubleRound(speed * 3.6, 2));
        tvRideSpeed.setText(speedStr);
        // Writes every formatted speed to the log under tag YXZ through LogUtil.e, once per
        // update.
        LogUtil.e("YXZ", "speed:" + speedStr);
        // Average speed is distance over sportDuration, converted like the current speed. For
        // example, 9000 m over 1800 gives 5.0, then 18.0 after multiplying by 3.6. The guard skips
        // division by zero, so a zero or negative duration leaves the previous average on screen.
        if (sportDuration > 0) {
            double speedAvg = distance / sportDuration;
            String speedAvgStr = String.valueOf(PublicUtils.doubleRound(speedAvg * 3.6, 2));
            tvRideAvgSpeed.setText(speedAvgStr);
        }
        // The score is a long shown as is, with no rounding or unit conversion.
        String scoreStr = String.valueOf(score);
        tvRideScore.setText(scoreStr);
        String distanceStr = String.valueOf(PublicUtils.doubleRound(distance / 1000, 2));
        tvRideDistance.setText(distanceStr);
        // Climb distance is divided by 1000 like distance, so 2500 becomes 2.5 before rounding
        // with precision 2.
        String distanceHeightStr = String.valueOf(PublicUtils.doubleRound(heightDistance / 1000, 2));
        tvRideClimbDistance.setText(distanceHeightStr);
        String altitudeStr = String.valueOf(Math.round(altitude));
        tvAltitude.setText(altitudeStr);
        // Height and calories are rounded to whole numbers by Math.round, which rounds halves up,
        // so 10.5 shows as 11.
        String riseHightStr = String.valueOf(Math.round(height));
        tvRideClimb.setText(riseHightStr);
        String kcalStr = String.valueOf(Math.round(calories));
        tvRideKcal.setText(kcalStr);
        // The status follows the same rules as the device view: with GPS, pause codes 0, 1 and 2
        // select riding, pause and pause_by_hand, and any other code keeps the old text. Without
        // GPS, cadence mode and connection, or else isRunning, choose the text.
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
        // The clock uses needShowSportDuration, which is separate from the sportDuration that the
        // average speed is based on.
        String timeStr = PublicUtils.secondToString(needShowSportDuration);
        tvRideTime.setText(timeStr);
    }
}
