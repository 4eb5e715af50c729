/*
 * Feedback screen where the user types text, picks up to eight images and sends both through the
 * presenter. The add-picture tile opens PictureSelector with request code 188. onActivityResult
 * puts the result into selectList and the adapter, and tapping a thumbnail previews that entry.
 * The send button trims the text and passes it with selectList to the presenter's uploadContent.
 * The view callbacks show and close the loading dialog, and onUploadResult finishes the screen.
 * selectList is shared state: the picker receives it as the preselection, the adapter displays it,
 * the preview reads it and the upload sends it.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.more.MoreFeedBackContract;
import cn.cydavex.blackbirdinternational.module.home.adapter.MomentCircleImageAdapter;
import cn.cydavex.blackbirdinternational.presenter.more.MoreFeedBackPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.moment.FullyGridLayoutManager;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

public class MoreFeedBackActivity extends BaseMvpCompatActivity<MoreFeedBackContract.AbstractMoreFeedBackPresenter>
        implements MoreFeedBackContract.IMoreFeedBackView {

    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.tv_size_tip)
    TextView tvSizeTip;
    @BindView(R.id.rv_circle)
    RecyclerView rvCircle;
    @BindView(R.id.top_bar)
    QMUITopBar topBar;

    private MomentCircleImageAdapter adapter;
    /**
     * Reassigned on every picker result, so the adapter has to be given the new list each time.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private MomentCircleImageAdapter.OnAddPicClickListener onAddPicClickListener = () -> {
        // Thumbnail size is a quarter of the screen width, matching four images per row. For
        // example, a 1080 px wide screen gives 270 px for glideOverride.
        int minSize = QMUIDisplayHelper.getScreenWidth(MoreFeedBackActivity.this) / 4;
        // maxSelectNum(8) matches adapter.setSelectMax(8). Request code 188 must match the case in
        // onActivityResult, or the picked images are ignored.
        PictureSelector.create(MoreFeedBackActivity.this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_Sina_style)//主题样式
                .maxSelectNum(8)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))//自定义拍照保存路径
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))//压缩图片保存地址
                .synOrAsy(false)//同步true或异步false 压缩
                .glideOverride(minSize, minSize)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(false)// 是否显示gif图片 true or false
                .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .minimumCompressSize(120)// 小于120kb的图片不压缩
                .selectionMedia(selectList)// 是否传入已选图片
                .forResult(188);//结果回调onActivityResult code
    };

    @Override
    public BasePresenter initPresenter() {
        // Each activity instance gets its own presenter from newInstance.
        return MoreFeedBackPresenter.newInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topBar.setTitle(getString(R.string.more_title_feed_back));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> {
                    hideKeyboard();
                    finish();
                });
        // The right-hand text button sends the feedback after hiding the keyboard.
        Button rightBtn = topBar.addRightTextButton(R.string.app_send, R.id.top_bar_right_text);
        rightBtn.setTextColor(getResources().getColor(R.color.black_dark));
        rightBtn.setOnClickListener(v -> {
            hideKeyboard();
            uploadStreamContent();
        });
        // The presenter is initialised with the application context before any send click can
        // reach uploadContent.
        mPresenter.init(getApplicationContext());

        /**
         * 动态输入内容字数计算
         */
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is the full current text length, not the callback's count argument. It
                // shows the remaining characters out of 500. At 480 characters the tip reads "20"
                // in black; at 520 it reads "-20" in red. The tip is hidden while the field is
                // empty.
                int number = MoreFeedBackActivity.this.etInput.getText().toString().length();
                tvSizeTip.setVisibility(number >= 1 ? View.VISIBLE : View.GONE);
                tvSizeTip.setTextColor(number < 500 ? 0xFF000000 : 0xFFFF0000);
                tvSizeTip.setText(String.valueOf(500 - number));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        rvCircle.setLayoutManager(manager);
        adapter = new MomentCircleImageAdapter(this, onAddPicClickListener);
        // The adapter holds the same list object as selectList.
        adapter.setList(selectList);
        adapter.setSelectMax(8);
        rvCircle.setAdapter(adapter);

        // position indexes selectList, so preview runs only when the list has entries. The media
        // type from pictureToVideo picks image, video or audio preview; any other value does
        // nothing.
        adapter.setOnItemClickListener((position, v) -> {
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                String pictureType = media.getPictureType();
                int mediaType = PictureMimeType.pictureToVideo(pictureType);
                switch (mediaType) {
                    case 1:
                        // 预览图片
                        PictureSelector.create(MoreFeedBackActivity.this)
                                .themeStyle(R.style.picture_Sina_style) // xml设置主题
                                .openExternalPreview(position, selectList);
                        break;
                    case 2:
                        // 预览视频
                        PictureSelector.create(MoreFeedBackActivity.this).externalPictureVideo(media.getPath());
                        break;
                    case 3:
                        // 预览音频
                        PictureSelector.create(MoreFeedBackActivity.this).externalPictureAudio(media.getPath());
                        break;
                    default:
                        break;

                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A cancelled picker leaves the previous selection
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片、视频、音频选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showLoadingView(String tips) {
        showCustomLoadingDialog(tips);
    }

    @Override
    public void closeLoadingView() {
        closeCustomLoadingDialog();
    }

    @Override
    public void uploadStreamContent() {
        // Surrounding whitespace is trimmed from the text. The current selectList goes with it.
        String content = etInput.getText().toString().trim();
        mPresenter.uploadContent(this.getApplicationContext(), content, selectList);
    }

    @Override
    public void onUploadResult() {
        // Closes the screen once the presenter reports the upload result.
        finish();
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    protected void onDestroy() {
        // Clearing the list also empties the adapter's copy, since both hold the same list. The
        // null check keeps a repeated call from failing.
        if (selectList != null) {
            selectList.clear();
            selectList = null;
        }
        // The presenter is released before the base class tears down the activity.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.more_feed_back;
    }
}
