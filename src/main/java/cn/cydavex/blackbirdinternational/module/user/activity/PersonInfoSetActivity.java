/*
 * Shows and edits the signed-in user's profile in three grouped lists: basic info, city, and
 * account. showUserView builds every row from a User and keeps the editable rows and the two
 * EditTexts in fields. onClick then routes taps on those rows to dialogs, to a bottom sheet or to
 * the presenter. Age, weight and sex are sent to the presenter as soon as a dialog is confirmed.
 * Nickname and signature are read from their EditTexts only when the top-bar save button is
 * pressed. The back button only closes the screen after the user confirms.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.user.PersonInfoSetContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.user.PersonInfoSetPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.lang.reflect.Field;

public class PersonInfoSetActivity extends BaseMvpCompatActivity<PersonInfoSetContract.AbstractPersonInfoSetPresenter> implements PersonInfoSetContract.IPersonInfoSetView, View.OnClickListener {

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.lv_basic)
    QMUIGroupListView lvBasic;
    @BindView(R.id.lv_city)
    QMUIGroupListView lvCity;
    @BindView(R.id.lv_account)
    QMUIGroupListView lvAccount;

    /**
     * Row views from showUserView; onClick tells taps apart by comparing the clicked view with
     * these references, so they must be the same instances that were added to the sections.
     */
    private QMUICommonListItemView portraitView, tvName, tvSex, tvAge, tvWeight, tvSign, accountCancelView;
    /**
     * Both stay null until showUserView runs, which is why every reader checks them for null
     * first.
     */
    private EditText etSign, etName;
    private ImageView imgPortrait;

    @Override
    public BasePresenter initPresenter() {
        return PersonInfoSetPresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        topBar.setTitle(getString(R.string.person_info_set_title));
        // Back does not close the screen directly; it asks for confirmation first.
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> showExitDialog());
        Button button = topBar.addRightTextButton(R.string.person_info_set_save, R.id.top_bar_right_text);
        button.setTextColor(getResources().getColor(R.color.black_dark));
        button.setOnClickListener(v -> onSaveClick());
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {

        // Cancel only dismisses the dialog. Confirm dismisses it and finishes the activity without
        // calling saveInfo, so any unsaved nickname or signature edits are dropped.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.person_info_set_exit))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * 点击保存
     */
    private void onSaveClick() {

        // If showUserView has not run yet, etName is null and nickname stays null. It is then
        // passed to StringUtil.isEmpty like any other value.
        String nickname = null;
        if (etName != null)
            nickname = etName.getText().toString();

        // An empty nickname stops the save with a toast and nothing is sent; the signature may be
        // empty.
        if (StringUtil.isEmpty(nickname)) {
            showShortToast(getString(R.string.person_info_set_name_empty));
            return;
        }

        String signature = null;
        if (etSign != null)
            signature = etSign.getText().toString();

        // Signature can still be null here when etSign was never created; it is passed on
        // unchanged.
        mPresenter.saveInfo(nickname, signature);
    }

    @Override
    protected void initData() {
        super.initData();

        // The rows are not built here; they are created in showUserView when it receives a User.
        mPresenter.initView();
    }

    @Override
    public void showUserView(User info) {
        // Portrait row: a 60 dp ImageView is placed as the custom accessory and loaded through
        // GlideUtil with the default-portrait fallback. updatePortraitSetView later reloads this
        // same view.
        portraitView = lvBasic.createItemView(getString(R.string.person_info_set_update_portrait));
        portraitView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        imgPortrait = new ImageView(this);
        int size = QMUIDisplayHelper.dp2px(PersonInfoSetActivity.this, 60);
        imgPortrait.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imgPortrait.setScaleType(ImageView.ScaleType.CENTER);
        GlideUtil.loadImageViewDefaultPortrait(this, info.getPortrait(), imgPortrait);
        portraitView.addAccessoryCustomView(imgPortrait);

        tvName = lvBasic.createItemView(getString(R.string.person_info_set_nickname));
        etName = new EditText(this);
        // The editor is two thirds of the screen width, for example 720 px on a 1080 px wide
        // screen.
        etName.setLayoutParams(new ViewGroup.LayoutParams(QMUIDisplayHelper.getScreenWidth(PersonInfoSetActivity.this) * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        etName.setBackground(null);
        etName.setText(info.getNickname());
        // Sets the private TextView field mCursorDrawableRes so the cursor uses
        // shape_person_et_bg. Any failure is caught and printed, and the default cursor stays.
        try {
            @SuppressLint("SoonBlockedPrivateApi") Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(etName, R.drawable.shape_person_et_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        etName.setGravity(Gravity.RIGHT);
        etName.setHighlightColor(getResources().getColor(R.color.color_theme_light_green));
        etName.setSingleLine();
        etName.setTextColor(getResources().getColor(R.color.black_light));
        etName.setTextSize(14);
        // Caps the nickname at 30 characters while typing and when the prefilled text is set
        // afterwards.
        InputFilter iLengthMax = new InputFilter.LengthFilter(30);
        InputFilter[] inputFilters = {iLengthMax};
        etName.setFilters(inputFilters);
        // Moves the cursor to the end of the prefilled nickname.
        int length = etName.getText().toString().length();
        if (length > 0) etName.setSelection(length);
        tvName.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        tvName.addAccessoryCustomView(etName);

        tvSex = lvBasic.createItemView(getString(R.string.person_info_set_sex));
        // Only the string "0" shows male. Any other value, including null or "1", shows female.
        // This matches onSetSex, which sends 0 for male and 1 for female.
        if ("0".equals(info.getGender()))
            tvSex.setDetailText(getString(R.string.person_info_set_male));
        else
            tvSex.setDetailText(getString(R.string.person_info_set_female));
        tvSex.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        tvAge = lvBasic.createItemView(getString(R.string.person_info_set_age));
        // String.valueOf shows the number as is, for example age 25 shows "25".
        tvAge.setDetailText(String.valueOf(info.getAge()));
        tvAge.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        tvWeight = lvBasic.createItemView(getString(R.string.person_info_set_weight));
        tvWeight.setDetailText(String.valueOf(info.getWeight()));
        tvWeight.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        tvSign = lvBasic.createItemView(getString(R.string.person_info_set_sign));
        etSign = new EditText(this);
        etSign.setLayoutParams(new ViewGroup.LayoutParams(QMUIDisplayHelper.getScreenWidth(PersonInfoSetActivity.this) * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        etSign.setBackground(null);
        etSign.setText(info.getSignature());
        try {
            @SuppressLint("SoonBlockedPrivateApi") Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(etSign, R.drawable.shape_person_et_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        etSign.setGravity(Gravity.RIGHT);
        etSign.setHighlightColor(getResources().getColor(R.color.color_theme_light_green));
        etSign.setMaxLines(3);
        etSign.setTextColor(getResources().getColor(R.color.black_light));
        etSign.setTextSize(14);
        // setMaxEms limits the field's width in ems, not the number of characters; no length
        // filter is set on the signature.
        etSign.setMaxEms(30);
        int length1 = etSign.getText().toString().length();
        if (length1 > 0) etSign.setSelection(length1);
        tvSign.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        tvSign.addAccessoryCustomView(etSign);

        // Passing this as listener makes every basic row's tap arrive in onClick.
        QMUIGroupListView.newSection(this)
                .setTitle(getString(R.string.person_info_set_basic))
                .addItemView(portraitView, this)
                .addItemView(tvName, this)
                .addItemView(tvSex, this)
                .addItemView(tvAge, this)
                .addItemView(tvWeight, this)
                .addItemView(tvSign, this)
                .addTo(lvBasic);

        // City row gets a null listener, so it is display only.
        QMUICommonListItemView tvCity = lvCity.createItemView(getString(R.string.person_info_set_city));
        tvCity.setDetailText(info.getCityName());
        QMUIGroupListView.newSection(this)
                .addItemView(tvCity, null)
                .addTo(lvCity);

        // The email row is display only; only the cancel-account row is wired to onClick.
        QMUICommonListItemView accountUpdateView = lvAccount.createItemView(getString(R.string.person_info_set_account_email));
        accountUpdateView.setDetailText(info.getEmail());
        accountCancelView = lvAccount.createItemView(getString(R.string.person_info_set_account_cancel));
        QMUIGroupListView.newSection(this)
                .setTitle(getString(R.string.person_info_set_account))
                .addItemView(accountUpdateView, null)
                .addItemView(accountCancelView, this)
                .addTo(lvAccount);
    }

    @Override
    public void onClick(View v) {

        // The chain checks identity against the stored rows; rows with a null listener never get
        // here.
        if (portraitView == v)
            mPresenter.updatePortrait(this);
        else if (tvName == v) {
            // Tapping the nickname row moves focus into its EditText instead of opening a dialog.
            if (etName != null) {
                etName.setFocusable(true);
                etName.setFocusableInTouchMode(true);
                etName.requestFocus();
            }
        } else if (tvSex == v)
            onSetSex();
        else if (tvAge == v)
            onSetAge();
        else if (tvWeight == v)
            onSetWeight();
        else if (tvSign == v) {
            if (etSign != null) {
                etSign.setFocusable(true);
                etSign.setFocusableInTouchMode(true);
                etSign.requestFocus();
            }
        } else if (accountCancelView == v) {
            // Only logs and hands account cancellation to the presenter.
            LogUtil.e("YXZ", "注销");
            mPresenter.goToAccountCancel();
        }
    }

    /**
     * 体重
     */
    private void onSetWeight() {

        // Weight dialog. The input is checked in the confirm action, and the row text is updated
        // only after a value is accepted.
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.person_info_set_weight_tip))
                .setPlaceholder(R.string.person_info_set_weight_tip_hint)
                .setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED)
                .addAction(getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                    topBar.postDelayed(this::hideKeyboard, 100);
                })
                .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    // Reads the dialog's own EditText through the builder that created it.
                    String weight = builder.getEditText().getText().toString();
                    if (StringUtil.isEmpty(weight)) {
                        showShortToast(getString(R.string.person_info_set_weight_tip_hint));
                        return;
                    }
                    // The length check runs before parseLong, so ten or fewer digits keep every
                    // value in long range. Accepted weights are 0 to 270. Invalid input keeps the
                    // dialog open.
                    if (StringUtil.isNumber(weight) && weight.length() <= 10 && Long.parseLong(weight) >= 0 && Long.parseLong(weight) <= 270) {
                        // On success the dialog closes and the keyboard hide is posted 100 ms
                        // later on the top bar. The row shows the new text before
                        // presenter.setWeight runs, so the display does not wait on the presenter.
                        dialog.dismiss();
                        topBar.postDelayed(this::hideKeyboard, 100);
                        if (tvWeight != null)
                            tvWeight.setDetailText(weight);
                        mPresenter.setWeight(weight);
                    } else
                        showShortToast(getString(R.string.person_info_set_weight_tip_error));
                })
                .show();
    }

    /**
     * 年龄
     */
    private void onSetAge() {

        // Age dialog; same flow as onSetWeight with a different range.
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.person_info_set_age_tip))
                .setPlaceholder(R.string.person_info_set_age_tip_hint)
                .setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED)
                .addAction(getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                    topBar.postDelayed(this::hideKeyboard, 100);
                })
                .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    String age = builder.getEditText().getText().toString();
                    if (StringUtil.isEmpty(age)) {
                        showShortToast(getString(R.string.person_info_set_age_tip_hint));
                        return;
                    }
                    // Accepts 0 to 99, for example "42" passes. "100" parses to 100, fails the
                    // check, and shows the error toast while the dialog stays open.
                    if (StringUtil.isNumber(age) && age.length() <= 10 && Long.parseLong(age) >= 0 && Long.parseLong(age) <= 99) {
                        dialog.dismiss();
                        topBar.postDelayed(this::hideKeyboard, 100);
                        if (tvAge != null)
                            tvAge.setDetailText(age);
                        mPresenter.setAge(age);
                    } else
                        showShortToast(getString(R.string.person_info_set_age_tip_error));
                })
                .show();
    }

    /**
     * 性别
     */
    private void onSetSex() {

        // Sex picker; items are added male first, so sheet positions follow that order.
        BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(this);

        builder.addItem(getString(R.string.person_info_set_male))
                .addItem(getString(R.string.person_info_set_female))
                .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                    dialog.dismiss();
                    // Position 0 is male and sends 0, position 1 is female and sends 1; other
                    // positions change nothing.
                    switch (position) {
                        case 0:
                            tvSex.setDetailText(getString(R.string.person_info_set_male));
                            mPresenter.setSex(0);
                            break;
                        case 1:
                            tvSex.setDetailText(getString(R.string.person_info_set_female));
                            mPresenter.setSex(1);
                            break;
                    }
                }).build().show();
    }

    @Override
    public void showCustomDialogView(String str) {

        // Both loading-dialog callbacks delegate to the base activity's custom loading dialog.
        showCustomLoadingDialog(str);
    }

    @Override
    public void closeCustomDialogView() {

        closeCustomLoadingDialog();
    }

    @Override
    public void updatePortraitSetView(String url) {

        // Skipped before showUserView has created the portrait view.
        if (imgPortrait != null)
            GlideUtil.loadImageViewDefaultPortrait(this, url, imgPortrait);
    }

    @Override
    public void finishActivity() {

        finish();
    }

    @Override
    public String getResString(int resId) {

        // Lets the presenter resolve string resources through this activity.
        return getString(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter together with this activity.
        mPresenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.person_activity_info_set;
    }
}
