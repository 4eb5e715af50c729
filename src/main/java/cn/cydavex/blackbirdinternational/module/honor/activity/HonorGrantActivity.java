/*
 * Dialog-style screen announcing an honor, either a medal or a level. `initView` sizes the card
 * from the screen width. `initData` then picks a background, text and image from the Intent's
 * "grantType". `onAttachedToWindow` shrinks the window to its content and centres it. Only the
 * button or the back key closes the screen, and both close it with no transition.
 */
package cn.cydavex.blackbirdinternational.module.honor.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import me.grantland.widget.AutofitTextView;

public class HonorGrantActivity extends BaseCompatActivity {
  @BindView(R.id.img_honor_grant)
  ImageView imgHonorGrant;
  @BindView(R.id.ll_honor_grant)
  LinearLayout llHonorGrant;
  @BindView(R.id.tv_honor_grant)
  AutofitTextView tvHonorGrant;
  
  /**
   * Stays -1 unless the grant type is 2.
   */
  private int level = -1;
  
  @Override
  protected int getLayoutId() {
    return R.layout.honor_activity_grant;
  }
  
  @Override
  protected void initView(Bundle savedInstanceState) {
    // The card is two thirds of the screen wide, with height in a 770:1103 ratio; the image and
    // text are sized from that height. Example on a 1080 px screen: width 720, height 1031,
    // padding 103, image 309 px square with 103 px margins, text 244 px high.
    int width = QMUIDisplayHelper.getScreenWidth(this) * 2 / 3;
    int height = width * 1103 / 770;
    int padding = height / 10;
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llHonorGrant.getLayoutParams();
    params.height = height;
    params.width = width;
    llHonorGrant.setLayoutParams(params);
    
    params = (LinearLayout.LayoutParams) imgHonorGrant.getLayoutParams();
    params.width = params.height = padding * 3;
    params.topMargin = padding;
    params.bottomMargin = padding;
    imgHonorGrant.setLayoutParams(params);
    
    params = (LinearLayout.LayoutParams) tvHonorGrant.getLayoutParams();
    params.height = height * 9 / 38;
    tvHonorGrant.setLayoutParams(params);
  }
  
  @Override
  protected void initData() {
    super.initData();
    int type = this.getIntent().getIntExtra("grantType", -1);
    RequestOptions options = RequestOptions.placeholderOf(R.drawable.icon_default_honor_bg)
        .error(R.drawable.icon_default_honor_bg)
        .disallowHardwareConfig();
    // For any type other than 1 or 2, the layout's own background and text are left unchanged.
    switch (type) {
      case 1: {
        String medalUrl = this.getIntent().getStringExtra("medalUrl");
        tvHonorGrant.setText(getString(R.string.honor_grant_medal));
        llHonorGrant.setBackground(getResources().getDrawable(R.drawable.icon_honor_grant_climb));
        GlideUtil.loadImageView(this, medalUrl, imgHonorGrant, options);
        break;
      }
      case 2: {
        level = this.getIntent().getIntExtra("level", -1);
        llHonorGrant.setBackground(getResources().getDrawable(R.drawable.icon_honor_grant_level));
        tvHonorGrant.setText(getString(R.string.honor_grant_level));
        break;
      }
    }
    // This runs for every type, so for a medal grant it is called with level -1 after the medal
    // image load has been started.
    LevelUtils.setLevelBigIcon(level, imgHonorGrant);
  }
  
  @OnClick(R.id.btn_honor_grant)
  public void onViewClicked() {
    finish();
    overridePendingTransition(0, 0);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true skips `Activity`'s default handling, which can finish the screen on an
    // outside touch when the window is set to close that way.
    return true;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key behaves the same as the button: it finishes with no exit animation.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      overridePendingTransition(0, 0);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    
    Window window = this.getWindow();
    // The decor padding is cleared and the window is set to wrap its content and centred, so only
    // the card shows. `updateViewLayout` applies the change to a window that is already attached.
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) window.getDecorView().getLayoutParams();
    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    WindowManager windowManager = this.getWindowManager();
    windowManager.updateViewLayout(window.getDecorView(), layoutParams);
  }
}
