/*
 * Defines the MVP contract for the track detail screen on a Google map. The presenter takes its
 * parameters from initParam(Bundle) and loads one record by id through the model's callback
 * request. It then hands the view a Record with its RecordMapInfo for drawRoute, plus LatLng lists
 * for the seek bar and the current position.
 */
package cn.cydavex.blackbirdinternational.contract.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.google.android.gms.maps.model.LatLng;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface RecordTrackDetailContract {

    /**
     * A single request that returns a Disposable and delivers the record as a raw String to the
     * callback.
     */
    interface IRecordTrackDetailModel extends IBaseModel {

        /**
         * 获取某一条记录
         */
        Disposable getOneRecord(long id, SimpleCallBack<String> callback);


    }

    /**
     * Every map update arrives as LatLng points or as a Record with its RecordMapInfo, so the view
     * does no loading itself.
     */
    interface IRecordTrackDetailView extends IBaseActivity {
        String getResString(int resId);

        void showCustomDialog(String messageTips);

        void closeCustomDialog();

        /**
         * showSeekBar and setTrackCurrentPosition below both take the route as a list of LatLng
         * points.
         */
        void showSeekBar( List<LatLng> list );

        void setTrackCurrentPosition( List<LatLng> list);

        void drawRoute(Record record, RecordMapInfo mapInfo);

    }


    /**
     * Binds IRecordTrackDetailModel and IRecordTrackDetailView as BasePresenter's type parameters.
     */
    abstract class AbstractRecordTrackDetailPresenter extends BasePresenter<IRecordTrackDetailModel, IRecordTrackDetailView> {

        /**
         * Receives the launch Bundle; initData takes no argument.
         */
        public abstract void initParam(Bundle data);

        /**
         * 初始化记录数据
         */
        public abstract void initData();

        /**
         * Takes the id as a String, whereas the model's getOneRecord takes a long; a second
         * getRecord overload takes no argument.
         */
        public abstract void getRecord(String id);

        public abstract void showRecord( Record record);

        public abstract void onDestroy();

        /**
         * Receives a Context for the route book action.
         */
        public abstract void onRouteBookClick(Context activity);


        public abstract void getRecord();

        /// 页面返回结果处理
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data, Context ctx, List<LatLng> coordinateList);

    }
}
