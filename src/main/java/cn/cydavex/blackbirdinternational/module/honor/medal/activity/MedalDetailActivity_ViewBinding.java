/*
 * Looks up the medal detail screen's views by resource id under a source view, stores them in the
 * activity's fields, and sets those fields back to null on unbind. The one-argument constructor
 * searches the window's decor view, so it only works after the activity's content view is in
 * place. Every lookup is required, so a missing id or a widget of the wrong class fails while the
 * binding is being built. No click listeners are attached here, so unbinding only clears fields.
 */
package cn.cydavex.blackbirdinternational.module.honor.medal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class MedalDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a second unbind is
   * detected.
   */
  private MedalDetailActivity target;

  public MedalDetailActivity_ViewBinding(MedalDetailActivity target) {
    // Searches the whole window, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType call checks that the id exists and that the view has the expected
   * class. If a check fails, the quoted string names the field in the error message.
   */
  public MedalDetailActivity_ViewBinding(MedalDetailActivity target, View source) {
    this.target = target;

    // Header views for the medal's icon, name, level image, description and person-info block.
    target.imgMedalIcon = Utils.findRequiredViewAsType(source, R.id.img_medal_icon, "field 'imgMedalIcon'", ImageView.class);
    target.tvMedalSelfName = Utils.findRequiredViewAsType(source, R.id.tv_medal_self_name, "field 'tvMedalSelfName'", TextView.class);
    target.imgMedalSelfLevel = Utils.findRequiredViewAsType(source, R.id.img_medal_self_level, "field 'imgMedalSelfLevel'", ImageView.class);
    target.tvMedalSelfDesc = Utils.findRequiredViewAsType(source, R.id.tv_medal_self_desc, "field 'tvMedalSelfDesc'", TextView.class);
    target.llMedalPersonInfo = Utils.findRequiredViewAsType(source, R.id.ll_medal_person_info, "field 'llMedalPersonInfo'", LinearLayout.class);
    target.tvMedalDetailActivityDesc = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_activity_desc, "field 'tvMedalDetailActivityDesc'", TextView.class);
    // The five detail rows are bound from five down to one. Each row has a title TextView, a value
    // TextView and a RelativeLayout container. The assignments do not depend on each other, so
    // their order does not matter.
    target.tvMedalDetailTitleFive = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_title_five, "field 'tvMedalDetailTitleFive'", TextView.class);
    target.tvMedalDetailFiveValue = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_five_value, "field 'tvMedalDetailFiveValue'", TextView.class);
    target.rlMedalDetailFive = Utils.findRequiredViewAsType(source, R.id.rl_medal_detail_five, "field 'rlMedalDetailFive'", RelativeLayout.class);
    target.tvMedalDetailTitleFour = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_title_four, "field 'tvMedalDetailTitleFour'", TextView.class);
    target.tvMedalDetailFourValue = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_four_value, "field 'tvMedalDetailFourValue'", TextView.class);
    target.rlMedalDetailFour = Utils.findRequiredViewAsType(source, R.id.rl_medal_detail_four, "field 'rlMedalDetailFour'", RelativeLayout.class);
    target.tvMedalDetailTitleThree = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_title_three, "field 'tvMedalDetailTitleThree'", TextView.class);
    target.tvMedalDetailThreeValue = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_three_value, "field 'tvMedalDetailThreeValue'", TextView.class);
    target.rlMedalDetailThree = Utils.findRequiredViewAsType(source, R.id.rl_medal_detail_three, "field 'rlMedalDetailThree'", RelativeLayout.class);
    target.tvMedalDetailTitleTwo = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_title_two, "field 'tvMedalDetailTitleTwo'", TextView.class);
    target.tvMedalDetailTwoValue = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_two_value, "field 'tvMedalDetailTwoValue'", TextView.class);
    target.rlMedalDetailTwo = Utils.findRequiredViewAsType(source, R.id.rl_medal_detail_two, "field 'rlMedalDetailTwo'", RelativeLayout.class);
    target.tvMedalDetailTitleOne = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_title_one, "field 'tvMedalDetailTitleOne'", TextView.class);
    target.tvMedalDetailOneValue = Utils.findRequiredViewAsType(source, R.id.tv_medal_detail_one_value, "field 'tvMedalDetailOneValue'", TextView.class);
    target.rlMedalDetailOne = Utils.findRequiredViewAsType(source, R.id.rl_medal_detail_one, "field 'rlMedalDetailOne'", RelativeLayout.class);
    // The field name differs from its resource id, so look for goToRecord when tracing this button
    // in the layout.
    target.toRecord = Utils.findRequiredViewAsType(source, R.id.goToRecord, "field 'toRecord'", Button.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the null check and the field clearing work on the same
    // reference.
    MedalDetailActivity target = this.target;
    // A binding can be unbound only once; a repeated call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the views are cleared, so a later unbind call throws even if
    // it comes in the middle.
    this.target = null;

    // This list mirrors the constructor's assignments. A field added there must also be nulled
    // here, or the activity keeps holding that view after unbind.
    target.imgMedalIcon = null;
    target.tvMedalSelfName = null;
    target.imgMedalSelfLevel = null;
    target.tvMedalSelfDesc = null;
    target.llMedalPersonInfo = null;
    target.tvMedalDetailActivityDesc = null;
    target.tvMedalDetailTitleFive = null;
    target.tvMedalDetailFiveValue = null;
    target.rlMedalDetailFive = null;
    target.tvMedalDetailTitleFour = null;
    target.tvMedalDetailFourValue = null;
    target.rlMedalDetailFour = null;
    target.tvMedalDetailTitleThree = null;
    target.tvMedalDetailThreeValue = null;
    target.rlMedalDetailThree = null;
    target.tvMedalDetailTitleTwo = null;
    target.tvMedalDetailTwoValue = null;
    target.rlMedalDetailTwo = null;
    target.tvMedalDetailTitleOne = null;
    target.tvMedalDetailOneValue = null;
    target.rlMedalDetailOne = null;
    target.toRecord = null;
  }
}
