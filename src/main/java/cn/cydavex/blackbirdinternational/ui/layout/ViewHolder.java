package cn.cydavex.blackbirdinternational.ui.layout;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.ui.custom.FaceTextView;

import me.grantland.widget.AutofitTextView;

/**
 * The views of one comment row, looked up once when the row is inflated and kept in the row's tag
 * so a recycled row is filled without looking them up again.
 */
public class ViewHolder {
    public ImageView headView;
    public ImageView genderView;
    public TextView time;
    public TextView nickname;
    public FaceTextView content;
    public ImageView imageView;
    public LinearLayout comment_content;
    /**
     * AutofitTextView shrinks its text size to fit, so a long tag keeps to its line.
     */
    public AutofitTextView tvUserTag;
    public ImageView levelImageView;
    public ImageView topLevelView;
}
