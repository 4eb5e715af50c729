/*
 * Declares the view, model and presenter roles for the screen that shows one finished ride record.
 * The presenter extends BasePresenter typed over the model and view below, takes lifecycle and
 * result events from the activity, and pushes user data, the record summary, the track and chart
 * series back to the view. Both model calls hand their reply to a callback and return an RxJava
 * Disposable, so a request still in flight can be cancelled.
 */
package cn.cydavex.blackbirdinternational.contract.ride;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.record.activity.RideRecordActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.github.mikephil.charting.data.BarEntry;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public interface RideRecordContract {
    interface IRideRecordView extends IBaseActivity {
        void finishRideRecordActivity();
        void setViewHide();
        /**
         * The line chart methods take their y values and x values as separate lists of Double,
         * with the Record passed alongside each series.
         */
        void showCadenceChart(ArrayList<Double> maxY, ArrayList<Double> x, Record record);
        void showHeartRateChart(ArrayList<Double> maxY, ArrayList<Double> minY, ArrayList<Double> x, Record record);
        void showSpeedHeightChart(ArrayList<Double> y1, ArrayList<Double> y2, ArrayList<Double> x, Record record);
        void showUserInfo(User user);
        void showRecordInfo(Record record);
        void showRecordTrack(Record record, long startTime, String backgroundImage, String url);
        void initChartView(ArrayList<String> xLabels);
        void showHeartSpeedLayoutVisibility(int visibility);
        void showCadenceLayoutVisibility(int visibility);
        void showHeartTypeViewText(String text);
        /**
         * Unlike the line charts, the heart section chart takes ready-made MPAndroidChart BarEntry
         * values, plus a length and an int array of colors.
         */
        void showHeartSectionChart(ArrayList<BarEntry> values, int length, int[] colors);
        void showHeightChart(ArrayList<Double> y1, ArrayList<Double> x, Record record);
        void exitActivity();
        String getResString(int id);
    }

    interface IRideRecordModel extends IBaseModel {
        /**
         * Both medal queries deliver the response, wrapped in the HTTP library's CacheResult, to
         * the callback.
         */
        Disposable checkAllMedals(SimpleCallBack<CacheResult<String>> callback);
        Disposable checkMyMedals(SimpleCallBack<CacheResult<String>> callback);
    }

    abstract class AbstractRideRecordPresenter extends BasePresenter<IRideRecordModel, IRideRecordView> {
        public abstract void onDestroy();
        /**
         * Takes the concrete RideRecordActivity rather than the view interface, which ties this
         * presenter to that activity class.
         */
        public abstract void addImageToRecord(RideRecordActivity activity);
        public abstract void initParam(Bundle state);
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
