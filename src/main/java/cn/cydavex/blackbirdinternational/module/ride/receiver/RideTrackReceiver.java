package cn.cydavex.blackbirdinternational.module.ride.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cydavex.blackbirdinternational.constant.ride.AbstractServiceCommand;

/**
 * Receives the record service's broadcasts on the live track map and passes on only the record
 * info (position, speed, distance, duration); the status broadcasts are not the map's concern.
 */
public class RideTrackReceiver extends BroadcastReceiver {

    /**
     * Until this is set, every broadcast is ignored.
     */
    private OnRecordReceive onRecordReceive;

    public interface OnRecordReceive {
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
        // Every other statusType is dropped here, including a missing one, which reads as -1.
        if (intent.getIntExtra("statusType", -1) == AbstractServiceCommand.RECORD_SERVICE_STATUS_RECORD_INFO) {
            onRecordReceive.onRecordInfo(intent);
        }
    }
}
