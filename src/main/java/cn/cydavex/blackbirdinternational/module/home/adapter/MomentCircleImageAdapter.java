package cn.cydavex.blackbirdinternational.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Grid of the pictures picked for a post: each picked picture with a delete button on it, and,
 * while fewer than the maximum are picked, an add tile after them that asks for more. The list is
 * the caller's own: deleting removes the picture from it.
 */
public class MomentCircleImageAdapter extends RecyclerView.Adapter<MomentCircleImageAdapter.ViewHolder> {

    /**
     * View types used only for the add tile versus a picture. Both inflate the same layout.
     */
    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_ADD = 2;

    public interface OnAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final LayoutInflater inflater;
    private final Context context;
    private final OnAddPicClickListener onAddPicClickListener;
    private OnItemClickListener onItemClickListener;
    private List<LocalMedia> list;
    /**
     * Stays 0 until setSelectMax is called, and with 0 no add tile is shown.
     */
    private int selectMax;

    public MomentCircleImageAdapter(Context context, OnAddPicClickListener onAddPicClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.onAddPicClickListener = onAddPicClickListener;
    }

    /** The most pictures that can be picked; the add tile hides once that many are. */
    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /** The caller's list of picked pictures (kept, not copied). */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private int pictureCount() {
        // A null list counts as empty, so the grid then shows only the add tile.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three pictures give 4 items (3 pictures plus the add tile), and nine
        // give 9 items with no add tile.
        return pictureCount() < selectMax ? pictureCount() + 1 : pictureCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile is always last, so its position equals the number of pictures.
        return position == pictureCount() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.home_moment_item_circle_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.ic_moment_circle_add);
            // The delete button stays hidden on the add tile, and its old listener from a recycled
            // holder is not cleared.
            holder.delete.setVisibility(View.INVISIBLE);
            holder.image.setOnClickListener(v -> {
                if (onAddPicClickListener != null) {
                    onAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // Uses the compressed file when one exists, otherwise the original path.
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        GlideUtil.loadFileImageViewDefaultOption(context, path, holder.image);
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(v -> {
            // Read at click time, since earlier deletes may have shifted this holder's position.
            int index = holder.getAdapterPosition();
            // NO_POSITION and out-of-range indexes come from clicks arriving while the grid is
            // being redrawn.
            if (index != RecyclerView.NO_POSITION && index < pictureCount()) {
                list.remove(index);
                // a full grid gets its add tile back, so the whole grid is redrawn
                notifyDataSetChanged();
            }
        });
        holder.image.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(index, v);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_moment_circle_image);
            delete = view.findViewById(R.id.iv_moment_circle_delete);
        }
    }
}
