/*
 * Supplies emotion icons to an AdapterView grid, one cell per Emotion, drawing its resource as the
 * cell background. setList must be called before the grid asks for views, because it sets both the
 * list and the inflater that getCount and getView use. getView reuses convertView and keeps the
 * ImageView in a tag holder, so a recycled cell skips the lookup.
 */
package cn.cydavex.blackbirdinternational.module.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.message.bean.Emotion;

import java.util.List;

/**
 * 功能:显示表情的课面的数据适配器
 */
public class GridAdapter extends BaseAdapter {

    private Context context;
    private List<Emotion> list;

    private LayoutInflater mInflater;

    public GridAdapter(Context context) {
        this.context = context;
    }

    /**
     * 功能:从外部传入一个集合  然后将内部的集合等于针对数据的集合
     */
    public void setList(List<Emotion> list) {
        this.list = list;
        // The inflater is created here rather than in the constructor, which is one more reason
        // setList must come first.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // list is null until setList runs.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridHolder holder;
        if (convertView == null) {
            holder = new GridHolder();
            // Inflated with a null parent, so the item's root layout params are not applied
            // against the grid.
            convertView = mInflater.inflate(R.layout.chat_grid_item, null);
            holder.appImage = (ImageView) convertView.findViewById(R.id.img_item);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        Emotion id = list.get(position);
        // A null entry leaves the recycled cell's previous background unchanged.
        if (id != null) {
            holder.appImage.setBackgroundResource(id.getSourceid());
        }

        return convertView;
    }

    private class GridHolder {
        ImageView appImage;
    }

}
