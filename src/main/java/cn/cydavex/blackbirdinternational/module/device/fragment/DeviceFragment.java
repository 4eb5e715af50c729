/*
 * Shows four tappable device cards (cadence, heart rate, power, bike computer), sizes them to the
 * screen width, and passes all work to a presenter. initView only lays out the cards, so it
 * dereferences every @BindView field, which must already be bound. Bluetooth work waits for
 * onLazyInitView, where the presenter first initializes Bluetooth and then checks permission. A
 * tap on a card or on its button goes through onViewClicked to the matching presenter navigation
 * method.
 */
package cn.cydavex.blackbirdinternational.module.device.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.device.DeviceContract;
import cn.cydavex.blackbirdinternational.presenter.device.DevicePresenter;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class DeviceFragment extends BaseMvpCompatFragment<DeviceContract.AbstractDevicePresenter> implements DeviceContract.IDeviceView {

    /**
     * Creates the fragment without an arguments bundle, because nothing here reads arguments.
     */
    public static DeviceFragment newInstance() {
        return new DeviceFragment();
    }

    /**
     * setLayoutParam casts each card's params to RelativeLayout.LayoutParams, so the layout must
     * place each card directly in a RelativeLayout.
     */
    @BindView(R.id.ll_cadence)
    QMUILinearLayout llCadence;
    @BindView(R.id.ll_heart_rate)
    QMUILinearLayout llHeartRate;
    @BindView(R.id.ll_power)
    QMUILinearLayout llPower;
    @BindView(R.id.ll_bike_computer)
    QMUILinearLayout llBikeComputer;
    /**
     * setLayoutParam casts each icon's params to LinearLayout.LayoutParams, so each icon must sit
     * directly in a LinearLayout.
     */
    @BindView(R.id.img_cadence)
    ImageView imgCadence;
    @BindView(R.id.img_heart_rate)
    ImageView imgHeartRate;
    @BindView(R.id.img_power)
    ImageView imgPower;
    @BindView(R.id.img_bike_computer)
    ImageView imgBikeComputer;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        setLayoutParam();
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_fragment;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        LogUtil.e("YXZ---", "onLazyInitView");
        // Bluetooth is initialized before the permission check, and both use the presenter bound
        // to this view.
        mPresenter.initBlueTooth(mContext);
        mPresenter.checkBluePermission(this);
    }

    /**
     * Splits the screen width into two columns with 60dp of total margin and makes each card 1.4
     * times taller than it is wide. For example, at 1080px wide and 3px per dp: marginPx = 180,
     * width = (1080-180)/2 = 450, ivMargin = 450-150 = 300, and height = (int)(450*1.4) = 630.
     */
    private void setLayoutParam() {
        int radius = QMUIDisplayHelper.dp2px(mContext, 15);
        int marginPx = QMUIDisplayHelper.dp2px(mContext, 60);
        int screenWidth = QMUIDisplayHelper.getScreenWidth(mContext);
        int width = (screenWidth - marginPx) / 2;
        // Icon size is the card width less 50dp. It goes negative if a card is narrower than 50dp.
        int ivMargin = width - QMUIDisplayHelper.dp2px(mContext, 50);
        // The same params object is changed in place and then set back below.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) llCadence.getLayoutParams();
        lp1.width = width;
        int height = (int) (width * 1.4);
        lp1.height = height;
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) llPower.getLayoutParams();
        lp2.width = width;
        lp2.height = height;
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) llHeartRate.getLayoutParams();
        lp3.width = width;
        lp3.height = height;
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) llBikeComputer.getLayoutParams();
        lp4.width = width;
        lp4.height = height;

        // Setting the params back makes the views use the new size.
        llCadence.setLayoutParams(lp1);
        llPower.setLayoutParams(lp2);
        llHeartRate.setLayoutParams(lp3);
        llBikeComputer.setLayoutParams(lp4);

        LinearLayout.LayoutParams ipl1 = (LinearLayout.LayoutParams) imgCadence.getLayoutParams();
        LinearLayout.LayoutParams ipl2 = (LinearLayout.LayoutParams) imgHeartRate.getLayoutParams();
        LinearLayout.LayoutParams ipl3 = (LinearLayout.LayoutParams) imgPower.getLayoutParams();
        LinearLayout.LayoutParams ipl4 = (LinearLayout.LayoutParams) imgBikeComputer.getLayoutParams();
        ipl1.width = ivMargin;
        ipl1.height = ivMargin;
        ipl2.width = width;
        ipl2.height = ivMargin;
        ipl3.width = ivMargin;
        ipl3.height = ivMargin;
        ipl4.width = ivMargin;
        ipl4.height = ivMargin;

        imgCadence.setLayoutParams(ipl1);
        imgHeartRate.setLayoutParams(ipl2);
        imgPower.setLayoutParams(ipl3);
        imgBikeComputer.setLayoutParams(ipl4);



        // Each card gets a 15dp corner radius, an 8dp shadow elevation and 0.8 shadow alpha.
        llCadence. setRadiusAndShadow(radius, QMUIDisplayHelper.dp2px(mContext, 8), 0.8f);
        llHeartRate. setRadiusAndShadow(radius,  QMUIDisplayHelper.dp2px(mContext, 8), 0.8f);
        llPower. setRadiusAndShadow( radius,  QMUIDisplayHelper.dp2px(mContext, 8), 0.8f);
        llBikeComputer. setRadiusAndShadow( radius, QMUIDisplayHelper.dp2px(mContext, 8), 0.8f);
    }

    @OnClick({R.id.btn_cadence, R.id.ll_cadence, R.id.btn_heart, R.id.ll_heart_rate, R.id.btn_power, R.id.ll_power, R.id.btn_bike_computer, R.id.ll_bike_computer})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cadence:
            case R.id.ll_cadence:
                mPresenter.goToCadenceActivity();
                break;
            case R.id.btn_heart:
            case R.id.ll_heart_rate:
                mPresenter.goToHeartRateActivity();
                break;
            case R.id.btn_power:
            case R.id.ll_power:
                mPresenter.goToPowerActivity();
                break;
            case R.id.btn_bike_computer:
            case R.id.ll_bike_computer:
                mPresenter.goToBikeComputerActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public BasePresenter initPresenter() {
        // The presenter comes from DevicePresenter.getInstance instead of being built here.
        return DevicePresenter.getInstance();
    }

    @Override
    public String getResString(int resId) {
        // Lets the presenter read string resources through the view interface. getString throws if
        // the fragment is not attached.
        return getString(resId);
    }
}
