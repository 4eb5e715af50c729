package cn.cydavex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of items; subclasses make the rows. Every change of the list
 * redraws it.
 *
 * @param <T> the item type
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater layoutInflater;
    protected List<T> mData = new ArrayList<>();

    public MyBaseAdapter(Context context) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the items.
     */
    public void setData(List<T> data) {
        // Items are copied into the adapter's own list, so the caller may change its list
        // afterwards. Null clears the items.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the items after the current ones.
     */
    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeOneData(int position) {
        // An out-of-range position is ignored without a redraw.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside 0..getCount()-1.
        return mData.get(position);
    }
}
