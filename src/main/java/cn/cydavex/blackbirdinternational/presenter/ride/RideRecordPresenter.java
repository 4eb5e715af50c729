/*
 * Loads one saved ride from a file on a background thread and turns its track string into chart
 * series for the view: speed, height, distance, heart rate and cadence. It picks one of three
 * parsers by how many comma-separated fields the first track point has. Long tracks are
 * down-sampled to about 40 chart points using a sliding window fitted with linear regression. Each
 * parser writes its derived extremes back onto the shared Record, then calls showChartViews, which
 * also counts heart-rate samples into five zones. The presenter also handles the medal server
 * replies, and it starts the image picker and forwards the chosen images. initParam starts all of
 * this work, and onDestroy disposes the pending subscriptions.
 */
package cn.cydavex.blackbirdinternational.presenter.ride;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.ride.RideRecordContract;
import cn.cydavex.blackbirdinternational.model.ride.RideRecordModel;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeFragment;
import cn.cydavex.blackbirdinternational.module.home.moment.MomentCircleActivity;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.record.activity.RideRecordActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.helper.LinearRegression;
import cn.cydavex.blackbirdinternational.module.ride.helper.RequestMedalUtil;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MedalUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.github.mikephil.charting.data.BarEntry;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import static android.content.Context.MODE_PRIVATE;

/**
 * Presenter for the ride record screen. The three track loaders and the show* methods share the
 * instance list fields and the record field, so each loader clears the lists it rebuilds before it
 * fills them.
 */
public class RideRecordPresenter extends RideRecordContract.AbstractRideRecordPresenter {

    private static final String TAG = "RideRecordPresenter";

    /**
     * These are kept so that onDestroy can cancel the file load and both medal requests if they
     * are still running.
     */
    private Disposable recordDisposable, checkAllMedalsDisposable, checkMyMedalsDisposable;
    private String recordFileName;
    /**
     * A value of 0 means the record has no server id, and in that case the medal check in
     * initParam is skipped.
     */
    private long recordId = 0;
    /**
     * This defaults to "" but is passed to Long.parseLong in onActivityResult, so it must hold a
     * decimal number by the time images are picked.
     */
    private String streamId = "";
    private String trackMap = "";
    /**
     * Assigned on the io thread when the file is read, then assigned again on the main thread by
     * updateChartView. The loaders read their limits from it and write their extremes back into
     * it.
     */
    private Record record;

    /**
     * Public and static, so the text is shared by every presenter instance. calculateHeartSection
     * clears it and refills it with one time-and-percentage string per zone, in zone order.
     */
    public static ArrayList<String> sectionShowList = new ArrayList<>();//分区信息
    /**
     * Selects the zone scheme, from 0 to 3. It is read from preferences only when isSelf is true;
     * otherwise it keeps the value 0.
     */
    private int heartType = 0;
    /**
     * The largest of the five zone counts. It is passed to the bar chart as its upper value and is
     * updated with <=, so it only moves upward.
     */
    private int maxHeartSectionTime = 0;//分区的最大值

    //心率分区
    private int mHeartSection1 = 0;
    /**
     * Six bounds that mark out five zones. Zone k runs from mHeartSectionk to mHeartSection(k+1),
     * and calculateHeartSection sets all six bounds before it counts anything.
     */
    private int mHeartSection2 = 0;
    private int mHeartSection3 = 0;
    private int mHeartSection4 = 0;
    private int mHeartSection5 = 0;
    private int mHeartSection6 = 0;

    //各个心率分区的时间集合
    private ArrayList<Integer> heartSectionTimeList = new ArrayList<>();

    /**
     * Chart y-series, one entry per emitted chart point. Each entry is either a raw point (short
     * tracks) or a smoothed window value (long tracks).
     */
    private ArrayList<Double> speedDataLists = new ArrayList<>();
    private ArrayList<Double> heightDataLists = new ArrayList<>();
    /**
     * In the two newer loaders this gets one entry for every accepted point, even when the track
     * is down-sampled. showChartViews draws nothing unless it holds at least two entries.
     */
    private ArrayList<Double> distanceDataLists = new ArrayList<>();
    private ArrayList<Double> heartRateDataLists = new ArrayList<>();
    private ArrayList<Double> cadenceDataLists = new ArrayList<>();

    //使用的数据
    private ArrayList<Double> distanceDataChartLists = new ArrayList<>();
    /**
     * Heart readings used for zone counting. They are added for every accepted point, so zone
     * counts are not limited to the roughly 40 smoothed chart points.
     */
    private ArrayList<Double> allHeartDataLists = new ArrayList<>();

    /**
     * Five bar colours, one for each heart zone, running from the lightest to the darkest red.
     */
    private static final int[] MATERIAL_COLORS = {
            Color.rgb(249, 215, 214), Color.rgb(243, 174, 173), Color.rgb(237, 134, 132), Color.rgb(234, 94, 92), Color.rgb(231, 55, 53)
    };

    /**
     * Zone labels in the form "low-high", built by calculateHeartSection from the bounds it has
     * just computed.
     */
    private String heartSectionName1 = "";

    private String heartSectionName2 = "";
    private String heartSectionName3 = "";
    private String heartSectionName4 = "";
    private String heartSectionName5 = "";

    /**
     * When true, the zone scheme and its stored values come from preferences. When false, the
     * zones come from 220 - age.
     */
    private boolean isSelf = false;
    /**
     * The default age gives 220 - 25 = 195 as the maximum used for the heading and the zones when
     * isSelf is false.
     */
    private int age = 25;

    /**
     * Set by the two newer loaders as soon as any positive reading appears. showChartViews reads
     * them to decide whether the cadence and heart sections are shown or hidden.
     */
    private boolean isNeedShowCadence = false;
    private boolean isNeedShowHeartRate = false;

    /**
     * This list is handed to initChartView while it is still empty. calculateHeartSection later
     * clears and refills the same list object in place.
     */
    private ArrayList<String> sectionList = new ArrayList<>();

    /**
     * Whether the all-medals request succeeds or fails, this chains the my-medals request and then
     * processes the reply. On failure it passes null, which onMedalCallBack ignores. The null
     * checks on mIModel stop the chain once the model is gone.
     */
    private SimpleCallBack<CacheResult<String>> checkAllMedalsCallBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            if (mIModel != null) {
                // The my-medals request is started before the all-medals reply is processed, so
                // the two steps overlap.
                checkMyMedalsDisposable = mIModel.checkMyMedals(checkMyMedalsCallBack);
                onMedalCallBack(null);
            }
        }

        @Override
        public void onSuccess(CacheResult<String> cacheResult) {
            if (mIModel != null) {
                checkMyMedalsDisposable = mIModel.checkMyMedals(checkMyMedalsCallBack);
                onMedalCallBack(cacheResult.data);
            }
        }
    };

    /**
     * Hands the reply body to onMedalCallBack, or null on error, where an empty value ends
     * processing straight away.
     */
    private SimpleCallBack<CacheResult<String>> checkMyMedalsCallBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            onMedalCallBack(null);
        }

        @Override
        public void onSuccess(CacheResult<String> cacheResult) {
            onMedalCallBack(cacheResult.data);
        }
    };

    /**
     * The constructor is private, so instances come only from getInstance. That method returns a
     * new presenter on every call, not a shared one.
     */
    private RideRecordPresenter() {
    }

    public static RideRecordPresenter getInstance() {
        return new RideRecordPresenter();
    }

    /**
     * 当前用户
     */
    private User user = LitePal.findFirst(User.class);

    /**
     * 获取Model代理
     */
    @Override
    public RideRecordContract.IRideRecordModel getModel() {
        // Every presenter is given the model object that RideRecordModel.getInstance returns.
        return RideRecordModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void initParam(Bundle bundle) {
        // The user is shown even when there is no bundle. The chart setup and the record load
        // below need the bundle.
        mIView.showUserInfo(user);
        if (bundle == null) {
            return;
        }

        // The chart view is set up with the zone label list before any labels exist. Those labels
        // are filled in later through the same list.
        mIView.initChartView(sectionList);

        recordFileName = bundle.getString("recordFileName");
        recordId = bundle.getLong("recordId", 0);
        streamId = bundle.getString("streamId", "");
        // No default is given here, so trackMap is null when the key is missing. It is passed to
        // showRecordTrack unchanged.
        trackMap = bundle.getString("trackMap");

        // Reads the record file on an io thread and emits a single Record. The view calls then run
        // on the main thread. An exception from the read reaches the second consumer, which only
        // logs it.
        recordDisposable = Observable.create(new ObservableOnSubscribe<Record>() {
            @Override
            public void subscribe(ObservableEmitter<Record> emitter) throws Exception {
                record = SportRecord.readRecordFromFile(recordFileName, false);
                emitter.onNext(record);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
            LogUtil.e(TAG, it.toString());
            mIView.showRecordInfo(it);
            //显示轨迹
            mIView.showRecordTrack(it, recordId, streamId, trackMap);
            // Runs after the record info and track are shown. It parses the track into the chart
            // lists and shows or hides the chart sections.
            updateChartView(it);
            // Medals are checked only for rides that have a server record id. A record id of 0
            // skips this step.
            if (recordId != 0) {
                // 勋章
                RequestMedalUtil requestMedalUtil = new RequestMedalUtil(AppApplication.getContext(), recordId, it);
                requestMedalUtil.toCheckGetMedalNew();
            }
        }, throwable -> LogUtil.e(TAG, "load record error: " + throwable));
        // The all-medals request starts only while a medal id is stored in preferences. It runs
        // alongside the file load, not after it.
        if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext()))) {
            checkAllMedalsDisposable = mIModel.checkAllMedals(checkAllMedalsCallBack);
        }

    }

    /**
     * Picks a parser by the field count of the first track point: more than 8 fields uses
     * loadChartDataWithLatest, 8 or 7 uses loadChartDataWithNewTrack, and anything fewer uses the
     * old loader. For example, "116.3,39.9,52" has 3 fields and goes to the old loader.
     */
    private void updateChartView(Record returnRecord) {
        if (returnRecord == null) {
            return;
        }
        this.record = returnRecord;
        // An empty track string charts nothing and leaves the chart views as initChartView set
        // them up.
        if (returnRecord.getTrack().isEmpty()) {
            return;
        } else {
            LogUtil.e("Track", returnRecord.getTrack());

            // Points are separated by ";" and the fields within a point by ",". Every later point
            // is assumed to follow the first point's layout.
            String[] str = returnRecord.getTrack().split(";");
            int len = str[0].split(",").length;

            if (len > 8) {
                loadChartDataWithLatest(str, len);
            } else if (len == 8) {
                loadChartDataWithNewTrack(str, 8);
            } else if (len == 7) {
                loadChartDataWithNewTrack(str, 7);
            } else {
                // Old tracks need a minimum accumulated distance per chart point. For example, a
                // 12000 m ride gives 12000 / 500 = 24.0.
                loadChartDataWithOldTrack(str, computerChartDeltaDistance(returnRecord.getDistance()));
            }
        }

    }

    //老数据,字段按顺序：经度(度小数),纬度(度小数),高度(米)
    private void loadChartDataWithOldTrack(String[] str, double sampleInterval) {
        // Seconds between points. When the record has no positive frame, it falls back to duration
        // divided by point count, rounded. For example, 3600 s over 1200 points gives 3. The flag
        // then makes speeds averaged over each accumulated sample.
        double time = record.getTrackTimeFrame();
        boolean fixedTrackTimeSpan = false;
        if (time <= 0) {
            time = Math.round((double) record.getDuration() / str.length);
            fixedTrackTimeSpan = true;
        }

        String[] part = str[0].split(",");
        double lastLongitude = Double.parseDouble(part[0]);
        double lastLatitude = Double.parseDouble(part[1]);
        double lastHeight = Double.parseDouble(part[2]);
        double distance = 0;
        double sampleDistance = 0.0;
        double sampleTime = 0.0;
        // Caps chart speeds at the record's max speed / 1000 when that is above the average speed,
        // and at 25 otherwise. For example, a stored 42000 gives 42.0. The two newer loaders use
        // the same cap.
        double maxSpeed = record.getMaxSpeed() > record.getAvgSpeed() ? (record.getMaxSpeed() / 1000.0) : 25;
        int maxHeight = 0;
        int minHeight = 0;
        int validPointCount = 0;

        // Aims for about 40 chart points. The interval is point count / 40, truncated: 2000 points
        // gives 50, and 100 points gives 2. Tracks under 80 points bypass the interval and plot
        // every accepted point.
        final int interMax = 40;
        int interval = (int) (str.length / (double) interMax);
        ArrayList<Double> speedList = new ArrayList<>();
        ArrayList<Double> heightList = new ArrayList<>();
        // With a single point only the height bounds are set. The method returns before
        // showChartViews, so nothing is drawn.
        if (str.length < 2) {
            maxHeight = (int) lastHeight;
            minHeight = (int) lastHeight;
            record.setMaxHeight(maxHeight);
            record.setMinHeight(minHeight);
            return;
        } else {
            maxHeight = (int) lastHeight;
            minHeight = (int) lastHeight;
        }

        // 置零
        speedDataLists.clear();
        distanceDataChartLists.clear();

        int maxSpeedIndex = -1;
        double peakSpeed = 0.0;
        // Starts at 1 because point 0 only seeds the previous coordinates and the height bounds.
        for (int i = 1; i < str.length; i++) {
            // Counted first, then counted back in the else branch when a point is rejected, so it
            // tracks accepted points. Empty entries leave by continue and stay counted.
            validPointCount++;

            if (str[i].length() == 0) {
                continue;
            }
            String[] s = str[i].split(",");
            double longitude = Double.parseDouble(s[0]);
            double latitude = Double.parseDouble(s[1]);
            double height = Double.parseDouble(s[2]);

            // Speed comes from the distance between consecutive points divided by the time step.
            // The previous coordinates are updated on every parsed point, even when the point is
            // later rejected.
            double currentSpeed = PublicUtils.distance(lastLongitude, lastLatitude, longitude, latitude) * 1000 / time * 3.6;

            lastLongitude = longitude;
            lastLatitude = latitude;

            // Distance and time build up across rejected points and are reset only after a point
            // is accepted. This lets short hops add up until sampleInterval is reached.
            sampleDistance += currentSpeed / 3.6 * time;
            sampleTime += time;

            // A point is accepted only when its speed is above 3.6, at or below the cap, and
            // enough distance has accumulated. For example, with sampleInterval 24, hops of 10 m
            // are merged until three of them reach 30.
            if (currentSpeed > 3.6 && currentSpeed <= maxSpeed && sampleDistance >= sampleInterval) {
                // When the time step was derived from duration, the hop speed is replaced by the
                // sample's average speed. For example, 30 m over 9 s gives 12.0. The result is
                // then capped again.
                currentSpeed = fixedTrackTimeSpan ? (sampleDistance / sampleTime * 3.6) : currentSpeed;
                currentSpeed = (currentSpeed <= maxSpeed ? currentSpeed : maxSpeed);
                distance = distance + sampleDistance;

                if (str.length < 80) {
                    speedDataLists.add(currentSpeed);
                    heightDataLists.add(height);
                    distanceDataLists.add(distance);
                    distanceDataChartLists.add(distance);
                } else {
                    // Keeps a sliding window of the last `interval` accepted values. Each time the
                    // accepted count reaches a multiple of interval, one chart point is emitted.
                    speedList.add(currentSpeed);
                    heightList.add(height);
                    if (speedList.size() > interval) {
                        speedList.remove(0);
                        heightList.remove(0);
                    }
                    if (i != 0 && validPointCount % interval == 0) {
                        double[] x = new double[speedList.size()];
                        double[] y = new double[speedList.size()];
                        double[] y2 = new double[speedList.size()];

                        for (int j = 0; j < speedList.size(); j++) {
                            x[j] = j;
                            y[j] = speedList.get(j);
                            y2[j] = heightList.get(j);
                        }
                        // Fits a line over window positions 0..n-1 and reads it at the middle. For
                        // example, with interval 50 it reads at position 25, so the chart value is
                        // smoothed rather than raw.
                        if (interval > 2) {
                            LinearRegression linearRegression = new LinearRegression(x, y);
                            LinearRegression linearRegressionHeight = new LinearRegression(x, y2);
                            speedDataLists.add(linearRegression.getResult(interval / 2.0));
                            heightDataLists.add(linearRegressionHeight.getResult(interval / 2.0));
                            distanceDataLists.add(distance);
                            distanceDataChartLists.add(distance);
                        } else if (interval == 2) {
                            speedDataLists.add((y[0] + y[1]) / 2.0);
                            heightDataLists.add((y2[0] + y2[1]) / 2.0);
                            distanceDataLists.add(distance);
                            distanceDataChartLists.add(distance);
                        }
                    }
                }
                // Stores the index of the last emitted chart entry at the moment the highest speed
                // was seen. On long tracks that entry may be a window value from an earlier step.
                if (peakSpeed < currentSpeed) {
                    peakSpeed = currentSpeed;
                    maxSpeedIndex = speedDataLists.size() - 1;
                }
                // Height bounds start from the first point's height, are truncated to int, and are
                // updated only by accepted points.
                if (maxHeight < height) {
                    maxHeight = (int) height;
                }
                if (minHeight > height) {
                    minHeight = (int) height;
                }
                // The accumulators restart, so the next chart point needs a fresh sampleInterval
                // of distance.
                sampleDistance = 0.0;
                sampleTime = 0.0;
            } else {
                validPointCount--;
            }
        }

        // 图表中的峰值点对齐为最大速度
        if (peakSpeed <= maxSpeed && !speedDataLists.isEmpty() && maxSpeedIndex >= 0) {
            speedDataLists.set(maxSpeedIndex, maxSpeed);
        }

        // The chart's distance axis is pinned from 0 to the record's total distance, since the
        // integrated distance drifts from that total. Nothing is pinned if nothing was emitted.
        if (!distanceDataChartLists.isEmpty()) {
            distanceDataChartLists.set(0, 0.0);
            distanceDataChartLists.set(distanceDataChartLists.size() - 1, (double) record.getDistance());
        }

        // Writes the extremes back onto the record before the charts read it in showChartViews.
        record.setMaxHeight(maxHeight);
        record.setMinHeight(minHeight);
        showChartViews();
    }

    //新骑行数据处理,数据总长度为7或8
    private void loadChartDataWithNewTrack(String[] str, int len) {
        //记录起点
        String[] startLatlngStr = str[0].split(",");

        // Seeds the height and the timestamp from the first point. An empty field leaves the value
        // at 0.
        double lastHeight = 0.0;
        if (!StringUtil.isEmpty(startLatlngStr[2])) {
            lastHeight = Double.parseDouble(startLatlngStr[2]);
        }

        long prevTimeStamp = 0;
        if (len == 8) {
            if (!StringUtil.isEmpty(startLatlngStr[7])) {
                prevTimeStamp = Long.parseLong(startLatlngStr[7]);
            }
        } else if (len == 7) {
            if (!StringUtil.isEmpty(startLatlngStr[6])) {
                prevTimeStamp = Long.parseLong(startLatlngStr[6]);
            }
        }

        // Extremes start at the opposite int limits so the first positive reading replaces them.
        // They are written to the record only if at least one positive reading was seen.
        int minHeartRate = Integer.MAX_VALUE;//最小心率
        int totalHeartRate = 0;//总心率
        int totalHeartCount = 0;//总心率出现的次数
        int maxHeartRate = Integer.MIN_VALUE;//最大心率
        int maxCadence = Integer.MIN_VALUE;//最大踏频
        int minCadence = Integer.MAX_VALUE;//最小踏频
        int totalCadence = 0;//总踏频
        int totalCadenceCount = 0;//总踏频次数

        double distance = 0;
        double maxSpeed = record.getMaxSpeed() > record.getAvgSpeed() ? (record.getMaxSpeed() / 1000.0) : 25;
        int maxHeight = 0;
        int minHeight = 0;
        int trackCount = 0;// 记录骑行取样点个数（去掉不正常的取样点）
        int interMax = 40;// 图标中最大点数（数据）
        int interval = (int) (str.length / ((double) interMax));

        ArrayList<Double> speedList = new ArrayList<>();//缓存
        ArrayList<Double> heightList = new ArrayList<>();
        ArrayList<Double> cadenceList = new ArrayList<>();
        ArrayList<Double> heartrateList = new ArrayList<>();
        // With fewer than two points the chart views are hidden through setViewHide instead of
        // drawn.
        if (str.length < 2) {
            maxHeight = (int) lastHeight;
            minHeight = (int) lastHeight;
            record.setMaxHeight(maxHeight);
            record.setMinHeight(minHeight);
            //隐藏UI
            toHideChartView();
            return;
        } else {
            maxHeight = (int) lastHeight;
            minHeight = (int) lastHeight;
        }

        // 置零
        speedDataLists.clear();
        heightDataLists.clear();
        cadenceDataLists.clear();
        heartRateDataLists.clear();
        distanceDataChartLists.clear();
        allHeartDataLists.clear();


        int maxSpeedIndex = -1;
        double peakSpeed = 0.0;
        // The flags are cleared so that a record without heart or cadence data does not inherit
        // visibility from an earlier parse.
        isNeedShowHeartRate = false;
        isNeedShowCadence = false;
        // Includes point 0. Its timestamp already seeded prevTimeStamp, so its distance increment
        // is 0 when the two timestamps match.
        for (int i = 0; i < str.length; i++) {
            // Counted before the checks. Incomplete points skip without being counted back, while
            // points over the speed cap are counted back below.
            ++trackCount;
            //要记录最大的和最小的
            String[] s = str[i].split(",");

            //排除数据不完整的数据
            if (len == 8) {
                // Skipped points also skip the prevTimeStamp update, so the next complete point
                // integrates over the whole gap.
                if (s.length < 8) {
                    continue;
                }
            } else if (len == 7) {
                if (s.length < 7) {
                    continue;
                }
            }

            //时间戳
            long timeStamp = 0;
            // The timestamp is taken from the point's last field, and an empty value reads as 0.
            if (!StringUtil.isEmpty(s[s.length - 1])) {
                timeStamp = Long.parseLong(s[s.length - 1]);
            }

            //速度
            double currentSpeed = Double.parseDouble(s[3]) / 1000.0;
            // 积分计算距离（时差段内的积分，舍去，有偏差）
            distance = distance + (currentSpeed / 3.6) * (timeStamp - prevTimeStamp);

            //高度
            double height = 0.0;
            if (!s[2].isEmpty()) {
                height = Double.parseDouble(s[2]);
            }

            //心跳
            String heartRateStr = s[4];
            double heartRate = 0.0;
            if (!StringUtil.isEmpty(heartRateStr)) {
                // Negative readings are clamped to 0. The first positive reading turns the heart
                // chart on.
                heartRate = Double.parseDouble(heartRateStr) > 0.0 ? Double.parseDouble(heartRateStr) : 0.0;
                if (!isNeedShowHeartRate && heartRate > 0) {
                    isNeedShowHeartRate = true;
                }
                if (heartRate > 0) {
                    if (maxHeartRate < heartRate) {
                        maxHeartRate = (int) heartRate;
                    }
                    if (minHeartRate > heartRate) {
                        minHeartRate = (int) heartRate;
                    }
                    totalHeartCount++;
                    // The sum is truncated to int on each step. It is divided by the count after
                    // the loop.
                    totalHeartRate = (int) (totalHeartRate + heartRate);//累加心率

                }
            }

            //踏频
            String cadenceStr = s[5];
            double cadence = 0.0;
            if (!StringUtil.isEmpty(cadenceStr)) {
                cadence = Double.parseDouble(cadenceStr) > 0.0 ? Double.parseDouble(cadenceStr) : 0.0;
                if (!isNeedShowCadence && cadence > 0) {
                    isNeedShowCadence = true;
                }
                if (cadence > 0) {

                    if (maxCadence < cadence) {
                        maxCadence = (int) cadence;
                    }
                    if (minCadence > cadence) {
                        minCadence = (int) cadence;
                    }
                    totalCadenceCount++;
                    totalCadence = (int) (totalCadence + cadence);

                }
            }

            //进行平滑处理
            if (currentSpeed <= maxSpeed) {
                // A limit of 80 or fewer plots every point directly. The old loader's limit is
                // under 80.
                if (str.length <= 80) {
                    heartRateDataLists.add(heartRate);
                    cadenceDataLists.add(cadence);
                    speedDataLists.add(currentSpeed);
                    heightDataLists.add(height);
                    distanceDataChartLists.add(distance);
                    allHeartDataLists.add(heartRate);
                } else {
                    speedList.add(currentSpeed);
                    heightList.add(height);
                    cadenceList.add(cadence);
                    heartrateList.add(heartRate);
                    if (speedList.size() > interval) {
                        speedList.remove(0);
                        heightList.remove(0);
                        cadenceList.remove(0);
                        heartrateList.remove(0);
                    }
                    // Emits one smoothed point each time the count of accepted points reaches a
                    // multiple of interval.
                    if (i != 0 && trackCount % interval == 0) {
                        double[] x = new double[speedList.size()];
                        double[] y = new double[speedList.size()];
                        double[] y2 = new double[speedList.size()];
                        double[] y3 = new double[speedList.size()];
                        double[] y4 = new double[speedList.size()];
                        double[] y5 = new double[speedList.size()];

                        for (int j = 0; j < speedList.size(); j++) {
                            x[j] = j;
                            y[j] = speedList.get(j);
                            y2[j] = heightList.get(j);
                            y3[j] = heartrateList.get(j);
                            y4[j] = cadenceList.get(j);
                        }
                        if (interval > 2) {
                            LinearRegression linearRegression = new LinearRegression(x, y);
                            LinearRegression linearRegressionHeight = new LinearRegression(x, y2);
                            LinearRegression linearRegressionHeart = new LinearRegression(x, y3);
                            LinearRegression linearRegressionCandence = new LinearRegression(x, y4);
                            // All four series are read at the window's middle position. For
                            // example, interval 60 gives 30.0.
                            double kValue = interval / 2.0;
                            speedDataLists.add(linearRegression.getResult(kValue));
                            heightDataLists.add(linearRegressionHeight.getResult(kValue));
                            heartRateDataLists.add(linearRegressionHeart.getResult(kValue));
                            cadenceDataLists.add(linearRegressionCandence.getResult(kValue));
                            distanceDataChartLists.add(distance);
                        } else if (interval == 2) {
                            speedDataLists.add((y[0] + y[1]) / 2.0);
                            heightDataLists.add((y2[0] + y2[1]) / 2.0);
                            heartRateDataLists.add((y3[0] + y3[1]) / 2.0);
                            cadenceDataLists.add((y4[0] + y4[1]) / 2.0);
                            distanceDataChartLists.add(distance);
                        }
                    }
                }
                // These get every accepted point whether or not it was emitted to a chart. This
                // keeps zone counts and the distance check in showChartViews at full resolution.
                distanceDataLists.add(distance);
                allHeartDataLists.add(heartRate);

                if (peakSpeed < currentSpeed) {
                    peakSpeed = currentSpeed;
                    maxSpeedIndex = speedDataLists.size() - 1;
                }
                if (maxHeight < height) {
                    maxHeight = (int) height;
                }
                if (minHeight > height) {
                    minHeight = (int) height;
                }
            } else {
                --trackCount;
            }
            // Updated for every complete point, including those over the speed cap, so the next
            // increment covers only one gap.
            prevTimeStamp = timeStamp;
        }

        // 图表中的峰值点对齐为最大速度
        if (peakSpeed <= maxSpeed && !speedDataLists.isEmpty() && maxSpeedIndex >= 0) {
            speedDataLists.set(maxSpeedIndex, maxSpeed);
        }
        record.setMaxHeight(maxHeight);
        record.setMinHeight(minHeight);

        if (isNeedShowHeartRate) {
            record.setMaxHeartRate(maxHeartRate);
            record.setMinHeartRate(minHeartRate);
            // Integer division, so a total of 1455 over 10 readings gives 145.
            record.setAvgHeartRate(totalHeartRate / totalHeartCount);
        }
        if (isNeedShowCadence) {
            record.setMaxCadence(maxCadence);
            record.setMinCadence(minCadence);
            record.setAvgCadence(totalCadence / totalCadenceCount);
        }
        // Pins the x-axis from 0 to the record's stored distance, so the chart spans the full ride
        // even though the integrated distance drifts.
        distanceDataChartLists.set(0, 0.0);
        distanceDataChartLists.set(distanceDataChartLists.size() - 1, (double) record.getDistance());
        showChartViews();
    }

    /**
     * Parses tracks with more than 8 fields per point. It works like loadChartDataWithNewTrack,
     * except that completeness is checked against the first point's field count and the timestamp
     * is that count's last field.
     */
    private void loadChartDataWithLatest(String[] str, int len) {

        //记录起点
        String[] startLatlngStr = str[0].split(",");

        double lastHeight = 0.0;
        if (!StringUtil.isEmpty(startLatlngStr[2])) {
            lastHeight = Double.parseDouble(startLatlngStr[2]);
        }

        long prevTimeStamp = 0;
        // The starting timestamp is read from field len-1 of the first point.
        if (!StringUtil.isEmpty(startLatlngStr[len - 1])) {
            prevTimeStamp = Long.parseLong(startLatlngStr[len - 1]);
        }

        int minHeartRate = Integer.MAX_VALUE;//最小心率
        int totalHeartRate = 0;//总心率
        int totalHeartCount = 0;//总心率出现的次数
        int maxHeartRate = Integer.MIN_VALUE;//最大心率
        int maxCadence = Integer.MIN_VALUE;//最大踏频
        int minCadence = Integer.MAX_VALUE;//最小踏频
        int totalCadence = 0;//总踏频
        int totalCadenceCount = 0;//总踏频次数

        double distance = 0;
        double maxSpeed = record.getMaxSpeed() > record.getAvgSpeed() ? (record.getMaxSpeed() / 1000.0) : 25;
        int maxHeight = 0;
        int minHeight = 0;
        int trackCount = 0;// 记录骑行取样点个数（去掉不正常的取样点）
        int interMax = 40;// 图标中最大点数（数据）
        int interval = (int) (str.length / ((double) interMax));

        ArrayList<Double> speedList = new ArrayList<>();//缓存
        ArrayList<Double> heightList = new ArrayList<>();
        ArrayList<Double> cadenceList = new ArrayList<>();
        ArrayList<Double> heartrateList = new ArrayList<>();
        if (str.length < 2) {
            maxHeight = (int) lastHeight;
            minHeight = (int) lastHeight;
            record.setMaxHeight(maxHeight);
            record.setMinHeight(minHeight);
            //隐藏UI
            toHideChartView();
            return;
        } else {
            maxHeight = (int) lastHeight;
            minHeight = (int) lastHeight;
        }

        // 置零
        speedDataLists.clear();
        heightDataLists.clear();
        cadenceDataLists.clear();
        heartRateDataLists.clear();
        distanceDataChartLists.clear();
        allHeartDataLists.clear();

        int maxSpeedIndex = -1;
        double peakSpeed = 0.0;
        isNeedShowHeartRate = false;
        isNeedShowCadence = false;
        for (int i = 0; i < str.length; i++) {
            ++trackCount;
            //要记录最大的和最小的
            String[] s = str[i].split(",");
            int sLength = s.length;
            //排除数据不完整的数据
            if (sLength < len) {
                continue;
            }
            //时间戳
            long timeStamp = 0;
            // The timestamp is read from this point's own last field, which lies beyond len-1 when
            // the point has extra fields.
            if (!StringUtil.isEmpty(s[sLength - 1])) {
                timeStamp = Long.parseLong(s[sLength - 1]);
            }

            //速度
            double currentSpeed = Double.parseDouble(s[3]) / 1000.0;
            // 积分计算距离（时差段内的积分，舍去，有偏差）
            distance = distance + (currentSpeed / 3.6) * (timeStamp - prevTimeStamp);

            //高度
            double height = 0.0;
            if (!s[2].isEmpty()) {
                height = Double.parseDouble(s[2]);
            }

            //心跳
            String heartRateStr = s[4];
            double heartRate = 0.0;

            if (!StringUtil.isEmpty(heartRateStr)) {
                heartRate = Double.parseDouble(heartRateStr) > 0.0 ? Double.parseDouble(heartRateStr) : 0.0;
                if (!isNeedShowHeartRate && heartRate > 0) {
                    isNeedShowHeartRate = true;
                }

                if (heartRate > 0) {
                    if (maxHeartRate < heartRate) {
                        maxHeartRate = (int) heartRate;
                    }
                    if (minHeartRate > heartRate) {
                        minHeartRate = (int) heartRate;
                    }
                    totalHeartCount++;
                    totalHeartRate = (int) (totalHeartRate + heartRate);//累加心率

                }
            }

            //踏频
            String cadenceStr = s[5];
            double cadence = 0.0;
            if (!StringUtil.isEmpty(cadenceStr)) {
                cadence = Double.parseDouble(cadenceStr) > 0.0 ? Double.parseDouble(cadenceStr) : 0.0;
                if (!isNeedShowCadence && cadence > 0) {
                    isNeedShowCadence = true;
                }

                if (cadence > 0) {
                    if (maxCadence < cadence) {
                        maxCadence = (int) cadence;
                    }
                    if (minCadence > cadence) {
                        minCadence = (int) cadence;
                    }
                    totalCadenceCount++;
                    totalCadence = (int) (totalCadence + cadence);
                }
            }

            //进行平滑处理
            if (currentSpeed <= maxSpeed) {
                if (str.length <= 80) {
                    heartRateDataLists.add(heartRate);
                    cadenceDataLists.add(cadence);
                    speedDataLists.add(currentSpeed);
                    heightDataLists.add(height);
                    distanceDataChartLists.add(distance);
                    allHeartDataLists.add(heartRate);
                } else {
                    speedList.add(currentSpeed);
                    heightList.add(height);
                    cadenceList.add(cadence);
                    heartrateList.add(heartRate);
                    if (speedList.size() > interval) {
                        speedList.remove(0);
                        heightList.remove(0);
                        cadenceList.remove(0);
                        heartrateList.remove(0);
                    }
                    // One smoothed value is emitted per `interval` accepted points, read at the
                    // middle of the sliding window.
                    if (i != 0 && trackCount % interval == 0) {
                        double[] x = new double[speedList.size()];
                        double[] y = new double[speedList.size()];
                        double[] y2 = new double[speedList.size()];
                        double[] y3 = new double[speedList.size()];
                        double[] y4 = new double[speedList.size()];
                        double[] y5 = new double[speedList.size()];

                        for (int j = 0; j < speedList.size(); j++) {
                            x[j] = j;
                            y[j] = speedList.get(j);
                            y2[j] = heightList.get(j);
                            y3[j] = heartrateList.get(j);
                            y4[j] = cadenceList.get(j);
                        }
                        if (interval > 2) {
                            LinearRegression linearRegression = new LinearRegression(x, y);
                            LinearRegression linearRegressionHeight = new LinearRegression(x, y2);
                            LinearRegression linearRegressionHeart = new LinearRegression(x, y3);
                            LinearRegression linearRegressionCandence = new LinearRegression(x, y4);

                            double kValue = interval / 2.0;
                            speedDataLists.add(linearRegression.getResult(kValue));
                            heightDataLists.add(linearRegressionHeight.getResult(kValue));
                            heartRateDataLists.add(linearRegressionHeart.getResult(kValue));
                            cadenceDataLists.add(linearRegressionCandence.getResult(kValue));
                            distanceDataChartLists.add(distance);
                        } else if (interval == 2) {
                            speedDataLists.add((y[0] + y[1]) / 2.0);
                            heightDataLists.add((y2[0] + y2[1]) / 2.0);
                            heartRateDataLists.add((y3[0] + y3[1]) / 2.0);
                            cadenceDataLists.add((y4[0] + y4[1]) / 2.0);
                            distanceDataChartLists.add(distance);
                        }
                    }
                }
                // Added for every accepted point, unlike the chart lists, which hold about 40
                // points on long tracks.
                distanceDataLists.add(distance);
                allHeartDataLists.add(heartRate);

                if (peakSpeed < currentSpeed) {
                    peakSpeed = currentSpeed;
                    maxSpeedIndex = speedDataLists.size() - 1;
                }
                if (maxHeight < height) {
                    maxHeight = (int) height;
                }
                if (minHeight > height) {
                    minHeight = (int) height;
                }
            } else {
                --trackCount;
            }
            prevTimeStamp = timeStamp;
        }

        if (peakSpeed <= maxSpeed && !speedDataLists.isEmpty() && maxSpeedIndex >= 0) {
            // 更新最大速度
            speedDataLists.set(maxSpeedIndex, maxSpeed);
        }
        record.setMaxHeight(maxHeight);
        record.setMinHeight(minHeight);

        if (isNeedShowHeartRate) {
            record.setMaxHeartRate(maxHeartRate);
            record.setMinHeartRate(minHeartRate);
            // Integer division of the summed readings by the number of positive readings.
            record.setAvgHeartRate(totalHeartRate / totalHeartCount);
        }
        if (isNeedShowCadence) {
            record.setMaxCadence(maxCadence);
            record.setMinCadence(minCadence);
            record.setAvgCadence(totalCadence / totalCadenceCount);
        }
        // The first and last chart distances are pinned to 0 and to the record's total distance.
        distanceDataChartLists.set(0, 0.0);
        distanceDataChartLists.set(distanceDataChartLists.size() - 1, (double) (record.getDistance()));
        showChartViews();
    }

    /**
     * Draws nothing unless at least two distances were collected. Heart and cadence sections are
     * shown or hidden by their flags, while speed-height and height charts are drawn whenever this
     * point is reached.
     */
    private void showChartViews() {

        if (distanceDataLists.size() < 2) {
            return;
        }

        if (isNeedShowHeartRate) {
            mIView.showHeartSpeedLayoutVisibility(View.VISIBLE);
            showHeartRateChart();
            // The zone chart is built only when heart data exists, so calculateHeartSection never
            // runs for rides without it.
            showHeartSectionChart();
        } else {
            mIView.showHeartSpeedLayoutVisibility(View.GONE);
        }

        if (isNeedShowCadence) {
            mIView.showCadenceLayoutVisibility(View.VISIBLE);
            showCadenceChart();
        } else {
            mIView.showCadenceLayoutVisibility(View.GONE);
        }

        // Speed-height and height charts are drawn whatever the heart and cadence flags are.
        showSpeedHeightChart();

        showHeightChart();

    }

    private void showHeartRateChart() {
        // All chart calls receive the shared lists and the record, with its updated extremes, as
        // they stand after the loader finished.
        mIView.showHeartRateChart(heartRateDataLists, speedDataLists, distanceDataChartLists, record);

    }

    private void showHeightChart() {

        mIView.showHeightChart(heightDataLists, distanceDataChartLists, record);

    }

    private void showSpeedHeightChart() {

        mIView.showSpeedHeightChart(heightDataLists, speedDataLists, distanceDataChartLists, record);

    }

    private void showCadenceChart() {


        mIView.showCadenceChart(cadenceDataLists, distanceDataChartLists, record);


    }

    /**
     * Builds the zone chart heading, then the zone bars. When isSelf is true the scheme comes from
     * preferences. Otherwise heartType keeps its value and the heading shows 220 - age, which is
     * 195 for age 25.
     */
    private void showHeartSectionChart() {

        String leftTextTitle = "";

        if (isSelf) {
            heartType = ShareUtil.getHeartSectionType(AppApplication.getContext());
            if (heartType == 0) {
                // Scheme 0 uses a heading string with no stored number appended.
                leftTextTitle = mIView.getResString(R.string.record_data_analyse_max_speed);
            } else if (heartType == 1) {
                int heartTypeData1 = ShareUtil.getHeartSectionData1(AppApplication.getContext());
                // Schemes 1 and 3 append the stored first value with a bpm suffix. For example,
                // 190 gives the heading followed by "190(bpm)".
                leftTextTitle = mIView.getResString(R.string.record_chart_basic_max_heart) + heartTypeData1 + "(bpm)";
            } else if (heartType == 2) {
                ShareUtil.getHeartSectionData1(AppApplication.getContext());
                leftTextTitle = mIView.getResString(R.string.record_chart_basic_reserve_heart);
            } else if (heartType == 3) {
                int heartTypeData1 = ShareUtil.getHeartSectionData1(AppApplication.getContext());
                leftTextTitle = mIView.getResString(R.string.record_chart_basic_threshold_heart) + heartTypeData1 + "(bpm)";
            }
        } else {
            leftTextTitle = mIView.getResString(R.string.record_chart_basic_max_heart) + (220 - age) + "(bpm)";

        }

        mIView.showHeartTypeViewText(leftTextTitle);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // Must run before the loop below, because it refills heartSectionTimeList and updates
        // maxHeartSectionTime.
        calculateHeartSection();

        for (int i = 0; i < heartSectionTimeList.size(); i++) {
            // The bar's x value is the zone index, 0 to 4, and its height is the number of heart
            // samples in that zone.
            BarEntry barEntry = new BarEntry(i, heartSectionTimeList.get(i));
            barEntries.add(barEntry);
        }
        mIView.showHeartSectionChart(barEntries, maxHeartSectionTime, MATERIAL_COLORS);
    }


    /**
     * 计算心率区间
     */
    private void calculateHeartSection() {
        // Scheme 0 with isSelf uses fixed bounds of 0, 117, 136, 156, 175 and 195. Otherwise the
        // bounds are 0/60/70/80/90/100 percent of 220 - age. For age 30 that is 0, 114, 133, 152,
        // 171 and 190, with integer truncation.
        if (heartType == 0) {
            if (isSelf) {
                mHeartSection1 = 0;
                mHeartSection2 = 117;
                mHeartSection3 = 136;
                mHeartSection4 = 156;
                mHeartSection5 = 175;
                mHeartSection6 = 195;
            } else {
                mHeartSection1 = (220 - age) * 0 / 100;
                mHeartSection2 = (220 - age) * 60 / 100;
                mHeartSection3 = (220 - age) * 70 / 100;
                mHeartSection4 = (220 - age) * 80 / 100;
                mHeartSection5 = (220 - age) * 90 / 100;
                mHeartSection6 = (220 - age) * 100 / 100;
            }

            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6;
        } else if (heartType == 1) {//最大心率
            // Scheme 1 takes the same percentages of the stored first value. For example, 180
            // gives 0, 108, 126, 144, 162 and 180.
            int heartTypeData1 = ShareUtil.getHeartSectionData1(AppApplication.getContext());

            mHeartSection1 = heartTypeData1 * 0 / 100;//0
            mHeartSection2 = heartTypeData1 * 60 / 100;
            mHeartSection3 = heartTypeData1 * 70 / 100;
            mHeartSection4 = heartTypeData1 * 80 / 100;
            mHeartSection5 = heartTypeData1 * 90 / 100;
            mHeartSection6 = heartTypeData1 * 100 / 100;

            //总共五个分区
            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6;
        } else if (heartType == 2) {
            int heartTypeData1 = ShareUtil.getHeartSectionData1(AppApplication.getContext());
            int heartTypeData2 = ShareUtil.getHeartSectionData2(AppApplication.getContext());

            // Type 2 adds the second stored value to each percentage of the reserve (first value
            // minus second). Zone 1 starts at that added value itself.
            mHeartSection1 = heartTypeData2 * 0 / 100 + heartTypeData2;//静息心率
            // Example with first value 190 and second value 60: the reserve is 130, which gives
            // bounds of 60, 138, 151, 164, 177 and 190.
            mHeartSection2 = (heartTypeData1 - heartTypeData2) * 60 / 100 + heartTypeData2;
            mHeartSection3 = (heartTypeData1 - heartTypeData2) * 70 / 100 + heartTypeData2;
            mHeartSection4 = (heartTypeData1 - heartTypeData2) * 80 / 100 + heartTypeData2;
            mHeartSection5 = (heartTypeData1 - heartTypeData2) * 90 / 100 + heartTypeData2;
            mHeartSection6 = (heartTypeData1 - heartTypeData2) * 100 / 100 + heartTypeData2;

            //总共五个分区
            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6;
        } else if (heartType == 3) {
            // Scheme 3 uses 80, 89, 95 and 100 percent of the stored value. The top two bounds are
            // equal, so zone 5 is open-ended. For example, 170 gives 0, 136, 151, 161, 170 and
            // 170, labelled "170-170+".
            int heartTypeData1 = ShareUtil.getHeartSectionData1(AppApplication.getContext());

            mHeartSection1 = heartTypeData1 * 0 / 100;
            mHeartSection2 = heartTypeData1 * 80 / 100;
            mHeartSection3 = heartTypeData1 * 89 / 100;
            mHeartSection4 = heartTypeData1 * 95 / 100;
            mHeartSection5 = heartTypeData1 * 100 / 100;
            mHeartSection6 = heartTypeData1 * 100 / 100;//无

            //总共五个分区
            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6 + "+";
        }

        // All three lists are cleared before refilling. The static sectionShowList changes for
        // every reader at the same time.
        heartSectionTimeList.clear();
        sectionList.clear();
        sectionShowList.clear();

        int heartCate1 = 0, heartCate2 = 0, heartCate3 = 0, heartCate4 = 0, heartCate5 = 0;

        if (heartType == 0 || heartType == 1) {
            for (int i = 0; i < allHeartDataLists.size(); i++) {
                // Each zone is a half-open interval, except that zone 5 includes its top for types
                // 0-2. Readings above the top bound, and readings of 0, are not counted.
                if (allHeartDataLists.get(i) > 0 && mHeartSection1 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection2) {
                    heartCate1++;
                } else if (mHeartSection2 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection3) {
                    heartCate2++;
                } else if (mHeartSection3 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection4) {
                    heartCate3++;
                } else if (mHeartSection4 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection5) {
                    heartCate4++;
                } else if (mHeartSection5 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) <= mHeartSection6) {
                    heartCate5++;
                }
            }
        } else if (heartType == 2) {
            // Scheme 2 has no positive-reading check. A 0 reading lands in zone 1 only if the
            // stored second value is 0 or less.
            for (int i = 0; i < allHeartDataLists.size(); i++) {

                if (mHeartSection1 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection2) {
                    heartCate1++;
                } else if (mHeartSection2 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection3) {
                    heartCate2++;
                } else if (mHeartSection3 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection4) {
                    heartCate3++;
                } else if (mHeartSection4 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection5) {
                    heartCate4++;
                } else if (mHeartSection5 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) <= mHeartSection6) {
                    heartCate5++;
                }

            }
        } else if (heartType == 3) {
            // Zone 5 counts every reading at or above the top bound. For example, with bound 170,
            // readings of 170 and 185 both count there, while 0 readings are excluded by the zone
            // 1 check.
            for (int i = 0; i < allHeartDataLists.size(); i++) {
                if (allHeartDataLists.get(i) > 0 && mHeartSection1 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection2) {
                    heartCate1++;
                } else if (mHeartSection2 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection3) {
                    heartCate2++;
                } else if (mHeartSection3 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection4) {
                    heartCate3++;
                } else if (mHeartSection4 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection5) {
                    heartCate4++;
                } else if (mHeartSection6 <= allHeartDataLists.get(i)) {
                    heartCate5++;
                }

            }
        }
        //总记录数
        int sumCount = heartCate1 + heartCate2 + heartCate3 + heartCate4 + heartCate5;

        // Counts are added in zone order so they match the bar x index and the label order.
        heartSectionTimeList.add(heartCate1);
        heartSectionTimeList.add(heartCate2);
        heartSectionTimeList.add(heartCate3);
        heartSectionTimeList.add(heartCate4);
        heartSectionTimeList.add(heartCate5);

        // Keeps the largest count for the chart's upper value, comparing with <= so ties still
        // update it.
        for (int i = 0; i < heartSectionTimeList.size(); i++) {
            if (maxHeartSectionTime <= heartSectionTimeList.get(i)) {
                maxHeartSectionTime = heartSectionTimeList.get(i);
            }
        }

        sectionList.add(heartSectionName1);
        sectionList.add(heartSectionName2);
        sectionList.add(heartSectionName3);
        sectionList.add(heartSectionName4);
        sectionList.add(heartSectionName5);

        // Turns each count into time as a share of the ride's duration. For example, 30 of 120
        // samples over 3600 s gives 900 s and 25%. The percentages use integer division, so they
        // may not add up to 100.
        long duration = record.getDuration();

        sectionShowList.add(" " + PublicUtils.secondToString2(heartCate1 * duration / sumCount) + " " + heartCate1 * 100 / sumCount + "%");
        sectionShowList.add(" " + PublicUtils.secondToString2(heartCate2 * duration / sumCount) + " " + heartCate2 * 100 / sumCount + "%");
        sectionShowList.add(" " + PublicUtils.secondToString2(heartCate3 * duration / sumCount) + " " + heartCate3 * 100 / sumCount + "%");
        sectionShowList.add(" " + PublicUtils.secondToString2(heartCate4 * duration / sumCount) + " " + heartCate4 * 100 / sumCount + "%");
        sectionShowList.add(" " + PublicUtils.secondToString2(duration * heartCate5 / sumCount) + " " + heartCate5 * 100 / sumCount + "%");

    }

    /**
     * //隐藏ChartsView
     */
    private void toHideChartView() {
        // Shared by the two newer loaders when a track has fewer than two points.
        mIView.setViewHide();
    }

    /**
     * Minimum distance per chart point for old tracks: 1.0 below 500, otherwise distance / 500.0,
     * which aims for roughly 500 samples. For example, 12000 gives 24.0 and 300 gives 1.0.
     */
    private double computerChartDeltaDistance(long distance) {
        return (distance < 500 ? 1.0 : distance / 500.0);
    }

    /**
     * action: 处理勋章请求的返回结果
     */
    private void onMedalCallBack(String json) {

        // Null or empty replies, including those from the error callbacks, end here without
        // touching caches or preferences.
        if (StringUtil.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws JSONException when either key is missing, and the catch below only
            // logs it.
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");

            if ("ok".equals(status)) {
                if ("getMyMedals".equals(func)) {
                    // Stores when my-medals was last fetched successfully, under "time" in the
                    // "check_mymedals" preferences.
                    AppApplication.getContext().getSharedPreferences("check_mymedals", MODE_PRIVATE).edit()
                            .putLong("time", System.currentTimeMillis())
                            .apply();
                    LogUtil.i(TAG, "Mymedals json=" + json);
                    String JsonOld = HttpCache.getMedalsUrlCache("myMedals");
                    LogUtil.i(TAG, "current Mymedals json = " + JsonOld);
                    // The comparison must happen before the save below, because saving overwrites
                    // the cached "myMedals" copy that it compares against.
                    Honor newMedal = MedalUtils.compareMedal(JsonOld, json);
                    if (newMedal != null) {
                        ShareUtil.saveGrantInfo(AppApplication.getContext(), newMedal.getMedalType(), newMedal.getMedalIcon());
                    }
                    HttpCache.saveMedalsUrlCache(json, "myMedals");
                    // Clears the pending medal id once my-medals has been fetched, so the next
                    // initParam skips the all-medals request.
                    if (!StringUtil.isEmpty(ShareUtil.getOneMedalId(AppApplication.getContext()))) {
                        ShareUtil.saveOneMedalId(AppApplication.getContext(), "");
                    }
                } else if ("getMedals".equals(func)) {
                    // The all-medals reply clears its own check time and replaces the "allMedals"
                    // cache.
                    ShareUtil.clearCheckAllMedalsTime(AppApplication.getContext());
                    LogUtil.d(TAG, "Allmedals json=" + json);
                    HttpCache.saveMedalsUrlCache(json, "allMedals");
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parsing json error");
        }
    }

    /**
     * action: 为骑乘记录添加图片
     */
    @Override
    public void addImageToRecord(RideRecordActivity activity) {
        int imageSelectorWidth;
        //动态设置照片显示格式
        int width = QMUIDisplayHelper.getScreenWidth(activity);
        int imageSelectorSpace = 4;
        int themeId = R.style.picture_Sina_style;
        imageSelectorWidth = width / imageSelectorSpace;
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(themeId)
                .maxSelectNum(8)
                .minSelectNum(1)
                .imageSpanCount(imageSelectorSpace)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .enableCrop(false)
                .compress(true)
                .synOrAsy(false)
                .glideOverride(imageSelectorWidth, imageSelectorWidth)
                .isGif(false)
                .previewEggs(true)
                .minimumCompressSize(120)
                .forResult(188);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with request code 188 are handled. Any successful result also
        // clears the home screen's animation flag.
        if (resultCode == Activity.RESULT_OK) {
            HomeFragment.isAnimationStart = false;
            if (requestCode == 188) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                Bundle bundle = new Bundle();
                // The picker's list is cast to ArrayList so it can go into the bundle as
                // parcelables for the moment screen.
                bundle.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) selectList);
                // Long.parseLong throws on a non-numeric streamId, including the "" default.
                bundle.putLong("streamId", Long.parseLong(streamId));
                bundle.putBoolean("isStreamList", false);
                mIView.startNewActivity(MomentCircleActivity.class, bundle);
                // The record screen is finished after the moment screen is started, so leaving the
                // moment screen does not come back here.
                mIView.finishRideRecordActivity();
                //多选返回的结果
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each subscription is disposed only if it exists and is still running, then set to null,
        // so a repeated call does nothing.
        if (recordDisposable != null && !recordDisposable.isDisposed()) {
            recordDisposable.dispose();
            recordDisposable = null;
        }
        if (checkAllMedalsDisposable != null && !checkAllMedalsDisposable.isDisposed()) {
            checkAllMedalsDisposable.dispose();
            checkAllMedalsDisposable = null;
        }
        if (checkMyMedalsDisposable != null && !checkMyMedalsDisposable.isDisposed()) {
            checkMyMedalsDisposable.dispose();
            checkMyMedalsDisposable = null;
        }
    }

}
