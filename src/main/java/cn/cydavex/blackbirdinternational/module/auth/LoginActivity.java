/*
 * Login screen that hands an e-mail address and password, or a Facebook sign-in, to the presenter,
 * and closes itself when the presenter calls finishLogin. The click handler records which kind of
 * login was started. That way only an e-mail login leaves its address stored through ShareUtil,
 * for initView to fill in on the next start. The presenter also reads the fields back through
 * login and getPasswordStr, and drives the loading dialog through showProgressDialog and
 * hideProgressDialog.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.auth.LoginContract;
import cn.cydavex.blackbirdinternational.presenter.auth.LoginPresenter;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.FacebookSignIn;

/**
 * 登录页面: e-mail and password, or Facebook; links to sign-up and to the password reset. The
 * presenter checks the fields; the password is not stored on the phone.
 */
public class LoginActivity extends BaseMvpCompatActivity<LoginContract.AbstractLoginPresenter> implements LoginContract.ILoginView {

    /**
     * The address is read when the button is clicked and read again in finishLogin, so the address
     * saved is whatever the field holds when the login ends.
     */
    private EditText etEmail;
    private EditText etPsw;

    /**
     * Set by the e-mail login, so finishLogin keeps that address for the next start.
     */
    private boolean isEmailLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.auth_login_activity;
    }

    @Override
    public BasePresenter initPresenter() {
        return LoginPresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        etEmail = findViewById(R.id.et_email);
        etPsw = findViewById(R.id.et_psw);
        // The last address that logged in is filled in again.
        etEmail.setText(ShareUtil.getEmailNum(this));
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_psw).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter.initFcmToken();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Only the e-mail path hides the keyboard and sets the flag before sending. The
                // Facebook path clears the flag, so an earlier e-mail attempt cannot make a
                // Facebook login save the typed address.
                hideKeyboard();
                isEmailLogin = true;
                login();
                break;
            case R.id.btn_facebook:
                isEmailLogin = false;
                loginWithFacebook();
                break;
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_forget_psw:
                startActivity(RegisterReSetActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Also called by the presenter once the client is registered, to send the login itself.
     */
    @Override
    public void login() {
        // The address is trimmed but the password is passed as typed, so spaces around it stay
        // part of the password.
        mPresenter.onLogin(etEmail.getText().toString().trim(), getPasswordStr());
    }

    private void loginWithFacebook() {
        FacebookSignIn.logIn(this, new FacebookSignIn.Callback() {
            @Override
            public void onSuccess(AccessToken accessToken, Profile profile) {
                mPresenter.loginWithFacebook(accessToken, profile);
            }

            // A cancelled Facebook sign-in leaves the screen as it is, with no message or dialog.
            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public String getPasswordStr() {
        return etPsw.getText().toString();
    }

    @Override
    public void showProgressDialog(String message) {
        showCustomLoadingDialog(message);
    }

    @Override
    public void hideProgressDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    public void finishLogin() {
        // For an e-mail login the trimmed address is stored before the screen closes; a Facebook
        // login closes without touching the stored address.
        if (isEmailLogin) {
            ShareUtil.saveEmailNum(this, etEmail.getText().toString().trim());
        }
        finish();
    }

    @Override
    public String getResString(int res) {
        return getString(res);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
