/*
 * Shows one medal's icon, name, level badge and description as a small window centred on screen.
 * The values come from the starting Intent's "icon", "name", "level" and "description" extras.
 * initView reads the extras into fields, initData puts them into the bound views, and
 * onAttachedToWindow shrinks the window to its content.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.bumptech.glide.request.RequestOptions;

public class PersonMedalDetailActivity extends BaseCompatActivity {


    @BindView(R.id.img_medal)
    ImageView imgMedal;
    @BindView(R.id.tv_honor_others_name)
    TextView tvHonorOthersName;
    @BindView(R.id.img_honor_others_level)
    ImageView imgHonorOthersLevel;
    @BindView(R.id.tv_honor_detail_desc)
    TextView tvHonorDetailDesc;

    private String medalDesc;
    private String icon;
    private String nameStr;
    /**
     * Defaults to 0 when the Intent has no "level" extra.
     */
    private int level = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        medalDesc = getIntent().getStringExtra("description");
        icon = getIntent().getStringExtra("icon");
        nameStr = getIntent().getStringExtra("name");
        level = getIntent().getIntExtra("level", 0);
    }

    @Override
    protected void initData() {
        super.initData();
        tvHonorOthersName.setText(nameStr);
        tvHonorDetailDesc.setText(medalDesc);
        // LevelUtils maps the level to a small badge drawable on the level ImageView.
        LevelUtils.setLevelSmallIcon(level, imgHonorOthersLevel);
        // The same default medal drawable shows while the icon loads and when the load fails.
        // Hardware bitmaps are turned off for this request.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_default_honor_bg)
                .error(R.drawable.icon_default_honor_bg)
                .disallowHardwareConfig();
        GlideUtil.loadImageView(this, icon, imgMedal, options);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        // Removing the decor padding and using WRAP_CONTENT in both directions makes the window
        // only as large as the layout, centred like a dialog.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp =
                (WindowManager.LayoutParams) decorView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(decorView, lp);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_medal_detail;
    }
}
