/*
 * Screen for resetting a password. It reads the account, verification code and both password
 * entries from its fields and passes them unchanged to the presenter. The presenter calls back
 * through the view methods to show or close a loading dialog, start the resend countdown, look up
 * strings or close the page. The inner timer keeps the code button unclickable and showing the
 * seconds left for sixty seconds after startTime. The presenter is released in onDestroy.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.auth.RegisterReSetContract;
import cn.cydavex.blackbirdinternational.presenter.auth.RegisterReSetPresenter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

public class RegisterReSetActivity extends BaseMvpCompatActivity<RegisterReSetContract.AbstractRegisterReSetPresenter> implements RegisterReSetContract.IRegisterReSetView {
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_psw)
    EditText etPsw;
    @BindView(R.id.et_psw_again)
    EditText etPswAgain;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;

    private TimeCount timeCount;

    @Override
    protected int getLayoutId() {
        return R.layout.auth_register_re_set_activity;
    }

    @Override
    public BasePresenter initPresenter() {
        return RegisterReSetPresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The timer runs 60000 ms in total with a tick every 1000 ms, so the button counts down
        // from about 59s. It is only built here; startTime is what starts it.
        timeCount = new TimeCount(60000, 1000);
    }

    @OnClick({R.id.btn_get_code, R.id.btn_reset_psw, R.id.img_btn_back})
    public void onViewClicked(View view) {
        // One handler serves all three bound views, and any other id falls through without effect.
        switch (view.getId()) {
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_reset_psw:
                reSetPsw();
                break;
            case R.id.img_btn_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void getCode() {
        // The raw text is passed on as typed, so any empty or format check is left to the
        // presenter.
        String account = etAccount.getText().toString();
        mPresenter.getCode(account);
    }

    @Override
    public void startTime() {
        timeCount.start();
    }

    @Override
    public void showCustomDialog(String message) {
        showCustomLoadingDialog(message);
    }

    @Override
    public void closeCustomDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    public void reSetPsw() {
        String account = etAccount.getText().toString();
        String code = etCode.getText().toString();
        String psw = etPsw.getText().toString();
        String pswAgain = etPswAgain.getText().toString();
        // Both password entries are sent as typed, so comparing them is left to the presenter.
        mPresenter.reSetPsw(account, code, psw, pswAgain);
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public String getResString(int resId) {
        // Lets the presenter turn a resource id into text through this activity's context.
        return getString(resId);
    }

    class TimeCount extends CountDownTimer {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//第一个参数是总时间 第二个参数是间隔时间 都是毫秒为单位
        }

        @Override
        public void onFinish() {//结束
            btnGetCode.setText(getString(R.string.auth_register_user_code_btn));
            btnGetCode.setClickable(true);//按钮可以点击

        }

        /**
         * The button is made unclickable on every tick, so it stays disabled until onFinish
         * restores it.
         */
        @Override
        public void onTick(long millisUntilFinished) {//正在倒计时的过程
            btnGetCode.setClickable(false);//不能点击
            // Integer division drops the fraction, so for example 59400 ms left shows "59s".
            String s = millisUntilFinished / 1000 + "s";
            btnGetCode.setText(s);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the activity's own teardown in super.onDestroy().
        mPresenter.onDestroy();
    }
}
