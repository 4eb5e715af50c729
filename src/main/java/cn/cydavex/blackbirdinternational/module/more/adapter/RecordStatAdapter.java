/*
 * Binds a list of UserSportStat records to one of two row layouts: a yearly summary for item type
 * 0 and a monthly row for item type 1, both registered in the two-argument constructor.
 * BaseMultiItemQuickAdapter picks the layout from each item's getItemType, then convert dispatches
 * on the holder's view type to the matching show method. Both layouts share view ids, so the
 * monthly row writes its month label into the year text view. Localized suffixes are looked up
 * through the stored context.
 */
package cn.cydavex.blackbirdinternational.module.more.adapter;

import android.content.Context;
import android.widget.ProgressBar;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.more.bean.UserSportStat;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RecordStatAdapter extends BaseMultiItemQuickAdapter<UserSportStat, BaseViewHolder> {
    /**
     * Used only for string lookups in the show methods, and set only by the two-argument
     * constructor.
     */
    private Context context;

    public RecordStatAdapter(List<UserSportStat> data) {
        super(data);
    }

    public RecordStatAdapter(List<UserSportStat> data, Context context) {
        super(data);
        this.context = context;

        // These numbers must match the itemType set on each UserSportStat, or no layout is
        // registered for that item.
        addItemType(0, R.layout.item_record_stat_year);
        addItemType(1, R.layout.item_record_stat_month);
    }


    @Override
    protected void convert(BaseViewHolder helper, UserSportStat item) {
        if (item == null)
            return;

        final int itemType = helper.getItemViewType();

        // Any type other than 0 or 1 falls through, and no fields are set.
        switch (itemType) {
            case 0:
                showRecordStatYear(helper, item);
                break;
            case 1:
                showRecordStatMonth(helper, item);
                break;
        }
    }


    private void showRecordStatYear(BaseViewHolder helper, UserSportStat item) {
        helper.setText(R.id.tv_record_stat_year, item.getYear() + context.getString(R.string.record_stat_item_year));

        helper.setText(R.id.tv_record_stat_item_times, String.valueOf(item.getSportTimes()));

        // The distance is divided by 1000 and then rounded to two decimals, so 12345 becomes
        // 12.345 before PublicUtils.doubleRound rounds it.
        double lkm = PublicUtils.doubleRound(item.getDistance() / 1000.0, 2);
        helper.setText(R.id.tv_record_stat_item_distance, String.valueOf(lkm));

        helper.setText(R.id.tv_record_stat_item_score, String.valueOf(item.getScore()));

        // A rank of zero or below shows "---" instead of a number.
        helper.setText(R.id.tv_record_stat_item_rank, item.getRank() > 0 ? item.getRank() + "" : "---");

        helper.setText(R.id.tv_record_stat_month, item.getYear() + context.getString(R.string.record_stat_item_month));
    }

    private void showRecordStatMonth(BaseViewHolder helper, UserSportStat item) {
        helper.setText(R.id.tv_record_stat_year, item.getMonth() + context.getString(R.string.app_month));

        helper.setText(R.id.tv_record_stat_item_times, String.valueOf(item.getSportTimes()));

        double lkm = PublicUtils.doubleRound(item.getDistance() / 1000.0, 2);
        helper.setText(R.id.tv_record_stat_item_distance, String.valueOf(lkm));

        helper.setText(R.id.tv_record_stat_item_time, PublicUtils.secondToString2(item.getDuration()));

        helper.setText(R.id.tv_record_stat_item_score, String.valueOf(item.getScore()));

        int pregress = 0;
        // Progress is the score as a percentage of maxScore, rounded up: a score of 1 out of 3
        // gives 33.3, which shows as 34, and 45 out of 60 gives 75. A maxScore of zero or less
        // leaves the bar at 0 and avoids dividing by zero.
        if (item.getMaxScore() > 0) {
            pregress = (int) Math.ceil(item.getScore() * 100.0 / (item.getMaxScore()));
        }
        ProgressBar progressBar = helper.getView(R.id.stat_item_distance_progress);
        progressBar.setProgress(pregress);
    }

}
