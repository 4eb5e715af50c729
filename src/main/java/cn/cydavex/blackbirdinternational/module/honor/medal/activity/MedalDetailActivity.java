/*
 * Shows one medal's details from intent extras and lets the user jump to the related record.
 * initParam reads the extras, picks the English or the other icon and description by the saved
 * language type, and normalises the requirement string. initView fills in the name, level,
 * description and the Glide-loaded icon. showView then highlights the rows for the reached
 * difficulty, fills the five requirement rows through setRequirement and hides rows according to
 * allDiffi. The record button fetches a stream by recordId and opens RecordDetailActivity, and any
 * unhandled touch closes the screen.
 */
package cn.cydavex.blackbirdinternational.module.honor.medal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.request.BaseEasyHttp;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.bean.creator.StreamCreator;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 荣誉勋章详情界面
 */
public class MedalDetailActivity extends BaseCompatActivity{

    @BindView(R.id.tv_medal_detail_activity_desc)
    TextView tvMedalDetailActivityDesc;
    @BindView(R.id.img_medal_icon)
    ImageView imgMedalIcon;
    @BindView(R.id.tv_medal_self_name)
    TextView tvMedalSelfName;
    @BindView(R.id.img_medal_self_level)
    ImageView imgMedalSelfLevel;
    @BindView(R.id.tv_medal_self_desc)
    TextView tvMedalSelfDesc;
    @BindView(R.id.tv_medal_detail_title_one)
    TextView tvMedalDetailTitleOne;
    @BindView(R.id.tv_medal_detail_one_value)
    TextView tvMedalDetailOneValue;
    @BindView(R.id.rl_medal_detail_one)
    RelativeLayout rlMedalDetailOne;
    @BindView(R.id.tv_medal_detail_title_two)
    TextView tvMedalDetailTitleTwo;
    @BindView(R.id.tv_medal_detail_two_value)
    TextView tvMedalDetailTwoValue;
    @BindView(R.id.rl_medal_detail_two)
    RelativeLayout rlMedalDetailTwo;
    @BindView(R.id.tv_medal_detail_title_three)
    TextView tvMedalDetailTitleThree;
    @BindView(R.id.tv_medal_detail_three_value)
    TextView tvMedalDetailThreeValue;
    @BindView(R.id.rl_medal_detail_three)
    RelativeLayout rlMedalDetailThree;
    @BindView(R.id.tv_medal_detail_title_four)
    TextView tvMedalDetailTitleFour;
    @BindView(R.id.tv_medal_detail_four_value)
    TextView tvMedalDetailFourValue;
    @BindView(R.id.rl_medal_detail_four)
    RelativeLayout rlMedalDetailFour;
    @BindView(R.id.tv_medal_detail_title_five)
    TextView tvMedalDetailTitleFive;
    @BindView(R.id.tv_medal_detail_five_value)
    TextView tvMedalDetailFiveValue;
    @BindView(R.id.rl_medal_detail_five)
    RelativeLayout rlMedalDetailFive;
    @BindView(R.id.ll_medal_person_info)
    LinearLayout llMedalPersonInfo;
    @BindView(R.id.goToRecord)
    Button toRecord;

    /**
     * Read only in initParam, so a language change while this screen is open does not alter the
     * chosen texts.
     */
    private int savedLanguageType;

    /**
     * Requirement kind: 1 puts the average-speed label before each value, 2 puts "VAM：", and
     * anything else puts nothing.
     */
    private int type;
    /**
     * When true, iconNeedShow replaces the icon, the reached rows are highlighted and the record
     * button is shown.
     */
    private boolean isGet;
    /**
     * Reached difficulty, 1 to 5; showView highlights that many rows, counting from row one. It is
     * -1 when the extra is absent.
     */
    private int diffi;
    /**
     * Total number of difficulties; -1 means the extra was absent, and then no rows are hidden.
     */
    private int allDiffi=-1;

    private String icon;
    private String medalDesc;
    private String name;
    private int level;
    private String contentStr;
    /**
     * Raw requirements, given as "level,value" entries separated by "|", e.g. "1,20|2,25|3,30".
     */
    private String allRequirement = "";
    /**
     * Record to open; 0 when the extra is absent.
     */
    private long recordId;

    @Override
    protected void initParam() {
        super.initParam();
        savedLanguageType = MultiLanguageUtil.getInstance().getLanguageType();

        type = getIntent().getIntExtra("type", -1);
        isGet = getIntent().getBooleanExtra("isGet", false);
        diffi = getIntent().getIntExtra("diffi", -1);
        allDiffi = getIntent().getIntExtra("allDiffi", -1);
        allRequirement = getIntent().getStringExtra("allRuleRef");

        recordId = getIntent().getLongExtra("recordId", 0);

        // Only type 2 uses the "icon" and "description" extras; 1 and every other value fall
        // through to the English ones.
        if (savedLanguageType==1){
            icon = getIntent().getStringExtra("iconEn");
            medalDesc = getIntent().getStringExtra("descriptionEn");
        }else if(savedLanguageType==2){
            icon = getIntent().getStringExtra("icon");
            medalDesc = getIntent().getStringExtra("description");
        }else {
            icon = getIntent().getStringExtra("iconEn");
            medalDesc = getIntent().getStringExtra("descriptionEn");
        }

        name = getIntent().getStringExtra("name");
        level = getIntent().getIntExtra("level", 0);
        contentStr = getIntent().getStringExtra("content");

        // This must come after the language branch, so that an earned medal's iconNeedShow
        // overrides whichever icon was picked.
        if (isGet){
            icon = getIntent().getStringExtra("iconNeedShow");
        }
        // getStringExtra returns null when the extra is missing; changing it to "" lets showView
        // compare and split without a null check.
        if (allRequirement==null){
            allRequirement = "";
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvMedalDetailActivityDesc.setText(medalDesc);
        tvMedalSelfName.setText(name);
        LevelUtils.setLevelSmallIcon(level, imgMedalSelfLevel);
        tvMedalSelfDesc.setText(contentStr);

        // The default honor background is shown while loading and on failure, and the decoded
        // resource is kept in the disk cache.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_default_honor_bg)//设置占位图
                .error(R.drawable.icon_default_honor_bg)//设置错误图
                .disallowHardwareConfig()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        GlideUtil.loadImageView(this, icon, imgMedalIcon, options);

        // When this is called on the UI thread, runOnUiThread runs showView at once rather than
        // queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showView();
            }
        });

    }

    private void showView(){
        // Highlighting adds up: diffi n colors rows one through n, e.g. diffi 3 colors rows three,
        // two and one. Values outside 1 to 5 color nothing, but the button is still shown.
        if (isGet){//服务器返回需要存放该用户的难度
            if (diffi==1){
                tvMedalDetailTitleOne.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailOneValue.setTextColor(getResources().getColor(R.color.medal_text_get));
            }else if (diffi==2){
                tvMedalDetailTitleTwo.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailTwoValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleOne.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailOneValue.setTextColor(getResources().getColor(R.color.medal_text_get));
            }else if (diffi==3){
                tvMedalDetailTitleThree.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailThreeValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleTwo.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailTwoValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleOne.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailOneValue.setTextColor(getResources().getColor(R.color.medal_text_get));
            }else if (diffi==4){
                tvMedalDetailTitleFour.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailFourValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleThree.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailThreeValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleTwo.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailTwoValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleOne.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailOneValue.setTextColor(getResources().getColor(R.color.medal_text_get));
            }else if(diffi==5){
                tvMedalDetailTitleFive.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailFiveValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleFour.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailFourValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleThree.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailThreeValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleTwo.setTextColor(getResources().getColor(R.color.medal_text_get));
                tvMedalDetailTwoValue.setTextColor(getResources().getColor(R.color.medal_text_get));

                tvMedalDetailTitleOne.setTextColor(getResources().getColor(R.color.medal_text_get));
                // Unlike the other branches, diffi 5 gives row one's value the honor_star_yellow
                // color instead of medal_text_get.
                tvMedalDetailOneValue.setTextColor(getResources().getColor(R.color.honor_star_yellow));
            }

            toRecord.setVisibility(View.VISIBLE);//如果已经获得，则显示按钮
        }

        // An empty requirement string leaves all five rows with the text from the layout.
        if (!"".equals(allRequirement)){
            // "|" is a regex metacharacter in split, hence the escaped pattern; a string without
            // it is wrapped as a one-entry array instead.
            if (allRequirement.contains("|")){
                String[] s = allRequirement.split("\\|");
                setRequirement(s, type);
            }else {
                String[] s = new String[1];
                s[0] = allRequirement;
                setRequirement(s, type);
            }
        }

        // Hides rows to match how setRequirement fills them from the bottom. Case 1 hides all but
        // row one, 2 hides rows one to three, 3 hides rows one and two, and 4 hides row one.
        // Values of 5 or more change no visibility.
        if (allDiffi != -1) {
            switch (allDiffi) {
                case 1:
                    //只显示1
                    rlMedalDetailOne.setVisibility(View.VISIBLE);
                    rlMedalDetailTwo.setVisibility(View.GONE);
                    rlMedalDetailThree.setVisibility(View.GONE);
                    rlMedalDetailFour.setVisibility(View.GONE);
                    rlMedalDetailFive.setVisibility(View.GONE);
                    break;
                case 2:
                    rlMedalDetailOne.setVisibility(View.GONE);
                    rlMedalDetailTwo.setVisibility(View.GONE);
                    rlMedalDetailThree.setVisibility(View.GONE);
                    break;
                case 3:
                    rlMedalDetailOne.setVisibility(View.GONE);
                    rlMedalDetailTwo.setVisibility(View.GONE);
                    break;
                case 4:
                    rlMedalDetailOne.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Fills the requirement rows from entries of the form "level,value", putting the type's unit
     * label before each value. Every entry needs a comma, or reading index 1 throws an
     * ArrayIndexOutOfBoundsException that nothing here catches. The local diffi holds the entry
     * count and hides the field of the same name.
     */
    private void setRequirement(String[] s, int type){
        int diffi = s.length;
        String u = "";
        if (type==1){
            u = getString(R.string.medal_detail_avg_speed);
        }else if (type==2){
            u = "VAM：";
        }
        // If the level of any entry is "0", the medal is treated as zero-star. Only row five is
        // then set, using the value of the first entry, and it is colored as reached.
        boolean isZero = false;
        for (String s1 : s) {
            String[] s2 = s1.split(",");
            if ("0".equals(s2[0])) {
                isZero = true;
                break;
            }
        }
        if (isZero){//零星，显示在第五行
            tvMedalDetailTitleFive.setText(getString(R.string.medal_detail_zero_star));
            tvMedalDetailFiveValue.setText(u+s[0].split(",")[1]);

            tvMedalDetailTitleFive.setTextColor(getResources().getColor(R.color.medal_text_get));
            tvMedalDetailFiveValue.setTextColor(getResources().getColor(R.color.medal_text_get));
        }else {//普通
            // Other entries are aligned to the bottom: n entries go to rows 6-n through five, e.g.
            // 3 entries fill rows three, four and five. A single entry goes to row one, and more
            // than five entries set nothing.
            if (diffi==5){
                tvMedalDetailOneValue.setText(u+ s[0].split(",")[1]);
                tvMedalDetailTwoValue.setText(u+s[1].split(",")[1]);
                tvMedalDetailThreeValue.setText(u+s[2].split(",")[1]);
                tvMedalDetailFourValue.setText(u+s[3].split(",")[1]);
                tvMedalDetailFiveValue.setText(u+s[4].split(",")[1]);
            }else if (diffi==4){
                tvMedalDetailTwoValue.setText(u+s[0].split(",")[1]);
                tvMedalDetailThreeValue.setText(u+s[1].split(",")[1]);
                tvMedalDetailFourValue.setText(u+s[2].split(",")[1]);
                tvMedalDetailFiveValue.setText(u+s[3].split(",")[1]);
            }else if (diffi==3){
                tvMedalDetailThreeValue.setText(u+s[0].split(",")[1]);
                tvMedalDetailFourValue.setText(u+s[1].split(",")[1]);
                tvMedalDetailFiveValue.setText(u+s[2].split(",")[1]);
            }else if (diffi==2){
                tvMedalDetailFourValue.setText(u+s[0].split(",")[1]);
                tvMedalDetailFiveValue.setText(u+s[1].split(",")[1]);
            }else if (diffi==1){
                tvMedalDetailOneValue.setText(u+s[0].split(",")[1]);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.medal_activity_detail;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 点击进入运动
     *
     * @param view
     */
    public void onClickToRecord(View view) {
        // Uses the recordId taken from the intent, which is 0 if it was missing.
        getOneStreamByRecord(recordId);
    }

    /**
     * 根据recordId 获取数据
     *
     * @param recordId
     */
    public void getOneStreamByRecord(long recordId) {
        // The token comes from the first stored User row, so a User must already be saved in the
        // LitePal database.
        String token = LitePal.findFirst(User.class).getToken();
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", token));
        parameters.add(new RequestParameter("recordId", recordId + ""));
        // The connectivity state is passed to the request as its cache policy.
        boolean connectInternet = NetUtil.isConnectInternet(this);
        new BaseEasyHttp.Builder()
                .url("bk_getOneStreamByRecord")
                .parameter(parameters)
                .cachePolicy(connectInternet)
                .callback(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        callBack(s);
                    }

                    // Failures are ignored, so the screen simply stays as it is.
                    @Override
                    public void onError(ApiException e) {

                    }
                }).build().execute();
    }
    private void callBack(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            // Both the status and the returned func name must match; any other reply is dropped
            // without feedback to the user.
            if ("ok".equals(status) && "getOneStreamByRecord".equals(func)) {
                Stream streamInfo = StreamCreator.parseFramJSON(jsonObject.getJSONObject("stream"));

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("streamId", streamInfo.getStreamId());
                intent.putExtras(bundle);

                intent.setClass(this, RecordDetailActivity.class);
                startActivity(intent);
                // Finishing right after the start removes this detail screen from the back stack,
                // so Back skips over it.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no child view consumed, so tapping empty space
        // closes the screen.
        finish();
        return super.onTouchEvent(event);
    }
}
