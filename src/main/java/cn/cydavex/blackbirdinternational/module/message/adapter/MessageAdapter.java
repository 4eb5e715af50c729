package cn.cydavex.blackbirdinternational.module.message.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.module.message.bean.MessageType;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 功能:消息的基本适配器
 */
public class MessageAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {

    private Context context;
    private RequestOptions requestOptions;

    public MessageAdapter(int layoutResId, List<Message> data, Context context) {

        super(layoutResId, data);

        this.context = context;
        requestOptions = new RequestOptions();
    }


    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        //条目点击
        helper.addOnClickListener(R.id.ll_message_item);
        //图片点击
        helper.addOnClickListener(R.id.img_message_portrait);
        // System messages leave portrait empty and so fall through to the app logo below.
        String portrait = "";
        String nickname = "";
        //系统消息
        if (item.getType() == MessageType.SYSTEM.getCode()) {
             nickname = context.getString(R.string.message_system_notification);
        } else if (item.getType() == MessageType.AT_STREAM.getCode()) { //有人@你
            portrait = item.getSender().getPortrait();
            nickname = context.getString(R.string.chat_message_type_at);

        } else if (item.getType() == MessageType.REF_STREAM.getCode()) {
            portrait = item.getSender().getPortrait();
             nickname = context.getString(R.string.chat_message_type_ref);

        } else {//跟你聊天
            portrait = item.getSender().getPortrait();
             nickname = item.getSender().getNickname();

        }


        int portraitResourceId = R.drawable.icon_user_default_portrait;
        if (item.getType() == MessageType.SYSTEM.getCode()) {
            portraitResourceId = R.drawable.icon_app_logo;
        }


        //头像
        ImageView portrait_image_header = helper.getView(R.id.img_message_portrait);

        // requestOptions is reassigned on every bind; the placeholder set here overrides the
        // previous row's.
        requestOptions = requestOptions.placeholder(portraitResourceId)
                .error(portraitResourceId)
                .circleCrop();

        if (!StringUtil.isEmpty(portrait)) {
            GlideUtil.loadImageView(context, portrait, portrait_image_header, requestOptions);
        } else {
            GlideUtil.loadImageViewOfResource(R.drawable.icon_app_logo, portrait_image_header, requestOptions);
        }
        //名称
        helper.setText(R.id.tv_message_name, nickname);

        //未读数显示
        int unReadCount = item.getMessageSize();
        // A count of zero or less hides the badge.
        if (unReadCount > 0) {
            helper.setVisible(R.id.tv_message_count,true);
            helper.setText(R.id.tv_message_count, String.valueOf(unReadCount));
        } else {
            helper.setVisible(R.id.tv_message_count,false);
        }
        //时间显示
        String time = item.getTime();
        if (time != null) {
            helper.setText(R.id.tv_message_time, TimeUtil.parseTime2(time, context));
        }
        String message_content = item.getMessage();
        // Empty text leaves the recycled row's previous content in place; the same holds for a
        // null time.
        if (!StringUtil.isEmpty(message_content)) {
            helper.setText(R.id.tv_message_content, message_content);
        }

    }
}
