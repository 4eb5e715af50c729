/*
 * Turns one Segment into a FIT segment file in a fixed order: a file-id message, a segment-id
 * message, one segment-lap message, then one segment-point message per kept track point, and
 * finally closing the encoder. The track string is read twice. The first pass thins it, keeping
 * the first point, the last point, points at least TrackPointGap from the last kept point and
 * sharp turns. The second pass scales the kept legs so they add up to the segment's stated
 * distance. It also derives each point's leader time from a speed based on average gradient and
 * collects the bounding box for the lap message.
 */
package cn.cydavex.blackbirdinternational.module.segment.fitencode;

import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.util.GeoLocation;
import cn.cydavex.blackbirdinternational.util.GeoTools;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.garmin.fit.Bool;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.SegmentIdMesg;
import com.garmin.fit.SegmentLapMesg;
import com.garmin.fit.SegmentPointMesg;
import com.garmin.fit.Sport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc Segment Fit编码辅助类
 */
public class FitEncodeHelper {

    // 写入FileId消息的制造商编号
    public static final int FIT_MANUFACTURER = 146;

    private static final String TAG = FitEncodeHelper.class.getSimpleName();

    //轨迹点采样间距（米）
    private static final int TrackPointGap = 40;

    //方向变化超过该角度时保留轨迹点
    private static final int TrackReserveDegree = 45;

    //测试用：将赛段编码为fit文件，成功返回文件路径，失败返回空字符串
    public static String TestEncodeSegment2Fit(Segment segment) {
        String fileName = "segment_" + segment.getRefRouteBookId() + ".fit";
        String filePath = Constants.getBlackBirdDir(Constants.BlackBirdDirType.DEVICE) + fileName;
        // Both the product number and the serial number are fixed at 1 here.
        boolean bEncode = EncodeSegment2Fit(segment, filePath, 1, 1);
        if (!bEncode) {
            return "";
        }
        return filePath;
    }

    /**
     * 生成Segment
     *
     * @param segment      数据
     * @param iTestFile    编码fit文件的地址
     * @param sManufaturer 产品编号
     * @param sSerial      序列号
     * @return 是否成功
     */
    public static boolean EncodeSegment2Fit(Segment segment, String iTestFile, int sManufaturer, long sSerial) {
        FileEncoder encode;
        try {
            // If the file cannot be opened, nothing is written and the caller gets false.
            encode = new FileEncoder(new File(iTestFile), Fit.ProtocolVersion.V2_0);
        } catch (FitRuntimeException e) {
            LogUtil.e(TAG, "Error opening file " + iTestFile);
            return false;
        }
        /**
         * FileId消息，标识文件类型及创建者
         **/
        FileIdMesg file_id_mesg = new FileIdMesg();
        //文件创建者
        file_id_mesg.setManufacturer(FIT_MANUFACTURER);
        //文件类型为SEGMENT
        file_id_mesg.setType(com.garmin.fit.File.SEGMENT);
        file_id_mesg.setProduct(sManufaturer);
        file_id_mesg.setSerialNumber(sSerial);
        //本地消息编号
        file_id_mesg.setLocalNum(0);
        // The file-id message goes out before any segment message.
        encode.write(file_id_mesg);

        //Segment标识消息
        SegmentIdMesg segment_id_mesg = new SegmentIdMesg();

        //Segment名称
        segment_id_mesg.setName(segment.getSegmentName());
        // 赛段唯一标识符
        segment_id_mesg.setUuid(segment.getSegmentUuid());
        // 运动类型
        segment_id_mesg.setSport(Sport.CYCLING);

        segment_id_mesg.setEnabled(Bool.TRUE);
        // 赛段创建者
        if (segment.getHost() != null) {
            // The host's account id identifies the creator; a segment without a host gets 0.
            segment_id_mesg.setUserProfilePrimaryKey(segment.getHost().getAccountid());
        } else {
            segment_id_mesg.setUserProfilePrimaryKey(0L);
        }
        // Leader index 0 is the same leader index used for every point's leader time below.
        segment_id_mesg.setDefaultRaceLeader((short) 0);
        //本地消息编号
        segment_id_mesg.setLocalNum(1);
        encode.write(segment_id_mesg);

        //按平均坡度推算的速度（米每秒）
        double mAverageAltitudeSpeed = 5.5556 / (segment.getSegmentAvgDegree() / 1000.0 + 1.0);

        //赛道时间
        double mSumTime = segment.getSegmentDistance() / mAverageAltitudeSpeed;

        //米每秒,m/s
        double mAverageSpeed = segment.getSegmentDistance() * 1.0 / (mSumTime * 1.0);

        List<SegmentPoint> lstSegmentPoint = new ArrayList<>();

        //原始轨迹点
        String[] sAryTrackSplit = segment.getTrack().split(";");
        //有效轨迹点字符串
        List<String> validTrackPointsLst = new ArrayList<>();
        //前一个有效点
        GeoLocation iPreLocation = null;

        //预置的旧角度
        double dDegreeOld = 361;

        double dTrackLenth = 0;
        for (int i = 0; i < sAryTrackSplit.length; i++) {
            String sTrackSplit = sAryTrackSplit[i];
            // Points that fail to parse with the segment's coding type are skipped here and again
            // in the second pass.
            GeoLocation iCurrentPointLocation = GeoLocation.parsingTrackToLocationCodingWGS(sTrackSplit.split(","), segment.getCodingType());
            if (iCurrentPointLocation == null) {
                continue;
            }
            if (iPreLocation == null) {
                //第一个
                validTrackPointsLst.add(sTrackSplit);
                iPreLocation = iCurrentPointLocation;
            } else {

                //记录当前距离和角度
                double dDistance = iCurrentPointLocation.distanceTo(iPreLocation);

                //尚无参考角度且与上一个有效点距离不足10米时跳过
                if (dDegreeOld >= 361 && dDistance < 10) {
                    continue;
                }

                //得到当前轨迹点的角度，方向参考
                double dDegreeWorld = GeoTools.GetDegree(iPreLocation.getLatitude(), iPreLocation.getLongitude(), iCurrentPointLocation.getLatitude(), iCurrentPointLocation.getLongitude());
                double dDeltaDegree = Math.abs(dDegreeWorld - dDegreeOld);
                //校验角度是否有效
                boolean bTrackAngleValid = (dDeltaDegree >= TrackReserveDegree || dDeltaDegree >= 360 - TrackReserveDegree);
                //校验采集间距,或者到了最后一个点
                if (dDistance < TrackPointGap && i < sAryTrackSplit.length - 1 && !bTrackAngleValid) {
                    continue;
                }

                validTrackPointsLst.add(sTrackSplit);
                // The length is summed only over legs between kept points, so it is the length of
                // the thinned line, not of the raw track.
                dTrackLenth += dDistance;
                iPreLocation = iCurrentPointLocation;
                dDegreeOld = dDegreeWorld;
            }
        }

        //距离修正系数：赛段距离除以采样后的轨迹长度
        double mDifference = segment.getSegmentDistance() / dTrackLenth;

        //两点之间的上一个点
        GeoLocation iPreLocationWGS = null;
        //轨迹的边界范围
        Integer latMax = null;
        Integer lngMax = null;

        Integer latMin = null;
        Integer lngMin = null;

        //累计领跑者时间
        double dLeaderTime = 0;
        //累计领跑者距离
        double dShowDis = 0;

        for (int i = 0; i < validTrackPointsLst.size(); i++) {
            String sTrackSplit = validTrackPointsLst.get(i);
            GeoLocation iPointLocation = GeoLocation.parsingTrackToLocationCodingWGS(sTrackSplit.split(","), segment.getCodingType());
            if (null == iPointLocation) {
                continue;
            }

            if (iPreLocationWGS == null) {
                //第一个点距离为0
                SegmentPoint iSegmentPointMax = new SegmentPoint(iPointLocation, 0, dLeaderTime);
                lstSegmentPoint.add(iSegmentPointMax);
                latMax = iSegmentPointMax.lat;
                lngMax = iSegmentPointMax.lng;
                latMin = iSegmentPointMax.lat;
                lngMin = iSegmentPointMax.lng;
                iPreLocationWGS = iPointLocation;
                continue;
            }
            // Because every leg is scaled by mDifference, dShowDis at the last point equals the
            // stated segment distance. A point 500 m along at 5.291 m/s gets a leader time of
            // about 94.5 s, which SegmentPoint rounds to 95.
            double dRelativeXishu = (iPointLocation.distanceTo(iPreLocationWGS)) * mDifference;
            dShowDis += dRelativeXishu;
            dLeaderTime = dShowDis / mAverageSpeed;
            SegmentPoint iSegmentPointMax = new SegmentPoint(iPointLocation, dShowDis, dLeaderTime);
            lstSegmentPoint.add(iSegmentPointMax);

            if (iSegmentPointMax.lat > latMax || (iSegmentPointMax.lat < 0 && latMax > 0)) {
                latMax = iSegmentPointMax.lat;
            }
            if (iSegmentPointMax.lat < latMin || (iSegmentPointMax.lat > 0 && latMin < 0)) {
                latMin = iSegmentPointMax.lat;
            }
            if (iSegmentPointMax.lng > lngMax) {
                lngMax = iSegmentPointMax.lng;
            }
            if (iSegmentPointMax.lng < lngMin) {
                lngMin = iSegmentPointMax.lng;
            }
            iPreLocationWGS = iPointLocation;
        }


        //总爬升
        double sumAngle = segment.getSegmentSumHeight();
        // At least one track point must parse; with an empty list, get(0) throws
        // IndexOutOfBoundsException. With a single point, the start and end positions are the
        // same.
        Integer startLat = lstSegmentPoint.get(0).lat;
        Integer startLng = lstSegmentPoint.get(0).lng;

        Integer endLat = lstSegmentPoint.get(lstSegmentPoint.size() - 1).lat;
        Integer endLng = lstSegmentPoint.get(lstSegmentPoint.size() - 1).lng;

        SegmentLapMesg segment_lap_mesg = new SegmentLapMesg();
        segment_lap_mesg.setMessageIndex(1);
        segment_lap_mesg.setSport(Sport.CYCLING);

        //赛段唯一标识符
        segment_lap_mesg.setUuid(segment.getSegmentUuid());
        // The cast drops any fraction, so 123.9 m is written as 123. Descent is always written as
        // 0.
        segment_lap_mesg.setTotalAscent((int) sumAngle);
        segment_lap_mesg.setTotalDescent(0);
        // This is the same stated distance that the point distances were scaled to, so the lap
        // total matches the last point's distance up to rounding.
        segment_lap_mesg.setTotalDistance((float) segment.getSegmentDistance());
        //起点
        segment_lap_mesg.setStartPositionLat(startLat);
        segment_lap_mesg.setStartPositionLong(startLng);

        //结束点
        segment_lap_mesg.setEndPositionLat(endLat);
        segment_lap_mesg.setEndPositionLong(endLng);

        // The largest latitude and longitude seen go into the Nec fields and the smallest into the
        // Swc fields, all in semicircles.
        segment_lap_mesg.setNecLat(latMax);
        segment_lap_mesg.setNecLong(lngMax);
        segment_lap_mesg.setSwcLat(latMin);
        segment_lap_mesg.setSwcLong(lngMin);

        //本地消息编号
        segment_lap_mesg.setLocalNum(3);
        encode.write(segment_lap_mesg);

        for (int i = 0; i < lstSegmentPoint.size(); i++) {

            SegmentPoint iTs = lstSegmentPoint.get(i);

            SegmentPointMesg segment_point_lap_mesg = new SegmentPointMesg();
            // Message indexes follow list order starting at 0, so point order in the file is track
            // order.
            segment_point_lap_mesg.setMessageIndex(i);
            segment_point_lap_mesg.setPositionLat(iTs.lat);
            segment_point_lap_mesg.setPositionLong(iTs.lng);

            // Altitude and distance were already rounded to whole metres by SegmentPoint.
            segment_point_lap_mesg.setAltitude((float) iTs.alt);
            segment_point_lap_mesg.setDistance((float) iTs.distance);
            //领跑者索引
            short iLeaderType = 0;
            segment_point_lap_mesg.setLeaderTime(iLeaderType, (float) iTs.leadTime);
            //本地消息编号
            segment_point_lap_mesg.setLocalNum(4);
            encode.write(segment_point_lap_mesg);

        }
        try {
            // Only a clean close returns true; a failure while closing is logged and returns
            // false.
            encode.close();
            return true;
        } catch (FitRuntimeException e) {
            LogUtil.e(TAG, "Error close encode ");
        }
        return false;
    }

}
