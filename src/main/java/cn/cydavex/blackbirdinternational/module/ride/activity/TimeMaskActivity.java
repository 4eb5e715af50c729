package cn.cydavex.blackbirdinternational.module.ride.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;

/**
 * The count-down shown over the ride screen when a new ride starts: 3, 2, 1, then "Go" and the
 * mask closes by itself.
 */
public class TimeMaskActivity extends BaseActivity {

    /**
     * Both the first number shown and the length of the count-down, in seconds.
     */
    private static final int COUNT_SECONDS = 3;

    private TextView tvTimeMask;

    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.ride_activity_time_mask;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTimeMask = findViewById(R.id.tv_time_mask);
        tvTimeMask.setText(String.valueOf(COUNT_SECONDS));
    }

    @Override
    protected void initData() {
        // One tick per second: 3 at once, then 2 and 1; "Go" at the end, shown for a moment
        countDownTimer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 2,995 ms left shows 3 rather than 2.
                tvTimeMask.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                tvTimeMask.setText(R.string.ride_time_mask_go);
                // Keeps "Go" on screen for half a second before closing.
                tvTimeMask.postDelayed(TimeMaskActivity.this::finish, 500);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Stops later ticks from touching the text view after the activity is gone.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
