/*
 * Renders chat rows in two layouts, type 0 for the user's own messages and type 1 for the
 * friend's. For each row it decides whether to show a timestamp by comparing it with the previous
 * row. It then hides every content view and reveals only the ones the message needs: an image, a
 * link card, or plain text or image content. The sender's avatar is loaded last. Because rows are
 * recycled, each bind resets visibility first so no content from an earlier row carries over.
 */
package cn.cydavex.blackbirdinternational.module.message.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.module.message.bean.RichParam;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.util.ScreenUtil;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/*
 * @desc : 展示聊天消息的适配器
 *
 * */
public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<Message, BaseViewHolder> {
    private Context context;
    /**
     * Pixel size of the square message image, from 120dp.
     */
    private int imgWidth; //图片的宽
    /**
     * Pixel size of the square link-card thumbnail, from 50dp.
     */
    private int  linkWidth;//跳转消息图片的长宽
    /**
     * Avatar options: default portrait as placeholder and on error, sized to 40dp square.
     */
    private RequestOptions options;
    /**
     * Message-image options: centre crop, then rounded corners with radius 20 and margin 0, with
     * the small logo as placeholder and on error.
     */
    private RequestOptions requestOptions;

    public ChatMessageAdapter(List<Message> data, Context context) {
        super(data);
        this.context = context;
        //0是自己，1是好友
        addItemType(0, R.layout.chat_item_mine);
        addItemType(1, R.layout.chat_item_other);
        // Only the avatar uses this size, through options; the other two sizes are kept in fields
        // for later binds.
        int imageWidh = ScreenUtil.dip2px(context, 40);
        imgWidth = ScreenUtil.dip2px(context, 120);
        linkWidth = ScreenUtil.dip2px(context, 50);
        options = new RequestOptions()
                .placeholder(R.drawable.icon_user_default_portrait)
                .error(R.drawable.icon_user_default_portrait)
                .override(imageWidh, imageWidh);
        //消息图片
        requestOptions = new RequestOptions().bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(20, 0)));
        requestOptions = requestOptions.placeholder(R.drawable.ibike_logo_small_bg)
                .error(R.drawable.ibike_logo_small_bg);


    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        showMessage(helper, item);

    }

    private void showMessage(BaseViewHolder holder, Message message) {
        // Registers child clicks for the image and the avatar and a long click on the text, so the
        // owner's child listeners can tell them apart.
        holder.addOnClickListener(R.id.iv_chatImage);
        holder.addOnLongClickListener(R.id.tv_chatcontent);
        holder.addOnClickListener(R.id.iv_userhead);

        //處理時間
        long beforeTime = 0;
        if (holder.getAdapterPosition() != 0) {
            beforeTime = DateUtils.string2Milliseconds(getData().get(holder.getAdapterPosition() - 1).getTime());
        }
        long currentTime = DateUtils.string2Milliseconds(message.getTime());
        if (beforeTime != 0) {
            // 5*60*1000 = 300000 ms. With the previous row at 10:00:00, a row at 10:04:59 is
            // 299000 ms later and hides its time, while one at 10:05:01 shows it.
            if ((currentTime - beforeTime) > 5 * 60 * 1000) {
                showSendTime(holder, message, currentTime);
            } else {//隱藏時間
                holder.setGone(R.id.ll_chat_time, false);
            }
        } else {
            showSendTime(holder, message, currentTime);
        }
        RichParam richParam;
        //消息内容框隐藏
        holder.setGone(R.id.chat_layout, false);
        holder.setGone(R.id.tv_chatcontent, false);
        //所有消息框隐藏
        holder.setGone(R.id.rl_chat_link, false);
        //富媒体
        richParam = message.getRichParam();
        if (null != richParam) {
            // An "image" action shows only the picture. URLs on the image host get a resize query
            // of imgWidth by imgWidth; other http or https URLs load as they are; anything else
            // loads nothing.
            if ("image".equals(richParam.getAction())) {
                holder.setVisible(R.id.iv_chatImage, true);
                ImageView iv_chat_image_send = holder.getView(R.id.iv_chatImage);
                if (!StringUtil.isEmpty(richParam.getImageUrl()) && richParam.getImageUrl().contains("pics.imagehost.example/")) {
                    GlideUtil.loadImageView(context, richParam.getImageUrl() + "?x-oss-process=image/resize,w_" + imgWidth + ",h_" + imgWidth + "/rotate,0", iv_chat_image_send, requestOptions);
                } else if (!StringUtil.isEmpty(richParam.getImageUrl()) && (richParam.getImageUrl().contains("http://") || richParam.getImageUrl().contains("https://"))) {
                    GlideUtil.loadImageView(context, richParam.getImageUrl(), iv_chat_image_send, requestOptions);
                }

            } else if ("info".equals(richParam.getAction())) {//消息是消息+行程小图片 1:带链接的
                showTextOrImgMsgView(message, imgWidth, holder);


            } else {
                // Any other action, including a null one, renders a link card with title, content
                // and thumbnail, and hides the message image.
                ImageView imageView = holder.getView(R.id.tv_chat_link_img);
                holder.setVisible(R.id.chat_layout, true);
                //消息内容框显示
                holder.setVisible(R.id.rl_chat_link, true);
                //title
                holder.setText(R.id.tv_chat_link_title, richParam.getTitle());
                //内容

                holder.setText(R.id.tv_chat_link_content, richParam.getContent());
                //消息内容框显示
                holder.setVisible(R.id.tv_chat_link_img, true);
                //图片框隐藏
                holder.setGone(R.id.iv_chatImage, false);

                // Host URLs get the linkWidth resize query unless they already contain "@". Other
                // non-empty URLs load as they are, and a missing URL falls back to the bundled
                // link image.
                if (!StringUtil.isEmpty(richParam.getImageUrl()) && richParam.getImageUrl().contains("pics.imagehost.example/" )&& !richParam.getImageUrl().contains("@")) {
                    GlideUtil.loadImageView(context, richParam.getImageUrl() + "?x-oss-process=image/resize,w_" + linkWidth + ",h_" + linkWidth + "/rotate,0", imageView);
                } else if (!StringUtil.isEmpty(richParam.getImageUrl())) {
                    GlideUtil.loadImageView(context, richParam.getImageUrl(), imageView);
                } else {
                    GlideUtil.loadImageViewOfResource(context, R.drawable.chat_msg_link_img, imageView);
                }

            }

        } else {//普通消息、图片、消息+行程小图片 0:不带链接的
            showTextOrImgMsgView(message, imgWidth, holder);
        }


        // Runs for every row whatever its content. It calls getSender() without a null check.
        ImageView image = holder.getView(R.id.iv_userhead);
        String avatar = message.getSender().getPortrait();
        GlideUtil.loadImageView(context, avatar, image, options);


    }

    private void showSendTime(BaseViewHolder holder, Message message, long currentTime) {
        // When the formatted time is empty, the time bar is hidden rather than shown blank.
        String showTime = DateUtils.getNewChatTime(currentTime);
        if (!StringUtil.isEmpty(showTime)) {

            holder.setVisible(R.id.ll_chat_time, true);
            holder.setVisible(R.id.tv_sendtime, true);
            holder.setText(R.id.tv_sendtime, showTime);
        } else {
            holder.setGone(R.id.ll_chat_time, false);
        }
    }


    /**
     * 展示文本/图片消息
     */
    private void showTextOrImgMsgView(Message message, int imgWidthImgHeight, BaseViewHolder holder) {
        ImageView iv_chat_image_send = holder.getView(R.id.iv_chatImage);
        // isText is true when the message text is exactly one of the two image placeholder
        // strings.
        boolean isText = "[Image]".equals(message.getMessage()) || "[图片]".equals(message.getMessage());
        //消息 行程小图片区别：1，param有值，作为行程小图片分享的url(网络路径)；2.message有值，作为JSONObject的String类型，保存的是action链接，用来结合param，本地跳转、分享
        if (!"".equals(message.getParam())) {
            String[] MessageArray = message.getParam().split("="); //切片,图片，地图
            // A value that itself contains "=" splits into more than two parts, so neither branch
            // runs and the image view is left unchanged.
            if (MessageArray.length == 2) {
                if (MessageArray[0].contains("img")) {
                    iv_chat_image_send.setVisibility(View.VISIBLE);
                    if (MessageArray[1].contains("pics.imagehost.example/")) {
                        GlideUtil.loadImageView(context, MessageArray[1] + "?x-oss-process=image/resize,w_" + imgWidthImgHeight + ",h_" + imgWidthImgHeight + "/rotate,0", iv_chat_image_send, requestOptions);
                    } else {
                        GlideUtil.loadImageView(context, MessageArray[1], iv_chat_image_send, requestOptions);
                    }
                } else {
                    iv_chat_image_send.setVisibility(View.GONE);
                }
            } else if (MessageArray.length == 1) {
                if (MessageArray[0].contains("pics.imagehost.example/")) {
                    iv_chat_image_send.setVisibility(View.VISIBLE);
                    GlideUtil.loadImageView(context, MessageArray[0] + "?x-oss-process=image/resize,w_" + imgWidthImgHeight + ",h_" + imgWidthImgHeight + "/rotate,0", iv_chat_image_send, requestOptions);
                } else if (MessageArray[0].contains("http://") || MessageArray[0].contains("https://")) {
                    iv_chat_image_send.setVisibility(View.VISIBLE);
                    GlideUtil.loadImageView(context, MessageArray[0], iv_chat_image_send, requestOptions);
                } else {
                    iv_chat_image_send.setVisibility(View.GONE);
                }
            }
        }

        // Empty text shows no bubble. Placeholder text with a non-empty param shows only the
        // image. Any other text shows the bubble and hides the image.
        if ("".equals(message.getMessage())) {
            holder.setGone(R.id.chat_layout, false);
            holder.setGone(R.id.tv_chatcontent, false);
        } else {
            if (isText && !StringUtil.isEmpty(message.getParam())) {

                iv_chat_image_send.setVisibility(View.VISIBLE);
                holder.setGone(R.id.chat_layout, false);
                holder.setGone(R.id.tv_chatcontent, false);
            } else {
                holder.setVisible(R.id.chat_layout, true);
                holder.setVisible(R.id.tv_chatcontent, true);
                // The text is shown with a leading space before the message.
                holder.setText(R.id.tv_chatcontent, " " + message.getMessage());
                iv_chat_image_send.setVisibility(View.GONE);
            }

        }
    }

}
