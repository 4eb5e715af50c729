/*
 * Defines the MVP contract for tracking a watch's location. The presenter's checkUserLocation
 * takes the entered content, and the model looks up a location by user id and scanned user id,
 * emitting the reply as a String. The view receives the coordinates as a JSONArray in
 * updateLocation.
 */
package cn.cydavex.blackbirdinternational.contract.more.track;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import io.reactivex.Observable;

import org.json.JSONArray;

/**
 * 追踪手表
 */
public interface TrackWatchContract {

    interface ITrackWatchModel extends IBaseModel {

        /**
         * Returns an Observable, so the presenter subscribes to it and holds that subscription.
         */
        Observable<String> checkUserLocation(String userId, String scanUserId);
    }

    interface ITrackWatchView extends IBaseActivity {

        /**
         * 显示地图类型选择 Pop
         * */
        void showTrackLocation();

        /**
         * 追踪成功更新经纬度,如果是刷新接口，只需要更新底部的文字坐标描述即可
         * */
        void updateLocation(JSONArray data, boolean isLocation);

        String getResString(int resId);

    }

    abstract class AbstractTrackWatchPresenter extends BasePresenter<ITrackWatchModel, ITrackWatchView> {

        /**
         * 检查用户是否存在
         * */
        public abstract void checkUserLocation(String content);

        /**
         * The place to end the checkUserLocation subscription when the screen closes.
         */
        public abstract void onDestroy();
    }
}
