/*
 * Decodes a FIT byte array and turns each activity message into a HistoryActivity, collecting them
 * in decode order. The listener appends to the list while mesgBroadcaster.run consumes the stream,
 * so the list is complete when parse returns. A file without activity messages yields an empty
 * list.
 */
package com.melnevel.fitwrapper.parser;

import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.melnevel.fitwrapper.FitUtil;
import com.melnevel.fitwrapper.HistoryActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryResultParser {
    private static final String TAG = "HistoryResultParser";

    public List<HistoryActivity> parse(byte[] fitFileBytes) {
        List<HistoryActivity> activityList = new ArrayList<>();
        InputStream fis = new ByteArrayInputStream(fitFileBytes);

        Decode decode = new Decode();
        MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);

        // listener
        mesgBroadcaster.addListener(new ActivityMesgListener() {
            @Override
            public void onMesg(ActivityMesg mesg) {
                // Local time minus the UTC timestamp, in seconds; for example local 1000003600 and
                // UTC 1000000000 give 3600, one hour ahead.
                long timeOffset = mesg.getLocalTimestamp() - mesg.getTimestamp().getTimestamp();

                // 先减去8小时（28800秒），再转化为yyyy-MM-dd HH:mm:ss格式
                String time = FitUtil.convertFitTimeToString(mesg.getLocalTimestamp() - 28800, "yyyy-MM-dd HH:mm:ss");

                Log.d(TAG, "time: " + time);
                HistoryActivity historyActivity = new HistoryActivity();
                historyActivity.setDateTime(mesg.getTimestamp().getDate());
                historyActivity.setDisplayTime(time);
                historyActivity.setLocalTime(mesg.getLocalTimestamp());
                // Size receives the activity's total timer time, not a byte count.
                historyActivity.setSize(mesg.getTotalTimerTime());
                historyActivity.setTimeOffset(timeOffset);
                activityList.add(historyActivity);
            }
        });

        mesgBroadcaster.run(fis);

        return activityList;
    }
}
