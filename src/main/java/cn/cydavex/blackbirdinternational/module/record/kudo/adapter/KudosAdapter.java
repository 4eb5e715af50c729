/*
 * Fills each row with a Kudos entry's name, portrait, gender badge, age, score, distance, average
 * speed and level icon. It also registers the ll_stream_kudos view as a clickable child, so the
 * hosting list's child-click listener gets taps on it.
 */
package cn.cydavex.blackbirdinternational.module.record.kudo.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 点赞列表adapter
 */
public class KudosAdapter extends BaseQuickAdapter<Kudos, BaseViewHolder> {

    /**
     * Used only as the Glide loading context for portraits.
     */
    private Context context;

    public KudosAdapter(int layoutResId, List<Kudos> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Kudos item) {
        // 头像
        helper.addOnClickListener(R.id.ll_stream_kudos);
        helper.setText(R.id.tv_user_name, item.getNickname());
        ImageView imgPortrait = helper.getView(R.id.img_user_portrait);
        GlideUtil.loadImageViewDefaultPortrait(context, item.getPortrait(), imgPortrait);
        String gender = item.getGender();
        // Gender "0" gets the male badge and "1" the female one. Any other value sets neither, so
        // a recycled row keeps its earlier badge.
        if ("0".equals(gender)){
            helper.setBackgroundRes(R.id.ll_person_age_bg,R.drawable.shape_person_bg_male);
            helper.setImageResource(R.id.img_person_gender,R.drawable.icon_vector_person_male);
        }else if ("1".equals(gender)){
            helper.setBackgroundRes(R.id.ll_person_age_bg,R.drawable.shape_person_bg_female);
            helper.setImageResource(R.id.img_person_gender,R.drawable.icon_vector_person_female);
        }
        // Distance is parsed and divided by 1000. For 2500000 that gives 2500, which is above
        // 1000, so it is rounded to no decimals and shown as an int. For 12345 it gives 12.345,
        // which is rounded to two decimals. Speed is also divided by 1000 and rounded to two
        // decimals. A null or non-numeric string makes Double.parseDouble throw.
        helper.setText(R.id.tv_person_age , item.getAge());
        // 积分
        helper.setText(R.id.tv_score_value, item.getScore());
        // 里程
        helper.setText(R.id.tv_distance_value, Double.parseDouble(item.getDistance()) / 1000 > 1000 ? "" + (int) PublicUtils.doubleRound(Double.parseDouble(item.getDistance()) / 1000, 0):"" + PublicUtils.doubleRound(Double.parseDouble(item.getDistance()) / 1000, 2));
        // 平均速度
        helper.setText(R.id.tv_speed_value, String.valueOf(PublicUtils.doubleRound(Double.parseDouble(item.getAvgSpeed()) / 1000, 2)));
        // 等级
        ImageView imgLevel = helper.getView(R.id.img_level);
        LevelUtils.setLevelSmallIcon(item.getLevel(), imgLevel);
    }

}
