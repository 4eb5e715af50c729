/*
 * Hosts the friend screens as fragments. It copies the launching intent's extras and passes them
 * to a root fragment, which is loaded into the container only if none exists yet. The back key
 * pops the fragment stack while more than one entry remains, and finishes the activity otherwise.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.user.fragment.PersonFriendRootFragment;

import me.yokeyword.fragmentation.SupportFragment;

public class PersonFriendActivity extends BaseActivity {

    private Bundle bundle;

    @Override
    protected void initParam() {
        super.initParam();
        Intent intent = getIntent();
        if(intent != null){
            // bundle stays null when there is no intent, and the root fragment then receives null.
            bundle = intent.getExtras();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        SupportFragment fragment = findFragment(PersonFriendRootFragment.class);
        // The check avoids loading a second root fragment when one is already present, for example
        // after state is restored.
        if (fragment == null) {
            loadRootFragment(R.id.fl_container, PersonFriendRootFragment.newInstance(bundle));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.person_activity_friend;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                pop();
            }else {
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
