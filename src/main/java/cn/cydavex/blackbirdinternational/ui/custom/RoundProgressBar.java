package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import cn.cydavex.sdk.component.image.progress.CircleProgressView;

/**
 * Round progress of a route book download in its list row: a ring that fills clockwise with the
 * percentage (0 to 100) set by {@link #setProgress}. It is the sdk's progress ring under the name
 * the route book rows use.
 */
public class RoundProgressBar extends CircleProgressView {

    public RoundProgressBar(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the two-argument constructor, so it must stay for this view to be
     * used in XML.
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
