/*
 * Screen for publishing a post: the user types text and picks up to 8 images, then the text and
 * images are handed to the presenter. The launching Intent supplies the images already chosen, a
 * type and a stream id. The same `selectList` goes to the picker, the grid adapter and the upload
 * call, and it is replaced whenever the picker returns. After upload, the screen either posts an
 * event back to a stream list and closes, or returns to `MainActivity`.
 */
package cn.cydavex.blackbirdinternational.module.home.moment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.home.moment.MomentCircleContract;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentEvent;
import cn.cydavex.blackbirdinternational.module.home.adapter.MomentCircleImageAdapter;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.presenter.home.moment.MomentCirclePresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.moment.FullyGridLayoutManager;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：发布圈子
 */
public class MomentCircleActivity extends BaseMvpCompatActivity<MomentCircleContract.AbstractMomentCirclePresenter> implements MomentCircleContract.IMomentCircleView {
  @BindView(R.id.tv_left)
  TextView tvLeft;
  @BindView(R.id.tv_right)
  TextView tvRight;
  @BindView(R.id.rl_title)
  RelativeLayout rlTitle;
  @BindView(R.id.et_input)
  EditText etInput;
  @BindView(R.id.tv_size_tip)
  TextView tvSizeTip;
  @BindView(R.id.rv_circle)
  RecyclerView rvCircle;
  
  private MomentCircleImageAdapter adapter;
  /**
   * True when the caller was a stream list; `onUploadResult` reads it to pick between posting an
   * event and restarting `MainActivity`.
   */
  private boolean isStreamList = false;
  private int type;
  private long streamId = 0L;
  private List<LocalMedia> selectList = new ArrayList<>();
  /**
   * Opens the image picker with the current selection preselected, so earlier picks stay checked;
   * the result arrives in `onActivityResult` under `CHOOSE_REQUEST`. The thumbnail size is a
   * quarter of the screen width to match the 4-column grid, e.g. a 1080 px screen gives 270 px.
   */
  private MomentCircleImageAdapter.OnAddPicClickListener onAddPicClickListener = () -> {
    int width = QMUIDisplayHelper.getScreenWidth(MomentCircleActivity.this) / 4;
    PictureSelector.create(MomentCircleActivity.this)
        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
        .theme(R.style.picture_Sina_style)
        .maxSelectNum(8)// 最大图片选择数量 int
        .minSelectNum(1)// 最小选择数量 int
        .imageSpanCount(4)// 每行显示个数 int
        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
        .previewImage(true)// 是否可预览图片 true or false
        .isCamera(true)// 是否显示拍照按钮 true or false
        .isZoomAnim(true)// 图片列表点击 缩放效果
        .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))// 自定义拍照保存路径
        .enableCrop(false)// 是否裁剪
        .compress(true)// 是否压缩
        .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
        .synOrAsy(false)//同步true或异步false 压缩
        .glideOverride(width, width)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
        .isGif(false)// 是否显示gif图片 true or false
        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
        .minimumCompressSize(120)// 小于120kb的图片不压缩
        .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
        .forResult(PictureConfig.CHOOSE_REQUEST);
  };
  
  @Override
  protected int getLayoutId() {
    return R.layout.home_moment_activity_circle;
  }
  
  @Override
  public BasePresenter initPresenter() {
    return MomentCirclePresenter.newInstance();
  }
  
  @Override
  protected void initParam() {
    super.initParam();
    Intent intent = getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        type = extras.getInt("type");
        isStreamList = extras.getBoolean("isStreamList", false);
        // This replaces the field's empty default list with whatever list the caller passed under
        // "selectList".
        this.selectList = extras.getParcelableArrayList("selectList");
        streamId = extras.getLong("streamId", 0L);
      }
    }
  }
  
  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    mPresenter.init(getApplicationContext());
    // Keeps a live count of characters left out of 500.
    etInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: 480 characters shows "20" in black, 500 shows "0" in red, and an empty field
        // hides the tip. Input past 500 gives a negative count.
        int len = etInput.getText().toString().length();
        tvSizeTip.setVisibility(len >= 1 ? View.VISIBLE : View.GONE);
        tvSizeTip.setTextColor(len < 500
            ? Color.BLACK
            : Color.RED
        );
        tvSizeTip.setText(String.valueOf(500 - len));
      }
      
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4,
        RecyclerView.VERTICAL,
        false
    );
    rvCircle.setLayoutManager(manager);
    adapter = new MomentCircleImageAdapter(this, onAddPicClickListener);
    // The grid is filled from the list taken out of the Intent, so images chosen before this
    // screen opened appear at once.
    adapter.setList(selectList);
    adapter.setSelectMax(8);
    rvCircle.setAdapter(adapter);
    adapter.setOnItemClickListener((position, v) -> {
      // The size check stops `get(position)` from running on an empty list.
      if (selectList.size() > 0) {
        LocalMedia media = selectList.get(position);
        // The media type code picks the preview: 1 means image, 2 video and 3 audio. Any other
        // value does nothing.
        int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());
        switch (mediaType) {
          case 1:
            // 预览图片
            PictureSelector.create(MomentCircleActivity.this).themeStyle(R.style.picture_Sina_style)
                .openExternalPreview(position, selectList);
            break;
          case 2:
            // 预览视频
            PictureSelector.create(MomentCircleActivity.this).externalPictureVideo(media.getPath());
            break;
          case 3:
            // 预览音频
            PictureSelector.create(MomentCircleActivity.this).externalPictureAudio(media.getPath());
            break;
        }
      }
    });
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case PictureConfig.CHOOSE_REQUEST:
          // 图片选择结果回调
          selectList = PictureSelector.obtainMultipleResult(data);
          adapter.setList(selectList);
          adapter.notifyDataSetChanged();
          break;
      }
    }
  }
  
  @OnClick({R.id.tv_left, R.id.tv_right})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tv_left:
        hideKeyboard();
        finish();
        break;
      case R.id.tv_right:
        hideKeyboard();
        // The text is sent after the keyboard is hidden. The field's text is trimmed, so leading
        // and trailing spaces are never uploaded.
        uploadStreamContent();
        break;
    }
  }
  
  @Override
  public void showLoadingView(String message) {
    showCustomLoadingDialog(message);
  }
  
  @Override
  public void closeLoadingView() {
    closeCustomLoadingDialog();
  }
  
  @Override
  public void uploadStreamContent() {
    String content = etInput.getText().toString().trim();
    // The text, the current image list and the stream id from the Intent (0 when absent) go to the
    // presenter.
    mPresenter.uploadStreamContent(getApplicationContext(), content, selectList, streamId);
  }
  
  @Override
  public void uploadStreamToSever(String serial) {
    // This passes the serial back to the presenter together with this view and the same `streamId`
    // used for the content upload.
    mPresenter.uploadStreamToSever(serial, this, streamId);
  }
  
  @Override
  public void onUploadResult(Stream stream, String reward, String serial) {
    // When the screen came from a stream list, the new stream is posted on EventBus with the
    // launch type so that list can update, and only this screen closes.
    if (this.isStreamList) {
      HomeMomentEvent event = new HomeMomentEvent();
      event.setType(type);
      event.setStream(stream);
      EventBus.getDefault().post(event);
      finish();
    } else {
      Intent intent = new Intent(getApplicationContext(), MainActivity.class);
      // `CLEAR_TOP` reuses an existing `MainActivity` in the task and closes the activities above
      // it, instead of stacking another copy.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    }
  }
  
  @Override
  public String getResString(int id) {
    return this.getString(id);
  }

  @Override
  protected void onDestroy() {
    // The list is emptied and dropped before the presenter is destroyed.
    if (selectList != null) {
      selectList.clear();
      selectList = null;
    }
    mPresenter.onDestroy();
    super.onDestroy();
  }
}
