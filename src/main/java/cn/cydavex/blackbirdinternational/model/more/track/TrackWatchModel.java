/*
 * Checks a user's location for a team with one GET to tl_checkUserLocation, sending the token and
 * team key, and returns the raw response text as an Observable.
 */
package cn.cydavex.blackbirdinternational.model.more.track;

import cn.cydavex.blackbirdinternational.contract.more.track.TrackWatchContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;

public class TrackWatchModel extends BaseModel implements TrackWatchContract.ITrackWatchModel {
    /**
     * Each call builds a new instance, and the class holds no state.
     */
    public static TrackWatchModel getInstance() {
        return new TrackWatchModel();
    }

    @Override
    public Observable<String> checkUserLocation(String teamKey,String ton) {
        return EasyHttp.get("tl_checkUserLocation")
                .params("ton",ton)
                .params("teamKey",teamKey)
                .execute(String.class);

    }
}
