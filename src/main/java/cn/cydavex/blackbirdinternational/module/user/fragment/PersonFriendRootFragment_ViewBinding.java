/*
 * Finds the required top bar, tab segment and ViewPager by id in the inflated view and assigns
 * them to the fragment's fields. unbind clears all three fields and drops the target.
 */
package cn.cydavex.blackbirdinternational.module.user.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class PersonFriendRootFragment_ViewBinding implements Unbinder {
  private PersonFriendRootFragment target;

  public PersonFriendRootFragment_ViewBinding(PersonFriendRootFragment target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.tabSegment = Utils.findRequiredViewAsType(source, R.id.tab_segment, "field 'tabSegment'", QMUITabSegment.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    PersonFriendRootFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.tabSegment = null;
    target.viewPager = null;
  }
}
