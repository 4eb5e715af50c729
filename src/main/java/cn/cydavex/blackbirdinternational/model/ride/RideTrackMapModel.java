/*
 * Asks the Google Directions web service for a route between two map points, by bicycle or by car,
 * and asks the backend for a team's member locations. The direction calls turn each LatLng into
 * "lat,lng" text and cache each response under a key built from both points. They read that cache
 * first, so a repeated route can be served without a network call. The team location call loads
 * the stored user the first time it runs and reuses it afterwards.
 */
package cn.cydavex.blackbirdinternational.model.ride;

import cn.cydavex.blackbirdinternational.contract.ride.RideTrackMapContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.google.android.gms.maps.model.LatLng;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class RideTrackMapModel extends BaseModel implements RideTrackMapContract.IRideTrackMapModel{

    public static RideTrackMapModel getInstance(){
        return new RideTrackMapModel();
    }
    private static final String TAG = "RideTrackMapModel";
    /**
     * Filled on the first getTeamLocation call and kept for later calls on this instance.
     */
    private User user;

    @Override
    public Disposable getDirection(LatLng helpM,LatLng adminM,SimpleCallBack<CacheResult<String>> callback) {
        LogUtil.e(TAG,"getDirection");
        // The cache key joins the coordinates as text. For example, origin (1.5, 2.5) and
        // destination (3.0, 4.0) give "origin=1.5,2.5destination=3.0,4.0", so moving either point
        // creates a new cache entry.
        return EasyHttp.get("https://maps.googleapis.com/maps/api/directions/json?")
                .params("mode","bicycling")
                .params("origin",helpM.latitude+","+helpM.longitude)
                .params("destination",adminM.latitude+","+adminM.longitude)
                .params("key","YOUR_GOOGLE_MAPS_API_KEY")
                .cacheKey("origin="+helpM.latitude+","+helpM.longitude+
                        "destination="+ adminM.latitude+","+adminM.longitude)
                .cacheMode(CacheMode.FIRSTCACHE)

                .execute(callback);

    }

    @Override
    public Disposable getDirectionByDriving(LatLng helpM,LatLng adminM,SimpleCallBack<CacheResult<String>> callback) {
        LogUtil.e(TAG,"getDirectionByDriving");

        // Avoids highways and ferries. The cache key ends in "driving", so a driving route never
        // reuses a cached cycling route for the same two points.
        return EasyHttp.get("https://maps.googleapis.com/maps/api/directions/json?")
                .params("mode","driving")
                .params("origin",helpM.latitude+","+helpM.longitude)
                .params("destination",adminM.latitude+","+adminM.longitude)
                .params("key","YOUR_GOOGLE_MAPS_API_KEY")
                .params("avoid","highways|ferries")
                .cacheKey("origin="+helpM.latitude+","+helpM.longitude+
                        "destination="+ adminM.latitude+","+adminM.longitude+"driving")
                .cacheMode(CacheMode.FIRSTCACHE)
                .execute(callback);
    }

    @Override
    public Disposable getTeamLocation(String teamKey, SimpleCallBack<String> simpleCallBack) {
        // Looked up only while the field is still null. A stored User must exist to supply the
        // token.
        if(user==null){
            user=LitePal.findFirst(User.class);
        }
        return EasyHttp.get("tl_checkUserLocation")
                .params("ton",user.getToken())
                .params("teamKey",teamKey)
                .execute(simpleCallBack);
    }
}
