/*
 * Binds comment records for a segment into list rows, one SegmentComment per row from the
 * inherited mData list. getView inflates comment_item only for a new row, caches its child views
 * in a ViewHolder stored as the view tag, and then fills in the sender's portrait, name, gender
 * icon, level icon and tag, along with the pinned marker, the parsed time, the text and an
 * optional image. Tapping the portrait opens the sender's profile page, and tapping the image
 * opens a photo viewer that holds only that one URL.
 */
package cn.cydavex.blackbirdinternational.module.segment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentComment;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.ui.custom.FaceTextView;
import cn.cydavex.blackbirdinternational.ui.layout.ViewHolder;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.adapter.MyBaseAdapter;
import cn.cydavex.sdk.component.image.GlideUtil;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SegmentCommentAdapter extends MyBaseAdapter<SegmentComment> {

    public SegmentCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int arg) {
        // Uses the comment's own id as the row id instead of the position, so an id stays tied to
        // its comment when rows shift.
        return mData.get(arg).getCommentId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // This new holder is kept only when a row is inflated; for a recycled view it is replaced
        // by the one stored in the tag.
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = layoutInflater.inflate(R.layout.comment_item, null);
            holder.headView = (ImageView) view.findViewById(R.id.comment_headview);
            holder.genderView = (ImageView) view.findViewById(R.id.comment_gender);
            holder.time = (TextView) view.findViewById(R.id.comment_time);
            holder.nickname = (TextView) view.findViewById(R.id.comment_nickname);
            holder.content = (FaceTextView) view.findViewById(R.id.comment_content);
            holder.imageView = (ImageView) view.findViewById(R.id.comment_image);
            holder.comment_content = (LinearLayout) view.findViewById(R.id.comment_item_content);
            holder.tvUserTag = (AutofitTextView) view.findViewById(R.id.tv_user_tag);
            holder.levelImageView = (ImageView) view.findViewById(R.id.comment_level_imageview);
            holder.topLevelView = (ImageView) view.findViewById(R.id.comment_top_level);
            // Storing the holder on the view lets later calls skip the findViewById lookups when
            // the list hands the same view back.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SegmentComment comment = mData.get(i);

        // A null entry leaves the reused view's earlier content in place; getSender() is
        // dereferenced without a check, so each non-null comment is expected to carry a sender.
        if (comment != null) {
            //头像
            String headUrl = comment.getSender().getPortrait();
            GlideUtil.loadImageViewDefaultPortrait(this.mContext, headUrl, holder.headView);

            //昵称
            String nickname = comment.getSender().getNickname();
            if (nickname != null) {
                holder.nickname.setText(nickname);
            }

            //性别
            String gender = comment.getSender().getGender();
            // Gender "0" picks the male icon and "1" the female icon; any other value sets no
            // background, so whatever icon a reused view already had stays.
            if ("0".equals(gender)) {
                holder.genderView.setBackgroundResource(R.drawable.male_icon_dark);
            } else if ("1".equals(gender)) {
                holder.genderView.setBackgroundResource(R.drawable.female_icon_dark);
            }
            //置顶图标
            if (comment.getTopLevel() > 0) {
                holder.topLevelView.setVisibility(View.VISIBLE);
            } else {
                holder.topLevelView.setVisibility(View.GONE);
            }

            //评论时间
            String time = comment.getCommentTime();
            if (time != null) {
                holder.time.setText(TimeUtil.parseTime(time));
            }

            //评论内容
            String content = comment.getCommentBody();
            if (content != null) {
                holder.content.setText(content);
            }

            //图片
            if (!StringUtil.isEmpty(comment.getCommentImage())) {
                holder.imageView.setVisibility(View.VISIBLE);
                GlideUtil.loadImageViewDefaultOption(this.mContext, comment.getCommentImage(), holder.imageView);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            // Both click handlers look the comment up again by the captured position at tap time,
            // so they act on whatever sits at that index in mData then.
            holder.headView.setOnClickListener(view1 -> {

                SegmentComment segmentComment = mData.get(i);
                Intent in = new Intent();
                Bundle data = new Bundle();
                // The profile screen receives the sender's id, nickname, portrait and gender under
                // these keys.
                data.putLong("friendId", segmentComment.getSender().getAccountid());
                data.putString("nickname", segmentComment.getSender().getNickname());
                data.putString("portrait", segmentComment.getSender().getPortrait());
                data.putString("gender", segmentComment.getSender().getGender());

                in.putExtras(data);
                in.setClass(view1.getContext(), PersonInfoActivity.class);
                view1.getContext().startActivity(in);
            });

            holder.imageView.setOnClickListener(view1 -> {
                SegmentComment segmentComment = mData.get(i);
                String imageUrl = segmentComment.getCommentImage();
                if (StringUtil.isEmpty(imageUrl)) {
                    return;
                }
                ArrayList<String> list = new ArrayList<>();
                Intent intent2 = new Intent();
                list.add(imageUrl);
                // The viewer gets a one-item list and starts at index 0, its only entry.
                intent2.putStringArrayListExtra("imageUrls", list);
                intent2.putExtra("initItem", 0);
                intent2.setClass(view1.getContext(), PhotoViewActivity.class);
                view1.getContext().startActivity(intent2);
            });

            // Only the final row drops its bottom border; every other row keeps an inset-left
            // bottom border as a divider.
            if (i == mData.size() - 1) {
                holder.comment_content.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_none);
            } else {
                holder.comment_content.setBackgroundResource(R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
            }
            // An empty tag hides the tag label so a reused row does not show another sender's tag.
            if (!StringUtil.isEmpty(comment.getSender().getTag())) {
                holder.tvUserTag.setText(comment.getSender().getTag());
                holder.tvUserTag.setVisibility(View.VISIBLE);
            } else {
                holder.tvUserTag.setVisibility(View.GONE);
            }
            // LevelUtils maps the sender's level onto the small level icon.
            LevelUtils.setLevelSmallIcon(comment.getSender().getLevel(), holder.levelImageView);

        }
        return view;
    }
}
