/*
 * Shows a horizontally scrolling row of text tabs with a coloured indicator line and per-tab count
 * badges, optionally tied to a ViewPager so that page changes and tab taps follow each other. Tabs
 * come from addTab or from the adapter titles in setupWithViewPager; createTabView builds each
 * tab's views and stores them on the Tab, and applyMode sets either equal-weight widths or wrapped
 * widths with spacing. selectTab is the single place the selection changes: it recolours the
 * texts, redraws the container so dispatchDraw moves the indicator, scrolls the chosen tab towards
 * the centre, and then calls every listener with the old and new index. onTabClick decides between
 * a reselect, a pager page change and a plain selection, and it reports a double tap when the same
 * tab is clicked twice within the system double-tap timeout. Badge settings stay on the Tab, so a
 * count set before its views exist is applied once createTabView runs.
 */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for QMUI 1.x's com.qmuiteam.qmui.widget.QMUITabSegment (the served QMUI 2.0.1 has
 * only the reworked widget.tab package), written from this app's calls: a row of text tabs tied
 * to a ViewPager, with normal and selected text colours, an indicator line under (or over) the
 * selected tab, fixed (equal widths) or scrollable mode, selection / reselection / double-tap
 * listeners, and a per-tab sign-count badge (a red dot for count 0, else the number).
 */
public class QMUITabSegment extends HorizontalScrollView {

    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private final TabContainer container;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = MODE_FIXED;
    private int itemSpaceInScrollMode;
    private boolean hasIndicator = true;
    private boolean indicatorTop;
    private boolean indicatorWidthAdjustContent = true;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int selectedIndex = -1;
    private ViewPager viewPager;
    private long lastClickTime;
    private int lastClickIndex = -1;

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        container = new TabContainer(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        container.addView(createTabView(tab, tabs.size() - 1));
        applyMode();
        if (selectedIndex < 0) {
            selectTab(0);
        }
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }

    /** Rebuilds the tab views from the tabs (texts and badges). */
    public void notifyDataChanged() {
        container.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            container.addView(createTabView(tabs.get(i), i));
        }
        applyMode();
        updateTabColors();
    }

    public void hideSignCountView(int index) {
        Tab tab = tabs.get(index);
        tab.signCount = Tab.NO_SIGN_COUNT;
        tab.updateSignCountView();
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        container.invalidate();
    }

    /** true puts the indicator line above the tab text, false under it. */
    public void setIndicatorPosition(boolean isTop) {
        this.indicatorTop = isTop;
        container.invalidate();
    }

    /** true makes the indicator as wide as the tab's text, false as wide as the whole tab. */
    public void setIndicatorWidthAdjustContent(boolean adjustContent) {
        this.indicatorWidthAdjustContent = adjustContent;
        container.invalidate();
    }

    public void setDefaultNormalColor(int color) {
        this.normalColor = color;
        updateTabColors();
    }

    public void setDefaultSelectedColor(int color) {
        this.selectedColor = color;
        updateTabColors();
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    public void setItemSpaceInScrollMode(int itemSpace) {
        this.itemSpaceInScrollMode = itemSpace;
        applyMode();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Ties the tabs to the pager: a page change selects its tab and a tab click shows its page.
     * With useAdapterTitle the tabs are rebuilt from the adapter's page titles; without it the
     * tabs already added are kept.
     */
    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        this.viewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        if (useAdapterTitle && adapter != null) {
            tabs.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                tabs.add(new Tab(title == null ? "" : title));
            }
            notifyDataChanged();
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (QMUITabSegment.this.viewPager == viewPager) {
                    selectTab(position);
                }
            }
        });
        if (!tabs.isEmpty()) {
            selectTab(Math.min(viewPager.getCurrentItem(), tabs.size() - 1));
        }
    }

    private void onTabClick(int index) {
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = index == lastClickIndex && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
        lastClickIndex = doubleTap ? -1 : index;
        lastClickTime = now;
        if (index == selectedIndex) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(index);
            }
        } else if (viewPager != null && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
            selectTab(index);
        } else {
            selectTab(index);
        }
        if (doubleTap) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onDoubleTap(index);
            }
        }
    }

    private void selectTab(int index) {
        if (index == selectedIndex || index < 0 || index >= tabs.size()) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        updateTabColors();
        container.invalidate();
        View tabView = container.getChildAt(index);
        if (tabView != null) {
            smoothScrollTo(Math.max(0, tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2), 0);
        }
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old >= 0) {
                l.onTabUnselected(old);
            }
            l.onTabSelected(index);
        }
    }

    private View createTabView(Tab tab, int index) {
        Context context = getContext();
        LinearLayout tabView = new LinearLayout(context);
        tabView.setOrientation(LinearLayout.HORIZONTAL);
        tabView.setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setText(tab.text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setSingleLine(true);
        tabView.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        badgeBackground.setCornerRadius(dp(8));
        badge.setBackground(badgeBackground);
        tabView.addView(badge);
        tab.textView = textView;
        tab.badgeView = badge;
        tab.updateSignCountView();
        tabView.setOnClickListener(v -> onTabClick(index));
        return tabView;
    }

    private void applyMode() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            LinearLayout.LayoutParams lp;
            if (mode == MODE_FIXED) {
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.leftMargin = i == 0 ? 0 : itemSpaceInScrollMode;
            }
            child.setLayoutParams(lp);
        }
    }

    private void updateTabColors() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView textView = tabs.get(i).textView;
            if (textView != null) {
                textView.setTextColor(i == selectedIndex ? selectedColor : normalColor);
            }
        }
        container.invalidate();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The tab row; draws the indicator line for the selected tab over its children. */
    private class TabContainer extends LinearLayout {
        TabContainer(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (!hasIndicator || selectedIndex < 0 || selectedIndex >= getChildCount()) {
                return;
            }
            View tabView = getChildAt(selectedIndex);
            int left = tabView.getLeft();
            int right = tabView.getRight();
            TextView textView = tabs.get(selectedIndex).textView;
            if (indicatorWidthAdjustContent && textView != null) {
                left = tabView.getLeft() + textView.getLeft();
                right = left + textView.getWidth();
            }
            int height = dp(2);
            int top = indicatorTop ? 0 : getHeight() - height;
            indicatorPaint.setColor(selectedColor);
            canvas.drawRect(left, top, right, top + height, indicatorPaint);
        }
    }

    /** One tab: its text and its sign-count badge. */
    public static class Tab {
        static final int NO_SIGN_COUNT = -1;

        private final CharSequence text;
        private int signCount = NO_SIGN_COUNT;
        private int signCountMarginLeft;
        private int signCountMarginTop;
        private TextView textView;
        private TextView badgeView;

        public Tab(CharSequence text) {
            this.text = text;
        }

        /** Where the badge sits: its left margin from the text and its top margin. */
        public void setSignCountMargin(int marginLeft, int marginTop) {
            this.signCountMarginLeft = marginLeft;
            this.signCountMarginTop = marginTop;
            updateSignCountView();
        }

        /** Shows the badge: a red dot for count 0, else the count (99+ above 99). */
        public void showSignCountView(Context context, int count) {
            this.signCount = Math.max(0, count);
            updateSignCountView();
        }

        void updateSignCountView() {
            if (badgeView == null) {
                return;
            }
            if (signCount == NO_SIGN_COUNT) {
                badgeView.setVisibility(View.GONE);
                return;
            }
            float density = badgeView.getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams lp;
            if (signCount == 0) {
                int dot = (int) (6 * density);
                lp = new LinearLayout.LayoutParams(dot, dot);
                badgeView.setText(null);
                badgeView.setPadding(0, 0, 0, 0);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (16 * density));
                badgeView.setMinWidth((int) (16 * density));
                int padding = (int) (4 * density);
                badgeView.setPadding(padding, 0, padding, 0);
                badgeView.setText(signCount > 99 ? "99+" : String.valueOf(signCount));
            }
            lp.gravity = Gravity.TOP;
            lp.leftMargin = signCountMarginLeft;
            lp.topMargin = signCountMarginTop;
            badgeView.setLayoutParams(lp);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);

        void onTabUnselected(int index);

        void onTabReselected(int index);

        void onDoubleTap(int index);
    }
}
