/*
 * Fills each user search result row with name, portrait, gender badge, age, score, distance,
 * average speed, level icon and city, and registers the kudos area for child clicks. Raw distance
 * and speed are divided by 1000 and rounded through PublicUtils.doubleRound before they are shown.
 */
package cn.cydavex.blackbirdinternational.module.user.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.user.bean.UserInfo;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PersonSearchAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {


    private Context context;

    public PersonSearchAdapter(int layoutResId, @Nullable List<UserInfo> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {

        // The click on this area reaches the adapter's item-child click listener rather than the
        // row's item click.
        helper.addOnClickListener(R.id.ll_stream_kudos);

        helper.setText(R.id.tv_user_name, item.getNickname());
        ImageView imgUserPortrait = helper.getView(R.id.img_user_portrait);
        GlideUtil.loadImageViewDefaultPortrait(context, item.getPortrait(), imgUserPortrait);

        String gender = item.getGender();
        // Gender "0" picks the male badge and "1" the female one. Any other value, null included,
        // sets neither, so a reused row keeps the badge it already had.
        if ("0".equals(gender)) {
            helper.setBackgroundRes(R.id.ll_person_age_bg, R.drawable.shape_person_bg_male);
            helper.setImageResource(R.id.img_person_gender, R.drawable.icon_vector_person_male);
        } else if ("1".equals(gender)) {
            helper.setBackgroundRes(R.id.ll_person_age_bg, R.drawable.shape_person_bg_female);
            helper.setImageResource(R.id.img_person_gender, R.drawable.icon_vector_person_female);
        }

        helper.setText(R.id.tv_person_age, String.valueOf(item.getAge()));

        helper.setText(R.id.tv_score_value, String.valueOf(item.getScore()));

        String mileage = "";

        // A raw 1234567 gives 1234.567, which is above 1000, so it is shown as a whole number. A
        // raw 2500 gives 2.5 and takes the two-decimal branch.
        if (item.getDistance() / 1000.0 > 1000.0) {
            mileage = mileage + (int) PublicUtils.doubleRound(item.getDistance() / 1000.0, 0);
        } else {
            mileage = mileage + PublicUtils.doubleRound(item.getDistance() / 1000.0, 2);
        }

        String avgSpeed = "" + PublicUtils.doubleRound(item.getAvgSpeed() / 1000.0, 2);

        helper.setText(R.id.tv_distance_value, mileage);
        helper.setText(R.id.tv_speed_value, avgSpeed);

        ImageView imgLevel = helper.getView(R.id.img_level);

        LevelUtils.setLevelSmallIcon(item.getLevel(), imgLevel);

        if (!StringUtil.isEmpty(item.getCityName())) {
            helper.setText(R.id.tv_city, item.getCityName());
        } else {
            // Set explicitly so that a reused row does not keep the previous user's city.
            helper.setText(R.id.tv_city, "");
        }
    }
}
