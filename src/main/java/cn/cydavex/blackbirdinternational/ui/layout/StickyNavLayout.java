package cn.cydavex.blackbirdinternational.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Vertical layout of three children: a top view, a navigation bar and a ViewPager of lists. The
 * pager is as tall as the layout less the bar, so once the top view has been scrolled away the bar
 * sticks at the top and the lists fill the rest. A drag scrolls the layout itself while the top view
 * is (partly) showing, or when it is hidden and the shown page's list is at its top and the drag
 * goes down; otherwise the list scrolls.
 */
public class StickyNavLayout extends LinearLayout {

    private View top;
    private View nav;
    private ViewPager viewPager;
    /** How far the layout can scroll: the top view's height as laid out, plus what was added. */
    private int topViewHeight;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        top = getChildAt(0);
        nav = getChildAt(1);
        View third = getChildAt(2);
        // Without a ViewPager as third child, the pager height is never fixed. A downward drag
        // with the top view hidden then always goes to the layout.
        if (third instanceof ViewPager) {
            viewPager = (ViewPager) third;
        }
    }

    /**
     * The top view has grown by this many pixels since it was laid out (content that arrived
     * later), so the layout may scroll that much further before the bar sticks.
     */
    public void setTopViewHeightMore(int height) {
        // This adds to the measured height. The next size change sets topViewHeight back to the
        // top view's height and drops what was added.
        topViewHeight += height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewPager != null && nav != null) {
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            // For example, a 1920 px layout with a 144 px bar gives a 1776 px pager.
            int pagerHeight = getMeasuredHeight() - nav.getMeasuredHeight();
            if (lp.height != pagerHeight) {
                lp.height = pagerHeight;
                // Measuring again only when the height changed lets the pager take it in this
                // pass. Later passes then measure once.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (top != null) {
            // onSizeChanged follows measure, so the top view's measured height is current here.
            topViewHeight = top.getMeasuredHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    // A scroll equal to the limit means the top view is fully scrolled away.
                    boolean topHidden = getScrollY() >= topViewHeight;
                    if (!topHidden || (dy > 0 && !innerListCanScrollUp())) {
                        dragging = true;
                        // This resets the start point so onTouchEvent's first move does not jump
                        // by the slop.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                // UP, CANCEL and any other action end the drag.
                dragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Taking DOWN keeps the rest of the gesture coming here when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving down (dy > 0) scrolls back towards the top view. scrollTo
                    // keeps the result in range.
                    scrollBy(0, (int) -dy);
                    lastY = ev.getY();
                }
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy goes through here, so the scroll always stays within 0 and topViewHeight.
        super.scrollTo(x, Math.max(0, Math.min(y, topViewHeight)));
    }

    /** Whether the list on the page now shown can still scroll towards its top. */
    private boolean innerListCanScrollUp() {
        if (viewPager == null) {
            return false;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one fully shown.
            // Mid-swipe no page matches, and the answer is false.
            if (page.getLeft() == viewPager.getScrollX()) {
                return canScrollUp(page);
            }
        }
        return false;
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // The search is depth first, so a list nested inside a page still counts.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
