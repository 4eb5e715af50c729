/*
 * Declares the contracts for the ride track map, built on Google Maps. The presenter handles map
 * and marker clicks, place search, route book selection and team locations. It drives the view to
 * draw the ride track, a chosen route book with its nodes, and team members' positions. The view
 * returns the Polyline and Marker objects it adds, so the presenter holds references to them. The
 * model makes three network calls, two for directions between two LatLng points and one for team
 * locations, each reporting to a callback and returning a cancellable Disposable.
 */
package cn.cydavex.blackbirdinternational.contract.ride;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideTrackMapActivity;
import cn.cydavex.blackbirdinternational.presenter.more.bean.UserLocation;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public interface RideTrackMapContract {
    interface IRideTrackMapView extends IBaseActivity {
        void showCustomDialog(String message);
        void closeCustomDialog();
        void getTrackInfo();
        void showRideTrackInfo(String dis, String time, String speed);
        void drawTrack(RecordMapInfo recordMapInfo);
        void drawRouteBookTrack(RecordMapInfo recordMapInfo, RouteBook routeBook);
        /**
         * Takes just two points, a last point and an end point, rather than a whole RecordMapInfo
         * as drawTrack does.
         */
        void drawCurrentTrack(LatLng lastLatLng, LatLng endLatLng);
        void showRouteBookNode(RouteBook routeBook, ArrayList<RouteBookNode> list);
        void clearRouteBook();
        void sendSetRouteBookNameCommand(String name);
        void addNodeMarkerToMap();
        /**
         * These two return the objects the map created, giving the presenter handles it can keep,
         * for example to compare in onMarkerClick.
         */
        Polyline showDirectionPolyLine(PolylineOptions polylineOptions);
        Marker addOnMapClickMarker(MarkerOptions markerOptions);
        String getResString(int id);
        void showTeamLocations(List<UserLocation> userLocationList);
    }

    interface IRideTrackMapModel extends IBaseModel {
        /**
         * Both direction calls take an origin and a destination and wrap the reply in CacheResult;
         * the second is named for driving.
         */
        Disposable getDirection(LatLng origin, LatLng destination, SimpleCallBack<CacheResult<String>> callback);
        Disposable getDirectionByDriving(LatLng origin, LatLng destination, SimpleCallBack<CacheResult<String>> callback);
        /**
         * Unlike the direction calls, this hands the callback a plain String and is keyed by a
         * start date string.
         */
        Disposable getTeamLocation(String startDate, SimpleCallBack<String> callback);
    }

    abstract class AbstractRideTrackMapPresenter extends BasePresenter<IRideTrackMapModel, IRideTrackMapView> {
        public abstract void initData(Intent intent);
        public abstract void parseRecord();
        public abstract void updateRecordInfo(Intent intent);
        public abstract void goToSelectRouteBook();
        public abstract void getRouteBookNode();
        public abstract void showAutocompleteSearch(RideTrackMapActivity activity);
        public abstract void goToTeamLocation(RideTrackMapActivity activity);
        public abstract void getTeamLocation();
        /**
         * Receives the GoogleMap alongside the usual result arguments, so a returned result can be
         * applied to the map directly.
         */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data, GoogleMap mMap);
        /**
         * Takes a route book id, whereas the view's drawRouteBookTrack receives a loaded
         * RouteBook.
         */
        public abstract void drawRouteBook(String routeBookId);
        public abstract void onDestroy(RideTrackMapActivity activity);
        public abstract void onMapClick(LatLng latLng);
        public abstract void onMarkerClick(Marker marker);

        public abstract void initService(RideTrackMapActivity activity);
    }
}
