/*
 * Puts the views of the TrackDetailActivity layout into that activity's fields and sends clicks on
 * four of them to its onViewClicked method. unbind undoes both. The constructors look up each
 * required view under the given root and cast it to the field's type. They also keep the four
 * clickable views in this object so unbind can later remove their listeners. Bind only after the
 * activity's layout is set, and call unbind at most once, because a second call throws.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.github.mikephil.charting.charts.LineChart;

public class TrackDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null here is how unbind detects that
     * bindings were already cleared.
     */
    private TrackDetailActivity target;

    /**
     * The clickable views are held here only so unbind can detach their listeners; view7f0a01d9
     * and view7f0a01d7 have no activity field, so these are their only references.
     */
    private View view7f0a059e;
    private View view7f0a01d8;
    private View view7f0a01d9;
    private View view7f0a01d7;

    public TrackDetailActivity_ViewBinding(TrackDetailActivity target) {
        // The window's decor view is the search root, so the activity's content view must already
        // be set or every required lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    public TrackDetailActivity_ViewBinding(final TrackDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is not found under source or the view is not of
        // the given class; the quoted text names the field in that error.
        target.imgRecordTrackPosition = Utils.findRequiredViewAsType(source, R.id.img_record_track_position, "field 'imgRecordTrackPosition'", ImageView.class);
        target.tvRecordTrackHeight = Utils.findRequiredViewAsType(source, R.id.tv_record_track_height, "field 'tvRecordTrackHeight'", TextView.class);
        target.tvRecordTrackDistance = Utils.findRequiredViewAsType(source, R.id.tv_record_track_distance, "field 'tvRecordTrackDistance'", TextView.class);
        target.tvRecordTrackTime = Utils.findRequiredViewAsType(source, R.id.tv_record_track_time, "field 'tvRecordTrackTime'", TextView.class);
        target.tvRecordTrackSpeed = Utils.findRequiredViewAsType(source, R.id.tv_record_track_speed, "field 'tvRecordTrackSpeed'", TextView.class);
        target.llRecordTrackInfo = Utils.findRequiredViewAsType(source, R.id.ll_record_track_info, "field 'llRecordTrackInfo'", LinearLayout.class);
        target.tvRecordTrackHeart = Utils.findRequiredViewAsType(source, R.id.tv_record_track_heart, "field 'tvRecordTrackHeart'", TextView.class);
        target.tvRecordTrackCadence = Utils.findRequiredViewAsType(source, R.id.tv_record_track_cadence, "field 'tvRecordTrackCadence'", TextView.class);
        target.tvRecordTrackPower = Utils.findRequiredViewAsType(source, R.id.tv_record_track_power, "field 'tvRecordTrackPower'", TextView.class);
        target.ttvRecordTrackTemperature = Utils.findRequiredViewAsType(source, R.id.ttv_record_track_temperature, "field 'ttvRecordTrackTemperature'", TextView.class);
        target.llRecordTrackInfoOther = Utils.findRequiredViewAsType(source, R.id.ll_record_track_info_other, "field 'llRecordTrackInfoOther'", LinearLayout.class);
        target.tvRecordTrackMaxHeight = Utils.findRequiredViewAsType(source, R.id.tv_record_track_max_height, "field 'tvRecordTrackMaxHeight'", TextView.class);
        target.chartRecordTrackAltitudeGraph = Utils.findRequiredViewAsType(source, R.id.chart_record_track_altitude_graph, "field 'chartRecordTrackAltitudeGraph'", LineChart.class);
        target.seekBarRecordTrackAltitudeGraph = Utils.findRequiredViewAsType(source, R.id.seek_bar_record_track_altitude_graph, "field 'seekBarRecordTrackAltitudeGraph'", SeekBar.class);
        target.rlRecordTrackAltitudeGraph = Utils.findRequiredViewAsType(source, R.id.rl_record_track_altitude_graph, "field 'rlRecordTrackAltitudeGraph'", RelativeLayout.class);
        // For a view that is both a field and a click target, the raw view is found once, then
        // cast for the field, and that same instance gets the listener.
        view = Utils.findRequiredView(source, R.id.tv_record_track_know, "field 'tvRecordTrackKnow' and method 'onViewClicked'");
        target.tvRecordTrackKnow = Utils.castView(view, R.id.tv_record_track_know, "field 'tvRecordTrackKnow'", TextView.class);
        view7f0a059e = view;
        // DebouncingOnClickListener ignores clicks that follow too closely on an earlier one, so
        // rapid taps reach onViewClicked once; every listener passes the clicked view, so the
        // activity tells the buttons apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.llRecordTrackKnow = Utils.findRequiredViewAsType(source, R.id.ll_record_track_know, "field 'llRecordTrackKnow'", LinearLayout.class);
        // centerView is taken as a plain View with no cast, so any view class with this id is
        // accepted.
        target.centerView = Utils.findRequiredView(source, R.id.view_center, "field 'centerView'");
        view = Utils.findRequiredView(source, R.id.img_btn_record_track_map_type, "field 'imgBtnMapType' and method 'onViewClicked'");
        target.imgBtnMapType = Utils.castView(view, R.id.img_btn_record_track_map_type, "field 'imgBtnMapType'", ImageView.class);
        view7f0a01d8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The route book and back buttons are bound only for clicks; no activity field receives
        // them.
        view = Utils.findRequiredView(source, R.id.img_btn_record_track_route_book, "method 'onViewClicked'");
        view7f0a01d9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_btn_record_track_back, "method 'onViewClicked'");
        view7f0a01d7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local and nulling this.target before anything else makes a repeat call
        // throw before it touches fields that are already cleared.
        TrackDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any activity code that reads these fields sees null.
        target.imgRecordTrackPosition = null;
        target.tvRecordTrackHeight = null;
        target.tvRecordTrackDistance = null;
        target.tvRecordTrackTime = null;
        target.tvRecordTrackSpeed = null;
        target.llRecordTrackInfo = null;
        target.tvRecordTrackHeart = null;
        target.tvRecordTrackCadence = null;
        target.tvRecordTrackPower = null;
        target.ttvRecordTrackTemperature = null;
        target.llRecordTrackInfoOther = null;
        target.tvRecordTrackMaxHeight = null;
        target.chartRecordTrackAltitudeGraph = null;
        target.seekBarRecordTrackAltitudeGraph = null;
        target.rlRecordTrackAltitudeGraph = null;
        target.tvRecordTrackKnow = null;
        target.llRecordTrackKnow = null;
        target.centerView = null;
        target.imgBtnMapType = null;

        // Each anonymous listener captures the activity as target, so removing it breaks the
        // view-to-activity reference along with the field.
        view7f0a059e.setOnClickListener(null);
        view7f0a059e = null;
        view7f0a01d8.setOnClickListener(null);
        view7f0a01d8 = null;
        view7f0a01d9.setOnClickListener(null);
        view7f0a01d9 = null;
        view7f0a01d7.setOnClickListener(null);
        view7f0a01d7 = null;
    }
}
