/*
 * Shows two segment list pages in a ViewPager, kept in step with a two-button radio group, and
 * passes the device location as a geohash to the first page. initView builds both fragments with
 * an empty geohash, wires the pager and radio group to each other, and then starts
 * GoogleLocationService with this activity as listener. getGoogleLocation encodes the first fix
 * and hands it to the fragment at index 0; later fixes are ignored. A separate click handler opens
 * the segment search screen.
 */
package cn.cydavex.blackbirdinternational.module.segment.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.segment.fragment.SegmentListFragment;
import cn.cydavex.blackbirdinternational.service.GoogleLocationService;
import cn.cydavex.blackbirdinternational.service.OnGoogleLocationListener;
import cn.cydavex.blackbirdinternational.util.Geohash;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 路段列表
 *
 */
public class SegmentListActivity extends BaseCompatActivity implements OnGoogleLocationListener {

    public static final String TAG = "SegmentListActivity";

    /**
     * List position is page position: index 0 is the first fragment and index 1 the second, and
     * getGoogleLocation relies on index 0 being a SegmentListFragment.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private FragmentManager fragmentManager;

    private ViewPager viewpager;
    QMUITopBar topBar;
    private RadioGroup listRadioGroup;
    private RadioButton radio_1, radio_2;

    /**
     * isRequest and isFirstLoc both start true and both become false after the first fix, so
     * together they allow exactly one geohash update.
     */
    private boolean isRequest = true;
    private boolean isFirstLoc = true;
    /**
     * Stays empty until the first location fix arrives, and both fragments are created while it is
     * still empty.
     */
    private String geohash = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_segment_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void getGoogleLocation(Location location) {
        // Trace: on the first fix both flags are true, so the geohash is encoded and pushed; both
        // flags then become false, so every later call skips this block.
        if (isRequest || isFirstLoc) {
            geohash = Geohash.encode(location.getLatitude(),
                    location.getLongitude());
            LogUtil.d(TAG, "定位到的精度是：" + location.getLongitude() + ",纬度是："
                    + location.getLatitude());

            LogUtil.d(TAG, "geohash：" + geohash);

            // The cast holds because initView puts a SegmentListFragment at index 0.
            SegmentListFragment fragment = (SegmentListFragment) fragmentList
                    .get(0);
            fragment.setGeohash(geohash);
            isRequest = false;
        }
        // Cleared on every call, whether or not the block above ran.
        isFirstLoc = false;//第一次就只定位一次
    }

    /**
     * Opens SegmentSearchActivity; the View argument is not used.
     */
    public void btnSearchClick(View view) {
        startActivity(new Intent(SegmentListActivity.this,
                SegmentSearchActivity.class));
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        topBar.setBottomDividerAlpha(0);
        topBar.setTitle(getString(R.string.activity_segment_title));
        topBar.addLeftImageButton(R.drawable.icon_left_back,
                R.id.top_bar_btn_left_back).setOnClickListener(v -> {
            hiddenKeyboard();
            finish();
        });

        fragmentManager = getSupportFragmentManager();
        viewpager = findViewById(R.id.viewPager);
        listRadioGroup = findViewById(R.id.segment_list_rg);
        radio_1 = findViewById(R.id.segment_list_rb1);
        radio_2 = findViewById(R.id.segment_list_rb2);
        // Both pages are built before any location fix, so they start with the empty geohash; only
        // the first one is updated later.
        SegmentListFragment fragment = new SegmentListFragment(
                0, geohash);
        SegmentListFragment fragment1 = new SegmentListFragment(
                1, geohash);
        fragmentList.add(fragment);
        fragmentList.add(fragment1);
        MyPagerAdapter adapter = new MyPagerAdapter(fragmentManager);
        // With a limit equal to the page count (2), both pages stay alive, so the fragment at
        // index 0 can take a geohash while the other page is on screen.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(adapter);
        // The same object as fragment above; it is given the still-empty geohash again.
        SegmentListFragment fragment2 = (SegmentListFragment) fragmentList
                .get(0);
        fragment2.setGeohash(geohash);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Both buttons are cleared first, so a page index other than 0 or 1 leaves neither
                // checked.
                radio_1.setChecked(false);
                radio_2.setChecked(false);
                if (arg0 == 0) {
                    // Checking a button also fires the radio group listener below, which selects
                    // the page already shown, so no further page change follows.
                    radio_1.setChecked(true);
                } else if (arg0 == 1) {
                    radio_2.setChecked(true);
                }
            }
        });

        listRadioGroup
                .setOnCheckedChangeListener((group, checkedId) -> {
                    // Maps each radio button id to its page index, the reverse of onPageSelected
                    // above.
                    if (checkedId == R.id.segment_list_rb1) {
                        viewpager.setCurrentItem(0);
                    } else if (checkedId == R.id.segment_list_rb2) {
                        viewpager.setCurrentItem(1);
                    }
                });

        // The listener is registered before the location client is started, so the first fix
        // reaches this activity.
        GoogleLocationService.getInstance()
                .setGoogleLocationListener(SegmentListActivity.this);
        GoogleLocationService.getInstance().setLocationClientType(1);
        GoogleLocationService.getInstance().initGoogleLocation();
    }

    /**
     * Serves pages straight from fragmentList, so the pager's page count and order follow that
     * list.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }
}
