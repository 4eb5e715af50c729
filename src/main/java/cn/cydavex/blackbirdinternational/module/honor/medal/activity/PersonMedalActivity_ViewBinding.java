/*
 * Binds the person medal screen's list and back button into the activity and routes back-button
 * clicks to onViewClicked. unbind nulls both fields and removes the listener. A second unbind
 * throws IllegalStateException.
 */
package cn.cydavex.blackbirdinternational.module.honor.medal.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class PersonMedalActivity_ViewBinding implements Unbinder {
  private PersonMedalActivity target;

  /**
   * The back button is kept so that unbind can detach its click listener.
   */
  private View view7f0a01c9;

  public PersonMedalActivity_ViewBinding(PersonMedalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PersonMedalActivity_ViewBinding(final PersonMedalActivity target, View source) {
    this.target = target;

    View view;
    // The two lookups are independent of each other, so their order has no effect.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_btn_back, "field 'imgBtnBack' and method 'onViewClicked'");
    target.imgBtnBack = Utils.castView(view, R.id.img_btn_back, "field 'imgBtnBack'", ImageButton.class);
    view7f0a01c9 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks on the back button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PersonMedalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.imgBtnBack = null;

    // Removing the listener drops its captured reference to the activity.
    view7f0a01c9.setOnClickListener(null);
    view7f0a01c9 = null;
  }
}
