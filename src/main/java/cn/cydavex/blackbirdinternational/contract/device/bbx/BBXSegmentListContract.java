/*
 * Declares the view, model and presenter roles of a segment-list screen in a model-view-presenter
 * split. The presenter type ties the model and view interfaces together through BasePresenter's
 * type parameters. Its abstract methods are the requests the screen can make, and the view methods
 * are how results come back. The model interface adds nothing beyond IBaseModel.
 */
package cn.cydavex.blackbirdinternational.contract.device.bbx;

import android.app.Activity;
import android.content.Context;

import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentMatch;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import java.util.List;

public interface BBXSegmentListContract {
    interface IBBXSegmentListView extends IBaseActivity {
        void getSegmentList();

        /**
         * Receives both the parsed segment list and the raw response text, so an implementation
         * can use either one.
         */
        void updateList(List<Segment> segmentArrayList, String responseStr);

        void sendSendSegmentToDevice(SegmentMatch segmentMatch);

        void onLoadFinish();
    }

    interface IBBXSegmentListModel extends IBaseModel {

    }

    abstract class AbstractBBXSegmentListPresenter extends BasePresenter<IBBXSegmentListModel, IBBXSegmentListView> {
        public abstract void getSegmentList(int cursor,boolean favor, boolean allVisible, int locationLon, String name);

        public abstract void getSegmentsByRefRoutebookIds(String refRoutebookIds);

        public abstract void getSearchSegmentData(int currentPage,boolean allVisible,String name);

        public abstract void toSearchSegment(String name, String latMin , String latMax , int type);

        public abstract void getSegmentMatch(long segmentId);

        public abstract void onDestroy(Activity activity);

        public abstract void toSegmentInfo(long segmentId);

        public abstract void initConnector(Context context, String name, String address);
    }
}
