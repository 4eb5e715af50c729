/*
 * Composes bitmaps for watermarking and sharing. Image watermarks and text are drawn onto a source
 * bitmap at a corner or centre offset, computed in pixels from dp margins, and a share image is
 * layered from a list of bitmaps over a gradient band. A second path turns a track string of
 * "lat,lng" pairs separated by ";" into a drawn route. getLatLngArrays parses and thins the pairs,
 * then one of the toCalculateXYPoint overloads rescales them into pixel coordinates and stores the
 * canvas size in two static fields, which createTrackBitmap reads right after to allocate its
 * bitmap. createTrack and scaleWithWH resize a finished track, and convertViewToBitmap renders a
 * view.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.record.bean.Point;

import java.util.ArrayList;

/**
 * Every method is static, and the only state is the two static track size fields.
 */
public class WaterMarkUtil {
    /**
     * Height in pixels of the next track bitmap. Only the toCalculateXYPoint overloads write it
     * and createTrackBitmap reads it, so the value is shared by every caller and carries over
     * between calls. It starts at 1, a size Bitmap.createBitmap accepts.
     */
    private static int trackHeight = 1;
    /**
     * Width counterpart of trackHeight, kept under the same rules.
     */
    private static int trackWidth = 1;

    /**
     * 给图片添加左上水印
     *
     * @param src       原始图片,添加水印前的图片
     * @param watermark 水印
     * @param mleft     水印离图片左边的位置
     * @param mtop      水印离图片顶边的位置
     * @return Bitmap   返回添加完水印后的图片
     */
    public static Bitmap createWaterMaskLeftTop(Context context,
                                                Bitmap src, Bitmap watermark,
                                                int mleft, int mtop) {
        // Margins arrive in dp and are converted here, so the watermark's top-left corner lands
        // mleft by mtop dp from the source's top-left corner.
        return createWaterMaskBitmap(src, watermark, dp2px(context, mleft),
                dp2px(context, mtop));
    }

    /**
     * Draws src unchanged at the origin and the watermark over it, with its top-left corner at the
     * given pixel offset. The result has the size of src, so any part of the watermark past an
     * edge, or at a negative offset, is clipped. A null src returns null without reading the
     * watermark.
     */
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,
                                                int paddingLeft, int paddingTop) {
        if (src == null) {
            return null;
        }

        int width = src.getWidth();
        int height = src.getHeight();
        // create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        cv.drawBitmap(watermark, paddingLeft, paddingTop, null);// 在指定位置画入水印图片
        cv.save();
        cv.restore();
        return newb;
    }

    /**
     * android实现拉伸多个bitmap
     *
     * @param data    存储要拉伸bitmap的ArrayList
     * @param context 上下文信息
     * @return
     */
    public static Bitmap createShareWaterMaskBitmap(ArrayList<Bitmap> data, Context context) {
        // The code below reads indices 0, 1 and 2, and index 3 is optional. A list with one or two
        // bitmaps passes this check but throws IndexOutOfBoundsException, which the catch below
        // does not handle.
        if (data == null || data.size() == 0) {
            return null;
        }
        // The first bitmap is the background and fixes the output size.
        int width = data.get(0).getWidth();
        int height = data.get(0).getHeight();
        Bitmap retBitmap = null;
        try {
            // ratio is the factor that draws data[1] at half the background width, passed through
            // PublicUtils.doubleRound with 2. heights is data[1]'s height at that scale and sizes
            // the bottom band. Example: a 1080 x 1440 background with a 540 x 200 data[1] gives a
            // factor of 1 and heights 200.
            float ratio = (float) PublicUtils.doubleRound((float) width / (2 * data.get(1).getWidth()), 2);
            int heights = (int) (ratio * data.get(1).getHeight());
            // RGB_565 has no alpha channel, so the output is fully opaque.
            retBitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
            Canvas canvas = new Canvas(retBitmap);
            canvas.drawBitmap(data.get(0), 0, 0, null);

            // 蒙层颜色
            Paint paint = new Paint();
            // The gradient runs from water_mark_black at the bottom edge to water_mark_black_light
            // at y = height - heights - 80, and CLAMP holds the end colors. The rectangle below
            // covers exactly that span, which in the example is y 1160 to 1440.
            Shader mShader = new LinearGradient(width, height, width, height - heights - 80,
                    context.getResources().getColor(R.color.water_mark_black),
                    context.getResources().getColor(R.color.water_mark_black_light), Shader.TileMode.CLAMP);// 一个材质,打造出一个线性梯度沿著一条线。
            paint.setShader(mShader);// 设置Shader
            RectF r = new RectF(0, height - heights - 80, width, height);
            canvas.drawRect(r, paint);// 需要绘制的内容

            int dw = data.get(1).getWidth();
            int dh = data.get(1).getHeight();
            Rect srcRect = new Rect(0, 0, dw, dh);// 创建新的矩形
            // data[1] is stretched into a box 40 px in from the left and bottom edges, reaching
            // width*5/12 + 40 across and about five sixths of heights up, in integer arithmetic.
            // Example: 1080*5/12 + 40 = 490 and 1440 - 200*5/6 - 40 = 1234, so the box spans x
            // 40..490 and y 1234..1400.
            float dTop = height - heights * 5 / 6 - 40;
            float dRight = width * 5 / 12 + 40;
            RectF mRectF = new RectF(40, dTop, dRight, height - 40);// 绘制矩形
            canvas.drawBitmap(data.get(1), srcRect, mRectF, null);

            // LRatio scales data[2] so its height becomes heights/2, an integer half. Its width
            // uses the same factor, which keeps the aspect ratio.
            float LRatio = (float) PublicUtils.doubleRound((float) (heights / 2) / (float) data.get(2).getHeight(), 2);
            int ldw = data.get(2).getWidth();
            int ldh = data.get(2).getHeight();
            Rect lsrcRect = new Rect(0, 0, ldw, ldh);// 创建新的矩形
            // The box is right-aligned 40 px from the right edge, with its bottom 50 px above the
            // bottom edge, and is heights/2 tall. With heights 200 it spans y 1290..1390.
            RectF mLRectF = new RectF(width - data.get(2).getWidth() * LRatio - 40, height - heights / 2 - 50, width - 40,
                    height - 50);// 绘制矩形
            canvas.drawBitmap(data.get(2), lsrcRect, mLRectF, null);

            if (data.size() > 3) {
                // The optional fourth bitmap goes into a square in the top-right corner, inset 40
                // px, whose side is a fifth of the shorter background side. Example: min(1080,
                // 1440) = 1080 gives a side of 216, so the square spans x 824..1040 and y 40..256.
                int mheights = height > width ? width : height;
                int cw = data.get(3).getWidth();
                int ch = data.get(3).getHeight();
                Rect tsrcRect = new Rect(0, 0, cw, ch);// 创建新的矩形
                RectF mTRectF = new RectF(width - mheights / 5 - 40, 40, width - 40, mheights / 5 + 40);// 绘制矩形
                canvas.drawBitmap(data.get(3), tsrcRect, mTRectF, null);
            }

            canvas.save();
            canvas.restore();
        } catch (OutOfMemoryError e) {
            return retBitmap;
        }

        return retBitmap;
    }

    /**
     * 生成轨迹线的背景图
     *
     * @param bitmap
     * @return
     */
    public static Bitmap createTrackBitmap(Bitmap bitmap, String trackJson) {
        // A null bitmap or track string returns null. The bitmap is used only for its width, which
        // sets the track size.
        if (bitmap == null || trackJson == null) {
            return null;
        }
        // 定义画笔
        Paint pt = new Paint();
        Path path = new Path();
        ArrayList<Point> bezierPoints = new ArrayList<>();
        ArrayList<Point> startCurvePoints = new ArrayList<>();
        pt.setAntiAlias(true);
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeWidth(5);
        pt.setColor(Color.WHITE);
        // Track size is 4/25 of the bitmap width, computed in int before widening to float, so a
        // width of 1080 gives 4320/25 = 172, not 172.8.
        float trackImageSize = bitmap.getWidth() * 4 / 25;
        // This call has to come before the bitmap below is created, because through
        // toCalculateXYPoint it sets trackWidth and trackHeight, which size the canvas. When every
        // point is equal, or no point survives parsing, those fields are not rewritten and keep
        // their earlier values.
        ArrayList<Point> latLngArrays = getLatLngArrays(trackJson, trackImageSize);
        Bitmap backBitmap = Bitmap.createBitmap(trackWidth, trackHeight, Config.ARGB_8888);
        Canvas cvs = new Canvas(backBitmap);
        // Fills the whole canvas with water_mark_black_light, so the route shows white on that
        // background.
        cvs.drawColor(AppApplication.getContext().getResources().getColor(R.color.water_mark_black_light));
        // A route needs at least two points. With fewer the method returns null, discarding the
        // canvas just filled.
        if (latLngArrays.size() < 2) {
            return null;
        }


        // Two or three points are joined by straight segments. Four or more go through
        // Catmull-Rom, with 1000 samples per span added to path.
        if (latLngArrays.size() == 2) {
            cvs.drawLine(latLngArrays.get(0).getX(), latLngArrays.get(0).getY(), latLngArrays.get(1).getX(), latLngArrays.get(1).getY(), pt);
        } else if (latLngArrays.size() == 3) {
            cvs.drawLine(latLngArrays.get(0).getX(), latLngArrays.get(0).getY(), latLngArrays.get(1).getX(), latLngArrays.get(1).getY(), pt);
            cvs.drawLine(latLngArrays.get(1).getX(), latLngArrays.get(1).getY(), latLngArrays.get(2).getX(), latLngArrays.get(2).getY(), pt);
        } else {
            function_Catmull_Rom(latLngArrays, 1000, bezierPoints, path);
            cvs.drawPath(path, pt);
        }
        cvs.save();
        cvs.restore();

        return backBitmap;
    }

    /**
     * 把轨迹图缩放到指定尺寸：较长的一边等于 size，保持宽高比。轨迹图为空时返回 null。
     */
    public static Bitmap createTrack(Bitmap track, int size) {
        // A null track or a non-positive size returns the input unchanged.
        if (track == null || size <= 0) {
            return track;
        }
        // Example: a 200 x 100 track with size 150 gives scale 0.75 and a 150 x 75 result.
        // Math.max(1, ...) keeps each side at least one pixel when the short side rounds to zero.
        float scale = (float) size / Math.max(track.getWidth(), track.getHeight());
        return scaleWithWH(track, Math.max(1, Math.round(track.getWidth() * scale)),
                Math.max(1, Math.round(track.getHeight() * scale)));
    }

    /**
     * 获取缩小位数的经纬度列表
     *
     * @param result         经纬度数据
     * @param trackImageSize 图片大小尺寸
     * @return
     */
    public static ArrayList<Point> getLatLngArrays(String result, float trackImageSize) {
        ArrayList<Point> pointArrays = new ArrayList<Point>();
        // An entry without a comma, or with text that is not a number, throws from the index read
        // or parseFloat, and nothing here catches it.
        String arrayLatLngs[] = result.split(";");
        int step;
        if (arrayLatLngs != null && arrayLatLngs.length > 0) {
            // With more than 159 entries, step is at least 2 and every step-th entry is kept, so
            // 400 entries give step 5 and indices 0, 5, ..., 395, which is 80 points. With 159 or
            // fewer entries step is 0 or 1 and every entry is read.
            step = arrayLatLngs.length / 80;
            if (step > 1) {
                for (int i = 0; i < arrayLatLngs.length; i += step) {
                    // Empty entries are skipped here, as they are on the full path.
                    if (arrayLatLngs[i] != null && !"".equals(arrayLatLngs[i])) {
                        String latlng[] = arrayLatLngs[i].split(",");
                        if (latlng != null && latlng.length > 0) {
                            float mlat = Float.parseFloat(latlng[0]);
                            float mlng = Float.parseFloat(latlng[1]);
                            // A pair with either value exactly 0 is dropped. Latitude becomes y
                            // and longitude becomes x.
                            if (mlat != 0.0 && mlng != 0.0) {
                                Point point = new Point();
                                point.setY(mlat);
                                point.setX(mlng);
                                pointArrays.add(point);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < arrayLatLngs.length; i++) {
                    if (arrayLatLngs[i] != null && !"".equals(arrayLatLngs[i])) {
                        String latlng[] = arrayLatLngs[i].split(",");
                        if (latlng != null && latlng.length > 0) {
                            float mlat = Float.parseFloat(latlng[0]);
                            float mlng = Float.parseFloat(latlng[1]);
                            if (mlat != 0.0 && mlng != 0.0) {
                                Point point = new Point();
                                point.setY(mlat);
                                point.setX(mlng);
                                pointArrays.add(point);
                            }
                        }
                    }
                }
            }
            // With no usable point the empty list returns at once, before the extremes below would
            // read index 0.
            if (pointArrays.isEmpty()) {
                return pointArrays;
            }
            // Each extreme is a separate copy of the first point, so updating it never changes a
            // list entry. mBottom ends with the largest y (latitude), mTop the smallest y, mLeft
            // the smallest x and mRight the largest x.
            Point mLeft = new Point(pointArrays.get(0).getX(), pointArrays.get(0).getY());
            Point mBottom = new Point(pointArrays.get(0).getX(), pointArrays.get(0).getY());
            Point mTop = new Point(pointArrays.get(0).getX(), pointArrays.get(0).getY());
            Point mRight = new Point(pointArrays.get(0).getX(), pointArrays.get(0).getY());
            for (int i = 0; i < pointArrays.size(); i++) {
                if (pointArrays.get(i).getY() > mBottom.getY()) {
                    mBottom.setX(pointArrays.get(i).getX());
                    mBottom.setY(pointArrays.get(i).getY());
                }
                if (pointArrays.get(i).getY() < mTop.getY()) {
                    mTop.setX(pointArrays.get(i).getX());
                    mTop.setY(pointArrays.get(i).getY());
                }
                if (pointArrays.get(i).getX() < mLeft.getX()) {
                    mLeft.setX(pointArrays.get(i).getX());
                    mLeft.setY(pointArrays.get(i).getY());
                }
                if (pointArrays.get(i).getX() > mRight.getX()) {
                    mRight.setX(pointArrays.get(i).getX());
                    mRight.setY(pointArrays.get(i).getY());
                }
            }
            // The spans pick the scaling. If only latitude varies the route is a vertical line
            // (type 1), if only longitude varies it is a horizontal line (type 2), and if both
            // vary it is a box that keeps the aspect ratio. When both spans are 0 the points keep
            // their raw coordinates.
            float lengthX = mRight.getX() - mLeft.getX();
            float lengthY = mBottom.getY() - mTop.getY();
            if (lengthX != 0.0 || lengthY != 0.0) {
                if (lengthX == 0.0 && lengthY != 0) {
                    float ratio = trackImageSize / lengthY;
                    pointArrays = toCalculateXYPoint(pointArrays, mBottom, ratio, 1, trackImageSize);
                } else if (lengthY == 0.0 && lengthX != 0.0) {
                    float ratio = trackImageSize / lengthX;
                    pointArrays = toCalculateXYPoint(pointArrays, mLeft, ratio, 2, trackImageSize);
                } else if (lengthY != 0.0 && lengthX != 0.0) {
                    float ratio = lengthY / lengthX;
                    pointArrays = toCalculateXYPoint(pointArrays, mBottom, mLeft, ratio, lengthX, lengthY, trackImageSize);
                }
            }
        }
        return pointArrays;
    }

    /**
     * 获取指定尺寸经过缩放的经纬度列表
     *
     * @param pointArrays    经纬度数据
     * @param mBottom        最底部的点
     * @param mLeft          最左边的点
     * @param ratio          缩放比例
     * @param lengthX        经度跨度
     * @param lengthY        纬度跨度
     * @param trackImageSize 图片尺寸
     * @return
     */
    public static ArrayList<Point> toCalculateXYPoint(ArrayList<Point> pointArrays, Point mBottom, Point mLeft, float ratio, float lengthX, float lengthY, float trackImageSize) {
        // ratio is lengthY / lengthX. The longer span is mapped to trackImageSize and the other is
        // scaled by the same factor, so the route keeps its shape. The two branches differ only in
        // which span sets sizeRatio and the canvas size.
        if (ratio > 1) {
            // Example: spans of 0.01 in x and 0.02 in y with size 160 give ratio 2, a canvas 80
            // wide and 160 tall, and sizeRatio 8000.
            trackHeight = (int) trackImageSize;
            trackWidth = Math.max(1, (int) (trackImageSize / ratio));
            float sizeRatio = trackImageSize / lengthY;
            for (int i = 0; i < pointArrays.size(); i++) {
                // py measures down from the largest latitude, so northern points land near the top
                // of the canvas, and px measures right from the smallest longitude. Points are
                // changed in place and the same list is returned.
                float py = Math.abs(mBottom.getY() - pointArrays.get(i).getY()) * sizeRatio;
                float px = Math.abs(pointArrays.get(i).getX() - mLeft.getX()) * sizeRatio;
                pointArrays.get(i).setX(px);
                pointArrays.get(i).setY(py);
            }
        } else {
            // Here the route is at least as wide as it is tall. The width becomes trackImageSize
            // and the height ratio * trackImageSize, floored at 1 px, so ratio 0.5 with size 160
            // gives 160 x 80.
            trackHeight = Math.max(1, (int) (ratio * trackImageSize));
            trackWidth = (int) trackImageSize;
            float sizeRatio = trackImageSize / lengthX;
            for (int i = 0; i < pointArrays.size(); i++) {
                float py = Math.abs(mBottom.getY() - pointArrays.get(i).getY()) * sizeRatio;
                float px = Math.abs(pointArrays.get(i).getX() - mLeft.getX()) * sizeRatio;
                pointArrays.get(i).setX(px);
                pointArrays.get(i).setY(py);
            }
        }
        return pointArrays;
    }

    /**
     * 获取指定尺寸经过缩放的经纬度列表[单边放大]
     *
     * @param pointArrays    经纬度数据
     * @param point          目标点
     * @param ratio          缩放比例
     * @param type           边的类型
     * @param trackImageSize 图片尺寸
     * @return
     */
    public static ArrayList<Point> toCalculateXYPoint(ArrayList<Point> pointArrays, Point point, float ratio, int type, float trackImageSize) {
        // Handles a route with one zero span. Type 1 gives a canvas trackImageSize tall and 10 px
        // wide with every x at 5, and type 2 is the transpose. ratio is trackImageSize over the
        // non-zero span, and point is the extreme the distances are measured from. Any other type
        // leaves the list and the size fields untouched.
        if (type == 1) {
            trackHeight = (int) trackImageSize;
            trackWidth = 10;
            for (int i = 0; i < pointArrays.size(); i++) {
                float py = Math.abs(point.getY() - pointArrays.get(i).getY()) * ratio;
                pointArrays.get(i).setY(py);
                pointArrays.get(i).setX(5);
            }
        } else if (type == 2) {
            trackHeight = 10;
            trackWidth = (int) trackImageSize;
            for (int i = 0; i < pointArrays.size(); i++) {
                float px = Math.abs(pointArrays.get(i).getX() - point.getX()) * ratio;
                pointArrays.get(i).setX(px);
                pointArrays.get(i).setY(5);
            }
        }
        return pointArrays;
    }

    /**
     * 用Catmull-Rom算法生成曲线点。
     */
    public static void function_Catmull_Rom(ArrayList<Point> pointArrays, int SegCount,  // SegCount分割份数:越高越精细、平滑和性能代价
                                            ArrayList<Point> points, Path path) {
        int i, j;
        Point p0, p1, p2, p3; //分别获取pointArrays[i-1],pointArrays[i],pointArrays[i+1],pointArrays[i+2]

        float ti;  // t(i-1), t(i)=ti, t(i+1), t(i+2) 
        float tt, ttt;    // tt=ti²,ttt=ti³
        float x, y;
        // One full span needs four points. With fewer, path and points are left unchanged.
        if (pointArrays.size() < 4) return;

        // The curve is built only between pointArrays[1] and pointArrays[n-2]. The first and last
        // points join it by straight segments, from this moveTo and from the final lineTo.
        path.moveTo(pointArrays.get(0).x, pointArrays.get(0).y);
        points.add(pointArrays.get(0));
        for (i = 1; i < pointArrays.size() - 2; i++)
        {
            p0 = pointArrays.get(i - 1);
            p1 = pointArrays.get(i);
            p2 = pointArrays.get(i + 1);
            p3 = pointArrays.get(i + 2);

            // t runs from 1/SegCount to 1. At t = 1 the coefficients of p0, p1 and p3 cancel and
            // the formula gives exactly p2, so each span ends where the next begins. With 4 points
            // the outer loop runs once (i = 1) and adds SegCount points between pointArrays[1] and
            // pointArrays[2].
            for (j = 1; j <= SegCount; j++) {
                ti = j * (1.0F / SegCount);
                tt = ti * ti;
                ttt = tt * ti;

                x = (float) (0.5 * (2 * p1.x +
                        (p2.x - p0.x) * ti +
                        (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * tt +
                        (3 * p1.x - p0.x - 3 * p2.x + p3.x) * ttt)
                );
                y = (float) (0.5 * (2 * p1.y +
                        (p2.y - p0.y) * ti +
                        (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * tt +
                        (3 * p1.y - p0.y - 3 * p2.y + p3.y) * ttt)
                );
                path.lineTo(x, y);
                points.add(new Point(x, y));
            }
        }
        path.lineTo(pointArrays.get(pointArrays.size() - 1).x, pointArrays.get(pointArrays.size() - 1).y);
        points.add(pointArrays.get(pointArrays.size() - 1));

    }

    /**
     * 给图片添加右下水印
     *
     * @param src       原始图片,添加水印前的图片
     * @param watermark 水印
     * @param mright    水印离图片右边的位置
     * @param mbottom   水印离图片底边的位置
     * @return Bitmap   返回添加完水印后的图片
     */
    public static Bitmap createWaterMaskRightBottom(Context context,
                                                    Bitmap src, Bitmap watermark,
                                                    int mright, int mbottom) {
        // x is the source width minus the watermark width and the margin, and y is computed the
        // same way, so the watermark's bottom-right corner sits mright and mbottom dp inside the
        // source. Example: a 1000 px source, a 200 px watermark and 10 dp at density 2 give x =
        // 780.
        return createWaterMaskBitmap(src, watermark,
                src.getWidth() - watermark.getWidth() - dp2px(context, mright),
                src.getHeight() - watermark.getHeight() - dp2px(context, mbottom));
    }

    /**
     * 给图片添加右上水印
     *
     * @param src       原始图片,添加水印前的图片
     * @param watermark 水印
     * @param mright    水印离图片右边的位置
     * @param mtop      水印离图片顶边的位置
     * @return Bitmap   返回添加完水印后的图片
     */
    public static Bitmap createWaterMaskRightTop(Context context,
                                                 Bitmap src, Bitmap watermark,
                                                 int mright, int mtop) {
        // The right offset is computed as in createWaterMaskRightBottom and the top offset as in
        // createWaterMaskLeftTop.
        return createWaterMaskBitmap(src, watermark,
                src.getWidth() - watermark.getWidth() - dp2px(context, mright),
                dp2px(context, mtop));
    }

    /**
     * 给图片添加左下水印
     *
     * @param src       原始图片,添加水印前的图片
     * @param watermark 水印
     * @param mleft     水印离图片左边的位置
     * @param mbottom   水印离图片底边的位置
     * @return Bitmap   返回添加完水印后的图片
     */
    public static Bitmap createWaterMaskLeftBottom(Context context,
                                                   Bitmap src, Bitmap watermark,
                                                   int mleft, int mbottom) {
        return createWaterMaskBitmap(src, watermark, dp2px(context, mleft),
                src.getHeight() - watermark.getHeight() - dp2px(context, mbottom));
    }

    /**
     * 给图片添加居中水印
     *
     * @param src       原始图片,添加水印前的图片
     * @param watermark 水印
     * @return Bitmap   返回添加完水印后的图片
     */
    public static Bitmap createWaterMaskCenter(Bitmap src, Bitmap watermark) {
        // Integer halves of the size differences centre the watermark. A watermark larger than the
        // source gets a negative offset and is clipped on both sides.
        return createWaterMaskBitmap(src, watermark,
                (src.getWidth() - watermark.getWidth()) / 2,
                (src.getHeight() - watermark.getHeight()) / 2);
    }

    /**
     * 给图片添加左上角文字水印
     *
     * @param context
     * @param bitmap  源图片
     * @param text    要添加到图片的文字
     * @param size    文字字体大小
     * @param color   文字颜色
     * @param mLeft   左边距,单位dp
     * @param mTop    上边距,单位dp
     * @return
     */
    public static Bitmap drawTextToLeftTop(Context context, Bitmap bitmap,
                                           String text, int size, int color, int mLeft, int mTop) {
        // The text size is converted from dp before bounds is measured, so the placement below
        // uses the drawn size.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // drawText takes the baseline, so adding bounds.height() puts the top of the text roughly
        // mTop dp below the top edge.
        return drawTextToBitmap(context, bitmap, text, paint, bounds,
                dp2px(context, mLeft),
                dp2px(context, mTop) + bounds.height());
    }

    /**
     * 给图片添加右下角文字水印
     *
     * @param context
     * @param bitmap  源图片
     * @param text    要添加到图片的文字
     * @param size    文字字体大小
     * @param color   文字颜色
     * @param mRight  右边距,单位dp
     * @param mBottom 下边距,单位dp
     * @return
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap,
                                               String text, int size, int color, int mRight, int mBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The baseline sits mBottom dp above the bottom edge, and the right end of the measured
        // bounds sits mRight dp inside the right edge. Descenders can fall below the baseline.
        return drawTextToBitmap(context, bitmap, text, paint, bounds,
                bitmap.getWidth() - bounds.width() - dp2px(context, mRight),
                bitmap.getHeight() - dp2px(context, mBottom));
    }

    /**
     * 给图片添加右上角文字水印
     *
     * @param context
     * @param bitmap  源图片
     * @param text    要添加到图片的文字
     * @param size    文字字体大小
     * @param color   文字颜色
     * @param mRight  右边距,单位dp
     * @param mTop    上边距,单位dp
     * @return
     */
    public static Bitmap drawTextToRightTop(Context context, Bitmap bitmap,
                                            String text, int size, int color, int mRight, int mTop) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return drawTextToBitmap(context, bitmap, text, paint, bounds,
                bitmap.getWidth() - bounds.width() - dp2px(context, mRight),
                dp2px(context, mTop) + bounds.height());
    }

    /**
     * 给图片添加左下角文字水印
     *
     * @param context
     * @param bitmap  源图片
     * @param text    要添加到图片的文字
     * @param size    文字字体大小
     * @param color   文字颜色
     * @param mLeft   左边距,单位dp
     * @param mBottom 下边距,单位dp
     * @return
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap,
                                              String text, int size, int color, int mLeft, int mBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return drawTextToBitmap(context, bitmap, text, paint, bounds,
                dp2px(context, mLeft),
                bitmap.getHeight() - dp2px(context, mBottom));
    }

    /**
     * 给图片添加居中显示的文字水印
     *
     * @param context
     * @param bitmap  源图片
     * @param text    要添加到图片的文字
     * @param size    文字字体大小
     * @param color   文字颜色
     * @return
     */
    public static Bitmap drawTextToCenter(Context context, Bitmap bitmap,
                                          String text, int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The baseline at (height + text height) / 2 puts the middle of the text near the vertical
        // centre. Example: a 1000 x 800 bitmap with 200 x 40 text bounds gives x 400 and a
        // baseline at 420.
        return drawTextToBitmap(context, bitmap, text, paint, bounds,
                (bitmap.getWidth() - bounds.width()) / 2,
                (bitmap.getHeight() + bounds.height()) / 2);
    }

    /**
     * 图片上绘制文字
     *
     * @param context
     * @param bitmap
     * @param text
     * @param paint
     * @param bounds
     * @param paddingLeft
     * @param paddingTop
     * @return
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap,
                                           String text, Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
        Config bitmapConfig = bitmap.getConfig();
        // Loads xs.ttf from assets on each call and replaces any typeface already set on the
        // passed paint.
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "xs.ttf"));
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        // getConfig can return null, and ARGB_8888 is then used for the copy.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Drawing goes onto a mutable copy, so the caller's bitmap is left as it was and the copy
        // is returned.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, paddingLeft, paddingTop, paint);
        return bitmap;
    }

    /**
     * 缩放图片
     *
     * @param src
     * @param w
     * @param h
     * @return
     */
    public static Bitmap scaleWithWH(Bitmap src, double w, double h) {
        // A zero target width or height, or a null source, returns the source as is.
        if (w == 0 || h == 0 || src == null) {
            return src;
        } else {
            // 记录src的宽高
            int width = src.getWidth();
            int height = src.getHeight();
            // 创建一个matrix容器
            Matrix matrix = new Matrix();
            // 计算缩放比例
            float scaleWidth = (float) (w / width);
            // Each scale factor is target size over current size for its axis, so w and h become
            // the output size in pixels, with filtering on.
            float scaleHeight = (float) (h / height);
            // 开始缩放
            matrix.postScale(scaleWidth, scaleHeight);
            // 创建缩放后的图片
            return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        }
    }

    /**
     * 根据手机分辨率将dp转为px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel, so 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * View 转 Bitmap
     *
     * @param view
     * @param MapTimes
     * @return
     */
    public static Bitmap convertViewToBitmap(View view, int MapTimes) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap;
        // A view that has not been laid out reports a zero size, so a fixed 725 x 304 bitmap is
        // used instead to give draw a canvas.
        if (view.getWidth() < 1 || view.getHeight() < 1) {
            bitmap = Bitmap.createBitmap(725, 304, Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
}
