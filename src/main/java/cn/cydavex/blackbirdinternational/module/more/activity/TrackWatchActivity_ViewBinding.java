/*
 * Binds TrackWatchActivity's top bar and location button from a view tree, and sends button clicks
 * through a DebouncingOnClickListener to onViewClicked. The one-argument constructor uses the
 * window's decor view as the source. unbind clears both fields and the click listener, and a
 * second call throws IllegalStateException.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class TrackWatchActivity_ViewBinding implements Unbinder {
  private TrackWatchActivity target;

  private View imgBtnUserLocationView;

  @UiThread
  public TrackWatchActivity_ViewBinding(TrackWatchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackWatchActivity_ViewBinding(final TrackWatchActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    View view;
    // The view is kept in a field so that unbind can detach its click listener.
    view = Utils.findRequiredView(source, R.id.img_btn_user_location, "field 'imgBtnUserLocation' and method 'onViewClicked'");
    target.imgBtnUserLocation = Utils.castView(view, R.id.img_btn_user_location, "field 'imgBtnUserLocation'", ImageButton.class);
    imgBtnUserLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackWatchActivity target = this.target;
    // target being null marks a binding that has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.imgBtnUserLocation = null;

    imgBtnUserLocationView.setOnClickListener(null);
    imgBtnUserLocationView = null;
  }
}
