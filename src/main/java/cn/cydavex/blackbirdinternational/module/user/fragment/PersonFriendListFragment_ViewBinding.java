/*
 * Finds the required RecyclerView with id rv_person_friend in the inflated view and assigns it to
 * the fragment's field. unbind clears that field and may run only once, because a second call
 * throws IllegalStateException.
 */
package cn.cydavex.blackbirdinternational.module.user.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class PersonFriendListFragment_ViewBinding implements Unbinder {
  private PersonFriendListFragment target;

  public PersonFriendListFragment_ViewBinding(PersonFriendListFragment target, View source) {
    this.target = target;

    target.rvPersonFriend = Utils.findRequiredViewAsType(source, R.id.rv_person_friend, "field 'rvPersonFriend'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PersonFriendListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPersonFriend = null;
  }
}
