/*
 * Wires PersonInfoActivity's profile screen to its inflated layout. The constructor looks up
 * twenty-eight views by id and writes them into the activity's fields. It then walks CLICK_IDS and
 * gives each found view a listener that calls onViewClicked with that view. The clickable views
 * are kept in clickViews in the same order as CLICK_IDS, so unbind can remove their listeners.
 * Construct this only after the content view is set; unbind may run once.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUIAppBarLayout;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import me.grantland.widget.AutofitTextView;

/**
 * Binds the @BindView fields of PersonInfoActivity by id and sends the clicks of its @OnClick ids to
 * onViewClicked; findRequiredView and findRequiredViewAsType throw if the layout lacks an id.
 */
public class PersonInfoActivity_ViewBinding implements Unbinder {
  /** The ids whose clicks go to onViewClicked. */
  private static final int[] CLICK_IDS = {      R.id.btn_person_message,
      R.id.btn_attention,
      R.id.iv_person_portrait,
      R.id.ll_person_follow,
      R.id.ll_person_follower,
      R.id.rl_dynamic_state,
      R.id.ll_person_medal,
      R.id.rl_person_medal,
      R.id.ll_person_gallery,
      R.id.rl_person_gallery,
      R.id.img_person_bg};

  /**
   * Null after unbind; unbind checks it to reject a second call.
   */
  private PersonInfoActivity target;

  /**
   * Slot i holds the view found for CLICK_IDS[i]. Sizing it from CLICK_IDS means an id added there
   * needs no change here.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  public PersonInfoActivity_ViewBinding(PersonInfoActivity target) {
    // Uses the window's decor view as root, so every id in the activity's content is reachable.
    this(target, target.getWindow().getDecorView());
  }

  public PersonInfoActivity_ViewBinding(final PersonInfoActivity target, View source) {
    this.target = target;

    // The string only names the field in the exception thrown for a missing id or a view of
    // another class. The order of these lookups does not matter, since each reads only source.
    target.imgPersonBg = Utils.findRequiredViewAsType(source, R.id.img_person_bg, "field 'imgPersonBg'", ImageView.class);
    target.imgPersonLevel = Utils.findRequiredViewAsType(source, R.id.img_person_level, "field 'imgPersonLevel'", ImageView.class);
    target.llPersonAgeBg = Utils.findRequiredViewAsType(source, R.id.ll_person_age_bg, "field 'llPersonAgeBg'", LinearLayout.class);
    target.tvPersonAge = Utils.findRequiredViewAsType(source, R.id.tv_person_age, "field 'tvPersonAge'", TextView.class);
    target.imgPersonGender = Utils.findRequiredViewAsType(source, R.id.img_person_gender, "field 'imgPersonGender'", ImageView.class);
    target.tvPersonSign = Utils.findRequiredViewAsType(source, R.id.tv_person_sign, "field 'tvPersonSign'", TextView.class);
    target.tvPersonUserName = Utils.findRequiredViewAsType(source, R.id.tv_person_user_name, "field 'tvPersonUserName'", TextView.class);
    target.ivPersonPortrait = Utils.findRequiredViewAsType(source, R.id.iv_person_portrait, "field 'ivPersonPortrait'", ImageView.class);
    target.tvPersonFollow = Utils.findRequiredViewAsType(source, R.id.tv_person_follow, "field 'tvPersonFollow'", TextView.class);
    target.tvPersonFollower = Utils.findRequiredViewAsType(source, R.id.tv_person_follower, "field 'tvPersonFollower'", TextView.class);
    target.rlDynamicState = Utils.findRequiredViewAsType(source, R.id.rl_dynamic_state, "field 'rlDynamicState'", RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.llPersonFollow = Utils.findRequiredViewAsType(source, R.id.ll_person_follow, "field 'llPersonFollow'", LinearLayout.class);
    target.llPersonFollower = Utils.findRequiredViewAsType(source, R.id.ll_person_follower, "field 'llPersonFollower'", LinearLayout.class);
    target.llPersonMedal = Utils.findRequiredViewAsType(source, R.id.ll_person_medal, "field 'llPersonMedal'", LinearLayout.class);
    target.llPersonGallery = Utils.findRequiredViewAsType(source, R.id.ll_person_gallery, "field 'llPersonGallery'", LinearLayout.class);
    target.rlPersonMedal = Utils.findRequiredViewAsType(source, R.id.rl_person_medal, "field 'rlPersonMedal'", RelativeLayout.class);
    target.rlPersonGallery = Utils.findRequiredViewAsType(source, R.id.rl_person_gallery, "field 'rlPersonGallery'", RelativeLayout.class);
    // The cast check accepts only these QMUI classes or their subclasses, so the layout must
    // declare matching types.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", QMUIAppBarLayout.class);
    target.collapsingTopBarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_top_bar_layout, "field 'collapsingTopBarLayout'", QMUICollapsingTopBarLayout.class);
    target.tvPersonRideDistance = Utils.findRequiredViewAsType(source, R.id.tv_person_ride_distance, "field 'tvPersonRideDistance'", AutofitTextView.class);
    target.tvPersonRideTimes = Utils.findRequiredViewAsType(source, R.id.tv_person_ride_times, "field 'tvPersonRideTimes'", AutofitTextView.class);
    target.tvPersonRideTime = Utils.findRequiredViewAsType(source, R.id.tv_person_ride_time, "field 'tvPersonRideTime'", AutofitTextView.class);
    target.tvPersonRideAvgSpeed = Utils.findRequiredViewAsType(source, R.id.tv_person_ride_avg_speed, "field 'tvPersonRideAvgSpeed'", AutofitTextView.class);
    target.tvPersonRideSlopes = Utils.findRequiredViewAsType(source, R.id.tv_person_ride_slopes, "field 'tvPersonRideSlopes'", AutofitTextView.class);
    target.tvPersonRideCalorie = Utils.findRequiredViewAsType(source, R.id.tv_person_ride_calorie, "field 'tvPersonRideCalorie'", AutofitTextView.class);
    target.btnAttention = Utils.findRequiredViewAsType(source, R.id.btn_attention, "field 'btnAttention'", Button.class);
    target.btnPersonMessage = Utils.findRequiredViewAsType(source, R.id.btn_person_message, "field 'btnPersonMessage'", QMUIRoundButton.class);
    // Each of the eleven click ids is also bound to a field above. Looking it up again from the
    // same root returns the same view, so a view can be both a field and a click source.
    for (int i = 0; i < CLICK_IDS.length; i++) {
      View view = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
      clickViews[i] = view;
      // Each view gets its own listener capturing the final target. All of them call one method,
      // which must branch on the view's id. Debouncing collapses rapid repeated clicks.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    PersonInfoActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call fails the check above.
    this.target = null;

    // Every field set in the constructor is released here; a field added there must also be nulled
    // here, or the activity keeps a view reference after unbind.
    target.imgPersonBg = null;
    target.imgPersonLevel = null;
    target.llPersonAgeBg = null;
    target.tvPersonAge = null;
    target.imgPersonGender = null;
    target.tvPersonSign = null;
    target.tvPersonUserName = null;
    target.ivPersonPortrait = null;
    target.tvPersonFollow = null;
    target.tvPersonFollower = null;
    target.rlDynamicState = null;
    target.topBar = null;
    target.llPersonFollow = null;
    target.llPersonFollower = null;
    target.llPersonMedal = null;
    target.llPersonGallery = null;
    target.rlPersonMedal = null;
    target.rlPersonGallery = null;
    target.appBarLayout = null;
    target.collapsingTopBarLayout = null;
    target.tvPersonRideDistance = null;
    target.tvPersonRideTimes = null;
    target.tvPersonRideTime = null;
    target.tvPersonRideAvgSpeed = null;
    target.tvPersonRideSlopes = null;
    target.tvPersonRideCalorie = null;
    target.btnAttention = null;
    target.btnPersonMessage = null;

    // The constructor either filled every slot or threw, so no slot is null on the first unbind.
    // Clearing each listener drops its captured reference to the activity.
    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
