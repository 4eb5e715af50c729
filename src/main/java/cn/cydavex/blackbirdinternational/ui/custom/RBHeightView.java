/*
 * A slide-up panel that plots the elevation of a route book's track against distance and can be
 * dragged, tapped or animated between an open and a closed position. The host calls
 * setRBHeightView; loadChartDataWithOldTrack parses the track string into the parallel
 * heightDataLists/distanceDataChartLists, then either shows the chart and seek bar or shows an
 * empty message and slides the panel closed. Opening and closing scroll the whole view's content:
 * scroll offset 0 is open, -chartHeight is closed. The Scroller drives the animations through
 * computeScroll. onTouch, onRopeClick and the load path share isOpen and chartHeight.
 */
package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.record.helper.HeightFillFormatter;
import cn.cydavex.blackbirdinternational.module.record.helper.LinearRegression;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Open/closed state lives in isOpen. Touches arrive only through rbHeightLayout, which initChart
 * registers with this listener.
 */
public class RBHeightView extends RelativeLayout implements View.OnTouchListener {


    private static String TAG = RBHeightView.class.getSimpleName();
    /**
     * rbHeightLayout is the drag handle that receives touches; rbChartLayout's measured height
     * becomes chartHeight, the scroll distance between the open and closed positions.
     */
    private RelativeLayout rbHeightLayout,rbChartLayout;
    private Context mContext;
    /**
     * The field scrollY is the finger's vertical travel since ACTION_DOWN (negative when moving
     * up), not the view's scroll offset, which is read with getScrollY().
     */
    private int downY=0,moveY=0,scrollY=0,upY=0, chartHeight =0;
    // isMove: a scroll animation is running, touches are ignored meanwhile
    private boolean isOpen = false,isMove=false;
    /**
     * Opening animations take 500 ms and closing ones 1000 ms.
     */
    private int upDuration=500,downDuration=1000;
    private Scroller mScroller;

    LineChart distanceHeightChart;

    TextView maxHeightText;
    TextView emptyHeightText;
    SeekBar seekBar;

    /**
     * Both lists are filled together, so the chart entry at index i is plotted at x = i and
     * labelled with the distance at the same index.
     */
    ArrayList<Double> heightDataLists=new ArrayList<>();
    ArrayList<Double> distanceDataChartLists=new ArrayList<>();

    /**
     * Dereferenced without a null check after a load with elevation data and on user seek-bar
     * moves, so it must be set before setRBHeightView.
     */
    SetSeekBarListener setSeekBarListener;

    /**
     * Callbacks to the host: toAddTrackMarker(0) after a successful chart load, and
     * updateMarkerPos with the seek-bar index when the user drags it.
     */
    public interface SetSeekBarListener {
        void toAddTrackMarker(int progress);
        void updateMarkerPos(int currentProgress);
    }
    public void setSetSeekBarListener(SetSeekBarListener setSeekBarListener) {
        this.setSeekBarListener = setSeekBarListener;
    }

    public RBHeightView(Context context) {
        super(context);
        init(context);
    }

    public RBHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RBHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The inflated layout is added as the only child, so scrollTo on this view moves the chart and
     * handle together.
     */
    private void init(Context context) {
        mContext=context;
        mScroller=new Scroller(mContext);
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        View view= LayoutInflater.from(mContext).inflate(R.layout.view_book_height,null);
        rbChartLayout= (RelativeLayout)view.findViewById(R.id.route_book_height_distance);
        rbHeightLayout= (RelativeLayout)view.findViewById(R.id.route_book_height_layout);

        initChart(view);
        addView(view);

    }


    /**
     * start animation
     */
    public void startMoveAnim(int startY, int dy, int duration) {
        // isMove is set before the scroll starts so onTouch ignores input until computeScroll sees
        // the Scroller finish; invalidate schedules the first computeScroll frame.
        isMove=true;
        mScroller.startScroll(0, startY, 0, dy, duration);
        invalidate();//refresh UI
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current offset and posts another invalidate; once
        // computeScrollOffset returns false, isMove is cleared and touches are accepted again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());//execute scrollTo
            postInvalidate();
            isMove=true;
        } else {
            isMove=false;
        }
        super.computeScroll();
    }


    //detect UpSlide and DownSlide
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While an animation runs, every event is rejected so a drag can't fight the Scroller.
        if(isMove) {
            return false;
        }else {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Returning true on ACTION_DOWN is needed to receive the later MOVE and UP
                    // events of the same gesture.
                    downY=(int)event.getRawY();
                    event.getX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveY=(int)event.getRawY();
                    // Raw screen coordinates are used, so the delta stays correct while the view
                    // itself is scrolling under the finger.
                    scrollY = moveY-downY;//to calculate distance sliding on Y axis

                    if(scrollY<0) {
                        //slide up to open
                        if (!isOpen && Math.abs(scrollY) <= chartHeight) {
                            // Dragging up from closed: with chartHeight 300 and scrollY -100, the
                            // offset goes from -300 to -200, raising the panel 100 px; drags
                            // longer than chartHeight stop updating the position.
                            scrollTo(0,-(chartHeight+scrollY));//execute offset
                        }
                    }else if(isOpen && scrollY<=chartHeight) {
                        // Dragging down from open: scrollY 100 gives offset -100, lowering the
                        // panel by the finger's travel.
                        scrollTo(0,-scrollY);//execute offset
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    upY=(int)event.getRawY();
                    int clickDistance = Math.abs(upY - downY);
                    // Under 10 px of total travel the gesture counts as a tap and toggles the
                    // panel.
                    if (clickDistance < 10) {// click
                        onRopeClick();
                    } else {
                        if (downY > upY) {// upper slide
                            if(!isOpen) {
                                // Past half of chartHeight the panel snaps open; otherwise it
                                // falls back closed.
                                if (Math.abs(scrollY) > chartHeight/2) {
                                    // dy = -getScrollY() ends at offset 0; from -200 the panel
                                    // scrolls +200 to open.
                                    startMoveAnim( getScrollY(),-(getScrollY()), upDuration);
                                    isOpen = true;
                                } else {
                                    // dy = -(chartHeight + getScrollY()) ends at -chartHeight;
                                    // with chartHeight 300 and offset -200, dy is -100, ending at
                                    // -300.
                                    startMoveAnim(getScrollY(), -(chartHeight+getScrollY()), downDuration);
                                    isOpen = false;
                                }

                            }
                        } else if (isOpen) {// lower slide
                            // Dragged down more than half of chartHeight, the panel closes;
                            // otherwise it springs back open.
                            if (scrollY > chartHeight/2) {
                                startMoveAnim( getScrollY(),-(chartHeight+getScrollY()), downDuration);
                                isOpen = false;
                            } else {
                                startMoveAnim( getScrollY(),-(getScrollY()), upDuration);
                                isOpen = true;
                            }
                        }
                    }
            }
        }
        // MOVE and UP return false after handling, leaving the events unconsumed by this listener.
        return false;
    }

    public void onRopeClick() {

         // Starts from fixed offsets (0 when open, -chartHeight when closed) rather than the
         // current scroll position, then flips isOpen.
         if (isOpen) {
            startMoveAnim(0, -chartHeight, downDuration);
        } else {
            startMoveAnim(0-chartHeight, chartHeight, upDuration);
        }
        isOpen = !isOpen;
    }

    /**
     * Configures a static chart: touch stays on, but drag and scale are off, and the right axis,
     * legend, description and no-data text are suppressed.
     */
    public void  initChart(View view){
        seekBar = view.findViewById(R.id.timeline);

        distanceHeightChart = view.findViewById(R.id.route_book_chart_height_distance);
        maxHeightText=view.findViewById(R.id.max_height);
        emptyHeightText = view.findViewById(R.id.route_book_empty_view);
        distanceHeightChart.setTouchEnabled(true);
        distanceHeightChart.setDragEnabled(false);
        distanceHeightChart.setScaleEnabled(false);

        YAxis leftAxis = distanceHeightChart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawAxisLine(false);
        // The forced count of 3 places labels at the minimum, the midpoint and the maximum that
        // showDistanceHeightChart sets.
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(getResources().getColor(R.color.track_static_chart));
        YAxis rightAxis = distanceHeightChart.getAxisRight();
        rightAxis.setEnabled(false);

        distanceHeightChart.getXAxis().setDrawAxisLine(false);
        distanceHeightChart.getXAxis().setDrawGridLines(false);
        distanceHeightChart.getXAxis().setDrawLabels(true);
        distanceHeightChart.getDescription().setEnabled(false);

        distanceHeightChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        distanceHeightChart.getLegend().setEnabled(false);
        distanceHeightChart.setNoDataText("");
        // Touch handling is attached to the handle layout only, so gestures on the chart area
        // don't move the panel.
        rbHeightLayout.setOnTouchListener(this);
    }


    /**
     * set route book info
     */
    public void setRBHeightView(RouteBook routeBook) {
        loadChartDataWithOldTrack(routeBook);
    }

    /**
     * Each ';'-separated entry of the tracks string is read as "lng,lat,altitude". Consecutive
     * points give cumulative distance, and the altitudes are thinned when the track is long. The
     * same pass collects the altitude extremes that size the Y axis.
     */
    private void loadChartDataWithOldTrack(RouteBook routeBook) {

        int maxHeight, minHeight;
        double distance = 0.0, latlngStart, lngStart, latlngEnd, lngEnd;

        String[] mileagePoints = routeBook.getTracks().split(";");
        int sampleRate = 40;
        int linearRegressionStep, linearRegressionCount = 0;

        String[] infoSplit = mileagePoints[0].split(",");
        // A first point without an altitude field is treated as no elevation data: the chart is
        // hidden and the panel is slid closed.
        if (infoSplit.length < 3) {
            seekBar.setVisibility(View.GONE);
            distanceHeightChart.setVisibility(View.GONE);
            emptyHeightText.setVisibility(VISIBLE);
            emptyHeightText.setText("");
            initSlideDown();
            return;
        }

        lngStart = Double.parseDouble(infoSplit[0]);
        latlngStart = Double.parseDouble(infoSplit[1]);
        // The extremes start from the first point's altitude and are truncated to int, as are
        // later updates.
        maxHeight = (int) (Double.parseDouble(infoSplit[2]));
        minHeight = maxHeight;

        // The lists are cleared so a repeated load replaces the previous route instead of
        // appending to it.
        heightDataLists.clear();
        distanceDataChartLists.clear();

        String lastPointAlt = mileagePoints[0];
        if (!StringUtil.isEmpty(lastPointAlt)) {
            String[] lastSplit = lastPointAlt.split(",");
            if (StringUtil.isEmpty(lastSplit[2])) {
                Double.parseDouble(lastSplit[2]);
            }
        }

        List<Double> linearRegressionDouble = new ArrayList<>();
        // One plotted point per step entries, aiming at about 40 points: 400 entries give step 10,
        // so roughly 40 chart points.
        linearRegressionStep = (int) (mileagePoints.length / 40.0);
        // first point has no distance, so index start from 1
        for (int i = 1; i < mileagePoints.length; i++) {
            // The counter also advances for empty entries, so the sampling phase follows the entry
            // index, not the count of parsed points.
            linearRegressionCount++;
            if (mileagePoints[i].length() == 0) {
                continue;
            }
            String[] split = mileagePoints[i].split(",");
            lngEnd = Double.parseDouble(split[0]);
            latlngEnd = Double.parseDouble(split[1]);
            double altitude = Double.parseDouble(split[2]);
            // The distance result is scaled by 1000; the axis formatter treats the accumulated
            // values as metres.
            distance += 0 + PublicUtils.distance(lngStart, latlngStart, lngEnd, latlngEnd) * 1000.0;
            lngStart = lngEnd;
            latlngStart = latlngEnd;
            // Tracks with fewer than 80 entries (2 × sampleRate) are plotted point by point.
            if (mileagePoints.length < 2 * sampleRate) {
                heightDataLists.add(altitude);
                distanceDataChartLists.add(distance);
            } else {
                // Keeps a sliding window of at most step recent altitudes, dropping the oldest
                // once the window is full.
                linearRegressionDouble.add(altitude);
                if (linearRegressionDouble.size() > linearRegressionStep) {
                    linearRegressionDouble.remove(0);
                }
                // Emits one smoothed point every step-th entry, at the distance reached so far.
                if (i != 0 && linearRegressionCount % linearRegressionStep == 0) {
                    int nums = linearRegressionDouble.size();
                    double[] x = new double[nums];
                    double[] y = new double[nums];
                    for (int j = 0; j < nums; j++) {
                        x[j] = j;
                        y[j] = linearRegressionDouble.get(j);
                    }
                    if (linearRegressionStep > 2) {
                        LinearRegression l = new LinearRegression(x, y);
                        // A LinearRegression is built on the window, with x = 0..n-1, and
                        // evaluated at step/2, the middle of the window; with step 10 that is x =
                        // 5.
                        heightDataLists.add(l.getResult(linearRegressionStep / 2.0));
                        distanceDataChartLists.add(distance);
                    } else if (linearRegressionStep == 2) {
                        heightDataLists.add((y[0] + y[1]) / 2.0);
                        distanceDataChartLists.add(distance);
                    }
                }
            }
            // Extremes use every parsed altitude, so axis bounds reflect raw peaks even where the
            // plotted line is smoothed.
            if (maxHeight < altitude) {
                maxHeight = (int) altitude;
            }
            if (minHeight > altitude) {
                minHeight = (int) altitude;
            }
        }

        if(distanceDataChartLists.size()>0) {
            // The ends of the distance axis are pinned: the first label becomes 0 and the last
            // becomes the book's own distance when it is positive.
            distanceDataChartLists.set(0, 0.0);
            if(routeBook.getDistance()>0) {
                distanceDataChartLists.set(distanceDataChartLists.size() - 1, (double) routeBook.getDistance());
            }
        } else {
            // No plotted points: two distances are added only so the list isn't empty;
            // heightDataLists stays empty.
            distanceDataChartLists.add(0.0);
            distanceDataChartLists.add((double)routeBook.getDistance());
        }


        // Extremes of exactly 0 and 0 are taken as a track with no elevation.
        if (maxHeight == 0 && minHeight == 0) {
            //NO DATA
            seekBar.setVisibility(View.GONE);
            distanceHeightChart.setVisibility(View.GONE);
            emptyHeightText.setVisibility(VISIBLE);
            emptyHeightText.setText(mContext.getString(R.string.book_detail_no_elevation));
            initSlideDown();
        } else {
            seekBar.setVisibility(View.VISIBLE);
            showDistanceHeightChart(maxHeight, minHeight, routeBook);
            //add marker
            setSeekBarListener.toAddTrackMarker(0);
            //initTimeline
            initSeekBarStatus(routeBook.getGeoPointsFromTracks(routeBook.getTracks()));
            // The open panel's height is stored for later drags; isOpen matches the unscrolled
            // (open) position the view is in.
            chartHeight = rbChartLayout.getHeight();
            isOpen = true;

        }
    }


    private void initSlideDown(){
        // Waits 500 ms so rbChartLayout has a measured height before scrolling the panel closed by
        // that amount.
        rbChartLayout.postDelayed(() -> {
            chartHeight = rbChartLayout.getHeight();
            LogUtil.d(TAG, "chartHeight= " + chartHeight);
            startMoveAnim(0, -chartHeight, downDuration);
        }, 500);
    }

    //show Distance Height Chart
    private void showDistanceHeightChart(int maxHeight, int minHeight, RouteBook book) {

        ArrayList<Entry> yValues = new ArrayList<>();
        YAxis leftAxis = distanceHeightChart.getAxisLeft();


        // The axis top is rounded up to 100 or the next multiple of 500, up to 7000; for example
        // 1234 becomes 1500. Above 7000 no maximum is set here.
        if (maxHeight <= 0) {
            leftAxis.setAxisMaximum(0);
        } else if (0 < maxHeight && maxHeight <= 100) {
            leftAxis.setAxisMaximum(100);
        } else if (100 < maxHeight && maxHeight <= 500) {
            leftAxis.setAxisMaximum(500);
        } else if (500 < maxHeight && maxHeight <= 1000) {
            leftAxis.setAxisMaximum(1000);
        } else if (1000 < maxHeight && maxHeight <= 1500) {
            leftAxis.setAxisMaximum(1500);
        } else if (1500 < maxHeight && maxHeight <= 2000) {
            leftAxis.setAxisMaximum(2000);
        } else if (2000 < maxHeight && maxHeight <= 2500) {
            leftAxis.setAxisMaximum(2500);
        } else if (2500 < maxHeight && maxHeight <= 3000) {
            leftAxis.setAxisMaximum(3000);
        } else if (3000 < maxHeight && maxHeight <= 3500) {
            leftAxis.setAxisMaximum(3500);
        } else if (3500 < maxHeight && maxHeight <= 4000) {
            leftAxis.setAxisMaximum(4000);
        } else if (4000 < maxHeight && maxHeight <= 4500) {
            leftAxis.setAxisMaximum(4500);
        } else if (4500 < maxHeight && maxHeight <= 5000) {
            leftAxis.setAxisMaximum(5000);
        } else if (5000 < maxHeight && maxHeight <= 5500) {
            leftAxis.setAxisMaximum(5500);
        } else if (5500 < maxHeight && maxHeight <= 6000) {
            leftAxis.setAxisMaximum(6000);
        } else if (6000 < maxHeight && maxHeight <= 6500) {
            leftAxis.setAxisMaximum(6500);
        } else if (6500 < maxHeight && maxHeight <= 7000) {
            leftAxis.setAxisMaximum(7000);
        }

        // Non-negative minimums use 0. Negative ones round down: -1 to -99 give -100, -100 to -499
        // give -500, and so on to -2000. Lower values set no minimum.
        if (minHeight >= 0) {
            leftAxis.setAxisMinimum(0);
        } else if (-100 < minHeight && minHeight < 0) {
            leftAxis.setAxisMinimum(-100);
        } else if (-500 < minHeight && minHeight < -99) {
            leftAxis.setAxisMinimum(-500);
        } else if (-1000 < minHeight && minHeight <= -500) {
            leftAxis.setAxisMinimum(-1000);
        } else if (-1500 < minHeight && minHeight <= -1000) {
            leftAxis.setAxisMinimum(-1500);
        } else if (-2000 < minHeight && minHeight <= -1500) {
            leftAxis.setAxisMinimum(-2000);
        }


        if (leftAxis.getAxisMaximum() > 999) {
            maxHeightText.setText(leftAxis.getAxisMaximum() + " ");
        } else {
            maxHeightText.setText(leftAxis.getAxisMaximum() + "");
        }

        // measure the width of the maximum label
        int size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The same TextView measures the top label and then the bottom label, so it is left
        // holding the minimum text.
        maxHeightText.measure(size, size);
        int width = maxHeightText.getMeasuredWidth();

        // measure the width of the minimum label
        maxHeightText.setText(leftAxis.getAxisMinimum() + "");

        int size0 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        maxHeightText.measure(size0, size0);
        int width0 = maxHeightText.getMeasuredWidth();

        // The wider of the two labels decides how far the Y-axis labels push the plot area to the
        // right.
        if (width < width0) {
            width = width0;
        }

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) seekBar.getLayoutParams();
        // Aligns the seek bar with the plot area: the left margin is the label width less 5 dp,
        // and 15 dp is subtracted from whatever right margin is already set.
        layoutParams.leftMargin= width - QMUIDisplayHelper.dp2px(mContext,5);
        layoutParams.rightMargin -= QMUIDisplayHelper.dp2px(mContext,15);
        seekBar.setLayoutParams(layoutParams);

        for (int i = 0; i < heightDataLists.size(); i++) {
            // X values are indices, not distances; the axis formatter turns each index back into a
            // distance label.
            yValues.add(new Entry(i, heightDataLists.get(i).floatValue()));
        }

        // On a reload, only the first data set's values are replaced. The styling and formatter
        // from the first load stay, including the book the formatter captured for its m/km choice.
        if (distanceHeightChart.getData() != null &&
                distanceHeightChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) distanceHeightChart.getData().getDataSetByIndex(0);
            //updating data
            set1.setValues(yValues);
            //当已有一组此Dataset时重新填充值
            (distanceHeightChart.getData()).notifyDataChanged();
            distanceHeightChart.notifyDataSetChanged();
        } else {
            //Create new Dataset
            LineDataSet set1;

            set1 = new LineDataSet(yValues, mContext.getString(R.string.record_data_analyse_item_height));
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(getResources().getColor(R.color.track_static_chart));
            set1.setLineWidth(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(getResources().getColor(R.color.track_static_chart));
            set1.setFormLineWidth(1f);

            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);

            set1.setDrawCircles(false);
            // Cubic smoothing with a filled area under the line; values and point circles are
            // hidden.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setFillFormatter(new HeightFillFormatter());


            // Fill drawables need API 18; older devices get a plain fill colour.
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_height2);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(getResources().getColor(R.color.lightHeight));
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // set data
            distanceHeightChart.setData(data);

            distanceHeightChart.getXAxis().setTextColor(getResources().getColor(R.color.track_static_chart));
            // Short tracks get one forced label per point; longer ones get 6 evenly spaced labels.
            if (heightDataLists.size() < 7) {
                distanceHeightChart.getXAxis().setLabelCount(heightDataLists.size(), true);
            } else {
                distanceHeightChart.getXAxis().setLabelCount(6, true);
            }

            distanceHeightChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // "value" represents the position of the label on the axis (x or y)
                    int distance = (int) value;
                    // The label index is the truncated axis value; positions outside the distance
                    // list get an empty label.
                    if (distance >= 0 && distance <= distanceDataChartLists.size() - 1) {
                        // Books up to 1000 m are labelled in whole metres, longer ones in km to
                        // one decimal: 2500 becomes 2.5km.
                        if (book.getDistance() < 1001) {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(distance), 0)) + "m";
                        } else {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(distance) / 1000.0, 1)) + "km";
                        }
                    } else {
                        return "";
                    }
                }
            });

            distanceHeightChart.notifyDataSetChanged();

        }
        // The line grows upward over one second on every load.
        distanceHeightChart.animateY(1000);
    }

    private void initSeekBarStatus(final List<LatLng> pointList) {
        // Max equals the point count, so progress can reach pointList.size(), which the listener
        // below skips.
        seekBar.setMax(pointList.size());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int currentProgress, boolean fromUser) {
                if (fromUser) {
                    // Only user-made changes to indices 0..size-1 move the marker; programmatic
                    // progress changes are ignored.
                    if(currentProgress<pointList.size()) {
                        setSeekBarListener.updateMarkerPos(currentProgress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

}
