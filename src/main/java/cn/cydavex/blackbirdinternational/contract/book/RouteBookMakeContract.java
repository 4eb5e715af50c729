/*
 * Declares the contract for building a route book on Google Maps. The view receives click handlers
 * for the start, middle and end points, save, clear, back, confirm and cancel, and gets map setup,
 * dialogs and a finished GoogleMapRoute. The model runs drive and biking searches between two
 * GooglePlanNode points. Each search reports through a SimpleCallBack of a CacheResult-wrapped
 * String and returns a Disposable that can cancel it.
 */
package cn.cydavex.blackbirdinternational.contract.book;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.book.activity.BookCreateActivity;
import cn.cydavex.blackbirdinternational.module.book.bean.GoogleMapRoute;
import cn.cydavex.blackbirdinternational.module.book.bean.GooglePlanNode;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.google.android.gms.maps.GoogleMap;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public interface RouteBookMakeContract {
    interface IRouteBookMakeView extends IBaseActivity {
        void showCustomDialog(String s);
        void closeCustomDialog();
        /**
         * Receives the route as a GoogleMapRoute, so the String response is parsed before it
         * reaches the view.
         */
        void onSearchResult(GoogleMapRoute googleMapRoute);

        void onRouteBookSaveClick();
        void onMiddlePointClick();
        void onEndPointClick();
        void onStartPointClick();
        void onRouteBookClearClick();
        void onBackClick();
        void onConfirmClick();
        void onCancelClick();

        void initMap();
        String getResString(int res);
    }

    interface IRouteBookMakeModel extends IBaseModel {
        Disposable driveSearch(GooglePlanNode startPoint, GooglePlanNode endPoint,
                               SimpleCallBack<CacheResult<String>> simpleCallBack);

        Disposable bikingSearch(GooglePlanNode startPoint, GooglePlanNode endPoint,
                                    SimpleCallBack<CacheResult<String>> simpleCallBack);
    }

    abstract class AbstractRouteBookMakePresenter extends BasePresenter<IRouteBookMakeModel, IRouteBookMakeView> {
        /**
         * Only the biking search has a presenter method here. The model's driveSearch has no
         * presenter counterpart.
         */
        public abstract void bikingSearch(GooglePlanNode start, GooglePlanNode end);
        /**
         * Takes the concrete BookCreateActivity rather than the view interface.
         */
        public abstract void showAutocompleteSearch(BookCreateActivity bookCreateActivity);
        /**
         * The activity forwards its onActivityResult arguments together with the GoogleMap it
         * holds.
         */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data, GoogleMap googleMap);

        public abstract void onDestroy();
    }
}
