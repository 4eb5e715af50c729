package cn.cydavex.blackbirdinternational.module.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.image.ImageUploadContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.image.ImageUploadPresenter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 图片上传: uploads the pictures a web page had the user pick ("selectList") and returns their
 * addresses, comma separated, as "images" with RESULT_OK. Leaving without a finished upload
 * returns RESULT_CANCELED, which the page is told as a failed upload.
 */
public class ImageUploadActivity extends BaseMvpCompatActivity<ImageUploadContract.AbstractImageUploadPresenter> implements ImageUploadContract.IImageUploadView {

    private TextView tvUploadTip;
    /**
     * Never null: it starts empty and is replaced only by a non-null list from the launch extras.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.image_upload_activity;
    }

    @Override
    public BasePresenter initPresenter() {
        return ImageUploadPresenter.newInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without "selectList" the empty list stays, so the tip reads a count of 0.
            ArrayList<LocalMedia> list = bundle.getParcelableArrayList("selectList");
            if (list != null) {
                selectList = list;
            }
        }
        // The first User row stored locally; null if none is stored, and init then gets an empty
        // token.
        user = LitePal.findFirst(User.class);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvUploadTip = findViewById(R.id.tv_upload_tip);
        tvUploadTip.setText(getString(R.string.image_upload_count, selectList.size()));
        findViewById(R.id.btn_upload).setOnClickListener(this);
        // The OSS client is set up with the login token before the first upload.
        mPresenter.init(getApplicationContext(), user == null ? "" : user.getToken());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload) {
            uploadImage();
        }
    }

    @Override
    public void uploadImage() {
        // Each tap hands the whole selectList to the presenter, so a retry after a failure sends
        // every picture again.
        mPresenter.uploadImage(this, user, selectList);
    }

    @Override
    public void showLoadingView(String processor) {
        showCustomLoadingDialog(processor);
    }

    @Override
    public void closeLoadingView() {
        closeCustomLoadingDialog();
    }

    /**
     * The presenter hands over the uploaded addresses, comma separated.
     */
    @Override
    public void uploadImageSuccess(String images) {
        Intent intent = new Intent();
        intent.putExtra("images", images);
        // The caller reads "images" from this intent; without setResult here, finishing would
        // return RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The presenter has shown why; the pictures stay here for another try.
     */
    @Override
    public void uploadImageFail() {
        // The activity stays open so the user can tap upload again; leaving now returns
        // RESULT_CANCELED.
        tvUploadTip.setText(getString(R.string.image_upload_fail_tip));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
