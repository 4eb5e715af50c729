package cn.cydavex.blackbirdinternational.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * <p>
 * The header is always the list's first row (position 0), so item positions of the adapter's data
 * start at 1. Pulling the list down from its top stretches the header; letting go once it is taller
 * than its content starts a refresh ({@link IXListViewListener#onRefresh}), which lasts until
 * {@link #stopRefresh}. While load-more is enabled the footer is the last row: pulling it up far
 * enough or tapping it asks for the next page ({@link IXListViewListener#onLoadMore}) until
 * {@link #stopLoadMore}.
 */
public class XListView extends ListView {

    /**
     * The same three states serve the header and the footer: idle, ready to fire on release, and
     * waiting for the owner.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /** A finger move of d pixels stretches the header or footer by d / OFFSET_RATIO. */
    private static final float OFFSET_RATIO = 1.8f;
    /** How far the footer must be pulled up, in dp, before letting go loads more. */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    /** Height of the header's and footer's content, in dp. */
    private static final int CONTENT_HEIGHT_DP = 60;

    private IXListViewListener listener;
    /**
     * -1 means no gesture in progress; the next event then starts from its own position, with a
     * zero move.
     */
    private float lastY = -1;

    private LinearLayout headerView;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    private int headerContentHeight;
    private int headerState = STATE_NORMAL;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private LinearLayout footerView;
    private LinearLayout footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private int footerState = STATE_NORMAL;
    private int pullLoadMoreDelta;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;
    private boolean footerAdded = false;

    /** When set, the list measures to the full height of all its rows (for use inside a scroll view). */
    private boolean needMeasure = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 3 the content is 180 px tall, and pullLoadMoreDelta is 150 px.
        headerContentHeight = (int) (CONTENT_HEIGHT_DP * density);
        pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);

        // header: a container whose height is the visible part, content pinned to its bottom
        headerView = new LinearLayout(context);
        // Bottom gravity keeps the content against the first item, so a short header shows its
        // lower part.
        headerView.setGravity(Gravity.BOTTOM);
        // A height of 0 hides the header until it is pulled or a refresh starts.
        headerView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress);
        LinearLayout headerTexts = new LinearLayout(context);
        headerTexts.setOrientation(LinearLayout.VERTICAL);
        headerTexts.setGravity(Gravity.CENTER_HORIZONTAL);
        headerHint = plainText(context);
        headerHint.setText(R.string.xlistview_header_hint_normal);
        headerTime = plainText(context);
        headerTime.setTextSize(12);
        headerTime.setVisibility(View.GONE);
        headerTexts.addView(headerHint);
        headerTexts.addView(headerTime);
        LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textsLp.leftMargin = (int) (8 * density);
        headerContent.addView(headerTexts, textsLp);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
        // Added while being built, before any adapter is set. Not selectable, so taps on the
        // header never reach item clicks.
        addHeaderView(headerView, null, false);

        // footer: content shown only while load-more is enabled; its bottom padding is the pull
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        // The footer content is at least as tall as the header content.
        footerContent.setMinimumHeight(headerContentHeight);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerHint = plainText(context);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerContent.addView(footerProgress);
        footerContent.addView(footerHint);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until setPullLoadEnable(true).
        footerContent.setVisibility(View.GONE);
    }

    private static TextView plainText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes in once, after the header, so that it stays the last row
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Turns pulling down to refresh on or off; off hides the header's content. */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // A running refresh keeps its header until stopRefresh.
        if (!enable && !pullRefreshing) {
            setHeaderVisibleHeight(0);
        }
    }

    /** Turns the load-more footer on (shown, pullable, tappable) or off (hidden). */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // This drops a running load's flag, so a later stopLoadMore does nothing.
            pullLoading = false;
            footerContent.setVisibility(View.GONE);
            footerContent.setPadding(0, 0, 0, 0);
            footerView.setOnClickListener(null);
        } else {
            setFooterState(STATE_NORMAL);
            footerContent.setVisibility(View.VISIBLE);
            // A tap goes through the same guard as a pull, so it is ignored while a load runs.
            footerView.setOnClickListener(v -> startLoadMore());
        }
    }

    /** Makes the list as tall as all its rows instead of scrolling them. */
    public void setNeedMeasure(boolean needMeasure) {
        this.needMeasure = needMeasure;
        // The new measuring takes effect on the next layout.
        requestLayout();
    }

    /**
     * Starts a refresh from code, as if the list had been pulled down: the header shows at the
     * given height (in pixels) and the listener is asked for the first page.
     */
    public void initLoad(int height) {
        // There is no check for a running refresh here, so the listener is asked again even then.
        pullRefreshing = true;
        setHeaderVisibleHeight(height);
        setHeaderState(STATE_LOADING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Ends a running refresh and hides the header. */
    public void stopRefresh() {
        // Does nothing unless a refresh is running.
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderVisibleHeight(0);
        }
    }

    /** Ends a running load of the next page. */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /** The time shown under the header's hint, e.g. when the list was last refreshed. */
    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
        headerTime.setVisibility(View.VISIBLE);
    }

    private void startLoadMore() {
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void startRefresh() {
        pullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Negative heights are clamped to 0, so pushing back up past the top just hides the
        // header.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // Unchanged states are skipped, so the hint is not reset on every move.
        if (state == headerState) {
            return;
        }
        headerState = state;
        headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                headerHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                headerHint.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                headerHint.setText(R.string.xlistview_header_hint_normal);
        }
    }

    private void setFooterState(int state) {
        footerState = state;
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                footerHint.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                footerHint.setText(R.string.xlistview_footer_hint_loading);
                break;
            default:
                footerHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private void updateHeaderHeight(float delta) {
        // The delta is negative when the finger moves back up, which shrinks the header.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!pullRefreshing) {
            // With 180 px content, a header stretched past 180 px shows the ready hint, and
            // letting go then refreshes.
            setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // keep the list at its top while the header is being stretched
        setSelection(0);
    }

    private void resetHeaderHeight() {
        // a running refresh keeps its header in sight; otherwise the header goes away
        setHeaderVisibleHeight(pullRefreshing ? headerContentHeight : 0);
    }

    private void updateFooterPull(float delta) {
        // The pull is stored as the content's bottom padding and never goes below 0.
        int pull = Math.max(0, footerContent.getPaddingBottom() + (int) delta);
        footerContent.setPadding(0, 0, 0, pull);
        if (!pullLoading) {
            // At density 3, a finger moving 300 px up gives a pull of 166 px, which is over 150 px
            // and so ready.
            setFooterState(pull > pullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a move that arrives without a down, for example after the last gesture ended.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the finger only while the first row is visible. Once
                // stretched, it also follows upward moves back to 0.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
                        && (footerContent.getPaddingBottom() > 0 || deltaY < 0)) {
                    // Negated so that pulling up grows the footer's pull.
                    updateFooterPull(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // up or cancel
                lastY = -1;
                // When the top is not in view, the header height is left as it is.
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerContentHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // Any leftover pull is dropped; a ready footer starts loading first.
                if (footerContent.getPaddingBottom() > 0) {
                    if (footerState == STATE_READY) {
                        startLoadMore();
                    }
                    footerContent.setPadding(0, 0, 0, 0);
                }
                break;
        }
        // Every event still reaches ListView, so scrolling and item clicks keep working while
        // pulling.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (needMeasure) {
            // The mode takes MeasureSpec's top two bits, so the size must fit the rest. With
            // AT_MOST and this bound, ListView measures every row and takes their full height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
