/*
 * Shows the About screen: the app version, the cache size and a privacy entry, with actions to
 * check for updates and clear the cache. The view holds no logic of its own. initData asks the
 * presenter for the cache size, and clicks are forwarded to the presenter. Results come back
 * through the IAboutView methods, which update the cache label, start an UpdateManager or show an
 * up-to-date dialog.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.more.AboutContract;
import cn.cydavex.blackbirdinternational.module.update.UpdateManager;
import cn.cydavex.blackbirdinternational.presenter.more.AboutPresenter;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * describe： 关于页面
 */
public class AboutActivity extends BaseMvpCompatActivity<AboutContract.AbstractAboutPresenter> implements AboutContract.IAboutView {
    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.tv_cache_size)
    TextView tvCacheSize;
    @BindView(R.id.tv_privacy_content)
    TextView tvPrivacy;
    @BindView(R.id.tv_version_value)
    TextView tvVersionValue;

    /**
     * Gives the base activity the shared AboutPresenter instance rather than a new one for each
     * screen.
     */
    @Override
    public BasePresenter initPresenter() {
        return AboutPresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topBar.setTitle(getString(R.string.more_title_about));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> finish());
        // Shows Constants.getVersion(), the same string that appears in the up-to-date dialog
        // title.
        tvVersionValue.setText(Constants.getVersion());
    }

    @Override
    protected void initData() {
        super.initData();
        getCacheNum();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    public void showLoadingView(String msg) {
        showCustomLoadingDialog(msg);
    }

    @Override
    public void closeLoadingView() {
        closeCustomLoadingDialog();
    }

    @Override
    public void getCacheNum() {
        mPresenter.getCacheSize();
    }

    /**
     * An empty size leaves the label's previous text in place.
     */
    @Override
    public void showCacheNum(String size) {
        if (!StringUtil.isEmpty(size)) {
            tvCacheSize.setText(size);
        }
    }


    /**
     * Each row and its icon share one action, so both ids fall through to the same presenter call.
     * Ids not listed in the annotation never reach this method.
     */
    @OnClick({R.id.ll_version, R.id.ll_cache, R.id.tv_privacy_content, R.id.img_cache, R.id.img_version})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_version:
            case R.id.img_version:
                mPresenter.getCheckVersion();
                break;
            case R.id.tv_privacy_content:
                mPresenter.toPrivacy();
                break;
            case R.id.ll_cache:
            case R.id.img_cache:
                mPresenter.clearCache();
                break;
        }
    }

    /**
     * Builds a fresh UpdateManager for each result, with the download URL, version code, version
     * name and tips, and lets it run its own update check.
     */
    @Override
    public void updateVersion(String appUrl, int code, String version, String appTips) {
        UpdateManager updateManager = new UpdateManager(this, appUrl, code, version, appTips);
        updateManager.checkUpdate();
    }

    /**
     * Lets the presenter resolve string resources through this activity's context.
     */
    @Override
    public String getResString(int updateString) {
        return getString(updateString);
    }

    /**
     * The dialog title joins the localized title with the current version, and its single confirm
     * action only dismisses the dialog.
     */
    @Override
    public void showLeastVersion() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.about_verison_title) + Constants.getVersion())
                .setMessage(getString(R.string.about_version_is_new))
                .addAction(0, getString(R.string.app_confirm), 2, (dialog, index) -> {
                    dialog.dismiss();
                })
                .show();
    }
}
