/*
 * Drives the ride screen while its activity is visible. onActivityStart registers a receiver for
 * record-info broadcasts and starts a one-second timer. Each tick broadcasts a get-info command to
 * the record service. Replies reach onRecordInfo and are passed to the view. onActivityStop or
 * onActivityDestroy must follow each start, because they unregister the receiver and stop the
 * timer that the start created.
 */
package cn.cydavex.blackbirdinternational.presenter.ride;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.constant.ride.AbstractServiceCommand;
import cn.cydavex.blackbirdinternational.contract.ride.RideScreenContract;
import cn.cydavex.blackbirdinternational.model.ride.RideScreenModel;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideScreenActivity;
import cn.cydavex.blackbirdinternational.module.ride.receiver.RecordReceiver;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RideScreenPresenter extends RideScreenContract.AbstractRideScreenPresenter implements RecordReceiver.OnRecordReceive {

    private static final String TAG = "RideScreenPresenter";
    private RecordReceiver recordReceiver;
    /**
     * Handle to the polling timer; it is non-null only between onActivityStart and the matching
     * stop or destroy.
     */
    private Disposable getTrackDisposable;

    /**
     * Builds a new presenter on each call, so no receiver or timer state is shared between
     * screens.
     */
    public static RideScreenPresenter getInstance() {
        return new RideScreenPresenter();
    }

    @Override
    public RideScreenContract.IRideScreenModel getModel() {
        return RideScreenModel.getInstance();
    }

    @Override
    public void onStart() { }

    @Override
    public void onActivityStart(RideScreenActivity screenActivity) {
        // The null check keeps a second start from registering the same receiver twice; stop and
        // destroy reset it to null.
        if (recordReceiver == null) {
            recordReceiver = new RecordReceiver();
            recordReceiver.setOnRecordReceive(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.cydavex.blackbirdinternational.module.ride.activity.record");
            // From Android 14, runtime receivers must declare whether other apps may reach them;
            // RECEIVER_NOT_EXPORTED limits delivery to this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                screenActivity.registerReceiver(recordReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                screenActivity.registerReceiver(recordReceiver, intentFilter);
            }
        }
        // Stops any earlier timer first, so repeated starts never leave two timers sending
        // commands.
        if (getTrackDisposable != null && !getTrackDisposable.isDisposed()) {
            getTrackDisposable.dispose();
        }
        // Poll the record service for track info once per second
        getTrackDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> sendRecordCommand(screenActivity));
    }

    /**
     * Sends one explicit broadcast whose "command" extra asks the record service for its current
     * track info.
     */
    private void sendRecordCommand(RideScreenActivity screenActivity) {
        Intent intent = new Intent();
        intent.putExtra("command", AbstractServiceCommand.RECORD_SERVICE_COMMAND_GET_INFO);
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(screenActivity.getPackageName());
        screenActivity.sendBroadcast(intent);
    }

    @Override
    public void onActivityStop(RideScreenActivity screenActivity) {
        // Unregistering a receiver that is not registered throws, so the null check and reset keep
        // a later destroy from failing.
        if (recordReceiver != null) {
            screenActivity.unregisterReceiver(recordReceiver);
            recordReceiver = null;
            LogUtil.i(TAG, "pause receiver");
        }
        if (getTrackDisposable != null && !getTrackDisposable.isDisposed()) {
            getTrackDisposable.dispose();
            getTrackDisposable = null;
        }
    }

    @Override
    public void onActivityDestroy(RideScreenActivity screenActivity) {
        LogUtil.e(TAG, "onDestroy");
        // A destroy that comes after stop finds recordReceiver already null; any other unregister
        // failure is caught and logged so disposal below still runs.
        try {
            if (recordReceiver != null) {
                screenActivity.unregisterReceiver(recordReceiver);
                recordReceiver = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "destroy error");
        }
        if (getTrackDisposable != null && !getTrackDisposable.isDisposed()) {
            getTrackDisposable.dispose();
            getTrackDisposable = null;
        }
    }

    @Override
    public void onStatusService(int statusService) { }

    @Override
    public void onStatusStart(Bundle bundle) { }

    @Override
    public void onStatusStop(Intent intent) { }

    @Override
    public void onStatusCancel() { }

    /**
     * Reached through the OnRecordReceive callback set in onActivityStart; the intent from the
     * service goes to the view unchanged.
     */
    @Override
    public void onRecordInfo(Intent intent) {
        mIView.showRecordInfo(intent);
    }
}
