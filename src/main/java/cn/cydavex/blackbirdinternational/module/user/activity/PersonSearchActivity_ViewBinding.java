/*
 * Binds a PersonSearchActivity's top bar, search field, result list and clear icon to views found
 * by ID, and sends clicks on the clear icon to the activity's onViewClicked through a debouncing
 * listener. unbind reverses this once: it nulls the activity's fields and detaches the listener,
 * and a second call throws.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class PersonSearchActivity_ViewBinding implements Unbinder {
  private PersonSearchActivity target;

  private View view7f0a01fd;

  @UiThread
  public PersonSearchActivity_ViewBinding(PersonSearchActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonSearchActivity_ViewBinding(final PersonSearchActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.etPersonSearch = Utils.findRequiredViewAsType(source, R.id.et_person_search, "field 'etPersonSearch'", EditText.class);
    target.rvPersonSearch = Utils.findRequiredViewAsType(source, R.id.rv_person_search, "field 'rvPersonSearch'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_person_clear, "field 'imgPersonClear' and method 'onViewClicked'");
    target.imgPersonClear = Utils.castView(view, R.id.img_person_clear, "field 'imgPersonClear'", ImageView.class);
    // Kept so that unbind can remove the click listener from the same view it was set on.
    view7f0a01fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PersonSearchActivity target = this.target;
    // Because target is cleared right after this check, any repeat call to unbind reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.etPersonSearch = null;
    target.rvPersonSearch = null;
    target.imgPersonClear = null;

    view7f0a01fd.setOnClickListener(null);
    view7f0a01fd = null;
  }
}
