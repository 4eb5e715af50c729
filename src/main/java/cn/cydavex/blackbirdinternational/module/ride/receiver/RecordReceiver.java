package cn.cydavex.blackbirdinternational.module.ride.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.constant.ride.AbstractServiceCommand;
import cn.cydavex.blackbirdinternational.util.ShareUtil;

/**
 * Receives the record service's broadcasts (action RECORD_ACTIVITY_URI) on the ride screens and
 * hands them to the screen by their "statusType": the service status, the start, stop and cancel of
 * a record, and the record info sent once a second. The service's clear of the saved ride status
 * is done here.
 */
public class RecordReceiver extends BroadcastReceiver {

    /**
     * Until this is set, every broadcast is ignored, including the preference clear.
     */
    private OnRecordReceive onRecordReceive;

    public interface OnRecordReceive {
        void onStatusService(int status);

        /**
         * The extras carry "recordFileName" and "localRecordId" of the new record.
         */
        void onStatusStart(Bundle b);

        void onStatusCancel();

        /**
         * The extras carry "isStarted", "recordFileName", "localRecordId" and "distance".
         */
        void onStatusStop(Intent intent);

        void onRecordInfo(Intent intent);
    }

    public void setOnRecordReceive(OnRecordReceive onRecordReceive) {
        this.onRecordReceive = onRecordReceive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onRecordReceive == null || intent == null) {
            return;
        }
        // Missing keys read as -1.
        int statusType = intent.getIntExtra("statusType", -1);
        int status = intent.getIntExtra("status", -1);
        switch (statusType) {
            case AbstractServiceCommand.RECORD_SERVICE_STATUS_SERVICE:
                onRecordReceive.onStatusService(status);
                break;
            case AbstractServiceCommand.RECORD_SERVICE_STATUS_RECORD:
                if (status == AbstractServiceCommand.RECORD_SERVICE_STATUS_START) {
                    Bundle b = intent.getExtras();
                    // The callee always gets a Bundle, an empty one if the intent had no extras.
                    onRecordReceive.onStatusStart(b != null ? b : new Bundle());
                } else if (status == AbstractServiceCommand.RECORD_SERVICE_STATUS_STOP) {
                    onRecordReceive.onStatusStop(intent);
                } else if (status == AbstractServiceCommand.RECORD_SERVICE_STATUS_CANCEL) {
                    // Any other record status is ignored.
                    onRecordReceive.onStatusCancel();
                }
                break;
            case AbstractServiceCommand.RECORD_SERVICE_STATUS_RECORD_INFO:
                onRecordReceive.onRecordInfo(intent);
                break;
            case AbstractServiceCommand.RECORD_SERVICE_STATUS_PREFERENCE:
                // This sits after the listener check, so the saved ride status is cleared only
                // while a listener is set.
                if (status == AbstractServiceCommand.RECORD_SERVICE_STATUS_PREFERENCE_CLEAR) {
                    ShareUtil.saveRideStatus(context, null, null, null, -1, null, 1);
                }
                break;
            default:
                break;
        }
    }
}
