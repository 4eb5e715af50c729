/*
 * Helpers for the Google map screens: they render a View into a marker icon, find the bounding box
 * of a point list, and parse a stored track string into TrackPoint objects with altitude.
 */
package cn.cydavex.blackbirdinternational.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.cydavex.blackbirdinternational.module.book.bean.TrackPoint;
import cn.cydavex.blackbirdinternational.module.more.bean.LatLngMatrixInfo;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Google 地图相关工具
 */
public class GoogleMapUtil {

    /**
     * 把一个（未挂到窗口上的）View 按自身内容大小测量、布局后画成图片，做地图标记的图标。
     */
    public static BitmapDescriptor fromView(View view) {
        // UNSPECIFIED in both directions lets the view take its own content size, since it has no
        // parent to constrain it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Bitmap.createBitmap throws for a zero width or height, so an empty view still yields a
        // 1x1 image.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // Without layout the view keeps zero bounds and its children are not positioned, so draw
        // would paint nothing.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * 一组点的最小、最大经纬度（外接矩形的西南角和东北角）；列表为空时返回 null。
     */
    public static LatLngMatrixInfo getMaxLatLng(List<LatLng> latLngList) {
        if (latLngList == null || latLngList.isEmpty()) {
            return null;
        }
        double minLat = latLngList.get(0).latitude;
        double maxLat = minLat;
        double minLng = latLngList.get(0).longitude;
        double maxLng = minLng;
        // Starting from the first point, this takes a plain min and max per axis. For example, (1,
        // 2) and (3, -1) give southwest (1, -1) and northeast (3, 2).
        for (LatLng latLng : latLngList) {
            minLat = Math.min(minLat, latLng.latitude);
            maxLat = Math.max(maxLat, latLng.latitude);
            minLng = Math.min(minLng, latLng.longitude);
            maxLng = Math.max(maxLng, latLng.longitude);
        }
        LatLngMatrixInfo info = new LatLngMatrixInfo();
        info.setMinLatLng(new LatLng(minLat, minLng));
        info.setMaxLatLng(new LatLng(maxLat, maxLng));
        return info;
    }

    /**
     * 解析记录轨迹（每点 "lat,lng,alt,..."，点之间用 ";" 分隔）为带高度的轨迹点。
     * 经纬度为空或为 0 的点跳过，高度为空时记为 0。
     */
    public static List<TrackPoint> stringToGeoPointList(String track) {
        List<TrackPoint> list = new ArrayList<>();
        if (StringUtil.isEmpty(track)) {
            return list;
        }
        // split drops trailing empty strings. An empty row becomes [""] of length 1, which the
        // check below skips.
        for (String row : track.split(";")) {
            String[] values = row.split(",");
            if (values.length < 2 || StringUtil.isEmpty(values[0]) || StringUtil.isEmpty(values[1])) {
                continue;
            }
            // A value that is not a number throws NumberFormatException out of the method and ends
            // the whole parse.
            double lat = Double.parseDouble(values[0]);
            double lng = Double.parseDouble(values[1]);
            // Either coordinate being exactly 0 drops the point, so "0,116.3,50" is skipped.
            if (lat == 0 || lng == 0) {
                continue;
            }
            double height = values.length > 2 && !StringUtil.isEmpty(values[2]) ? Double.parseDouble(values[2]) : 0;
            list.add(new TrackPoint(new LatLng(lat, lng), height));
        }
        return list;
    }
}
