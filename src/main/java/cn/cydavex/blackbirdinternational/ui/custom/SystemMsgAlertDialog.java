/*
 * Builds an alert dialog in code rather than from a layout file and fills it through chained
 * setters. builder() creates the Dialog and every view and keeps them in fields. The setters,
 * showImage, show and close all work on those fields, so they can only be called after builder();
 * before it, the fields are null and the calls throw NullPointerException. show() and close()
 * check the activity's and the dialog's state first, so they can be called from any button
 * listener.
 */
package cn.cydavex.blackbirdinternational.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.sdk.component.image.GlideUtil;

/**
 * Alert for a system message: a cover image on top, then an optional title and message, and a row
 * with a negative button and, when one is set, a positive button. Call {@link #builder()} first;
 * the buttons run their listeners and leave closing to them ({@link #close()}).
 */
public class SystemMsgAlertDialog {

    private final Activity activity;
    /**
     * Null until builder() runs; the views below are created in the same call.
     */
    private Dialog dialog;
    private ImageView imageView;
    private TextView titleView;
    private TextView msgView;
    private TextView negativeButton;
    private TextView positiveButton;

    public SystemMsgAlertDialog(Activity activity) {
        this.activity = activity;
    }

    /** Makes the dialog and its views; the other calls need it done. */
    public SystemMsgAlertDialog builder() {
        float density = activity.getResources().getDisplayMetrics().density;
        // One 16 dp step in pixels used for all padding. At density 2 this is 32 px, and the
        // message view's top uses half of it (16 px).
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(activity);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, 0);
        // Title and message start as GONE so they take no height unless setTitle or setMsg makes
        // them visible.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        msgView = new TextView(activity);
        msgView.setTextSize(15);
        msgView.setTextColor(Color.DKGRAY);
        msgView.setPadding(padding, padding / 2, padding, padding);
        msgView.setVisibility(View.GONE);
        root.addView(msgView);

        LinearLayout buttons = new LinearLayout(activity);
        negativeButton = button(padding);
        positiveButton = button(padding);
        positiveButton.setTextColor(Color.rgb(0x21, 0x96, 0xF3));
        // While GONE the positive button is left out of the weight sharing, so the negative button
        // fills the whole row.
        positiveButton.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row equally once both buttons are visible.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog = new Dialog(activity);
        // Window features have to be requested before content is set, so this call must stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog is 85% of the screen width; at 1080 px wide that is (int) 918.0 = 918 px.
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    private TextView button(int padding) {
        TextView button = new TextView(activity);
        button.setTextSize(16);
        button.setTextColor(Color.GRAY);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    public SystemMsgAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public SystemMsgAlertDialog setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        return this;
    }

    public SystemMsgAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public SystemMsgAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // The click only runs the listener and does not dismiss; the listener must call close()
        // itself.
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SystemMsgAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        return this;
    }

    /** Shows an image of the app's own drawables. */
    public void showImage(int resId) {
        imageView.setImageResource(resId);
    }

    /** Shows an image loaded from the given address. */
    public void showImage(String url) {
        // Loads through the sdk's GlideUtil into the same cover view used for drawable resources.
        GlideUtil.loadImageView(activity, url, imageView);
    }

    public void show() {
        // Adding a dialog window to an activity that is finishing can throw, so the dialog is not
        // shown then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void close() {
        // Dismisses only while showing, so calling close() twice, or before show(), does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
