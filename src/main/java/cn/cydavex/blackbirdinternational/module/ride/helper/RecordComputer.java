/*
 * Turns a ride's incoming data into running statistics: distance, moving time, current and maximum
 * speed, climbing height, distance and time, score, and energy. Data arrives through one of three
 * paths. computeRecord takes phone GPS fixes, computeRecordWithCadenceInfo takes Bluetooth sensor
 * readings, and computeRecordForIgps takes a device's reported position, speed and distance.
 * startRecord or recoverRecord must run first, because they create the SportRecord that these
 * paths write start, pace, track and end information to. stopRecord or stopRecordBB10 then write
 * the final summary. Between calls the paths share per-purpose anchor locations, distances
 * accumulated since the last speed or climb evaluation, and a buffer of fixes used to smooth
 * altitude.
 */
package cn.cydavex.blackbirdinternational.module.ride.helper;

import android.location.Location;
import android.location.LocationManager;

import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.device.bean.SegmentMsg;
import cn.cydavex.blackbirdinternational.module.device.helper.BLKBlueToothCadenceInfo;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PositionUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Speeds are kept internally in metres per second (metres from DistanceBetween divided by
 * seconds). They are multiplied by 3600 into integer metres per hour only when written out.
 */
public class RecordComputer {
    int mSampleTimes = 1;
    /**
     * Seconds between periodic summary writes. isRecordTime compares this against fix timestamps,
     * while the sensor path compares it against moving seconds.
     */
    int mWriteTimes = 30;
    /**
     * Seconds of moving time between track frames. setRunningMode replaces the initial value, and
     * the value is handed to each new SportRecord.
     */
    int mWriteTrackTimes = 60;
    /**
     * Seconds of fix time per speed window. It also divides OverDeltaSpeed into a per-second
     * acceleration limit: 5 / 5 = 1 m/s per second.
     */
    int mSpeedTimes = 5;
    int mMaxSpeedTimes = 10;
    /**
     * Fastest kilometre seen, in whole seconds. Start and recovery reset it to 9999, and it only
     * ever decreases toward positive values.
     */
    int mMaxPace = 1000;
    /**
     * Total distance at the last pace mark. Together with the wall-clock time on the next line, it
     * measures each further 1000 m.
     */
    double mLastPaceDistance = 0;
    long mLastPaceDistanceTime = 0;
    /**
     * Each anchor below marks the start of its own interval (summary write, track frame, speed
     * window, per-fix distance), so the intervals advance independently.
     */
    Location lastRecordLocation = new Location(LocationManager.GPS_PROVIDER);
    Location lastWriteTrackLocation = new Location(LocationManager.GPS_PROVIDER);
    Location lastSpeedLocation = new Location(LocationManager.GPS_PROVIDER);
    private Location lastLocation = new Location(LocationManager.GPS_PROVIDER);
    /**
     * Fixes gathered since the last climb evaluation. After each evaluation the buffer holds only
     * a copy of the new anchor, so that anchor takes part in the next altitude average.
     */
    List<Location> rampPoints = new ArrayList<Location>();
    /**
     * Start of the current climb window. computeRamp stores the smoothed altitude here rather than
     * the raw one.
     */
    private Location lastRampLocation = new Location(LocationManager.GPS_PROVIDER);
    private Location startLocation = null;
    private double mCurrentSpeed = 0;
    private double totalDistance = 0;
    /**
     * Horizontal metres of the windows that qualified as climbs. computeScore divides RampHeight
     * by this to get the average gradient.
     */
    private double RampDistance = 0;
    private double RampHeight = 0;
    private double RampTime = 0;
    double mMaxSpeed = 0;
    double mMaxHeight = 0;
    private long totalScore = 0;
    private double totalEnergy = 0;
    /**
     * Moving seconds. This only grows when a speed window or sensor reading is at or above the
     * pause speed, so it excludes stops.
     */
    private double totalSportDuration = 0;

    /**
     * Moving seconds at the last track frame. It is paired with the distance on the next line to
     * average speed over the frame.
     */
    long lastWriteTrackTime = 0;
    double lastWriteTrackDistance = 0;
    /**
     * Moving seconds at the last summary write in the sensor path.
     */
    long lastRecordTime = 0;
    /**
     * Moving seconds at the last climb evaluation. Both the 60-second and the 30-second ramp
     * timers measure from here.
     */
    double lastRampTime = 0;
    /**
     * Last accepted windowed speed. Later windows compare their speed change against it to reject
     * or cap implausible acceleration.
     */
    double lastSpeed = 0;
    /**
     * Per-fix speed baseline for the outlier filter in computeRecord. It is raised after a
     * rejected fix, so the next fix is judged more leniently.
     */
    double lastTestSpeed = 0;
    int recordMode = 0;
    /**
     * Wall-clock milliseconds at start. getDuration measures elapsed time, pauses included, from
     * here.
     */
    private long startTime = 0;
    /**
     * Millisecond time of the last received fix. It is used to skip a fix that follows a gap of
     * over a minute.
     */
    private long lastComputerTime = 0;

    /**
     * Adjusted moving distance since the last climb evaluation. The climb computation consumes it
     * as the window's horizontal distance and then zeroes it.
     */
    double deltaRampDistance = 0;
    /**
     * Sum of per-fix distances inside the current speed window. It is compared with the
     * straight-line distance to detect GPS drift.
     */
    double deltaSpeedDistance = 0;
    //暂停时长（当前坡段内）
    double rampPauseDuration = 0;
    public SportRecord sportRecord = null;
    LocLogFile locLogFile = null;

    double weight;
    /**
     * Energy factor: 0.97 when the constructor's gender option is "0", otherwise 0.89.
     */
    double genderParam;
    long accountId;

    //气温
    private int maxTemperature = -100;
    /**
     * The sentinels start above and below any plausible reading, so the first temperature replaces
     * both the maximum and the minimum.
     */
    private int minTemperature = 100;
    /**
     * Midpoint of the maximum and minimum with integer division, not a mean of all readings.
     */
    private int avgTemperature = -100;

    /**
     * 0：正在运动
     * 1：低速暂停
     * 2：人为暂停
     */
    private int isPausing = 0;
    //sensor info
    int cadence = -1;
    /**
     * -1 means no reading has been received since the record started.
     */
    int heartRate = -1;
    int powerRate = -1;


    /**
     * A per-fix speed may exceed the baseline by at most this many m/s.
     */
    static final double OverTestSpeed = 3.0;
    /**
     * 20 m/s (72 km/h) is the highest speed accepted from GPS.
     */
    static final double OverSpeed = 20.0;
    static final double OverDeltaSpeed = 5.0;
    /**
     * 1 m/s (3.6 km/h). Below this a window counts as stopped and adds no moving time.
     */
    static final double PauseSpeed = 1.0;
    /**
     * Moving seconds between climb evaluations in the GPS and sensor paths. The device path uses
     * the 30-second value below.
     */
    static final long computeRampTime = 60L;
    static final long computeRampTimeBB10 = 30L;
    static final long computeRampOverHeight = 30L;
    static final double MinComputerRampDistance = 250;
    static final double MaxComputerRampDistance = 600;

    /**
     * Lower bounds in kilometres, with the lower bound inclusive. Distance picks the row of
     * difficultyTable and climbing picks the column.
     */
    static int[] difficultyDistanceIndex = new int[]{0, 20, 50, 100, 140, 180};
    static int[] difficultyRampleIndex = new int[]{0, 5, 10, 20, 30, 50};
    static double[][] difficultyTable = new double[][]{
            new double[]{0, 0, 0.1, 0.2, 0.3, 0.4, 0.5},
            new double[]{0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6},
            new double[]{0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7},
            new double[]{0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8},
            new double[]{0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9},
            new double[]{0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1},
            new double[]{0.5, 0.6, 0.7, 0.8, 0.9, 1, 1.1}
    };

    private boolean isRecordingStart;

    private boolean hasStartLocation;

    /**
     * A non-positive weight falls back to 60. Any gender option other than "0", null included,
     * selects 0.89.
     */
    public RecordComputer(int runningMode, double weight, String genderoption, long accountId) {
        if (weight > 0) {
            this.weight = weight;
        } else {
            this.weight = 60;
        }

        if ("0".equals(genderoption)) {
            genderParam = 0.97;
        } else {
            genderParam = 0.89;
        }
        this.accountId = accountId;
        setRunningMode(runningMode);
    }

    public synchronized boolean getIsStart() {
        return isRecordingStart;
    }

    public synchronized double getMCurrentSpeed() {
        return mCurrentSpeed;
    }

    public synchronized double getTotalDistance() {
        return totalDistance;
    }

    public synchronized double getRampDistance() {
        return RampDistance;
    }

    public synchronized double getRampHeight() {
        return RampHeight;
    }

    public synchronized double getRampTime() {
        return RampTime;
    }

    public synchronized long getTotalScore() {
        return totalScore;
    }

    public synchronized double getTotalEnergy() {
        return totalEnergy;
    }

    public synchronized int getIsPausing() {
        return isPausing;
    }

    public synchronized double getTotalSportDuration() {
        return totalSportDuration;
    }

    public synchronized double getLastSpeed() {
        return lastSpeed;
    }

    public synchronized void setLastSpeed(double lastSpeed) {
        this.lastSpeed = lastSpeed;
    }


    public synchronized double getDeltaRampDistance() {
        return deltaRampDistance;
    }

    public synchronized void setDeltaRampDistance(double deltaRampDistance) {
        this.deltaRampDistance = deltaRampDistance;
    }

    public synchronized double getDeltaSpeedDistance() {
        return deltaSpeedDistance;
    }

    public synchronized void setDeltaSpeedDistance(double deltaSpeedDistance) {
        this.deltaSpeedDistance = deltaSpeedDistance;
    }

    public synchronized double getRampPauseDuration() {
        return rampPauseDuration;
    }

    public synchronized void setRampPauseDuration(double rampPauseDuration) {
        this.rampPauseDuration = rampPauseDuration;
    }

    public synchronized void setTotalSportDuration(double totalSportDuration) {
        this.totalSportDuration = totalSportDuration;
    }

    public synchronized void setIsRecordingStart(boolean isRecordingStart) {
        this.isRecordingStart = isRecordingStart;
    }

    public synchronized void setMCurrentSpeed(double speed) {
        mCurrentSpeed = speed;
    }

    public synchronized void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public synchronized void setRampDistance(double rampDistance) {
        RampDistance = rampDistance;
    }

    public synchronized void setRampHeight(double rampHeight) {
        RampHeight = rampHeight;
    }

    public synchronized void setRampTime(double rampTime) {
        RampTime = rampTime;
    }

    public synchronized void setTotalScore(long totalScore) {
        this.totalScore = totalScore;
    }

    public synchronized void setTotalEnergy(double totalEnergy) {
        this.totalEnergy = totalEnergy;
    }

    public synchronized void setIsPausing(int isPausing) {
        this.isPausing = isPausing;
    }

    /**
     * Mode 1 writes a track frame every 10 moving seconds, and every other mode every 30. Call
     * this before startRecord, because the interval is copied into the SportRecord it creates.
     */
    public void setRunningMode(int mode) {
        if (mode == 1) {
            mSampleTimes = 1;
            mSpeedTimes = 5;
            mWriteTrackTimes = 10;
        } else {
            mSampleTimes = 5;
            mSpeedTimes = 5;
            mWriteTrackTimes = 30;
        }

    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Compares fix timestamps in milliseconds: 30 * 1000 = 30000 ms since the last summary
     * location.
     */
    public boolean isRecordTime(Location computerLocation) {

        if ((computerLocation.getTime() - lastRecordLocation.getTime()) >= mWriteTimes * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Uses moving seconds, so time spent paused does not bring the next track frame closer.
     */
    public boolean isWriteTrackTime() {

        if ((totalSportDuration - lastWriteTrackTime) >= mWriteTrackTimes) {
            return true;
        }
        return false;
    }

    /**
     * Compares fix timestamps: a speed window closes once 5000 ms have passed since
     * lastSpeedLocation.
     */
    public boolean isSpeedTime(Location computerLocation) {

        if ((computerLocation.getTime() - lastSpeedLocation.getTime()) >= mSpeedTimes * 1000) {
            return true;
        }
        return false;
    }

    /**
     * True once 60 moving seconds have passed since the last climb evaluation.
     */
    public boolean isRampTime() {

        if ((getTotalSportDuration() - lastRampTime) >= computeRampTime) {
            return true;
        }
        return false;
    }

    /**
     * Sums the leg distances between consecutive points. An empty or single-point list gives 0.
     */
    private double getDistanceOfLocations(List<Location> points) {
        int size = points.size();
        double distance = 0;
        for (int i = 0; i < size - 1; i++) {
            Location cur = points.get(i);
            Location next = points.get(i + 1);
            distance += DistanceBetween(cur, next);
        }
        return distance;
    }

    public boolean isRampTimeBB10() {
        if ((getTotalSportDuration() - lastRampTime) >= computeRampTimeBB10) {
            return true;
        }
        return false;
    }

    /**
     * Returns the last accepted fix after the same PositionUtil.getGpsLocation conversion that is
     * applied to every location written to the record.
     */
    public synchronized Location getLastLocation() {
        return PositionUtil.getGpsLocation(lastLocation);
    }

    /**
     * Only acts once recording has started. It marks a low-speed pause and zero speed, and leaves
     * the totals unchanged.
     */
    public synchronized void onGpsDisable() {

        if (getIsStart()) {
            setMCurrentSpeed(0);
            setIsPausing(1);
        }
    }


    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getPowerRate() {
        return powerRate;
    }

    public void setPowerRate(int powerRate) {
        this.powerRate = powerRate;
    }


    /**
     * Sensor path. Distance and duration from the reading are added only when its speed exceeds
     * PauseSpeed. The optional location only feeds climbing, maximum height and the track
     * position. Returns immediately on a null reading, without updating heart rate or power.
     */
    public synchronized void computeRecordWithCadenceInfo(BLKBlueToothCadenceInfo info, Location loc, int hr, int powerValue) {
        if (info == null)
            return;

        //如果有心率，则更新心率
        if (hr > 0) {
            setHeartRate(hr);
        }
        if (powerValue > 0) {
            setPowerRate(powerValue);
        }
        setCadence((int) info.getCadence());

        // The first reading starts the record with the sensor's own timestamp.
        if (!getIsStart()) {
            setIsRecordingStart(true);
            sportRecord.writeStart(info.getTimeStamp());
        }
        if (loc != null) {
            if (lastLocation == null) {
                lastLocation = loc;
            }

            // The start location is written once, from the first reading that carries a location.
            if (!hasStartLocation) {
                hasStartLocation = true;
                sportRecord.writeStartLocation(PositionUtil.getGpsLocation(loc));
            }
        }
        setMCurrentSpeed(info.getSpeed());

        // 1.计算总里程，总时间。2.依据最低速度小于1，确定暂停状态
        if (getMCurrentSpeed() > PauseSpeed) {
            setTotalDistance(getTotalDistance() + info.getDistance());
            setTotalSportDuration(getTotalSportDuration() + info.getDuration());
            setIsPausing(0);
        } else {

            setIsPausing(1);
        }
        if (info.getSpeed() > mMaxSpeed) {
            mMaxSpeed = info.getSpeed();
        }

        //1.写Pace值,并更新pace累积记录,2.更新最大pace.
        if ((getTotalDistance() - mLastPaceDistance) > 1000) {
            long cur = System.currentTimeMillis();
            int time = (int) (cur - mLastPaceDistanceTime) / 1000;
            sportRecord.writePace(time);
            if (time < mMaxPace && time > 0)
                mMaxPace = time;
            mLastPaceDistanceTime = cur;
            mLastPaceDistance = getTotalDistance();
        }
        //坡数据
        if (loc != null) {
            // When the climb timer is due, the current fix closes the window instead of being
            // buffered. computeRamp re-seeds the buffer with the new anchor.
            if (isRampTime()) {
                computeRamp(loc);
                lastRampTime = getTotalSportDuration();
            } else {
                rampPoints.add(loc);
            }
            lastLocation.set(loc);
            if (loc.getAltitude() > mMaxHeight)
                mMaxHeight = loc.getAltitude();
        }
        // Strict comparison, so the divisor below is always above the positive interval. Example:
        // 300 m in 30 moving seconds gives 3600 * 300 / 30 = 36000 metres per hour.
        if (totalSportDuration - lastWriteTrackTime > mWriteTrackTimes) {

            int avgspeed = (int) (3600 * (getTotalDistance() - lastWriteTrackDistance) / (totalSportDuration - lastWriteTrackTime));
            sportRecord.writeTrack(PositionUtil.getGpsLocation(loc),
                    (long) totalSportDuration, avgspeed, heartRate, cadence, this.powerRate, getDuration());
            lastWriteTrackTime = (long) getTotalSportDuration();
            lastWriteTrackDistance = getTotalDistance();
        }
        // Every 30 moving seconds the score and energy are recomputed and a non-final summary is
        // written.
        long intSportDuration = (long) getTotalSportDuration();
        if (intSportDuration - lastRecordTime >= mWriteTimes) {
            lastRecordTime = intSportDuration;
            computeScore(false);
            writeSportRecordEnd(loc, false);
        }

    }

    /**
     * Compares the trimmed mean altitude of the buffered fixes with the anchor's altitude. The
     * window counts as a climb only if the rise is positive and at most 45 m, the net duration is
     * positive, and the gradient is above 1.5% and at most 20%. Example: a 6 m rise over 300 m is
     * 0.02, so it counts. Flat and descending windows still move the anchor, so climbs are
     * measured window by window.
     */
    private synchronized void computeRamp(Location loc) {

        double avgHeight = avgWithoutMaxMinFromList(rampPoints);
        double deltaHeight = avgHeight - lastRampLocation.getAltitude();
        double deltaDistance = getDeltaRampDistance();
        setDeltaRampDistance(0);
        double degree = 0;
        if (deltaDistance > 0)
            degree = deltaHeight / deltaDistance;
        // Fix-time span of the window minus the seconds spent paused within it.
        double deltaDuration = (loc.getTime() - lastRampLocation.getTime()) / 1000.0 - getRampPauseDuration();
        if (deltaHeight > 0 && deltaDuration > 0 && deltaHeight <= 45) {
            if (degree > 0.015 && degree <= 0.2) {
                setRampHeight(getRampHeight() + deltaHeight);
                setRampDistance(getRampDistance() + deltaDistance);
                setRampTime(getRampTime() + deltaDuration);
            }

        }
        lastRampLocation.set(loc);
        // The anchor keeps the smoothed altitude, so the next window's rise is measured against an
        // average rather than one noisy fix.
        lastRampLocation.setAltitude(avgHeight);
        // A separate copy is buffered, so later set() calls on lastRampLocation do not alter the
        // buffered point.
        Location copy = new Location(lastRampLocation);
        rampPoints.clear();
        rampPoints.add(copy);
        setRampPauseDuration(0);
    }

    /**
     * Device-path counterpart of computeRamp. The window's height comes from getLinedHeight, and
     * the gradient threshold is above 1% instead of 1.5%. A rise over 45 m is logged and dropped.
     * The anchor keeps the raw altitude of loc instead of the fitted height.
     */
    private synchronized void computeRampbb10(Location loc) {
        double deltaHeight = getLinedHeight(rampPoints) - lastRampLocation.getAltitude();
        double deltaDistance = getDeltaRampDistance();
        setDeltaRampDistance(0);
        double degree = 0;
        if (deltaDistance > 0)
            degree = deltaHeight / deltaDistance;
        double deltaDuration = (loc.getTime() - lastRampLocation.getTime()) / 1000.0 - getRampPauseDuration();
        if (deltaHeight > 0 && deltaDuration > 0) {
            if (deltaHeight <= 45) {
                if (degree > 0.01 && degree <= 0.2) {
                    setRampHeight(getRampHeight() + deltaHeight);
                    setRampDistance(getRampDistance() + deltaDistance);
                    setRampTime(getRampTime() + deltaDuration);
                }

            } else {
                LogUtil.e("TAG", "deltaHeight=" + deltaHeight);
            }
        }
        lastRampLocation.set(loc);
        Location copy = new Location(lastRampLocation);
        rampPoints.clear();
        rampPoints.add(copy);
        setRampPauseDuration(0);
    }


    /**
     * Recomputes score and energy from the current totals, with elapsed time taken from the wall
     * clock.
     */
    private synchronized void computeScore(boolean sportEnd) {
        long IntTotalDuration = (long) getTotalSportDuration();
        // Bonus factor from distance and climbing, capped at 0.9. Example: 40 km with 500 m of
        // climbing gives 0.5 * 40 / 200 + 0.5 * 900 / 4000 = 0.1 + 0.1125 = 0.2125.
        double fNum = (0.5 * totalDistance / 1000) / 200 + (0.5 * (getRampHeight() + 400)) / 4000;
        if (fNum > .9) fNum = 0.9;

        // Paused seconds are elapsed seconds minus moving seconds. Only when this exceeds 4 hours
        // and is larger than the moving time is the bonus divided by the ratio between them.
        long totleDuration = getDuration() - IntTotalDuration;
        if (IntTotalDuration > 0 && totleDuration > 60 * 60 * 4) {
            double pausePercent = ((double) totleDuration * 1.0) / ((double) IntTotalDuration * 1.0);
            if (pausePercent > 1) {
                fNum = fNum / pausePercent;
            }
        }
        if (IntTotalDuration > 0) {

            // Average climb gradient less 0.01. Any value of 0.1 or more is replaced by 0.05.
            // Example: 500 m over 10000 m is 0.05, which becomes 0.04.
            double aHeight = RampDistance > 0 ? getRampHeight() / RampDistance : 0;
            if (aHeight > 0.01) {
                aHeight = aHeight - 0.01;
            }
            if (aHeight >= 0.1) aHeight = .05;


            // Kilometres times average km/h, divided by 23. Example: 40000 m in 5400 s gives 40 *
            // 26.67 / 23 ≈ 46.38.
            double averageSpeed = (((getTotalDistance()) / 1000) * (getTotalDistance() * 3.6 / IntTotalDuration)) / 23;
            // Climbing rate in metres per hour, capped at 1000. Example: 500 m in 1800 s gives
            // 1000.
            double V = getRampTime() > 0 ? 3600 * (getRampHeight() / getRampTime()) : 0.0;
            if (V > 1000) V = 1000;
            // Climbing term, only positive above 100 m of climbing. With the examples above: (500
            // - 100) * 0.04 * (1000 / 500) = 32.
            double fB = (getRampHeight() - 100) * aHeight * (V / 500);
            if (fB < 0) fB = 0;
            // Example: round((46.38 + 32) * 1.2125 * 2) = round(190.07) = 190.
            totalScore = Math.round((averageSpeed + fB) * (fNum + 1) * 2);
        } else {
            totalScore = 0;
        }

        // Average km/h divided by 10, times 0.08, the gender factor, the weight and the moving
        // minutes. Example: 26.67 km/h, factor 0.97, weight 60, 90 minutes gives ≈ 1117. With zero
        // moving time the result is 0.
        totalEnergy = ((IntTotalDuration > 0.0 ? totalDistance / (double) IntTotalDuration : 0) * 3.6 / 10) * 0.08 * genderParam * weight * IntTotalDuration / 60;
    }

    /**
     * Same formula as the other overload, except that elapsed time comes from endTime, the
     * climbing term subtracts a further 0.01 from the gradient, and the final score is scaled by
     * 1.08 and truncated.
     */
    private synchronized void computeScore(long endTime) {
        long IntTotalDuration = (long) getTotalSportDuration();
        double fNum = (0.5 * totalDistance / 1000) / 200 + (0.5 * (getRampHeight() + 400)) / 4000;
        if (fNum > .9) fNum = 0.9;

        long totleDuration = getDuration(endTime) - IntTotalDuration;
        if (IntTotalDuration > 0 && totleDuration > 60 * 60 * 4) {
            double pausePercent = ((double) totleDuration * 1.0) / ((double) IntTotalDuration * 1.0);
            if (pausePercent > 1) {
                fNum = fNum / pausePercent;
            }
        }
        if (IntTotalDuration > 0) {

            double aHeight = RampDistance > 0 ? getRampHeight() / RampDistance : 0;
            if (aHeight > 0.01) {
                aHeight = aHeight - 0.01;
            }
            if (aHeight >= 0.1) aHeight = .05;


            double averageSpeed = (((getTotalDistance()) / 1000) * (getTotalDistance() * 3.6 / IntTotalDuration)) / 23;
            double V = getRampTime() > 0 ? 3600 * (getRampHeight() / getRampTime()) : 0.0;
            if (V > 1000) V = 1000;
            double fB = (getRampHeight() - 100) * (aHeight - 0.01) * (V / 500);
            if (fB < 0) fB = 0;
            totalScore = Math.round((averageSpeed + fB) * (fNum + 1) * 2);

            totalScore = (long) (totalScore * 1.08);
        } else {
            totalScore = 0;
        }

        totalEnergy = ((IntTotalDuration > 0.0 ? totalDistance / (double) IntTotalDuration : 0) * 3.6 / 10) * 0.08 * genderParam * weight * IntTotalDuration / 60;
    }

    /**
     * Mean altitude after dropping one maximum and one minimum. Example: 100, 102 and 110 give
     * (312 - 110 - 100) / 1 = 102. Lists of one or two points give the plain mean, and an empty
     * list gives 0.
     */
    private double avgWithoutMaxMinFromList(List<Location> points) {
        int size = points.size();
        if (size == 0)
            return 0;
        double sum = 0;
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (Location loc : points) {
            Double value = loc.getAltitude();
            sum += value;
            if (value > max)
                max = value;
            if (value < min)
                min = value;
        }
        int p = 0;
        if (points.size() >= 3) {
            sum = sum - max - min;
            p = points.size() - 2;
        } else
            p = points.size();

        return sum / p;
    }

    /**
     * GPS path. It applies the sensor values, starts the record on the first fix, skips a fix
     * after a gap or while not moving, filters per-fix outliers, and every 5 seconds of fix time
     * turns the accumulated distance into speed, distance and moving time. It then updates the
     * climb buffer and writes track frames and summaries when their timers are due.
     */
    public synchronized void computeRecord(Location loc, int hr, long cad,int power, boolean isMoving) {

        //如果有心率，则更新心率
        if (hr > 0) {
            setHeartRate(hr);
        }
        if (cad > 0) {
            setCadence((int) cad);
        }

        if (power > 0) {
            setPowerRate(power);
        }

        // Sensor values above are still stored when the location is missing.
        if (loc == null) {
            LogUtil.e("RecrodComputer", "location==null");
            return;
        }
        // The first fix becomes every anchor and the start location, so all interval timers begin
        // from it.
        if (!getIsStart()) {
            lastLocation.set(loc);
            lastSpeedLocation.set(loc);
            lastRampLocation.set(loc);
            lastRecordLocation.set(loc);
            lastWriteTrackLocation.set(loc);

            lastComputerTime = System.currentTimeMillis();
            if (sportRecord != null) {
                sportRecord.writeStart(PositionUtil.getGpsLocation(loc));
            }
            startLocation = new Location(LocationManager.GPS_PROVIDER);
            startLocation.set(PositionUtil.getGpsLocation(loc));
            setIsRecordingStart(true);
        }

        if (Constants.IS_DEBUG) {
            if (locLogFile != null) {
                locLogFile.writeLocation(loc);
            }
        }
        long curtime = System.currentTimeMillis();
        //长时间没有收到点，跳过
        if (curtime - lastComputerTime > 60000) {
            lastComputerTime = curtime;
            return;
        }
        lastComputerTime = curtime;

        // When the sensor reports no movement, the speed is zeroed and the fix is skipped before
        // any distance is counted.
        if (!isMoving) {
            LogUtil.i("RecordComputer","检测到传感器是静止状态");
            setIsPausing(1);
            setMCurrentSpeed(0);
            return;
        }
        double tmpdistance = DistanceBetween(loc, lastLocation);
        double tmptime = (loc.getTime() - lastLocation.getTime()) / 1000.0;
        // A fix that is not newer than the last one would give a zero or negative time, so it is
        // ignored.
        if (tmptime <= 0) {
            return;
        }

        double tmpSpeed = tmpdistance / tmptime;
        //无效点
        if (tmpSpeed > OverSpeed || tmpSpeed - lastTestSpeed > OverTestSpeed) {
            if (tmpSpeed - lastTestSpeed > OverTestSpeed) {
                lastTestSpeed = tmpSpeed + OverTestSpeed;
            } else
                lastTestSpeed = OverSpeed;

            return;
        } else {
            lastTestSpeed = tmpSpeed;
        }

        double dDistance = DistanceBetween(loc, lastLocation);
        setDeltaSpeedDistance(getDeltaSpeedDistance() + dDistance);
        // 速度
        if (isSpeedTime(loc)) {
            double dSpeedDistance = DistanceBetween(loc, lastSpeedLocation);

            double deltaSpeedDistance = getDeltaSpeedDistance();
            double adjustDistance = deltaSpeedDistance;
            //点漂比例
            double speedLimitRate = 0.2;
            // Excess of the summed path over the straight line. Above 20% the path counts as drift
            // and the straight line is used. The result is then blended 55/45 with the straight
            // line. Examples: 130 m summed against 100 m straight gives 100. 110 m against 100 m
            // gives 110 * 0.55 + 100 * 0.45 = 105.5.
            double fRate = dSpeedDistance > 0 ? (deltaSpeedDistance - dSpeedDistance) / dSpeedDistance : 0;
            //点连续漂
            if (fRate > speedLimitRate) {
                adjustDistance = dSpeedDistance;
            }

            adjustDistance = adjustDistance * 0.55 + dSpeedDistance * 0.45;
            tmptime = (loc.getTime() - lastSpeedLocation.getTime()) / 1000.0;
            tmpSpeed = 0;
            if (tmptime > 0) {
                tmpSpeed = adjustDistance / tmptime;
            }

            // During a manual pause the window time counts as climb pause time. The method returns
            // before the window resets, so the speed anchor and the summed distance carry over.
            if (getIsPausing() == 2) {
                setRampPauseDuration(getRampPauseDuration() + tmptime);
                setMCurrentSpeed(0);
                return;
            }
            // A window more than 30 km/h (about 8.33 m/s) faster than the last speed is discarded
            // entirely, and its anchor is kept.
            if ((tmpSpeed - getLastSpeed()) * 3.6 >= 30) {
                return;
            }
            //判断暂停
            if (tmpSpeed >= PauseSpeed) {
                // Acceleration up to 1 m/s per second is accepted as the current speed. Faster
                // acceleration caps the window's distance. Example: last speed 5, window 5 s,
                // speed 11 gives 6 / 5 = 1.2, so the distance becomes (5 + 5) * 5 = 50 m and the
                // displayed speed is unchanged.
                if ((tmpSpeed - getLastSpeed()) / tmptime <= (OverDeltaSpeed / mSpeedTimes) && tmpSpeed <= OverSpeed) {
                    if (tmpSpeed > mMaxSpeed) {
                        mMaxSpeed = tmpSpeed;
                    }

                    setMCurrentSpeed(tmpSpeed);
                } else {
                    adjustDistance = (getLastSpeed() + OverDeltaSpeed) * tmptime;
                }


                double tmpTotalDistance = getTotalDistance();

                if (adjustDistance > 0) {
                    tmpTotalDistance = tmpTotalDistance + adjustDistance;
                    setTotalDistance(tmpTotalDistance);
                }

                double tmpSportDuration = getTotalSportDuration();
                if (tmptime > 0) {
                    tmpSportDuration = tmpSportDuration + tmptime;
                    setTotalSportDuration(tmpSportDuration);
                }
                setIsPausing(0);
                //总上升

                setDeltaRampDistance(getDeltaRampDistance() + adjustDistance);

            } else {
                // A slow window adds to the climb window's pause time, so climbing time excludes
                // it.
                setRampPauseDuration(getRampPauseDuration() + tmptime);
                setIsPausing(1);
                setMCurrentSpeed(0);
            }

            // lastSpeed is only updated when the window speed is at most 20 m/s.
            if (tmpSpeed <= OverSpeed) {
                setLastSpeed(tmpSpeed);
            }
            setDeltaSpeedDistance(0);
            lastSpeedLocation.set(loc);
            //记录pace
            if ((getTotalDistance() - mLastPaceDistance) > 1000) {
                long cur = System.currentTimeMillis();
                int time = (int) (cur - mLastPaceDistanceTime) / 1000;
                sportRecord.writePace(time);
                if (time < mMaxPace && time > 0)
                    mMaxPace = time;
                mLastPaceDistanceTime = cur;
                mLastPaceDistance = getTotalDistance();

            }

        }

        lastLocation.set(loc);

        //坡数据
        if (isRampTime() && rampPoints.size() > 0) {
            computeRamp(loc);
            lastRampTime = getTotalSportDuration();
        } else {

            rampPoints.add(loc);
        }

        //写一帧
        if (isWriteTrackTime()) {


            int avgspeed = (int) (3600 * (getTotalDistance() - lastWriteTrackDistance) / (totalSportDuration - lastWriteTrackTime));
            sportRecord.writeTrack(PositionUtil.getGpsLocation(loc), (long) totalSportDuration, avgspeed, heartRate, cadence,powerRate, getDuration());
            lastWriteTrackTime = (long) getTotalSportDuration();
            lastWriteTrackDistance = getTotalDistance();
        }
        // Every 30 s of fix time, score and energy are refreshed and a non-final summary is
        // written.
        if (isRecordTime(loc)) {
            RecordMinute(loc, true);
        }
    }

    /**
     * 由设备上报的位置、速度和距离计算运动记录
     */
    public synchronized void computeRecordForIgps(Location loc, long time, int hr, int cad, int temperature, float speed, double distance, int power, boolean usePower,long endTime) {

        if (hr > 0) {
            setHeartRate(hr);
        }
        if (loc == null) {
            return;
        }
        if (sportRecord == null) {
            LogUtil.e("RecordCompuer", "sportRecord==null,,,,,,,,,,");
            return;
        }

        // The first fix starts the record with the device's timestamp and the usePower flag.
        if (!getIsStart()) {
            lastLocation.set(loc);
            lastSpeedLocation.set(loc);
            lastRampLocation.set(loc);
            lastRecordLocation.set(loc);
            lastWriteTrackLocation.set(loc);

            lastComputerTime = time;
            sportRecord.writeStart(PositionUtil.getGpsLocation(loc), time, usePower);
            startLocation = new Location(LocationManager.GPS_PROVIDER);
            startLocation.set(PositionUtil.getGpsLocation(loc));
            setIsRecordingStart(true);
        }

        double tmpdistance = DistanceBetween(loc, lastLocation);
        double tmptime = (loc.getTime() - lastLocation.getTime()) / 1000.0;
        // A fix that is not newer than the last one is ignored.
        if (tmptime <= 0) {
            return;
        }

        double dDistance = DistanceBetween(loc, lastLocation);
        setDeltaSpeedDistance(getDeltaSpeedDistance() + dDistance);
        // 速度
        if (isSpeedTime(loc)) {
            double dSpeedDistance = DistanceBetween(loc, lastSpeedLocation);

            double deltaSpeedDistance = getDeltaSpeedDistance();
            double adjustDistance = deltaSpeedDistance;
            //点漂比例
            double speedLimitRate = 0.2;
            double fRate = dSpeedDistance > 0 ? (deltaSpeedDistance - dSpeedDistance) / dSpeedDistance : 0;
            //点连续漂
            if (fRate > speedLimitRate) {
                adjustDistance = dSpeedDistance;
            }

            adjustDistance = adjustDistance * 0.55 + dSpeedDistance * 0.45;
            tmptime = (loc.getTime() - lastSpeedLocation.getTime()) / 1000.0;
            double tmpSpeed = 0;
            if (tmptime > 0) {
                tmpSpeed = adjustDistance / tmptime;
            }

            //判断暂停
            if (tmpSpeed >= PauseSpeed && tmptime <= 20) {
                if (!((tmpSpeed - getLastSpeed()) / tmptime <= (OverDeltaSpeed / mSpeedTimes) && tmpSpeed <= OverSpeed)) {
                    // Capping here only changes the distance credited to climbing, because the
                    // total distance comes from the device.
                    adjustDistance = (getLastSpeed() + OverDeltaSpeed) * tmptime;
                }

                double tmpSportDuration = getTotalSportDuration();
                if (tmptime > 0) {
                    tmpSportDuration = tmpSportDuration + tmptime;
                    setTotalSportDuration(tmpSportDuration);
                }
                //总上升

                setDeltaRampDistance(getDeltaRampDistance() + adjustDistance);

            } else {
                setRampPauseDuration(getRampPauseDuration() + tmptime);
            }

            if (tmpSpeed <= OverSpeed) {
                setLastSpeed(tmpSpeed);
            }
            setDeltaSpeedDistance(0);
            lastSpeedLocation.set(loc);

        }


        setMCurrentSpeed(speed);
        // The device's distance replaces the total instead of being added to it.
        setTotalDistance(distance);

        if (speed > mMaxSpeed) {
            mMaxSpeed = speed;
        }

        lastLocation.set(loc);


        // The fix is buffered before evaluation, so it takes part in the fitted height of the
        // window it closes.
        rampPoints.add(loc);
        if (isRampTimeBB10() && rampPoints.size() > 0) {
            //计算
            computeRampbb10(loc);
            lastRampTime = getTotalSportDuration();
        }

        //写一帧
        double dd = getTotalDistance();
        // The reported speed is assumed to be in m/s like the internal speeds, giving metres per
        // hour. Power is written as -1 when usePower is false.
        int avgspeed = (int) (speed * 3600);
        if (!usePower) {
            sportRecord.writeTrack(PositionUtil.getGpsLocation(loc),
                    (long) totalSportDuration, avgspeed, heartRate, cad,-1, getDuration(endTime));
        } else {
            sportRecord.writeTrack(PositionUtil.getGpsLocation(loc),
                    (long) totalSportDuration, avgspeed, heartRate, cad, power, getDuration(endTime));
        }
        lastWriteTrackTime = (long) getTotalSportDuration();
        lastWriteTrackDistance = dd;

        //气温处理
        if (temperature > maxTemperature)
            maxTemperature = temperature;
        if (temperature < minTemperature)
            minTemperature = temperature;
        // Example: maximum 30 and minimum 21 give (30 + 21) / 2 = 25.
        avgTemperature = (maxTemperature + minTemperature) / 2;
    }

    /**
     * Updates maximum height, recomputes score and energy, and moves the summary anchor to loc. A
     * non-final summary is written only when writeTrack is true.
     */
    public synchronized void RecordMinute(Location loc, boolean writeTrack) {

        if (loc.getAltitude() > mMaxHeight) {
            mMaxHeight = loc.getAltitude();
        }
        if (lastRecordLocation == null) {
            lastRecordLocation.set(loc);
        }

        computeScore(false);
        lastRecordLocation.set(loc);
        if (writeTrack)
            writeSportRecordEnd(loc, false);
    }


    /**
     * With fewer than three points this returns 0, the single altitude, or the mean of the two.
     * Longer lists are reduced by LineCoefficient.getLineCoefficientValue over the altitudes in
     * buffer order.
     */
    public double getLinedHeight(List<Location> points) {
        if (points.size() == 0)
            return 0.0;
        if (points.size() == 1) {
            return points.get(0).getAltitude();
        } else if (points.size() == 2) {
            return (points.get(0).getAltitude() + points.get(1).getAltitude()) / 2;
        } else {

            double[] ok = new double[points.size()];
            for (int i = 0; i < points.size(); i++) {
                ok[i] = points.get(i).getAltitude();
            }
            return LineCoefficient.getLineCoefficientValue(ok);
        }
    }

    /**
     * 由loc，lastLoc计算平均坡度。
     *
     * @return {dAverageDegree, dDeltaDistance, dDeltaHeight, dDuration}
     */
    public double[] getRampDegree(Location loc, Location lastLoc) {
        // result 0：坡度
        // result 1：距离
        // result 2：高度
        // result 3：时间
        double[] result = new double[]{0, 0, 0, 0};
        if (loc == null || lastLoc == null) {
            return result;
        }
        double dAverageDegree = 0;
        double dDeltaDistance = DistanceBetween(loc, lastLoc);
        double dDeltaHeight = loc.getAltitude() - lastLoc.getAltitude();
        if (dDeltaDistance > 0) {
            dAverageDegree = dDeltaHeight / dDeltaDistance;
        }
        // The millisecond difference is divided as a long by 1000, so the seconds are truncated
        // before widening: 1999 ms becomes 1.0.
        double dDuration = (loc.getTime() - lastLoc.getTime()) / 1000;


        result[0] = dAverageDegree;
        result[1] = dDeltaDistance;
        result[2] = dDeltaHeight;
        result[3] = dDuration;
        return result;
    }

    /**
     * Returns the bucket whose inclusive lower bound the distance reaches. Negative values give 0,
     * and 180 km or more gives 5. Example: 60 km falls between 50 and 100, so the index is 2.
     */
    public static int getDifficultyDistanceIndex(double distanceInKm) {
        int length = difficultyDistanceIndex.length;
        if (distanceInKm < difficultyDistanceIndex[0]) return 0;
        for (int i = 0; i < length - 1; i++) {
            if (distanceInKm >= difficultyDistanceIndex[i] &&
                    distanceInKm < difficultyDistanceIndex[i + 1]) {
                return i;
            }
        }
        if (distanceInKm >= difficultyDistanceIndex[length - 1]) return length - 1;
        return 0;
    }

    /**
     * Same bucketing for climbing in kilometres. 50 km or more gives 5.
     */
    public static int getDifficultyRampleIndex(double rampleInKm) {
        int length = difficultyRampleIndex.length;
        if (rampleInKm < difficultyRampleIndex[0]) return 0;
        for (int i = 0; i < length - 1; i++) {
            if (rampleInKm >= difficultyRampleIndex[i] &&
                    rampleInKm < difficultyRampleIndex[i + 1]) {
                return i;
            }
        }
        if (rampleInKm >= difficultyRampleIndex[length - 1]) return length - 1;
        return 0;
    }

    /**
     * Converts metres to kilometres before bucketing. Example: 60000 m with 12000 m of climbing
     * gives indices 2 and 2, so the result is 0.3.
     */
    public static double getDegreeOfdifficulty(double distanceInMeter, double rampleInMeterActual) {
        int distanceIndex = getDifficultyDistanceIndex(distanceInMeter / 1000);
        int rampleIndex = getDifficultyRampleIndex(rampleInMeterActual / 1000);
        return difficultyTable[distanceIndex][rampleIndex];
    }

    /**
     * Starts the elapsed clock now. In debug builds it also opens a location log.
     */
    public synchronized void startRecord(String userId, String recordId) {
        LogUtil.i("RecordComputer", "start:" + userId + "," + recordId);
        this.initRecordParams(userId, recordId);
    }

    /**
     * Uses the caller's start time for elapsed time and pace timing, and opens no location log.
     */
    public synchronized void startRecord(String userId, String recordId, long startTime) {
        LogUtil.i("RecordComputer", "start:" + userId + "," + recordId);
        this.initRecordParams(userId, recordId, startTime);
    }

    private void initRecordParams(String userId, String recordId, long startTime) {
        mMaxPace = 9999;
        setTotalDistance(0);
        setTotalSportDuration(0);
        setRampDistance(0);
        setRampHeight(0);
        setRampTime(0);

        mMaxSpeed = 0;
        mMaxHeight = 0;
        setTotalScore(0);
        setTotalEnergy(0);
        // Clearing the started flag makes the first fix of the next compute call re-seed every
        // anchor and write the start.
        setIsRecordingStart(false);


        this.startTime = startTime;
        mLastPaceDistance = 0;
        // Pace timing begins at the supplied start time.
        mLastPaceDistanceTime = startTime;
        lastTestSpeed = 0;
        lastSpeed = 0;
        hasStartLocation = false;
        sportRecord = new SportRecord(userId, recordId, mWriteTrackTimes, accountId);

        cadence = -1;
        heartRate = -1;
        powerRate = -1;
    }

    private void initRecordParams(String userId, String recordId) {
        mMaxPace = 9999;
        setTotalDistance(0);
        setTotalSportDuration(0);
        setRampDistance(0);
        setRampHeight(0);
        setRampTime(0);

        mMaxSpeed = 0;
        mMaxHeight = 0;
        setTotalScore(0);
        setTotalEnergy(0);
        setIsRecordingStart(false);

        this.startTime = System.currentTimeMillis();
        mLastPaceDistance = 0;
        // This reads the startTime just assigned above, so the first kilometre is timed from now.
        mLastPaceDistanceTime = startTime;
        lastTestSpeed = 0;
        lastSpeed = 0;
        hasStartLocation = false;
        sportRecord = new SportRecord(userId, recordId, mWriteTrackTimes, accountId);
        if (Constants.IS_DEBUG) {
            String dir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.RECORDS);
            locLogFile = new LocLogFile(dir);
        }

        cadence = -1;
        heartRate = -1;
        powerRate = -1;
    }

    /**
     * Restores totals and anchors from a saved record so a ride can continue. Without a start time
     * it starts a fresh record, using the saved local id and file name as the two ids. Any
     * exception is logged and swallowed, leaving whatever was restored before it.
     */
    public synchronized void recoverRecord(Record rr) {
        LogUtil.i("RecordComputer", "in recoverRecord distance:" + rr.getDistance() + "," + rr.getDuration() + "," + rr.getSumHeightDistance() + "," + rr.getSumHeight());
        try {
            //并没有记录到坐标
            if (rr.getStartTime() <= 0L) {
                this.initRecordParams(rr.getLocalRecordId(), rr.getRecordFileName());
                LogUtil.i("RecordComputer", "end of in recoverRecod");
                return;
            }

            mMaxPace = rr.getMaxPace() > 0 ? rr.getMaxPace() : 9999;
            setTotalDistance(rr.getDistance());
            setTotalSportDuration(rr.getDuration());
            setRampDistance(rr.getSumHeightDistance());

            setRampHeight(rr.getSumHeight());
            setRampTime(rr.getSumHeightTime());

            // Saved maximum speed is per hour, matching the multiply by 3600 on write, so it is
            // divided back to per second.
            mMaxSpeed = rr.getMaxSpeed() / 3600.0;
            mMaxHeight = rr.getMaxHeight();
            setTotalScore(rr.getScore());
            setTotalEnergy(rr.getCalories());
            // Marked as started, so the next fix does not write a new start.
            setIsRecordingStart(true);


            startTime = rr.getStartTime();

            // The next pace mark comes after another 1000 m beyond the saved distance.
            mLastPaceDistance = rr.getDistance();

            lastComputerTime = System.currentTimeMillis();


            startLocation = new Location(LocationManager.GPS_PROVIDER);
            startLocation.setLatitude(rr.getStartLat());
            startLocation.setLongitude(rr.getStartLng());
            startLocation.setAltitude(rr.getStartHeight());
            startLocation.setTime(rr.getStartTime());


            Location curLocation = new Location(LocationManager.GPS_PROVIDER);

            // Anchors resume from the saved end position, or from the start when no end was saved.
            if (rr.getEndTime() > 0) {
                mLastPaceDistanceTime = rr.getEndTime();
                curLocation.setLatitude(rr.getEndLat());
                curLocation.setLongitude(rr.getEndLng());
                curLocation.setAltitude(rr.getEndHeight());
                curLocation.setTime(rr.getEndTime());
            } else {
                mLastPaceDistanceTime = rr.getStartTime();
                curLocation.setLatitude(rr.getStartLat());
                curLocation.setLongitude(rr.getStartLng());
                curLocation.setAltitude(rr.getStartHeight());
                curLocation.setTime(rr.getStartTime());
            }

            // A start location counts as present when either coordinate is non-zero.
            hasStartLocation = rr.getStartLat() != 0 || rr.getStartLng() != 0;
            lastLocation.set(curLocation);
            lastSpeedLocation.set(curLocation);
            lastRecordLocation.set(curLocation);
            lastWriteTrackLocation.set(curLocation);
            lastRampLocation.set(curLocation);
            // Both the climb timer and the track-frame timer resume from the saved moving
            // duration.
            lastRampTime = rr.getDuration();

            lastTestSpeed = 0;
            lastSpeed = 0;
            lastWriteTrackTime = rr.getDuration();
            lastWriteTrackDistance = rr.getDistance();

            sportRecord = new SportRecord(rr.getLocalRecordId(), rr.getRecordFileName(), mWriteTrackTimes, accountId);
            LogUtil.i("RecordComputer", "end of in recoverRecod");

        } catch (Exception e) {
            LogUtil.e("RecordComputer", "init error:" + e.getMessage());
        }

    }

    /**
     * Moves every anchor to lastLoc, so distance covered while paused is not counted, and clears
     * the speed baselines and the pause state. A null location changes nothing, including the
     * pause state.
     */
    public void resumeRecord(Location lastLoc) {
        if (lastLoc != null) {
            lastLocation.set(lastLoc);
            lastSpeedLocation.set(lastLoc);
            lastRecordLocation.set(lastLoc);
            lastWriteTrackLocation.set(lastLoc);
            lastRampLocation.set(lastLoc);
            lastTestSpeed = 0;
            lastSpeed = 0;
            isPausing = 0;
        }
    }

    /**
     * Wall-clock seconds since start, pauses included.
     */
    public long getDuration() {
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    public long getDuration(long endTime) {
        return (endTime - startTime) / 1000;
    }

    /**
     * Without a location the last fix is used, giving zero distance, so nothing is written.
     * Otherwise a summary is written when the position moved, and a buffer of more than one fix is
     * closed as a climb window. The pause state 2 then makes computeRecord skip the following
     * speed windows.
     */
    public void pauseRecord(Location lastLoc) {
        if (lastLoc == null) {
            lastLoc = new Location(LocationManager.GPS_PROVIDER);
            lastLoc.set(lastLocation);
        }
        double distance = DistanceBetween(lastLoc, lastLocation);
        //距离>0,保存
        if (distance > 0)
            this.RecordMinute(lastLoc, true);

        //计算坡度
        if (rampPoints.size() > 1) {
            computeRamp(lastLoc);
            lastRampTime = getTotalSportDuration();
        }
        isPausing = 2;
    }

    /**
     * Closes a final climb window only if more than 10 fixes are buffered. It then refreshes score
     * and energy, and writes the final summary at the last fix.
     */
    public synchronized void stopRecord() {
        if (sportRecord == null)
            return;

        //计算总的坡数据
        if (rampPoints.size() > 10) {
            computeRamp(lastLocation);
        }
        RecordMinute(lastLocation, false);
        writeSportRecordEnd(lastLocation, true);
    }

    public synchronized void writeSegment(List<SegmentMsg> list){
        if(sportRecord!=null){
            sportRecord.writeSegment(list);
        }
    }

    /**
     * Reconciles the totals with values the device reports at the end. Moving time is replaced
     * only if it differs by over 5 s. The climb figures are rescaled before RampHeight is
     * overwritten, because the rescaling reads the old height.
     */
    public synchronized void stopRecordBB10(long endTime, float duration, int sumHeight, float distance, String userId) {

        if (sportRecord == null)
            return;

        double aTotalSportDuration = getTotalSportDuration();
        if (Math.abs(aTotalSportDuration - duration) > 5) {
            setTotalSportDuration(duration);
        }
        //计算总的坡数据
        if (rampPoints.size() > 10) {
            computeRampbb10(lastLocation);
        }

        if (sumHeight > 0) {
            double oldRampTime = getRampTime();
            double oldRampHeight = getRampHeight();
            double oldRampDistance = getRampDistance();
            if (oldRampHeight > 0) {
                // Keeps the computed average gradient. Example: 200 m over 8000 m rescaled to 250
                // m gives 10000 m. Without any computed climb, a 1% gradient (height * 100) is
                // assumed.
                setRampDistance(oldRampDistance * sumHeight / oldRampHeight);
            } else {
                setRampDistance(sumHeight * 100.0);
            }
            if (oldRampTime > 0 && oldRampHeight > 0) {
                setRampTime(sumHeight * oldRampTime / oldRampHeight);
            }
        }
        if (distance > 0) {
            setTotalDistance(distance);
        }
        if (sumHeight > 0) {
            setRampHeight(sumHeight);
        }
        computeScore(endTime);
        writeSportRecordEndBB10(lastLocation, true, endTime, duration, sumHeight, userId);
    }

    /**
     * Final device-path summary using the device duration and endTime. iMaxPace here is the whole
     * ride's average seconds per kilometre. Example: 5400 s over 40000 m gives 135. A zero
     * distance gives infinity, which the int cast turns into Integer.MAX_VALUE, and the cap then
     * reduces to 9999.
     */
    private synchronized void writeSportRecordEndBB10(Location loc, boolean endRecord, long endTime, float duration, int sumHeight, String user) {
        LogUtil.i("TAG", "最大的速度:" + mMaxSpeed);
        int avgspeed = (int) Math.round((duration > 0.0 ? getTotalDistance() / (double) duration : 0) * 3600);
        long iDistance = Math.round(getTotalDistance());
        long iScore = getTotalScore();
        int iMaxSpeed = (int) Math.round(mMaxSpeed * 3600);
        int iMaxPace = 9999;
        if (duration > 0) {
            iMaxPace = (int) (1000 * duration / (getTotalDistance()));
            if (iMaxPace > 9999)
                iMaxPace = 9999;
        }
        int iMsportMaxPace = mMaxPace;
        int iRampHeight = (int) Math.round(getRampHeight());
        long iRampDistance = Math.round(getRampDistance());
        long iRampTime = Math.round(getRampTime());
        int iEnergy = (int) Math.round(getTotalEnergy());

        sportRecord.writeEndInfo(startLocation, PositionUtil.getGpsLocation(loc), startTime, endTime, (long) duration,
                iDistance, iMaxSpeed, avgspeed, iMsportMaxPace,
                iMaxPace, iRampHeight, iRampDistance, iRampTime,
                iEnergy, iScore, endRecord, maxTemperature, minTemperature, avgTemperature, user);
    }

    /**
     * Summary based on moving time, with the end time taken from the wall clock. The fixed
     * temperature values and the "android" user fill in where this path has no device data.
     * iMaxPace is the average seconds per kilometre, capped at 9999.
     */
    private synchronized void writeSportRecordEnd(Location loc, boolean endRecord) {

        long intDuration = (long) getTotalSportDuration();
        int avgspeed = (int) Math.round((intDuration > 0 ? getTotalDistance() / intDuration : 0) * 3600);
        long iDistance = Math.round(getTotalDistance());
        long iScore = getTotalScore();
        int iMaxSpeed = (int) Math.round(mMaxSpeed * 3600);
        int iMaxPace = 9999;
        if (getTotalDistance() > 0) {
            iMaxPace = (int) (1000 * intDuration / (getTotalDistance()));
            if (iMaxPace > 9999)
                iMaxPace = 9999;
        }
        int iMsportMaxPace = mMaxPace;
        int iRampHeight = (int) Math.round(getRampHeight());
        long iRampDistance = Math.round(getRampDistance());
        long iRampTime = Math.round(getRampTime());
        int iEnergy = (int) Math.round(getTotalEnergy());

        sportRecord.writeEndInfo(startLocation, PositionUtil.getGpsLocation(loc), startTime, System.currentTimeMillis(), intDuration,
                iDistance, iMaxSpeed, avgspeed, iMsportMaxPace,
                iMaxPace, iRampHeight, iRampDistance, iRampTime,
                iEnergy, iScore, endRecord, -100, 100, 100, "android");
    }


    /**
     * Null on either side gives 0. The PublicUtils.distance result is scaled by 1000 into the
     * metres used throughout this class.
     */
    public double DistanceBetween(Location p1, Location p2) {
        if (p1 == null || p2 == null) {
            return 0;
        }
        double ll = PublicUtils.distance(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude());
        return ll * 1000;
    }
}
