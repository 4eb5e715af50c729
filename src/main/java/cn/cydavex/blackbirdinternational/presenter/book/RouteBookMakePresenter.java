/*
 * Drives route search and place lookup for the route-book creation screen. bikingSearch validates
 * both endpoints, opens a progress dialog, stores the endpoints and hands them with
 * getDirectionCallBack to the model's bikingSearch. The raw JSON reply reaches
 * onGetDirectionCallBack, which then does one of three things: sends the first route to the view,
 * starts a driving search through getDirectionCallBackByDriving when cycling is not listed as an
 * available mode, or shows a toast. showAutocompleteSearch opens the place picker with request
 * code 2, and onActivityResult turns a picked place into a single colored marker. onDestroy
 * cancels any pending search.
 */
package cn.cydavex.blackbirdinternational.presenter.book;

import android.app.Activity;
import android.content.Intent;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.book.RouteBookMakeContract;
import cn.cydavex.blackbirdinternational.model.book.RouteBookMakeModel;
import cn.cydavex.blackbirdinternational.module.book.activity.BookCreateActivity;
import cn.cydavex.blackbirdinternational.module.book.bean.GoogleMapRoute;
import cn.cydavex.blackbirdinternational.module.book.bean.GooglePlanNode;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteBookMakePresenter extends RouteBookMakeContract.AbstractRouteBookMakePresenter {
    private final static String TAG = "RouteBookMakePresenter";

    /**
     * Subscriptions returned by the model for the driving fallback and the cycling request.
     * onDestroy cancels whichever is set.
     */
    private Disposable driveSearchDisposable;
    private Disposable bikingSearchDisposable;

    /**
     * Endpoints of the latest bikingSearch. They are kept because the driving fallback in
     * onGetDirectionCallBack reissues the search with the same pair.
     */
    private GooglePlanNode startPlanNode;
    private GooglePlanNode endPlanNode;

    /**
     * Index into the marker hues chosen in onActivityResult. It is advanced before use, so the
     * first picked place gets index 1, not 0.
     */
    private int currentMarkerColorType = 0;

    /**
     * The one place marker on the map. Each new pick removes it before adding another, so at most
     * one is shown.
     */
    private Marker placeMarker;

    /**
     * Cycling-search callback. On error it closes the dialog and then reports null, which
     * onGetDirectionCallBack treats as a network failure. On success it forwards the raw response
     * text.
     */
    private SimpleCallBack<CacheResult<String>> getDirectionCallBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            mIView.closeCustomDialog();
            onGetDirectionCallBack(null);
        }

        @Override
        public void onSuccess(CacheResult<String> cacheResult) {
            onGetDirectionCallBack(cacheResult.data);
        }
    };

    /**
     * Driving-fallback callback. onGetDirectionCallBackByDriving closes the dialog on every path,
     * so onError only forwards null.
     */
    private SimpleCallBack<CacheResult<String>> getDirectionCallBackByDriving = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            onGetDirectionCallBackByDriving(null);
        }

        @Override
        public void onSuccess(CacheResult<String> cacheResult) {
            onGetDirectionCallBackByDriving(cacheResult.data);
        }
    };

    public static RouteBookMakePresenter newInstance() {
        return new RouteBookMakePresenter();
    }

    @Override
    public RouteBookMakeContract.IRouteBookMakeModel getModel() {
        return RouteBookMakeModel.newInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void bikingSearch(GooglePlanNode startPlanNode, GooglePlanNode endPlanNode) {
        // Returns silently while either the view or the model reference is null, before any toast
        // or dialog appears.
        if (mIView == null || mIModel == null) {
            return;
        }

        // Both nodes must carry a location. The nodes themselves are dereferenced without a check,
        // so callers must pass non-null nodes.
        if (startPlanNode.getLocation() == null || endPlanNode.getLocation() == null) {
            mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
            return;
        }

        // This dialog stays open until a callback closes it, which can be after a second, driving,
        // request.
        mIView.showCustomDialog(mIView.getResString(R.string.route_book_create_bike_search));

        this.startPlanNode = startPlanNode;
        this.endPlanNode = endPlanNode;

        bikingSearchDisposable = mIModel
                .bikingSearch(startPlanNode, endPlanNode, getDirectionCallBack);
    }

    /**
     * 获取自行车方案的回调
     *
     * @param result
     */
    private void onGetDirectionCallBack(String result) {
        if (mIView == null || mIModel == null) {
            return;
        }

        // A null from onError and an empty body are both reported as a network error.
        if (StringUtil.isEmpty(result)) {
            LogUtil.e(TAG, "the result is empty");

            mIView.showToast(mIView.getResString(R.string.app_network_error));
            mIView.closeCustomDialog();

            return;
        }

        LogUtil.e(TAG, result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws JSONException when "status" is missing, which lands in the catch
            // below and shows the no-route toast.
            String status = jsonObject.getString("status");
            if ("OK".equals(status)) {
                // 有方案，更新视图
                JSONArray jsonArray = jsonObject.getJSONArray("routes");
                if (jsonArray != null && jsonArray.length() > 0) {
                    mIView.closeCustomDialog();
                    // 返回结果
                    GoogleMapRoute mapRoute = JSON.parseObject(jsonArray.getJSONObject(0).toString(), GoogleMapRoute.class);
                    mIView.onSearchResult(mapRoute);
                }
            } else if ("ZERO_RESULTS".equals(status)) {
                // 没有骑行方案,那么换乘驾车的方案,但是如果骑行的方案就是null的话,那么不需要重复查询
                if (jsonObject.has("available_travel_modes")) {
                    // The modes value is read as text, so the check below is a substring test on
                    // its string form rather than a lookup in an array.
                    String availableTravel = jsonObject.getString("available_travel_modes");
                    // Example: status ZERO_RESULTS with modes text lacking "bicycling" starts a
                    // driving search with the stored endpoints and returns with the dialog still
                    // open. Modes text containing "bicycling", or no modes key at all, falls
                    // through to the toast.
                    if (availableTravel != null && !availableTravel.contains("bicycling")) {
                        // 驾车
                        driveSearchDisposable = mIModel
                                .driveSearch(startPlanNode, endPlanNode, getDirectionCallBackByDriving);
                        return;
                    }
                }
                mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
                mIView.closeCustomDialog();
            } else {
                mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
                mIView.closeCustomDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();

            mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
            mIView.closeCustomDialog();
        }
    }

    /**
     * 获取驾车方案的回调
     *
     * @param result
     */
    private void onGetDirectionCallBackByDriving(String result) {
        if (mIView == null || mIModel == null) {
            return;
        }

        // The dialog is closed first, so every path below, including an empty result, leaves it
        // closed.
        mIView.closeCustomDialog();

        if (StringUtil.isEmpty(result)) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));

            return;
        }

        LogUtil.e(TAG, result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if ("OK".equals(status)) {
                // 有方案，更新视图
                JSONArray jsonArray = jsonObject.getJSONArray("routes");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // 返回结果
                    GoogleMapRoute mapRoute = JSON.parseObject(jsonArray.getJSONObject(0).toString(), GoogleMapRoute.class);
                    mIView.onSearchResult(mapRoute);
                }
            } else {
                mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
            }
        } catch (JSONException e) {
            e.printStackTrace();

            mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
        }
    }

    /**
     * 拉起提示框
     *
     * @param activity 父级activity
     */
    @Override
    public void showAutocompleteSearch(BookCreateActivity activity) {
        try {
            // Request code 2 is the code onActivityResult checks when the picker ends without
            // RESULT_OK.
            Intent intent = new PlaceAutocomplete.IntentBuilder(1)
                    .build(activity);
            activity.startActivityForResult(intent, 2);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), activity,
                    0 /* requestCode */);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            mIView.showToast(mIView.getResString(R.string.google_play_services_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, GoogleMap googleMap) {
        // A RESULT_OK reply is read as a place whatever its request code. A non-OK reply shows a
        // toast only for request code 2.
        if (resultCode == Activity.RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(AppApplication.getContext(), data);
            if (place != null) {
                // 设置颜色,每次设置累加
                if (currentMarkerColorType > 8) {
                    currentMarkerColorType = 0;
                } else {
                    currentMarkerColorType++;
                }

                // markerColor keeps hue 0 when the index is 9, which matches no case. Traced from
                // the start value 0, picks get indices 1, 2 … 8, 9, 0, 1, so colors run yellow
                // through rose, then hue 0, then orange, then repeat.
                float markerColor = 0;
                switch (currentMarkerColorType) {
                    case 0:
                        // 橙色
                        markerColor = BitmapDescriptorFactory.HUE_ORANGE;
                        break;
                    case 1:
                        // 黄色
                        markerColor = BitmapDescriptorFactory.HUE_YELLOW;
                        break;
                    case 2:
                        // 绿色
                        markerColor = BitmapDescriptorFactory.HUE_GREEN;
                        break;
                    case 3:
                        // 青色
                        markerColor = BitmapDescriptorFactory.HUE_CYAN;
                        break;
                    case 4:
                        // 天蓝色
                        markerColor = BitmapDescriptorFactory.HUE_AZURE;
                        break;
                    case 5:
                        // 蓝色
                        markerColor = BitmapDescriptorFactory.HUE_BLUE;
                        break;
                    case 6:
                        // 紫色
                        markerColor = BitmapDescriptorFactory.HUE_VIOLET;
                        break;
                    case 7:
                        // 洋红色
                        markerColor = BitmapDescriptorFactory.HUE_MAGENTA;
                        break;
                    case 8:
                        // 玫瑰红色
                        markerColor = BitmapDescriptorFactory.HUE_ROSE;
                        break;
                    default:
                        break;
                }

                if (placeMarker != null) {
                    placeMarker.remove();
                }

                // Name and address are concatenated with "", so a null value shows as the text
                // "null" instead of failing.
                placeMarker = googleMap.addMarker(new MarkerOptions().position(place.getLatLng())
                        .title("" + place.getName())
                        .icon(BitmapDescriptorFactory.defaultMarker(markerColor))
                        .snippet("" + place.getAddress()));

                // moveCamera jumps without animation and keeps the current zoom level.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
            } else {
                // 后台没有返回数据
                mIView.showToast(mIView.getResString(R.string.ride_track_get_place_empty));
            }
        } else if (requestCode == 2) {
            mIView.showToast(mIView.getResString(R.string.ride_track_get_place_empty));
        }
    }

    @Override
    public void onDestroy() {
        // Each subscription is cancelled through EasyHttp and then cleared, so calling onDestroy
        // again skips it.
        if (driveSearchDisposable != null) {
            EasyHttp.cancelSubscription(driveSearchDisposable);
            driveSearchDisposable = null;
        }

        if (bikingSearchDisposable != null) {
            EasyHttp.cancelSubscription(bikingSearchDisposable);
            bikingSearchDisposable = null;
        }
    }
}
