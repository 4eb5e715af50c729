/*
 * Declares the contracts for the fragment that drives live ride recording. The presenter receives
 * fragment lifecycle calls and user actions such as pause, finish and break. It answers by
 * switching the view among its idle, running, paused and break layouts, showing dialogs, or
 * sending record commands. The model offers one network call that fetches medals from a start date
 * string, reports a String to a callback and returns a Disposable for cancelling it.
 */
package cn.cydavex.blackbirdinternational.contract.ride;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public interface RideRootContract {
    interface IRideView extends IBaseFragment {
        /**
         * The command is identified only by an int type, so sender and receiver must agree on its
         * values.
         */
        void sendRecordCommand(int type);
        void setRlRideBreakVisible();
        void showBreakPauseView();
        void showBreakStopView();
        /**
         * The four record status methods are alternatives, each presenting one recording state:
         * break, idle, pause or running.
         */
        void showRecordStatusBreakView();
        void showRecordStatusIdleView();
        void showRecordStatusPauseView();
        void showRecordStatusRunningView();
        void showServiceStatusNewView();
        void showStartRideVisible();
        void showStopView();
        void closeCustomDialog();
        void showCustomDialog(String msg);
        void returnToMainPage();
        void pauseRecording();
        void goneStopView();
        /**
         * Receives a whole Intent rather than parsed values, so unpacking its data happens in the
         * view.
         */
        void updateRideView(Intent intent);
        void stopService();
        void showGPSDialog();
        void startLocationSetView();
        String getResString(int id);
        void finish();

        /**
         * The presenter's showRecoverDlg also gets the Activity, while this view version needs
         * only the Record.
         */
        void showRecoverDlg(Record record);
    }

    interface IRideModel extends IBaseModel {
        Disposable getMedals(String startDate, SimpleCallBack<String> callback);
    }

    abstract class AbstractRideRootPresenter extends BasePresenter<IRideModel, IRideView> {
        /**
         * Start, stop and destroy are forwarded together with the host Activity; onFragmentPause
         * and onBackPress take no arguments.
         */
        public abstract void onFragmentStart(Activity activity);
        public abstract void onFragmentStop(Activity activity);
        public abstract void onFragmentDestroy(Activity activity);
        public abstract void onFragmentPause();
        public abstract void onBackPress();
        public abstract void initParam(Bundle state);
        public abstract void initData();
        public abstract void onRecordBreakClick(Activity activity);
        public abstract void finishRecordingByUser();
        public abstract void pauseRecordingByUser(Activity activity);
        public abstract void goToRideSetActivity();
        public abstract void goToRideTrackMap();
        public abstract void showRecoverDlg(Activity activity,  Record record);
        public abstract void waterImageMark();
        public abstract void showGPSDialog(Activity activity);
        public abstract void showTeamLocationDialog(Activity activity);
        public abstract void goToMainPage();

        public abstract void goToWaterImageActivity(Activity activity);
    }
}
