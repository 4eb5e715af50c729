/*
 * Lets the user arrange the display pages of a connected device: five pages, each with seven item
 * slots and a shown/hidden status. On start it takes the device address from the intent and asks
 * the shared BBXConnector to read the pages. The connector's callbacks are posted to bikeHandler,
 * where each code is stored and matched to a label in the current language. Radio buttons pick
 * which page the seven text views show, check boxes set whether a page is shown, and tapping a
 * slot opens a chooser activity whose result replaces that slot's code. Saving turns the arrays
 * back into DeviceUIPage objects and writes them, and a snapshot of the last read or saved state
 * decides whether leaving needs a save prompt.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorSettingListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceSettings;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceUIPage;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.module.device.inbike.utils.PageConstant;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ProgressUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;
import cn.cydavex.sdk.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自行车界面设置
 */
public class BBXInterfaceSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{

    private final static String TAG = BBXInterfaceSettingActivity.class.getSimpleName();
    /**
     * Shared connector set in initConnector; writeUIPage goes through it, so it must be set before
     * any save.
     */
    private BBXConnector bbxConnector;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bb18_ui_setting;
    }

    /**
     * Language code read once in initView. The value 2 selects the guide images without the _en
     * suffix; any other value selects the _en ones.
     */
    private int languageType;
    @Override
    protected void initView(Bundle savedInstanceState){
        languageType = MultiLanguageUtil.getInstance().getLanguageType();
        bikeImage = (ImageView)findViewById(R.id.set_in_bike_logo);
        textView1 = (TextView)findViewById(R.id.set_bike_option_text1);
        textView2 = (TextView)findViewById(R.id.set_bike_option_text2);
        textView3 = (TextView)findViewById(R.id.set_bike_option_text3);
        textView4 = (TextView)findViewById(R.id.set_bike_option_text4);	
        textView5 = (TextView)findViewById(R.id.set_bike_option_text5);
        textView6 = (TextView)findViewById(R.id.set_bike_option_text6);
        textView7 = (TextView)findViewById(R.id.set_bike_option_text7);
        radioGroup = (RadioGroup)findViewById(R.id.set_bike_text_group);
        checkBox1 = (CheckBox)findViewById(R.id.first_custom_bike_check1);
        checkBox2= (CheckBox)findViewById(R.id.first_custom_bike_check2);
        checkBox3= (CheckBox)findViewById(R.id.first_custom_bike_check3);
        checkBox4= (CheckBox)findViewById(R.id.first_custom_bike_check4);
        checkBox5= (CheckBox)findViewById(R.id.first_custom_bike_check5);
        radioButton1 = (RadioButton)findViewById(R.id.set_bb10s_radio1);
        radioButton2 = (RadioButton)findViewById(R.id.set_bb10s_radio2);
		radioButton3 = (RadioButton)findViewById(R.id.set_bb10s_radio3);
        radioButton4 = (RadioButton)findViewById(R.id.set_bb10s_radio4);
        radioButton5 = (RadioButton)findViewById(R.id.set_bb10s_radio5);
        saveButton = (TextView)findViewById(R.id.set_bb20_next);
        setDefaultButton = (RelativeLayout)findViewById(R.id.first_custom_set_default);
        guideView = (ImageView) findViewById(R.id.first_custom_bike_guide_image);

        // Sizes the background image to the screen width less 30 dp, with a height 1.6076 times
        // that. measureView repeats the same formula so the label margins line up with this image.
        // For example, w = 1000 px gives h = 1607.
        ViewGroup.LayoutParams imageParam = bikeImage.getLayoutParams();
        int w = ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 30);
        imageParam.width = w;
        imageParam.height = (int)(w * 1.6076);
        bikeImage.setLayoutParams(imageParam);

        // Places the radio group from the same width: each side margin is 0.2495·w/2 and the top
        // margin is 0.301·w, so w = 1000 gives 124 px on each side and 301 px on top.
        RelativeLayout.LayoutParams groupParam = (RelativeLayout.LayoutParams)radioGroup.getLayoutParams();
        groupParam.leftMargin = groupParam.rightMargin = (int)(0.2495 * w / 2);
        groupParam.topMargin = (int)(0.301 * w);
        radioGroup.setLayoutParams(groupParam);

        // Page 0 is selected before the listener is attached, so this first check does not pass
        // through onCheckedChanged.
        radioButton1.setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
        // Any change to the first box sets it back to checked, so the main page cannot be turned
        // off from this screen, and pageStatus[0] is not touched here. A click shows a toast
        // instead.
        checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkBox1.setChecked(true);
        });
        checkBox1.setOnClickListener(v -> {
            Toast.makeText(BBXInterfaceSettingActivity.this, getString(R.string.bb18_page1_alert), Toast.LENGTH_SHORT).show();
        });
        // Boxes 2 to 5 map to pages 1 to 4. Checking stores status 1 and shows that page's radio
        // button. Unchecking stores 0 and hides the button, and if that page is the selected one,
        // it moves the selection back to page 0 so the view does not stay on a page just hidden.
        checkBox2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                radioButton2.setVisibility(View.VISIBLE);
                pageStatus[1] = 1;
            }else{    //设为不展示
                radioButton2.setVisibility(View.INVISIBLE);
                pageStatus[1] = 0;
                if(radioButton2.isChecked()){
                    toFirstPage();
                }
            }
        });
		checkBox3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                radioButton3.setVisibility(View.VISIBLE);
                pageStatus[2] = 1;
            }else{    //设为不展示
                radioButton3.setVisibility(View.INVISIBLE);
                pageStatus[2] = 0;
                if(radioButton3.isChecked()){
                    toFirstPage();
                }
            }
        });
        checkBox4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                radioButton4.setVisibility(View.VISIBLE);
                pageStatus[3] = 1;
            }else{    //设为不展示
                radioButton4.setVisibility(View.INVISIBLE);
                pageStatus[3] = 0;
                if(radioButton4.isChecked()){
                    toFirstPage();
                }
            }
        });
        checkBox5.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                radioButton5.setVisibility(View.VISIBLE);
                pageStatus[4] = 1;
            }else{    //设为不展示
                radioButton5.setVisibility(View.INVISIBLE);
                pageStatus[4] = 0;
                if(radioButton5.isChecked()){
                    toFirstPage();
                }
            }
        });
        // The seven slot labels, save, guide and restore-default views all go to onClick, which
        // switches on the view id.
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        textView5.setOnClickListener(this);
        textView6.setOnClickListener(this);
        textView7.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        guideView.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);

        // The guide overlay appears only until showGuideView stores the flag after its last step.
        // For languageType 2 the first image is left as it is.
        if (!ShareUtil.getBB20GuideKnow(this)) {
            if(languageType != 2) {
                guideView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bb18_guide_en_image1));
            }
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is consumed and routed to checkChangeExit;
        // held-key repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            checkChangeExit();
            return true;
        } else {
            super.onKeyDown(keyCode, event);
            return false;
        }
    }

    /**
     * Public, with a View parameter in the form used by layout click handlers; applies the same
     * unsaved-changes check as the back key.
     */
    public void onClickBack(View view){
        checkChangeExit();
    }

    /**
     * Finishes at once when the arrays match the last snapshot. Otherwise it asks whether to save.
     * Save only starts writeUIPage and leaves the screen open, and onWritePage reports the
     * outcome. Don't save discards the edits and finishes. The dialog cannot be cancelled, so one
     * of the two must be chosen.
     */
    private void checkChangeExit(){
        if(isChangeSetting()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);   //有新设置需要保存
            builder.setTitle(getString(R.string.app_tip)).setMessage(getString(R.string.bb18_bike_save))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.app_save), (dialog, which) -> {
                        writeUIPage();
                    })
                    .setNegativeButton(getString(R.string.app_not_save), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show();
    }else{
        finish();
    }
}

    /**
     * Registers this screen's listener on the shared connector and reads the pages only if the
     * address is connected. If it is not, no read starts and the arrays keep their initial zeros
     * and nulls.
     */
    public void initConnector(String name, String address){
        bbxConnector = BBXConnector.getInstance(getApplication());
        bbxConnector.setSettingListener(bbxSettingListerner);

        LogUtil.e(TAG,"isConnected:"+bbxConnector.isConnected(address));
        if(bbxConnector.isConnected(address)){ //获取页面数据
            // The progress dialog opened here is closed by onReadPage or by onDestroy.
            ProgressUtil.showProgressDialog(BBXInterfaceSettingActivity.this, getString(R.string.bb18_bike_set_read_page));
            bbxConnector.readUIPage();
        }
    }


    @Override
    protected void initData() {
        // Positions the labels once at start. They are measured again after every text change,
        // because the centering depends on each label's measured size.
        super.initData();
        measureView();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Requires extras carrying a "mac" string, the device address that initConnector checks
        // and reads from.
        Bundle extras = getIntent().getExtras();
        String name = extras.getString("name");
        String address = extras.getString("mac");
        initConnector(name, address);
    }

    private final int pageNumber = 5;   //页面数目
    private final int itemNumber = 7;   //每页数据项目数目

    /**
     * Working copy of the layout, indexed [page][item]: the label shown in each slot, the device
     * code for each slot, and a per-page status where 1 means shown and 0 hidden. Edits change
     * only these arrays, and a save sends them.
     */
    private String[][] pageItemStrs = new String[pageNumber][itemNumber];
    private int[][] pageItemCodes = new int[pageNumber][itemNumber];
    private int[] pageStatus = new int[pageNumber];
    private final int mainPageIndex = 0;   //主页面为第一个页面，index为0

    /**
     * isChangeSetting compares against these. Labels are not snapshotted, because they are set
     * from the codes.
     */
    private int[][] pageItemCodesOld = new int[pageNumber][itemNumber];   //只在读取时和保存成功时刷新
    private int[] pageStatusOld = new int[pageNumber];

    /**
     * Last list delivered by onReadPage; the posted task reads it from this field.
     */
    private List<DeviceUIPage> pages;

    /**
     * Connector callbacks post their work to bikeHandler before touching views or arrays, so that
     * work runs on the handler's thread rather than the caller's. Only page read and page write do
     * anything; the other callbacks are empty.
     */
    final ConnectorSettingListener bbxSettingListerner = new ConnectorSettingListener() {
        @Override
        public void onReadPage(List<DeviceUIPage> list) {
            pages = list;
            // Order matters here. The data is converted and the snapshot taken before page 0 is
            // shown, and measureView runs after the labels are set so it measures the new text.
            bikeHandler.post(() -> {
                convertMsgToData(pages);
                ProgressUtil.closeProgressDialog();
                toShowPageView(0);
                measureView();
            });
        }

        @Override
        public void onWritePage(boolean isSuccess) {
            bikeHandler.post(() -> {
                ProgressUtil.closeProgressDialog();
                // On success the snapshot is updated, so isChangeSetting reports no change. On
                // failure the snapshot is kept, so leaving still prompts to save.
                if(isSuccess){
                    refreshOldSetting();    //刷新旧的数据
                    showLongToast(getString(R.string.bb18_set_page_success));
                }else{
                    showLongToast(getString(R.string.bb18_set_page_faild));
                }
            });
        }

        @Override
        public void onRestoreFactory(boolean isSuccess) {

        }

        @Override
        public void onFormatData(boolean isSuccess) {

        }

        @Override
        public void onReadWheelSize(int size) {

        }

        @Override
        public void onWriteWheelSize(boolean isSuccess) {

        }

        @Override
        public void onReadDeviceSettings(DeviceSettings deviceSettings) {

        }

        @Override
        public void onWriteDeviceSettings(boolean isSuccess, int settingFlag) {

        }

        @Override
        public void onWriteHeartWarnValue(boolean b) {

        }

        @Override
        public void onReadHeartWarnValue(int value) {

        }
    };

    //把数据转为App需要的数据
    private void convertMsgToData(List<DeviceUIPage> pages){
        // Each page is stored by its own index, not by its list position, so list order does not
        // matter. Afterwards the snapshot is set to what was read.
        for(int i = 0 ; i < pages.size() ; i++){
            DeviceUIPage page = pages.get(i);
            convertMsgToPageData(page);
        }
        refreshOldSetting();
    }

    private void convertMsgToPageData(DeviceUIPage page){
        // page_index must be 0 to 4 and the item list at most seven long, or the array writes go
        // out of bounds.
        int page_index = page.getPageIndex();
        pageStatus[page_index] = page.getPageStatus();
        for(int i = 0 ; i < page.getPageItemCodeList().size() ; i++){
            int code = page.getPageItemCode(i);
            // The option table row is chosen by the item position i, not by the page, so a slot
            // position offers the same options on every page. A negative index leaves the label
            // empty while the raw code is still stored, so that code is written back unchanged on
            // save.
            int index = PageConstant.findPageOptionItemIndexByCode(PageConstant.bb18PageOptionItemCode,i,code); //查找到对应的code index
            String str = "";
            if(index >= 0){
                str = getBB18PageOptionItemStr()[i][index];
            }
            LogUtil.e(TAG, "page:"+page_index+",item:"+i+",code:"+code+",itemStr:"+str);
            pageItemCodes[page_index][i] = code;
            pageItemStrs[page_index][i] = str;
        }
    }

    //显示数据
    int currentPage = 0;
    /**
     * Sets currentPage, which onClick later passes to the chooser, fills the seven labels from
     * that page's row, then syncs each page's radio button and check box with pageStatus. Changing
     * a check box here fires its listener, which writes the same status back.
     */
    private void toShowPageView(int page){
        currentPage = page;
        textView1.setText(pageItemStrs[page][0]);
        textView2.setText(pageItemStrs[page][1]);
        textView3.setText(pageItemStrs[page][2]);
        textView4.setText(pageItemStrs[page][3]);
        textView5.setText(pageItemStrs[page][4]);
        textView6.setText(pageItemStrs[page][5]);
        textView7.setText(pageItemStrs[page][6]);

        if(pageStatus[0] == 1) {    //0为第一个界面
            radioButton1.setVisibility(View.VISIBLE);
            checkBox1.setChecked(true);
        }else{
            radioButton1.setVisibility(View.INVISIBLE);
            checkBox1.setChecked(false);
        }
        if(pageStatus[1] == 1) {
            radioButton2.setVisibility(View.VISIBLE);
            checkBox2.setChecked(true);
        }else{
            radioButton2.setVisibility(View.INVISIBLE);
            checkBox2.setChecked(false);
        }
		if(pageStatus[2] == 1) {
            radioButton3.setVisibility(View.VISIBLE);
            checkBox3.setChecked(true);
        }else{
            radioButton3.setVisibility(View.INVISIBLE);
            checkBox3.setChecked(false);
        }
		if(pageStatus[3] == 1) {
            radioButton4.setVisibility(View.VISIBLE);
            checkBox4.setChecked(true);
        }else{
            radioButton4.setVisibility(View.INVISIBLE);
            checkBox4.setChecked(false);
        }
		if(pageStatus[4] == 1) {
            radioButton5.setVisibility(View.VISIBLE);
            checkBox5.setChecked(true);
        }else{
            radioButton5.setVisibility(View.INVISIBLE);
            checkBox5.setChecked(false);
        }
    }

	/**
	 * View fields bound in initView; every later method relies on them being set.
	 */
	ImageView bikeImage;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
	TextView textView5;
    TextView textView6;
    TextView textView7;
    RadioGroup radioGroup;
    CheckBox checkBox1;
    CheckBox checkBox2;
	CheckBox checkBox3;
    CheckBox checkBox4;
    CheckBox checkBox5;
    RadioButton radioButton1;
    RadioButton radioButton2;
	RadioButton radioButton3;
    RadioButton radioButton4;
    RadioButton radioButton5;
    TextView saveButton;
    RelativeLayout setDefaultButton;
    ImageView guideView;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        setAllRbCheckFalse();
        switch(checkedId){
            case R.id.set_bb10s_radio1:
                setSelectRadio1();
                setCurrentPage(0);
                break;
            case R.id.set_bb10s_radio2:
                setSelectRadio2();
                setCurrentPage(1);
                break;
		    case R.id.set_bb10s_radio3:
                setSelectRadio3();
                setCurrentPage(2);
                break;
            case R.id.set_bb10s_radio4:
                setSelectRadio4();
                setCurrentPage(3);
                break;
			case R.id.set_bb10s_radio5:
                setSelectRadio5();
                setCurrentPage(4);
                break;	
        }
        measureView();
    }
    /**
     * Clears every button before one is set, so only the chosen page's button stays checked,
     * hidden buttons included.
     */
    private void setAllRbCheckFalse(){
        radioButton1.setChecked(false);
        radioButton2.setChecked(false);
        radioButton3.setChecked(false);
        radioButton4.setChecked(false);
        radioButton5.setChecked(false);
    }
    private void setSelectRadio1(){
        radioButton1.setChecked(true);
    }
    private void setSelectRadio2(){
        radioButton2.setChecked(true);
    }
    private void setSelectRadio3(){
        radioButton3.setChecked(true);
    }
    private void setSelectRadio4(){
        radioButton4.setChecked(true);
    }
	
    private void setSelectRadio5(){
        radioButton5.setChecked(true);
    }

    private void setCurrentPage(int page){
        toShowPageView(page);
    }


    /**
     * Lays the seven labels over the image. Each label is measured at its natural size
     * (UNSPECIFIED) and centered in a cell given as fractions of w and h. Row 1 is one cell from
     * 0.14w to 0.86w, between 0.2190h and 0.3692h. Rows 2 to 4 start at 0.3692h, 0.5069h and
     * 0.6446h, are each 0.1377h tall, and split into left and right cells 0.36w wide starting at
     * 0.14w and 0.5w.
     */
    private void measureView(){
        int w = ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 30);
        int h = (int)(w * 1.6076);  //h与w的比例
        RelativeLayout.LayoutParams params;

        //测量获得对应的宽度和高度
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView1.measure(spec, spec);  //测量
        int width1 = textView1.getMeasuredWidth();
        int height1 = textView1.getMeasuredHeight();
        spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView2.measure(spec, spec);  //测量
        int width2 = textView2.getMeasuredWidth();
        int height2 = textView2.getMeasuredHeight();
        spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView3.measure(spec, spec);  //测量
        int width3 = textView3.getMeasuredWidth();
        int height3 = textView3.getMeasuredHeight();
        spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView4.measure(spec, spec);  //测量
        int width4 = textView4.getMeasuredWidth();
        int height4 = textView4.getMeasuredHeight();
        spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView5.measure(spec, spec);  //测量
        int width5 = textView5.getMeasuredWidth();
        int height5 = textView5.getMeasuredHeight();
        spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView6.measure(spec, spec);  //测量
        int width6 = textView6.getMeasuredWidth();
        int height6 = textView6.getMeasuredHeight();
        spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView7.measure(spec, spec);  //测量
        int width7 = textView7.getMeasuredWidth();
        int height7 = textView7.getMeasuredHeight();

        // With w = 1000 (h = 1607), a 200×41 px label 1 gets topMargin (int)(351.9 + (241.4 − 41)
        // / 2) = 452 and leftMargin (int)(140 + (720 − 200) / 2) = 400. A label larger than its
        // cell gets a smaller margin and spills past the cell edges.
        params = (RelativeLayout.LayoutParams)textView1.getLayoutParams();
        params.topMargin = (int)(0.2190 * h + (0.1502 * h - height1) / 2);
        params.leftMargin = (int)(0.14 * w + (0.72 * w - width1) / 2);
        textView1.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)textView2.getLayoutParams();
        params.topMargin = (int)(0.3692 * h + (0.1377 * h - height2) / 2);
        // w / 2 is integer division done before the double math, so for an odd w the left cell is
        // half a pixel narrower than 0.36w.
        params.leftMargin = (int)(0.14 * w) + (int)(((w / 2 - 0.14 * w) - width2) / 2);
        textView2.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)textView3.getLayoutParams();
        params.topMargin = (int)(0.3692 * h + (0.1377 * h - height3) / 2);
        params.leftMargin = (int)(0.5 * w + (0.36 * w - width3) / 2);
        textView3.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)textView4.getLayoutParams();
        params.topMargin = (int)(0.5069 * h + (0.1377 * h - height4) / 2);
        params.leftMargin = (int)(0.14 * w) + (int)(((w / 2 - 0.14 * w) - width4) / 2);
        textView4.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)textView5.getLayoutParams();
        params.topMargin = (int)(0.5069 * h + (0.1377 * h - height5) / 2);
        params.leftMargin = (int)(0.5 * w + (0.36 * w - width5) / 2);
        textView5.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)textView6.getLayoutParams();
        params.topMargin = (int)(0.6446 * h + (0.1377 * h - height6) / 2);
        params.leftMargin = (int)(0.14 * w) + (int)(((w / 2 - 0.14 * w) - width6) / 2);
        textView6.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams)textView7.getLayoutParams();
        params.topMargin = (int)(0.6446 * h + (0.1377 * h - height7) / 2);
        params.leftMargin = (int)(0.5 * w + (0.36 * w - width7) / 2);
        textView7.setLayoutParams(params);
    }

    /**
     * Resets to page 0: clears all radio buttons, checks the first and shows page 0's labels. It
     * is used when the selected page is hidden and after restoring defaults.
     */
    private void toFirstPage(){
        setAllRbCheckFalse();
        setSelectRadio1();
        setCurrentPage(0);
    }


    @Override
    public void onClick(View view) {
        // Slot views map to item indexes 0 to 6 on currentPage. The save view writes all pages at
        // once.
        switch(view.getId()){
            case R.id.set_bike_option_text1:
                toSelectItemDialog(currentPage, 0);
                break;
            case R.id.set_bike_option_text2:
                toSelectItemDialog(currentPage, 1);
                break;
            case R.id.set_bike_option_text3:
                toSelectItemDialog(currentPage, 2);
                break;
            case R.id.set_bike_option_text4:
                toSelectItemDialog(currentPage, 3);
                break;
            case R.id.set_bike_option_text5:
                toSelectItemDialog(currentPage, 4);
                break;
            case R.id.set_bike_option_text6:
                toSelectItemDialog(currentPage, 5);
                break;
            case R.id.set_bike_option_text7:
                toSelectItemDialog(currentPage, 6);
                break;
            case R.id.set_bb20_next:
                saveSetBB20(null);
                break;
            case R.id.first_custom_bike_guide_image:
                showGuideView();
                break;
            case R.id.first_custom_set_default:
                setDefaultPage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open, such as one from a read that has not answered,
        // before the activity goes away.
        ProgressUtil.closeProgressDialog();
        super.onDestroy();
    }

    /**
     * Starts the chooser with the page, the slot index and that slot's option labels in the
     * current language. The result comes back in onActivityResult under the request code below.
     */
    private void toSelectItemDialog(int page, int item){
        //跳转到选择界面，选择对应的格式
        Intent intent = new Intent(this, BBXSetItemMoreDialog.class);
        intent.putExtra("page", page);
        intent.putExtra("itemArray", getBB18PageOptionItemStr()[item]);
        intent.putExtra("item",item);
        startActivityForResult(intent, BB20_SETITEMMOREDIALOGREQUESTCODE);
    }

    private int BB20_SETITEMMOREDIALOGREQUESTCODE = 1000;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only chooser results that end with RESULT_OK are applied; a cancelled chooser leaves the
        // slot as it was.
        if(resultCode == RESULT_OK && requestCode == BB20_SETITEMMOREDIALOGREQUESTCODE){
            if(data == null){ //无数据不进行刷新
                return;
            }
            int page = data.getExtras().getInt("page");
            int item = data.getExtras().getInt("item");
            // The returned "position" indexes both the code table row and the label array for the
            // same item, so the two must list options in the same order. For example, picking
            // position 4 for item 2 on page 1 stores bb18PageOptionItemCode[2][4] in
            // pageItemCodes[1][2] along with the matching label.
            int selectedItem = data.getExtras().getInt("position");
            pageItemCodes[page][item] = PageConstant.bb18PageOptionItemCode[item][selectedItem]; //设置新的code值
            pageItemStrs[page][item] = getBB18PageOptionItemStr()[item][selectedItem];   //根据语言包设置字符串
            LogUtil.e(TAG, "select:"+selectedItem+",code:"+ pageItemCodes[page][item]
            +"str:"+pageItemStrs[page][item]);
            setCurrentPage(page);  //刷新显示界面
            measureView();  //刷新宽高
        }
    }


    /**
     * Builds seven label arrays from resources on each call, one per slot position, so they follow
     * the current language. Each row must line up with the matching row of
     * PageConstant.bb18PageOptionItemCode.
     */
    private String[][] getBB18PageOptionItemStr(){
        return new String[][]{
                getResources().getStringArray(R.array.bb18PageOptionItem0),
                getResources().getStringArray(R.array.bb18PageOptionItem1),
                getResources().getStringArray(R.array.bb18PageOptionItem2),
                getResources().getStringArray(R.array.bb18PageOptionItem3),
                getResources().getStringArray(R.array.bb18PageOptionItem4),
                getResources().getStringArray(R.array.bb18PageOptionItem5),
                getResources().getStringArray(R.array.bb18PageOptionItem6)
        };
    }

    //根据语言包显示对应的字符串
    private String[][] getBB18DefaultPageItemStrs(){
        // Default labels indexed [page][item]: five rows, each needing at least seven entries,
        // read in step with PageConstant.bb18DefaultPageItemCodes.
        return new String[][]{
                getResources().getStringArray(R.array.bb18DefaultPageItem0),
                getResources().getStringArray(R.array.bb18DefaultPageItem1),
                getResources().getStringArray(R.array.bb18DefaultPageItem2),
                getResources().getStringArray(R.array.bb18DefaultPageItem3),
                getResources().getStringArray(R.array.bb18DefaultPageItem4)
        };
    }

    /**
     * onClick calls this with null. It writes without comparing against the snapshot, so a save
     * with no edits still sends every page.
     */
    public void saveSetBB20(View view){
        writeUIPage();
    }


    /**
     * Counts guide taps: 0 shows image 2, 1 shows image 3, and any later tap hides the guide and
     * stores the flag so initView no longer shows it.
     */
    int clickTime = 0;
    private void showGuideView() {
        if(clickTime == 0){
            guideView.setBackgroundDrawable(getResources().getDrawable(languageType == 2 ? R.drawable.bb18_guide_image2 : R.drawable.bb18_guide_en_image2));
            clickTime++;
        }else if(clickTime == 1){
            guideView.setBackgroundDrawable(getResources().getDrawable(languageType == 2 ? R.drawable.bb18_guide_image3 : R.drawable.bb18_guide_en_image3));
            clickTime++;
        }else{
            guideView.setVisibility(View.GONE);
            ShareUtil.setBB20GuideKnow(this, true);
        }
    }

    //恢复默认界面
    private void setDefaultPage(){
        // Asks first; only Confirm overwrites the working arrays and sends them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.app_tip)).setMessage(getString(R.string.bb18_restore_default_page))
                .setPositiveButton(getString(R.string.app_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toSetDefaultPageSend();    //确认以后进行发送设置
                    }
                })
                .setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Copies the default status and codes for all five pages over the working arrays, returns to
     * page 0, re-measures, and writes after 200 ms through bikeHandler. The snapshot stays as it
     * was until that write succeeds, so until then isChangeSetting reports a change.
     */
    private void toSetDefaultPageSend(){
        for(int page = 0 ; page < pageNumber ; page++){
            pageStatus[page] = PageConstant.bb18DefaultPageStatus[page];
            for(int item = 0 ; item < itemNumber ; item ++){
                pageItemCodes[page][item] = PageConstant.bb18DefaultPageItemCodes[page][item];
                pageItemStrs[page][item] = getBB18DefaultPageItemStrs()[page][item];
            }
        }
        toFirstPage();
        measureView();
        //此时进行发送数据
        bikeHandler.postDelayed(() -> writeUIPage(), 200);
    }

    /**
     * Always yields five pages in index order, each with all seven codes, so a save sends the
     * whole layout, not only the edited pages.
     */
    private List<DeviceUIPage> convertDataToMsg(){
        List<DeviceUIPage> pages = new ArrayList<>();
        for(int page = 0 ;page < pageNumber ; page++){
            pages.add(convertPageDataToMsg(page));
        }
        return pages;
    }

    private DeviceUIPage convertPageDataToMsg(int page){
        // mainPageStatus is 1 for page 0 and 0 for every other page, whatever the user chose;
        // pageStatus carries the shown flag separately.
        int mainPageStatus = page == 0 ? 1: 0; //固定为第一页
        DeviceUIPage uiPage = new DeviceUIPage();
        uiPage.setPageIndex(page);
        uiPage.setPageStatus(pageStatus[page]);
        uiPage.setMainPageStatus(mainPageStatus);
        List<Integer> pageItemCode = new ArrayList<>();
        pageItemCode.add(pageItemCodes[page][0]);
        pageItemCode.add(pageItemCodes[page][1]);
        pageItemCode.add(pageItemCodes[page][2]);
        pageItemCode.add(pageItemCodes[page][3]);
        pageItemCode.add(pageItemCodes[page][4]);
        pageItemCode.add(pageItemCodes[page][5]);
        pageItemCode.add(pageItemCodes[page][6]);
        uiPage.setPageItemCodeList(pageItemCode);
        return uiPage;
    }

    /**
     * Compares status and codes against the snapshot and stops at the first difference; label
     * strings are not compared. Before any read both sides are zero, so it reports no change.
     */
    private boolean isChangeSetting(){
        for(int page = 0 ; page < pageNumber ; page++){
            if(pageStatusOld[page] != pageStatus[page]){
                return true;
            }
            for(int item = 0 ; item < itemNumber ; item++){
                if(pageItemCodesOld[page][item] != pageItemCodes[page][item]){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies codes and statuses into the snapshot. It is called after a read and after a
     * successful write.
     */
    private void refreshOldSetting(){
        for(int page = 0 ; page < pageNumber ; page++){
            for(int item = 0 ; item < itemNumber ; item++){
                pageItemCodesOld[page][item] = pageItemCodes[page][item];
            }
            pageStatusOld[page] = pageStatus[page];
        }
    }

    /**
     * Sends the five pages through the connector, and the result arrives later in onWritePage.
     * bbxConnector must already be set by initConnector.
     */
    private void writeUIPage(){
        bbxConnector.writeUIPage(convertDataToMsg());
    }


    /**
     * Created with the activity. The connector listener and toSetDefaultPageSend post their work
     * to it.
     */
    BikeHandler bikeHandler  = new BikeHandler(this);

    /**
     * Static nested class that holds the activity only through a weak reference, so the handler
     * itself does not keep the activity reachable.
     */
    private static final class BikeHandler extends Handler {
        private final WeakReference<BBXInterfaceSettingActivity> mActivity;

        public BikeHandler(BBXInterfaceSettingActivity activity) {
            mActivity = new WeakReference<BBXInterfaceSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final BBXInterfaceSettingActivity activity = mActivity.get();
        }
    }
}
