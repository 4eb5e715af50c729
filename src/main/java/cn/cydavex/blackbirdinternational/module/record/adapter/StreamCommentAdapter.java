/*
 * Binds the comments under a stream item: the sender's nickname and portrait, the comment text, a
 * relative time, and the first attached photo if any. Clicks on the whole row, the portrait and
 * the photo are each registered, so the list's child click listener can tell them apart by view
 * id.
 */
package cn.cydavex.blackbirdinternational.module.record.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 新鲜事列表的评论 适配器
 */
public class StreamCommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    private Context context;

    public StreamCommentAdapter(int layoutResId, List<Comment> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        helper.addOnClickListener(R.id.ll_comment_item);
        helper.addOnClickListener(R.id.img_user_portrait);
        helper.addOnClickListener(R.id.img_comment);
        helper.setText(R.id.tv_comment_name, item.getSender().getNickname());
        helper.setText(R.id.tv_comment_content, item.getComment());
        ImageView imageViewHead = helper.getView(R.id.img_user_portrait);
        GlideUtil.loadImageViewDefaultPortrait(context, item.getSender().getPortrait(),imageViewHead);
        String time = item.getTime();
        // A null time leaves the time view's previous text in place.
        if (time != null) {
            helper.setText(R.id.tv_comment_time, TimeUtil.parseTime2(time, context));
        }
        List<Album> albums = item.getAlbums();
        ImageView imgCommentPic = helper.getView(R.id.img_comment);
        // Only the first album photo is shown. An empty album list hides the photo view instead.
        if (albums.size() > 0) {
            String path = albums.get(0).getPhotoUrl();
            imgCommentPic.setVisibility(View.VISIBLE);
            // Everything from the last @ onward is cut off, so a url such as a/b.jpg@200w loads as
            // a/b.jpg.
            if (path != null && path.contains("@")) {
                path = path.substring(0, path.lastIndexOf("@"));
            }
            GlideUtil.loadImageViewDefaultOption(context, path, imgCommentPic);
        } else {
            imgCommentPic.setVisibility(View.GONE);
        }
    }
}
