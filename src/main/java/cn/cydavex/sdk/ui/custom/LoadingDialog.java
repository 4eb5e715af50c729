/*
 * Shows a modal loading dialog. The constructors chain down to one that applies the theme,
 * inflates the layout, sizes and centres the window from dp values, then binds the tip text and
 * the image's frame animation. show() queues the animation start and then shows the dialog, and
 * setContent can replace the tip at any later time.
 */
package cn.cydavex.sdk.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydavex.sdk.R;

/**
 * 加载弹框
 */
public class LoadingDialog extends Dialog {

    /**
     * Default size in dp, turned into pixels by the display density: at density 2.0 the window is
     * 260 by 230 pixels.
     */
    private static int defaultWidth = 130;
    private static int defaultHeight = 115;
    private String mLoadingTip;
    private TextView tvLoading;
    private ImageView mImageView;
    private AnimationDrawable mAnimation;

    /**
     * A loading dialog in the app's default layout and style, with no tip.
     */
    public LoadingDialog(Context context) {
        this(context, R.layout.dialog_layout_loading, R.style.LoadingDialogTheme, null);
    }

    /**
     * 加载弹窗
     *
     * @param context     context
     * @param layout      布局
     * @param style       样式
     * @param loadingTips 加载说明
     */
    public LoadingDialog(Context context, int layout, int style, String loadingTips) {
        this(context, defaultWidth, defaultHeight, layout, style, loadingTips);
    }

    /**
     * 加载弹窗
     *
     * @param context      context
     * @param widthDp      宽度
     * @param heightDp     高度
     * @param layout       布局
     * @param style        样式
     * @param loadDingTips 加载说明
     */
    public LoadingDialog(Context context, int widthDp, int heightDp, int layout, int style, String loadDingTips) {
        super(context, style);
        this.setContentView(layout);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams p = window.getAttributes();
            float density = getDensity(context);
            // The cast truncates, so 115 dp at density 1.5 (172.5) becomes 172 pixels.
            p.width = (int) (widthDp * density);
            p.height = (int) (heightDp * density);
            p.gravity = Gravity.CENTER;
            window.setAttributes(p);
        }
        mLoadingTip = loadDingTips;
        // initView must run before initData, which reads the views it finds; both depend on
        // setContentView having run first.
        initView();
        initData();
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private void initView() {
        tvLoading = findViewById(R.id.tv_loding);
        mImageView = findViewById(R.id.img_loading);
    }

    private void initData() {
        // The image's background must be an AnimationDrawable, or this cast throws.
        mAnimation = (AnimationDrawable) mImageView.getBackground();
        tvLoading.setText(mLoadingTip);
    }

    public void setContent(String showContent) {
        tvLoading.setText(showContent);
    }

    @Override
    public void show() {
        // post only queues the start, so super.show() adds the window first and the animation
        // begins on a later pass of the UI thread.
        mImageView.post(() -> mAnimation.start());
        super.show();
    }
}
