/*
 * Sign-up screen that collects the address, the mailed code and the password twice, and hands them
 * to the presenter. The code button asks the presenter for a code, and a 60-second CountDownTimer
 * started through startTime keeps the button locked until another code may be requested. The
 * register button sends the fields through checkUser. goToRegisterDetailActivity forwards the same
 * trimmed values in a Bundle. The dialog and getResString methods let the presenter show progress
 * and read resources.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.auth.RegisterContract;
import cn.cydavex.blackbirdinternational.presenter.auth.RegisterPresenter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

/**
 * 注册页面: e-mail, mailed code and the password twice. The fields go unchecked to the presenter;
 * once the address is accepted the profile is completed in RegisterDetailCompleteActivity.
 */
public class RegisterActivity extends BaseMvpCompatActivity<RegisterContract.AbstractRegisterPresenter> implements RegisterContract.IRegisterView {

    private EditText etAccount;
    private EditText etCode;
    private EditText etPsw;
    private EditText etPswAgain;
    private Button btnGetCode;

    /**
     * Created in initView and cancelled in onDestroy, so no tick touches the button after the
     * screen is gone.
     */
    private CountDownTimer timeCount;

    @Override
    protected int getLayoutId() {
        return R.layout.auth_register_activity;
    }

    @Override
    public BasePresenter initPresenter() {
        return RegisterPresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        etAccount = findViewById(R.id.et_account);
        etCode = findViewById(R.id.et_code);
        etPsw = findViewById(R.id.et_psw);
        etPswAgain = findViewById(R.id.et_psw_again);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnGetCode.setText(getString(R.string.auth_register_user_code_btn));
        // All four clickable views share onClick, which switches on the view id.
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
        findViewById(R.id.img_btn_back).setOnClickListener(this);

        // The code button counts down 60 s before a new code can be asked for.
        timeCount = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is locked on every tick. CountDownTimer ticks once right after start,
                // so the lock takes effect at once.
                btnGetCode.setClickable(false);
                // Integer division floors the value: 59,400 ms left shows as "59s".
                btnGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btnGetCode.setText(getString(R.string.auth_register_user_code_btn));
                btnGetCode.setClickable(true);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_register:
                // The keyboard is hidden before the fields are read and sent.
                hideKeyboard();
                checkUser();
                break;
            case R.id.tv_protocol:
                mPresenter.goToProtocolView();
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
        // The address is trimmed but both passwords are sent exactly as typed, so spaces in a
        // password are kept.
        mPresenter.getCode(etAccount.getText().toString().trim(), etPsw.getText().toString(),
                etPswAgain.getText().toString());
    }

    @Override
    public void startTime() {
        timeCount.start();
    }

    /**
     * Sends the address and code for checking; also called by the presenter once the client is
     * registered.
     */
    @Override
    public void checkUser() {
        mPresenter.registerEmail(etAccount.getText().toString().trim(), etCode.getText().toString().trim(),
                etPsw.getText().toString(), etPswAgain.getText().toString());
    }

    @Override
    public void showCustomDialog(String text) {
        showCustomLoadingDialog(text);
    }

    @Override
    public void closeCustomDialog() {
        closeCustomLoadingDialog();
    }

    /**
     * The account is created on the next screen, which receives what was entered here.
     */
    @Override
    public void goToRegisterDetailActivity() {
        Bundle bundle = new Bundle();
        // The trimming matches checkUser, so the next screen gets the same values that were
        // checked.
        bundle.putString("email", etAccount.getText().toString().trim());
        bundle.putString("psw", etPsw.getText().toString());
        bundle.putString("code", etCode.getText().toString().trim());
        startActivity(RegisterDetailCompleteActivity.class, bundle);
    }

    @Override
    public String getResString(int res) {
        return getString(res);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops pending ticks from updating a destroyed view.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
        // The presenter is released only after the activity's own teardown has run.
        mPresenter.onDestroy();
    }
}
