/*
 * Binds Comment rows for a message detail list: sender avatar, nickname, formatted time, comment
 * text, and the first album photo if there is one. Click events for the row, the avatar and the
 * photo are sent to the adapter's child-click listener. Every field is either set or cleared on
 * each bind, so a recycled row never shows another comment's data.
 */
package cn.cydavex.blackbirdinternational.module.message.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 功能:消息詳情的基本适配器
 */
public class MessageDetailAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    private Context context;

    public MessageDetailAdapter(int layoutResId, List<Comment> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        //条目点击
        helper.addOnClickListener(R.id.ll_message_item);
        //用户头像点击
        helper.addOnClickListener(R.id.img_user_portrait);
        //图片点击
        helper.addOnClickListener(R.id.img_comment);


        //头像
        String portrait = item.getSender() == null ? null : item.getSender().getPortrait();
        ImageView img_portrait = helper.getView(R.id.img_user_portrait);
        GlideUtil.loadImageViewDefaultPortrait(context,portrait,img_portrait);

        //名称
        String nickname = item.getSender() == null ? null : item.getSender().getNickname();
        // Empty name, time or comment clears whatever the recycled row showed before.
        if (!StringUtil.isEmpty(nickname)) {
            helper.setText(R.id.tv_user_name, nickname);
        } else {
            helper.setText(R.id.tv_user_name, "");
        }

        //时间显示
        String time = item.getTime();
        if (!StringUtil.isEmpty(time))

        {
            // Non-empty times are formatted by TimeUtil.parseTime2 with the context.
            helper.setText(R.id.tv_time, TimeUtil.parseTime2(time, context));
        } else {
            helper.setText(R.id.tv_time, "");
        }

        String comment = item.getComment();
        if (!StringUtil.isEmpty(comment)) {
            helper.setText(R.id.tv_comment, comment);
        } else {
            helper.setText(R.id.tv_comment, "");
        }

        List<Album> albums = item.getAlbums();
        // Only the first album is shown. getAlbums() is used without a null check.
        int albumsLength = albums.size();
        if (albumsLength > 0) {

            //1、消息图片展示
            String url = albums.get(0).getPhotoUrl();

            helper.setVisible(R.id.img_comment,true);
            //2、处理图片地址
            if (url != null && url.contains("@")) {

                // Cuts the URL at the last "@", so "a.jpg@200w" becomes "a.jpg". A URL with no "@"
                // is left whole.
                int index = url.lastIndexOf("@");
                url = url.substring(0, index);

            }
            //3、显示图片
            ImageView comment_img = helper.getView(R.id.img_comment);

            GlideUtil.loadImageViewDefaultOption(context,url,comment_img);

        } else {            helper.setGone(R.id.img_comment,false);
        }


    }


}
