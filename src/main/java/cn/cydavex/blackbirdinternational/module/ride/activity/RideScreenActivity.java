package cn.cydavex.blackbirdinternational.module.ride.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.ride.RideScreenContract;
import cn.cydavex.blackbirdinternational.presenter.ride.RideScreenPresenter;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

/**
 * The ride's lock screen: RecordService opens it when the screen goes off during a ride (if the
 * rider turned the lock screen on), shown over the keyguard. While it is started the presenter polls
 * the record service and this screen shows the current speed, distance and ride time; the unlock
 * button closes it.
 */
public class RideScreenActivity extends BaseMvpCompatActivity<RideScreenContract.AbstractRideScreenPresenter>
        implements RideScreenContract.IRideScreenView {

    /**
     * Bound in initView; showRecordInfo writes to these, so it needs the layout bound first.
     */
    private TextView tvSpeed;
    private TextView tvDistance;
    private TextView tvDuration;

    @Override
    public BasePresenter initPresenter() {
        // The presenter is shared rather than per activity, so each lifecycle call below hands it
        // this activity.
        return RideScreenPresenter.getInstance();
    }

    @Override
    protected void initParam() {
        // Set before super.initParam(), so that call already sees it false.
        isDefaultMode = false;
        super.initParam();
        // setShowWhenLocked exists only from API 27; older systems take the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ride_activity_screen;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvSpeed = findViewById(R.id.tv_ride_screen_speed);
        tvDistance = findViewById(R.id.tv_ride_screen_distance);
        tvDuration = findViewById(R.id.tv_ride_screen_duration);
        Button btnUnlock = findViewById(R.id.btn_ride_screen_unlock);
        btnUnlock.setOnClickListener(v -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling runs only between onStart and onStop, so the screen is not updated while it is
        // hidden.
        mPresenter.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is told before super.onDestroy(), while the activity is still intact.
        mPresenter.onActivityDestroy(this);
        super.onDestroy();
    }

    /**
     * Speed arrives in m/s and is shown in km/h, distance in metres shown in km, both with two
     * decimals; the ride time is the service's sport duration in seconds.
     */
    @Override
    public void showRecordInfo(Intent intent) {
        // Missing extras read as 0, so the screen shows zeros rather than failing.
        double speed = intent.getDoubleExtra("speed", 0.0);
        double distance = intent.getDoubleExtra("distance", 0.0);
        long sportDuration = intent.getLongExtra("sportDuration", 0);
        // For example, 5 m/s shows as 18.0 and 12,346 m shows as 12.35.
        tvSpeed.setText(String.valueOf(PublicUtils.doubleRound(speed * 3.6, 2)));
        tvDistance.setText(String.valueOf(PublicUtils.doubleRound(distance / 1000, 2)));
        tvDuration.setText(PublicUtils.secondToString(sportDuration));
    }
}
