package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (2.x API), written from this
 * app's calls. A RecyclerView adapter over a list the caller keeps (getData() is that list): each
 * item is inflated from a layout and filled by {@link #convert}; item and child clicks go to
 * listeners with the item's position; an empty view stands in for an empty list; a load-more row
 * at the end asks the {@link RequestLoadMoreListener} for the next page when it is shown and
 * reflects loadMoreComplete / loadMoreEnd / loadMoreFail (a failed row retries when tapped).
 * The app adds no header views, so adapter positions are data positions.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Items fade in the first time they are shown. */
    public static final int ALPHAIN = 0x00000001;

    private static final int EMPTY_VIEW = Integer.MIN_VALUE + 1;
    private static final int LOADING_VIEW = Integer.MIN_VALUE + 2;

    private static final int STATUS_DEFAULT = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_FAIL = 3;
    private static final int STATUS_END = 4;

    protected Context mContext;

    private final int layoutResId;
    private List<T> data;
    private FrameLayout emptyLayout;
    private RecyclerView recyclerView;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private int loadMoreStatus = STATUS_DEFAULT;
    /** After loadMoreEnd(true) the last row is removed rather than saying there is no more. */
    private boolean loadMoreEndGone;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnItemChildLongClickListener onItemChildLongClickListener;

    private int loadAnimation;
    private int lastAnimatedPosition = -1;
    /**
     * Up-fetch asks an up-fetch listener for earlier items when the top of the list is reached;
     * this app sets no such listener, so the setting is only kept.
     */
    private boolean upFetchEnable;

    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    /** Fills one row's views from its item. */
    protected abstract void convert(K helper, T item);

    // ---- data ----

    /** The list the adapter shows; changes made to it directly show after a notify call. */
    @NonNull
    public List<T> getData() {
        return data;
    }

    /** The item at a data position, or null outside the list. */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void addData(@NonNull T item) {
        addData(Collections.singletonList(item));
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        int oldSize = data.size();
        data.addAll(newData);
        if (oldSize == 0) {
            // the rows replace the empty view (or whatever stale rows a direct clear() left)
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(oldSize, newData.size());
        }
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return data.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        if (position >= data.size()) {
            return LOADING_VIEW;
        }
        return getDefItemViewType(position);
    }

    /** The view type of a data row; one type unless a subclass says otherwise. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** The layout a data row of this view type is inflated from. */
    int getLayoutResId(int viewType) {
        return layoutResId;
    }

    // ---- empty view ----

    /** Shown in place of the rows while the list is empty. */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
        // the layout's own params object is kept: while shown, it holds the row's ViewHolder
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        emptyLayout.getLayoutParams().width = lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
        emptyLayout.getLayoutParams().height = lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT;
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        if (data.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private boolean isEmptyShown() {
        return emptyLayout != null && data.isEmpty();
    }

    // ---- load more ----

    /** Turns paging on: when the last row comes into view the listener is asked for more. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.loadMoreEnable = true;
        this.loadMoreStatus = STATUS_DEFAULT;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
    }

    public void setEnableLoadMore(boolean enable) {
        int previous = loadMoreStatus;
        int oldCount = getLoadMoreViewCount();
        loadMoreEnable = enable;
        if (enable) {
            loadMoreStatus = STATUS_DEFAULT;
        }
        updateLoadMoreView(oldCount, previous);
    }

    /** The page has arrived; the next one is asked for when the end is reached again. */
    public void loadMoreComplete() {
        setLoadMoreStatus(STATUS_DEFAULT);
    }

    /** There are no more pages: the last row says so and asks for nothing more. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** There are no more pages; with gone the last row is removed instead of saying so. */
    public void loadMoreEnd(boolean gone) {
        loadMoreEndGone = gone;
        setLoadMoreStatus(STATUS_END);
    }

    /** The page failed: the last row says so and retries when tapped. */
    public void loadMoreFail() {
        setLoadMoreStatus(STATUS_FAIL);
    }

    private void setLoadMoreStatus(int status) {
        int previous = loadMoreStatus;
        int oldCount = getLoadMoreViewCount();
        loadMoreStatus = status;
        updateLoadMoreView(oldCount, previous);
    }

    private void updateLoadMoreView(int oldCount, int previousStatus) {
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(data.size());
        } else if (oldCount == 0 && newCount == 1) {
            notifyItemInserted(data.size());
        } else if (newCount == 1 && looksDifferent(previousStatus, loadMoreStatus)) {
            notifyItemChanged(data.size());
        }
    }

    /** Idle and loading rows look alike, so going between them needs no redraw (and no new request). */
    private static boolean looksDifferent(int a, int b) {
        boolean aLoading = a == STATUS_DEFAULT || a == STATUS_LOADING;
        boolean bLoading = b == STATUS_DEFAULT || b == STATUS_LOADING;
        return aLoading ? !bLoading : a != b;
    }

    private int getLoadMoreViewCount() {
        if (loadMoreListener == null || !loadMoreEnable || data.isEmpty()) {
            return 0;
        }
        return loadMoreStatus == STATUS_END && loadMoreEndGone ? 0 : 1;
    }

    /**
     * This stub's load-more row is a plain TextView with fixed English text, unlike the library,
     * which binds a load-more layout with its own views.
     */
    private void bindLoadMoreView(K holder) {
        TextView view = (TextView) holder.itemView;
        switch (loadMoreStatus) {
            case STATUS_FAIL:
                view.setText("Loading failed, tap to retry");
                view.setOnClickListener(v -> {
                    if (loadMoreStatus == STATUS_FAIL) {
                        setLoadMoreStatus(STATUS_DEFAULT);
                    }
                });
                return;
            case STATUS_END:
                view.setText("No more data");
                view.setOnClickListener(null);
                return;
            default:
                view.setText("Loading…");
                view.setOnClickListener(null);
        }
        if (loadMoreStatus == STATUS_DEFAULT) {
            loadMoreStatus = STATUS_LOADING;
            // asked after the current layout pass, since the listener changes the adapter
            View host = recyclerView != null ? recyclerView : holder.itemView;
            host.post(() -> {
                if (loadMoreListener != null && loadMoreStatus == STATUS_LOADING) {
                    loadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }

    // ---- listeners and animation ----

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(@Nullable OnItemChildLongClickListener listener) {
        this.onItemChildLongClickListener = listener;
    }

    OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    OnItemChildLongClickListener getOnItemChildLongClickListener() {
        return onItemChildLongClickListener;
    }

    /** Rows run this animation ({@link #ALPHAIN}) the first time each position is shown. */
    public void openLoadAnimation(int animationType) {
        this.loadAnimation = animationType;
    }

    public void setUpFetchEnable(boolean upFetchEnable) {
        this.upFetchEnable = upFetchEnable;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        K holder;
        if (viewType == EMPTY_VIEW) {
            if (emptyLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
            }
            holder = (K) new BaseViewHolder(emptyLayout);
        } else if (viewType == LOADING_VIEW) {
            TextView loadMoreView = new TextView(mContext);
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            loadMoreView.setPadding(padding, padding, padding, padding);
            loadMoreView.setGravity(Gravity.CENTER);
            loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = (K) new BaseViewHolder(loadMoreView);
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(getLayoutResId(viewType), parent, false);
            holder = (K) new BaseViewHolder(itemView);
            if (onItemClickListener != null) {
                final K rowHolder = holder;
                itemView.setOnClickListener(v -> {
                    int position = rowHolder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(this, v, position);
                    }
                });
            }
        }
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW) {
            return;
        }
        if (viewType == LOADING_VIEW) {
            bindLoadMoreView(holder);
            return;
        }
        convert(holder, data.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position, @NonNull List<Object> payloads) {
        int viewType = holder.getItemViewType();
        if (payloads.isEmpty() || viewType == EMPTY_VIEW || viewType == LOADING_VIEW) {
            onBindViewHolder(holder, position);
            return;
        }
        convertPayloads(holder, data.get(position), payloads);
    }

    /** Updates a row for a notifyItemChanged(position, payload); by default fills it again. */
    protected void convertPayloads(K helper, T item, List<Object> payloads) {
        convert(helper, item);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW || viewType == LOADING_VIEW) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return;
        }
        int position = holder.getLayoutPosition();
        // Only ALPHAIN runs here. The library's other animation types, such as scale-in or
        // slide-in, do nothing in this stub.
        if (loadAnimation == ALPHAIN && position > lastAnimatedPosition) {
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
            lastAnimatedPosition = position;
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }
}
