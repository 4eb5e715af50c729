/*
 * Builds the honor-level screen: a header image sized to a fixed aspect ratio under a collapsing
 * top bar, above a vertical list of thirteen level rows. initView sizes the header and wires up
 * the back button and the title colors. initData then turns the level name strings, the numbered
 * drawables and the stored current level into LevelInfo items for HonorLevelAdapter. getRes finds
 * each drawable id by its field name through reflection.
 */
package cn.cydavex.blackbirdinternational.module.honor.level;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.honor.bean.LevelInfo;
import cn.cydavex.blackbirdinternational.module.honor.level.adapter.HonorLevelAdapter;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HonorLevelActivity extends BaseCompatActivity {
    @BindView(R.id.img_level_top)
    ImageView imgLevelTop;
    @BindView(R.id.topbar)
    QMUITopBar topbar;
    @BindView(R.id.collapsing_topbar_layout)
    QMUICollapsingTopBarLayout collapsingTopbarLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @Override
    protected void initParam() {
        isDefaultMode = false;
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        super.initParam();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgLevelTop.getLayoutParams();
        // Keeps the header at a 1125:675 (5:3) ratio of the screen width. Multiplying before
        // dividing keeps integer precision, e.g. a 1080 px wide screen gives 1080*675/1125 = 648
        // px.
        layoutParams.height = QMUIDisplayHelper.getScreenWidth(this)*675/1125;
        imgLevelTop.setLayoutParams(layoutParams);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        collapsingTopbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent)); //设置展开时的颜色为透明色
        collapsingTopbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white)); //设置缩放时的字体颜色为白色
        collapsingTopbarLayout.setTitle(getResources().getString(R.string.honor_level_title));
    }

    @Override
    protected void initData() {
        super.initData();
        String[] levelList = {
                getString(R.string.honor_level_0),
                getString(R.string.honor_level_1),
                getString(R.string.honor_level_2),
                getString(R.string.honor_level_3),
                getString(R.string.honor_level_4),
                getString(R.string.honor_level_5),
                getString(R.string.honor_level_6),
                getString(R.string.honor_level_7),
                getString(R.string.honor_level_8),
                getString(R.string.honor_level_9),
                getString(R.string.honor_level_10),
                getString(R.string.honor_level_11),
                getString(R.string.honor_level_12),
        };
        // The same level value goes into every item, so the adapter can compare it with each row's
        // own level.
        int currentLevel = ShareUtil.getLevel(this);
        List<LevelInfo> list = new ArrayList<>();
        // The bound 13 must match the length of levelList, or levelList[i] goes out of range.
        for (int i = 0; i < 13; i++) {
            LevelInfo levelInfo = new LevelInfo();
            levelInfo.setCurrentLevel(currentLevel);
            // Drawables are named icon_level_info_0 through icon_level_info_12; a name with no
            // matching drawable yields 0 from getRes.
            levelInfo.setDrawable(getRes("icon_level_info_"+i));
            levelInfo.setLevel(i);
            levelInfo.setTitle(levelList[i]);
            list.add(levelInfo);
        }
        HonorLevelAdapter adapter = new HonorLevelAdapter(R.layout.honor_level_item, list);
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Looks up a static field of R.drawable by name and reads its int value; for a static field
     * the argument passed to getInt is ignored. Any failure, such as no such field, is printed and
     * 0 is returned.
     */
    public int getRes(String name) {
        int res = 0;
        try {
            Field field = R.drawable.class.getField(name);
            res = field.getInt(field.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_activity_level;
    }
}
