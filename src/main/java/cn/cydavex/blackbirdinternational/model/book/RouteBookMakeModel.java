package cn.cydavex.blackbirdinternational.model.book;

import cn.cydavex.blackbirdinternational.constant.book.BookConstant;
import cn.cydavex.blackbirdinternational.contract.book.RouteBookMakeContract;
import cn.cydavex.blackbirdinternational.module.book.bean.GooglePlanNode;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.disposables.Disposable;

/**
 * Route searches for a new route book through the Google Directions API. Both modes cache by the
 * two end points (FIRSTCACHE); the driving key carries a "driving" suffix so the two modes stay
 * apart.
 */
public class RouteBookMakeModel extends BaseModel implements RouteBookMakeContract.IRouteBookMakeModel {
    private static final String TAG = "RouteBookMakeModel";

    public static RouteBookMakeModel newInstance() {
        return new RouteBookMakeModel();
    }

    @Override
    public Disposable driveSearch(GooglePlanNode startPoint, GooglePlanNode endPoint,
                                  SimpleCallBack<CacheResult<String>> simpleCallBack) {
        LogUtil.e(TAG, "driveSearch");
        // Highways and ferries are left out of a driving route that stands in for a bike route
        return directionRequest("driving", startPoint, endPoint, "driving")
                .params("avoid", "highways|ferries")
                .execute(simpleCallBack);
    }

    @Override
    public Disposable bikingSearch(GooglePlanNode startPoint, GooglePlanNode endPoint,
                                   SimpleCallBack<CacheResult<String>> simpleCallBack) {
        LogUtil.e(TAG, "bikingSearch");
        // The suffix is empty, so the biking key is just the two points and cannot clash with the
        // "driving" key.
        return directionRequest("bicycling", startPoint, endPoint, "")
                .execute(simpleCallBack);
    }

    /**
     * mode is the Directions travel mode. Both nodes must carry a location, or reading latitude
     * throws.
     */
    private GetRequest directionRequest(String mode, GooglePlanNode startPoint, GooglePlanNode endPoint,
                                        String cacheKeySuffix) {
        // Each point is written as "lat,lng". For example, latitude 31.2 and longitude 121.5 give
        // "31.2,121.5".
        String origin = startPoint.getLocation().latitude + "," + startPoint.getLocation().longitude;
        String destination = endPoint.getLocation().latitude + "," + endPoint.getLocation().longitude;
        // The cache key joins the points with no separator, e.g.
        // "origin=31.2,121.5destination=31.3,121.6" plus the suffix. Under FIRSTCACHE a stored
        // entry answers first and the network is used only when none exists, so a cached pair
        // keeps its old route.
        return EasyHttp.get("https://maps.googleapis.com/maps/api/directions/json?")
                .params("mode", mode)
                .params("origin", origin)
                .params("destination", destination)
                .params("key", BookConstant.GOOGLE_MAP_API_SERVER_KEY)
                .cacheKey("origin=" + origin + "destination=" + destination + cacheKeySuffix)
                .cacheMode(CacheMode.FIRSTCACHE);
    }
}
