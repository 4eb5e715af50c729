/*
 * Decodes a FIT activity file and replays its track points into a RecordComputer, reporting
 * progress to an RxJava subscriber as DeviceThreeParseStatus values. Nothing runs until the
 * Observable is subscribed. At that point FIT listeners are registered on a MesgBroadcaster and
 * the file is decoded. Session totals land in instance fields, and each record message is appended
 * to recordMsgList. For device types starting with "BB18", lap messages also become SegmentMsg
 * entries. The first point starts the record, later points are computed one by one, and the last
 * point writes segments and stops the record with the session totals. The state of one conversion
 * lives in instance fields shared by the listeners and the replay loop, so overlapping
 * subscriptions on one instance share it.
 */
package cn.cydavex.blackbirdinternational.util;

import android.location.Location;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.bean.RecordMsg;
import cn.cydavex.blackbirdinternational.module.device.bean.SegmentMsg;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.bean.DeviceThreeParseStatus;
import cn.cydavex.blackbirdinternational.module.ride.helper.RecordComputer;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentMatch;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.garmin.fit.Decode;
import com.garmin.fit.DeveloperField;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesgListener;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ConvertFitFileToRecordFile {
    private static final String TAG = ConvertFitFileToRecordFile.class.getSimpleName();
    /**
     * Parses recordStartTime, a 14-digit year-to-second string read in the default time zone.
     */
    private static final SimpleDateFormat SIMPLEDATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * Filled by the record listener during decoding and read by the replay loop; it is cleared
     * when convertFitFileToRecordFileObservable is called, not when the Observable is subscribed.
     */
    List<RecordMsg> recordMsgList = new ArrayList<>();

    /**
     * Session totals written by the session listener and read after decoding by the replay loop
     * and stopRecordBB10; mAscent stays -1 when the session has no positive total ascent.
     */
    boolean hasPower = false;
    float mTotalTimerTime = 0;
    float mTotalElapsedTime = 0;
    /**
     * Held in FIT seconds as the first point's FIT second plus mTotalElapsedTime, the upper bound
     * of the BB18 time window.
     */
    long maxTotalTimeStamp = 0;// 最大计时停止时的时间戳
    int mAscent = -1;
    float mTotalDistance = 0;
    /**
     * Set true at the last point so that the BB18 time window never skips it.
     */
    private boolean stopRecord = false;

    public Observable<DeviceThreeParseStatus> convertFitFileToRecordFileObservable(User user, final String filePath, final long startTime, final String recordDeviceName,final String recordStartTime, final String startDeviceType) {
        recordMsgList.clear();
        return Observable.create(e -> {
            try {
                File file = new File(filePath);
                Decode decode = new Decode();
                MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);
                FileInputStream userFile = new FileInputStream(file);
                RecordComputer mRecordComputer = new RecordComputer(1, user.getWeight(), user.getGender(), user.getAccountid());

                // Reference start used to correct the first point for BB18 devices; a malformed
                // string throws ParseException here, before any decoding.
                Date startTimeDate = SIMPLEDATEFORMAT.parse(recordStartTime);

                {//同步部分
                    // Reset at subscription, before the listeners set them; mTotalDistance is only
                    // written by the session listener.
                    mAscent = -1;
                    hasPower = false;
                    mTotalTimerTime = 0;
                    mTotalElapsedTime = 0;
                    maxTotalTimeStamp = 0;
                    // Prefers moving time over timer time for mTotalTimerTime, then raises elapsed
                    // time to at least that value: moving 3500 s with elapsed 3400 s leaves both
                    // at 3500. hasPower is true only for a positive average power.
                    mesgBroadcaster.addListener((SessionMesgListener) mesg -> {
                        Float _totalDistance = mesg.getTotalDistance();
                        Float totalMovingTime = mesg.getTotalMovingTime();
                        Float totalTimerTime = mesg.getTotalTimerTime();
                        Float totalElapsedTime = mesg.getTotalElapsedTime();
                        LogUtil.i(TAG, "totalDistance=" + _totalDistance + ",totalMovingTime=" + totalMovingTime + ",totalTimerTime=" + totalTimerTime + ",totalElapsedTime=" + totalElapsedTime);

                        if (totalMovingTime != null) {
                            mTotalTimerTime = totalMovingTime;
                        } else {
                            mTotalTimerTime = totalTimerTime;
                        }
                        if (totalElapsedTime != null) {
                            mTotalElapsedTime = totalElapsedTime;
                        }
                        if (mTotalTimerTime > mTotalElapsedTime) {
                            mTotalElapsedTime = mTotalTimerTime;
                        }

                        hasPower = mesg.getAvgPower() != null && mesg.getAvgPower() > 0;
                        if (mesg.getTotalAscent() != null && mesg.getTotalAscent() > 0) {
                            mAscent = mesg.getTotalAscent();
                        }
                        mTotalDistance = _totalDistance;
                    });

                    // Each record message becomes one RecordMsg. Missing position, altitude, heart
                    // rate, cadence, speed, temperature and power become 0, while a missing
                    // timestamp or distance is left unset.
                    mesgBroadcaster.addListener((RecordMesgListener) mesg -> {
                        RecordMsg recordMsg = new RecordMsg();
                        if (mesg.getTimestamp() != null) {
                            recordMsg.setTimeStamp(mesg.getTimestamp());
                        }
                        if (mesg.getPositionLat() != null) {
                            recordMsg.setPositionLat(mesg.getPositionLat());
                        } else {
                            recordMsg.setPositionLat(0);
                        }
                        if (mesg.getPositionLong() != null) {
                            recordMsg.setPositionLong(mesg.getPositionLong());
                        } else {
                            recordMsg.setPositionLong(0);
                        }
                        if (mesg.getAltitude() != null) {
                            recordMsg.setAltitude(mesg.getAltitude());
                        } else {
                            recordMsg.setAltitude(0.0f);
                        }
                        if (mesg.getHeartRate() != null) {
                            recordMsg.setHeartRate(mesg.getHeartRate());
                        } else {
                            recordMsg.setHeartRate((short) 0);
                        }
                        if (mesg.getCadence() != null) {
                            recordMsg.setCadence(mesg.getCadence());
                        } else {
                            recordMsg.setCadence((short) 0);
                        }
                        if (mesg.getDistance() != null) {
                            recordMsg.setDistance(mesg.getDistance());
                        }
                        if (mesg.getSpeed() != null) {
                            recordMsg.setSpeed(mesg.getSpeed());
                        } else {
                            recordMsg.setSpeed(0f);
                        }
                        if (mesg.getTemperature() != null) {
                            recordMsg.setTemperature(mesg.getTemperature());
                        } else {
                            recordMsg.setTemperature((byte) 0);
                        }
                        if (mesg.getPower() != null) {
                            recordMsg.setPower(mesg.getPower());
                        } else {
                            recordMsg.setPower(0);
                        }
                        recordMsgList.add(recordMsg);
                    });
                }
                List<SegmentMsg> segmentMsgList = new ArrayList<>();
                // Lap messages become segments only when the device type starts with "BB18"; for
                // other devices the segment list stays empty.
                if (startDeviceType.startsWith("BB18")) {
                    mesgBroadcaster.addListener((LapMesgListener) mesg -> {
                        SegmentMsg segmentMsg = new SegmentMsg();
                        if (mesg.getMessageIndex() != null) {
                            LogUtil.e(TAG, "MessageIndex-当前是第" + mesg.getMessageIndex() + "条赛段");
                        }

                        // A lap adds no segment if it has no developer fields or if any of its
                        // developer fields has no long value; otherwise the last field's long
                        // value becomes the segment code.
                        if (mesg.getDeveloperFields() != null) {
                            Iterator<DeveloperField> it = mesg.getDeveloperFields().iterator();
                            if (!it.hasNext()) {
                                return;
                            }
                            while (it.hasNext()) {
                                DeveloperField d = it.next();
                                if (d.getLongValue() == null) {
                                    return;
                                }
                                LogUtil.e(TAG, "uuid-赛段uuid-getLongValue:" + d.getLongValue());
                                long _uuid = d.getLongValue();
                                segmentMsg.setSegmentCode(_uuid);
                            }

                            // The segment code is looked up to find the segment id, which is 0
                            // when no match exists.
                            SegmentMatch segmentMatch = SegmentMatchService.getInstance(AppApplication.getContext()).getSegmentMatchFromSegmentCode(segmentMsg.getSegmentCode());
                            if (segmentMatch != null) {
                                segmentMsg.setSegmentId(segmentMatch.getSegmentId());
                            } else {
                                segmentMsg.setSegmentId(0);
                            }
                            if (mesg.getTotalDistance() != null) {
                                LogUtil.e(TAG, "TotalDistance-赛段距离:" + mesg.getTotalDistance());
                                segmentMsg.setDistance(mesg.getTotalDistance());
                            }
                            if (mesg.getTotalTimerTime() != null) {
                                segmentMsg.setTotalTimerTime(mesg.getTotalTimerTime());
                            }
                            if (mesg.getStartTime() != null) {
                                LogUtil.e(TAG, "StartTime-赛段开始时间" + covertTime1(mesg.getStartTime().getTimestamp()));
                                // Lap start and end times are stored as epoch milliseconds so they
                                // compare directly with the converted record timestamps in the
                                // replay loop.
                                segmentMsg.setStartTime(covertTime1(mesg.getStartTime().getTimestamp()));
                            }
                            if (mesg.getTimestamp() != null) {
                                LogUtil.e(TAG, "Timestamp-赛段结束时间" + covertTime1(mesg.getTimestamp().getTimestamp()));
                                segmentMsg.setEndTime(covertTime1(mesg.getTimestamp().getTimestamp()));
                            }
                            segmentMsgList.add(segmentMsg);
                        }
                    });
                }
                // Listeners must be registered before run, which drives decoding over the whole
                // stream; the checks below rely on the lists and totals it filled.
                mesgBroadcaster.run(userFile);
                userFile.close();
                // No records, or a session distance under 100, ends with one status 7 at percent
                // 0, and onComplete is not emitted.
                if (recordMsgList.size() < 1 || mTotalDistance < 100) {
                    DeviceThreeParseStatus deviceThreeParseStatus = new DeviceThreeParseStatus();
                    deviceThreeParseStatus.setPercent(0);
                    deviceThreeParseStatus.setStatus(7);
                    e.onNext(deviceThreeParseStatus);
                } else {
                    DeviceThreeParseStatus deviceThreeParseStatus1 = new DeviceThreeParseStatus();
                    // Status 3 at percent 0 marks the start of replay. Each point then emits
                    // status 3 with percent (i+1)/size*100, so 4 records give 25, 50, 75 and 100.
                    deviceThreeParseStatus1.setPercent(0);
                    deviceThreeParseStatus1.setStatus(3);
                    e.onNext(deviceThreeParseStatus1);
                    long startTimeFit = 0;
                    for (int i = 0; i < recordMsgList.size(); i++) {
                        Double percent = ((i + 1) * 1.0) / recordMsgList.size() * 100;
                        DeviceThreeParseStatus deviceThreeParseStatus = new DeviceThreeParseStatus();
                        deviceThreeParseStatus.setPercent(percent);
                        deviceThreeParseStatus.setStatus(3);
                        e.onNext(deviceThreeParseStatus);

                        RecordMsg recordMsg = recordMsgList.get(i);
                        Location location = new Location("gps");
                        location.setTime(covertTime1(recordMsg.getTimeStamp().getTimestamp()));
                        // Raw integer positions are scaled by 180/2^31, which maps the signed
                        // 32-bit range onto ±180 degrees; a position defaulted to 0 lands at 0,0.
                        location.setLatitude(recordMsg.getPositionLat() * 180D / 2147483648D);
                        location.setLongitude(recordMsg.getPositionLong() * 180D / 2147483648D);
                        location.setAltitude(recordMsg.getAltitude());

                        // Each segment's startNo and endNo become the index of the first record at
                        // or after its start and end time, and the null check keeps the first
                        // match. Indices count all records, including ones the time window below
                        // skips.
                        if (!segmentMsgList.isEmpty() && startDeviceType.startsWith("BB18")) {
                            for (SegmentMsg segmentMsg : segmentMsgList) {
                                if (covertTime1(recordMsg.getTimeStamp().getTimestamp()) >= segmentMsg.getStartTime() && segmentMsg.getStartNo() == null) {
                                    segmentMsg.setStartNo(i);
                                }
                                if (covertTime1(recordMsg.getTimeStamp().getTimestamp()) >= segmentMsg.getEndTime() && segmentMsg.getEndNo() == null){
                                    segmentMsg.setEndNo(i);
                                }
                            }
                        }

                        //第一个点
                        if (startTimeFit == 0) {
                            startTimeFit = covertTime1(recordMsg.getTimeStamp().getTimestamp());
                            // For BB18, a first point more than one hour (3,600,000 ms) away from
                            // recordStartTime is replaced by recordStartTime. That value anchors
                            // the time window and is passed with every later point.
                            if (startDeviceType.startsWith("BB18") && Math.abs(startTimeFit - startTimeDate.getTime()) > 1000 * 60 * 60) {
                                startTimeFit = startTimeDate.getTime();
                            }
                            // Example: a first point at FIT second 1000 with 3600 s elapsed gives
                            // 4600, so BB18 points after 4600 or before 1000 are skipped below.
                            maxTotalTimeStamp = covertTime2Semi(startTimeFit) + (long) mTotalElapsedTime;
                            stopRecord = false;
                            // The first point only starts the record, using its own timestamp; it
                            // is not passed to computeRecordForIgps.
                            mRecordComputer.startRecord(recordStartTime, recordDeviceName, covertTime1(recordMsg.getTimeStamp().getTimestamp()));

                            try {
                                // A 100 ms pause follows the start; an interrupt is printed and
                                // the replay continues.
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // The time window applies only to BB18 with a positive elapsed time.
                            // The last point sets stopRecord first, so it is always computed and
                            // the record is stopped.
                            if (startDeviceType.startsWith("BB18") && mTotalElapsedTime > 0) {
                                if (i == recordMsgList.size() - 1) {
                                    stopRecord = true;
                                }
                                if ((recordMsg.getTimeStamp().getTimestamp() > maxTotalTimeStamp || recordMsg.getTimeStamp().getTimestamp() < covertTime2Semi(startTimeFit)) && !stopRecord) {
                                    continue;
                                }
                            }
                            // Timestamps are passed as epoch milliseconds through covertTime1,
                            // together with startTimeFit and the session's hasPower.
                            mRecordComputer.computeRecordForIgps(location, startTimeFit, recordMsg.getHeartRate() == null ? 0 : recordMsg.getHeartRate(),
                                    recordMsg.getCadence() == null ? 0 : recordMsg.getCadence(), recordMsg.getTemperature(), recordMsg.getSpeed(),
                                    recordMsg.getDistance(), recordMsg.getPower(), hasPower, covertTime1(recordMsg.getTimeStamp().getTimestamp()));

                            // At the last point, BB18 segments are written before stopRecordBB10
                            // closes the record with the session timer time, ascent and distance.
                            if (i == recordMsgList.size() - 1) {
                                if (!segmentMsgList.isEmpty() && startDeviceType.startsWith("BB18")) {
                                    mRecordComputer.writeSegment(segmentMsgList);
                                }
                                mRecordComputer.stopRecordBB10(covertTime1(recordMsg.getTimeStamp().getTimestamp()), mTotalTimerTime, mAscent, mTotalDistance, startDeviceType);
                            }
                        }
                        try {
                            // At 2 ms per point, a 1000-point file spends at least 2 s sleeping.
                            Thread.sleep(2);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // A replay whose computed duration or distance is zero ends with status 7 and
                    // no onComplete; otherwise the stream completes after the last progress
                    // status.
                    if (mRecordComputer.getTotalSportDuration() == 0D || mRecordComputer.getTotalDistance() == 0D) {
                        //骑行时间0或者距离0
                        DeviceThreeParseStatus deviceThreeParseStatus2 = new DeviceThreeParseStatus();
                        deviceThreeParseStatus2.setPercent(0);
                        deviceThreeParseStatus2.setStatus(7);
                        e.onNext(deviceThreeParseStatus2);
                    } else {
                        e.onComplete();
                    }
                }
            } catch (IOException e1) {
                // IO errors are printed and passed to the subscriber as an error.
                e1.printStackTrace();
                e.onError(e1);
            }
        });
    }

    /**
     * Inverse of covertTime1, from epoch milliseconds to whole FIT seconds with truncation:
     * 631065601999 gives 1.
     */
    private long covertTime2Semi(long mTimeLong) {
        long timeStap = 631065600000L; // fit文件时间戳是从1989-12-31开始、毫秒为单位
        return (mTimeLong - timeStap) / 1000L;
    }

    /**
     * Converts FIT seconds to epoch milliseconds: 0 gives 631065600000 and 1 gives 631065601000.
     */
    public static long covertTime1(long timestamp) {
        long timeStap = 631065600000L; // fit文件时间戳是从1989-12-31开始
        return (timeStap + timestamp * 1000);
    }
}
