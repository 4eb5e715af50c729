/*
 * Loads per-year sport statistics for the locally stored user, one year per request, starting at
 * the current calendar year and stepping back one year on each load-more. Both load methods share
 * the isLoading flag, the year field and a single callback. The callback parses the response into
 * a year summary followed by month entries, then routes data or errors to the view as a refresh
 * when the year is the current one and as a load-more otherwise. Tapping a month opens the person
 * record screen with that month's start and end timestamps, and onDestroy disposes the pending
 * request.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.user.RecordStatContract;
import cn.cydavex.blackbirdinternational.model.user.RecordStatModel;
import cn.cydavex.blackbirdinternational.module.more.bean.UserSportStat;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordPersonActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RecordStatPresenter extends RecordStatContract.AbstractRecordStatPresenter {

    private static final String TAG = RecordStatPresenter.class.getSimpleName();

    /**
     * Both load methods do nothing while this is true, and only onRecordStatCallBack clears it, so
     * at most one year request runs at a time.
     */
    private volatile boolean isLoading = false;

    /**
     * Shared by both load methods; onError passes null so a failed request takes the same path as
     * an empty body.
     */
    private SimpleCallBack<CacheResult<String>> callBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            onRecordStatCallBack(null);
        }

        @Override
        public void onSuccess(CacheResult<String> result) {
            onRecordStatCallBack(result.data);
        }

    };


    /**
     * First User row from the local LitePal database, read once; its token goes with every request
     * and its account id goes with month clicks.
     */
    private User user;

    /**
     * Fixed when the presenter is built, so it does not change if the calendar year turns over
     * while the presenter lives.
     */
    private int currentYear;

    /**
     * Year of the request in flight or last handled; comparing it with currentYear tells a refresh
     * from a load-more.
     */
    private int year;

    private Disposable disposable;


    private RecordStatPresenter() {
        user = LitePal.findFirst(User.class);
        currentYear = getCurrentYear();
        year = currentYear;
    }

    public static RecordStatPresenter getInstance() {
        // Each call builds a new presenter, so no paging state is shared between callers.
        return new RecordStatPresenter();
    }

    @Override
    public void onStart() {

    }

    @Override
    public RecordStatContract.IRecordStatModel getModel() {
        return RecordStatModel.getInstance();
    }

    @Override
    public void getRecordStat() {
        // Resets paging so a refresh always reloads the current year, and later load-mores count
        // back from it again.
        year = currentYear;
        if (!isLoading) {
            isLoading = true;
            // The two branches differ only in the final flag, which is true when there is no
            // internet connection.
            if (NetUtil.isConnectInternet(AppApplication.getContext())) {
                disposable = mIModel.getRecordStatByYear(user.getToken(), String.valueOf(year), callBack, false);
            } else {
                disposable = mIModel.getRecordStatByYear(user.getToken(), String.valueOf(year), callBack, true);
            }
        }
    }

    @Override
    public void getRecordStatMore() {
        if (!isLoading) {
            isLoading = true;
            // Moves back one year before the request. If that request fails, year is restored in
            // the callback, so the next load-more retries the same year.
            year--;
            if (NetUtil.isConnectInternet(AppApplication.getContext())) {
                disposable = mIModel.getRecordStatByYear(user.getToken(), String.valueOf(year), callBack, false);
            } else {
                disposable = mIModel.getRecordStatByYear(user.getToken(), String.valueOf(year), callBack, true);
            }
        }
    }

    private void onRecordStatCallBack(String s) {
        // Cleared before the view check so a response arriving after the view is gone still
        // unblocks later loads.
        isLoading = false;
        if (mIView == null) {
            return;
        }

        if (year == currentYear) {
            mIView.finishRefresh();
        }
        // A null body (from onError) or an empty body counts as a failure.
        if (StringUtil.isEmpty(s)) {
            if (year == currentYear) {
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
                year++;
            }
            return;
        }
        LogUtil.e(TAG, s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if ("ok".equals(jsonObject.getString("status"))) {
                String more = null;
                if (jsonObject.has("more")) {
                    more = jsonObject.getString("more");
                }
                List<UserSportStat> list = new ArrayList<>();
                // The year-wide maximum is copied onto every month entry.
                int maxScore = jsonObject.getInt("maxMonthScore");

                // item type 0: year summary, 1: month entry
                UserSportStat stat = UserSportStat.parseFromJSON(jsonObject.getJSONObject("yearStat"));
                stat.setItemType(0);
                list.add(stat);
                JSONArray array = jsonObject.getJSONArray("monthStat");
                for (int i = 0, I = array.length(); i < I; i++) {
                    UserSportStat stat1 = UserSportStat.parseFromJSON(array.getJSONObject(i));
                    // Each month is stamped with the requested year; onMonthClick reads it back to
                    // build the date range.
                    stat1.setYear(year);
                    stat1.setItemType(1);
                    stat1.setMaxScore(maxScore);
                    list.add(stat1);
                }
                if (list.size() > 0) {
                    if (year == currentYear) {
                        // Only a refresh clears the list; load-more results for earlier years are
                        // appended after what is shown.
                        mIView.clearData();
                    }
                    mIView.updateContentList(list);
                } else {
                    if (year == currentYear) {
                        mIView.showEmptyView();
                    }
                }

                // Only the literal "NO" ends paging; if the field is absent, more stays null and
                // paging continues.
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                if (year == currentYear) {
                    mIView.showNetworkError();
                } else {
                    mIView.showLoadMoreError();
                    year++;
                }
            }
        } catch (Exception e) {
            // A missing key or malformed JSON is treated like a non-ok status.
            LogUtil.e(TAG, "error:", e);
            if (year == currentYear) {
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
                year++;
            }
        }
    }

    private int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return year;
    }

    @Override
    public void onMonthClick(UserSportStat stat) {
        if (mIView == null) {
            return;
        }
        // Entries with month 0 open nothing.
        if (stat == null || stat.getMonth() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", user.getAccountid());
        String startTime = getFirstDayOfMonth(stat.getYear(), stat.getMonth());
        String endTime = getNextFirstDayOfMonth(stat.getYear(), stat.getMonth());
        bundle.putString("startTime", startTime);
        bundle.putString("endTime", endTime);
        mIView.startNewActivity(RecordPersonActivity.class, bundle);
    }

    /**
     * The added month rolls the year over: month 12 of year Y gives January 1 of Y+1. The
     * "00:00:00" in the pattern is printed as literal text, so the current time of day set by
     * Calendar.getInstance never shows.
     */
    private String getNextFirstDayOfMonth(int year, int month) {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month - 1);
        ca.set(Calendar.DAY_OF_MONTH, 1);
        ca.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(ca.getTime());
    }

    /**
     * For month 3 of year Y, this returns "Y-03-01 00:00:00", the inclusive start that pairs with
     * getNextFirstDayOfMonth as the end.
     */
    private String getFirstDayOfMonth(int year, int month) {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.YEAR, year);
        ca.set(Calendar.MONTH, month - 1);
        ca.set(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(ca.getTime());
    }

    @Override
    public void onDestroy() {
        // Only the most recent request is held, so only that one is disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
