/*
 * Declares the route-book detail contract. The view shows the book's nodes and an edit view, draws
 * the track, places and moves a track marker, and shows delete prompts and results. The model has
 * a single network call, deleteNetRouteBook, that returns the raw String response. The presenter
 * is set up from a Bundle through initParam, loads the book and its nodes, and deletes books
 * either locally or on the network.
 */
package cn.cydavex.blackbirdinternational.contract.book;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;

import java.util.List;

public interface BookDetailContract {

    interface IBookDetailView extends IBaseActivity {
        void showEditView(List<RouteBookNode> nodes);
        void showRouteBookNode(RouteBook routeBook, List<RouteBookNode> nodes);
        void drawRouteBookTrack(RecordMapInfo recordMapInfo, RouteBook routeBook, String trackName);
        void showDeleteRouteBookTip(boolean finishActivity);
        void addTrackMarker(LatLng latLng);
        void updateTrackMarker(LatLng latLng);
        void showDeleteNetRouteBookSuccess(String msg);
        String getResString(int res);
        void addNodeMarkerToMap();
    }

    interface IBookDetailModel extends IBaseModel {
        /**
         * Needs both the book id and the account.
         */
        Observable<String> deleteNetRouteBook(String routeBookId, String account);
    }

    abstract class AbstractBookDetailPresenter extends BasePresenter<IBookDetailModel, IBookDetailView> {
        public abstract void initParam(Bundle bundle);
        public abstract void loadRouteBook();
        public abstract void getRouteBookNode();
        public abstract void deleteRouteBook();
        public abstract void deleteNetRouteBook();
        /**
         * Takes the concrete BookDetailActivity rather than the view interface, so this presenter
         * method is tied to that activity class.
         */
        public abstract void deleteLocalRouteBook(BookDetailActivity activity);

        /**
         * The presenter takes an int position, while the view's addTrackMarker and
         * updateTrackMarker take a LatLng. The position must therefore be resolved to a coordinate
         * before the view can place or move the marker.
         */
        public abstract void addTrackMarker(int parkPosition);
        public abstract void updateTrackMarker(int parkPosition);
        public abstract String getRouteBookName();
    }

}
