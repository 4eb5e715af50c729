/*
 * Runs a one-to-one chat screen: a message list, a text box with an emotion grid, and a panel for
 * camera and album input. The presenter loads, sends and uploads messages and reports back through
 * the view methods here. The list adapter is built in initData before the first showLoading,
 * because the loading, empty and error states are all shown as that adapter's empty view. A
 * soft-keyboard watcher keeps isActive in step with the keyboard, and onSmileClick and openClick
 * use that flag to switch between the keyboard, the emotion grid and the extra panel. The activity
 * stays registered on the default EventBus from initParam to onDestroy and reloads the
 * conversation on message update events.
 */
package cn.cydavex.blackbirdinternational.module.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.message.ChatContract;
import cn.cydavex.blackbirdinternational.event.message.MessageUpdateEvent;
import cn.cydavex.blackbirdinternational.module.message.adapter.ChatMessageAdapter;
import cn.cydavex.blackbirdinternational.module.message.adapter.GridAdapter;
import cn.cydavex.blackbirdinternational.module.message.bean.Emotion;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.presenter.message.ChatPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.SoftKeyboardStateWatcher;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatActivity extends BaseMvpCompatActivity<ChatContract.AbstractChatPresenter>
        implements ChatContract.IChatView {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.et_send_message)
    EditText etSendMessage;
    @BindView(R.id.btn_smile_face)
    ImageButton btnSmileFace;
    @BindView(R.id.btn_send)
    AutofitTextView btnSend;
    @BindView(R.id.gv_emotion)
    GridView gvEmotion;
    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.tv_chat_take_photo)
    TextView tvChatTakePhoto;
    @BindView(R.id.tv_chat_album)
    TextView tvChatAlbum;
    @BindView(R.id.btn_open)
    Button btnOpen;
    @BindView(R.id.ll_chat_add)
    LinearLayout llChatAdd;
    @BindView(R.id.ll_chat_other)
    LinearLayout llChatOther;
    @BindView(R.id.ll_chat_photo)
    RelativeLayout llChatPhoto;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.ll_root)
    RelativeLayout llRoot;

    private GridAdapter adapter;
    private ChatMessageAdapter chatMessageAdapter;

    /**
     * True while the soft keyboard is open, as reported by the keyboard watcher. The panel toggles
     * read it to decide whether to show or hide the keyboard.
     */
    private boolean isActive = false;

    @Override
    public BasePresenter initPresenter() {
        return ChatPresenter.getInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Registered here and unregistered in onDestroy, so message update events arrive for the
        // whole life of the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> {
            finish();
        });
        adapter = new GridAdapter(this);
        adapter.setList(Emotion.getEmotions(this));
        gvEmotion.setAdapter(adapter);

        // A tapped emotion's name is added in brackets at the end of the text, not at the cursor,
        // and the cursor moves to the end. For example, text hi plus an emotion named smile
        // becomes hi[smile].
        gvEmotion.setOnItemClickListener((parent, view, position, id) -> {
            Emotion emotion = (Emotion) adapter.getItem(position);
            String text = etSendMessage.getText().toString();
            CharSequence emotionName = emotion.getName();
            text += "[" + emotionName + "]";
            etSendMessage.setText(text);
            etSendMessage.setSelection(text.length());
        });

        etSendMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the open button in place of send, and any character swaps them
                // back. That swap also decides what onOpenClick does.
                if (s != null) {
                    if (s.length() == 0) {
                        showBtnSend(View.GONE, View.VISIBLE);
                    } else {
                        showBtnSend(View.VISIBLE, View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //实例化键盘监听器
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(llRoot, this);
        // 注册软键盘状态监听器
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {

            // Opening the keyboard hides the extra panel and the emotion grid, then scrolls to the
            // newest message when the list is not empty.
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                isActive = true;
                if (llChatOther.getVisibility() == View.VISIBLE) {
                    llChatOther.setVisibility(View.GONE);
                }

                if (gvEmotion.getVisibility() == View.VISIBLE) {
                    gvEmotion.setVisibility(View.GONE);
                }

                if (chatMessageAdapter != null && chatMessageAdapter.getItemCount() > 0) {
                    rvList.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
                }
            }

            public void onSoftKeyboardClosed() {
                isActive = false;
            }
        });
        // Lifting a finger on the list hides the keyboard. Returning false leaves the touch to the
        // list, so scrolling still works.
        rvList.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideKeyboard();
            }
            return false;
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter reads the intent extras before the adapter is set up and before any fetch
        // below.
        mPresenter.initData(this.getIntent().getExtras());
        List<Message> messages = new ArrayList<>();
        // The adapter must exist before showLoading runs, because showLoading sets the loading
        // view as the adapter's empty view.
        chatMessageAdapter = new ChatMessageAdapter(messages, this);
        chatMessageAdapter.setUpFetchEnable(true);
        rvList.setAdapter(chatMessageAdapter);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);
        setOnItemChildClickListener();
        setOnItemChildLongClickListener();

        // The loading view stays until a list, empty or error callback below replaces it.
        showLoading();
        mPresenter.getUserMessageWithOneFriend();
        mPresenter.initOss();
    }

    private void showBtnSend(int visibleSend, int visibleOpen) {
        btnSend.setVisibility(visibleSend);
        btnOpen.setVisibility(visibleOpen);
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        if (mAnimation != null) {
            mAnimation.start();
        }
        chatMessageAdapter.setEmptyView(loadingView);
    }

    @Override
    protected void onErrorViewClick(View view) {
        // Retrying from the error view repeats the same loading-then-fetch sequence as initData.
        showLoading();
        mPresenter.getUserMessageWithOneFriend();
    }

    @Override
    public void showTitle(String name) {
        topBar.setTitle(name);
        // The user button is added only for a non-empty name; tapping it goes to the presenter.
        if (!StringUtil.isEmpty(name)) {
            topBar.addRightImageButton(R.drawable.icon_vector_chat_user, R.id.top_bar_right_btn).setOnClickListener(v -> {
                mPresenter.onTopUserClick();
            });
        }
    }

    @Override
    public void clearEditText() {
        this.etSendMessage.setText("");
    }

    @Override
    public void addMessageToList(Message mResult) {
        if (chatMessageAdapter != null) {
            // A new message goes to the end of the list, and the list scrolls so that message is
            // visible.
            chatMessageAdapter.addData(mResult);
            rvList.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void updateLastMessage(long id) {
        // This method and the two below change the last item in the list, which is the message
        // addMessageToList appended if nothing was added after it. An empty list is left
        // unchanged.
        if (chatMessageAdapter.getData().size() > 0) {
            // Only the id changes, and no notify call follows, so the row is not redrawn.
            chatMessageAdapter.getData().get(chatMessageAdapter.getItemCount() - 1).setMessageId(id);
        }
    }

    @Override
    public void updateMessageUploadFail(String imagePath) {
        if (chatMessageAdapter.getData().size() > 0) {
            // After an upload failure, the local image path is stored as the message's param and
            // the row is redrawn.
            chatMessageAdapter.getData().get(chatMessageAdapter.getItemCount() - 1).setParam(imagePath);
            chatMessageAdapter.notifyItemChanged(chatMessageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void updateLastMessageImage(String imageUrl) {
        if (chatMessageAdapter.getData().size() > 0) {
            // After a successful upload, the param is replaced by the image URL and the row is
            // redrawn.
            chatMessageAdapter.getData().get(chatMessageAdapter.getItemCount() - 1).setParam(imageUrl);
            chatMessageAdapter.notifyItemChanged(chatMessageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public String getResString(int id) {
        return this.getString(id);
    }

    @Override
    public void updateContentList(List<Message> messages) {
        if (chatMessageAdapter != null) {
            // The whole list is replaced, not merged, and the view then scrolls to the newest
            // message.
            chatMessageAdapter.getData().clear();
            chatMessageAdapter.addData(messages);
            rvList.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void showNetworkError() {
        chatMessageAdapter.setEmptyView(errorView);
    }

    @Override
    public void showEmptyView() {
        // emptyView may still be attached from an earlier call, so its parent is cleared first.
        // Note that removeAllViews drops every child of that parent, not only emptyView.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        tvLoadEmpty.setText(getResources().getString(R.string.chat_message_list_empty));
        chatMessageAdapter.setEmptyView(emptyView);
    }

    @Override
    public void closeLoadingDialog() {
        this.closeCustomLoadingDialog();
    }

    @Override
    public void showLoadingDialog(String loading) {
        this.showCustomLoadingDialog(loading);
    }

    @Override
    public void setOnItemChildClickListener() {
        // A tap on the avatar opens the user. A tap on an image passes the message, the full data
        // list and its position to the presenter.
        chatMessageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Message message = chatMessageAdapter.getItem(position);
            switch (view.getId()) {
                case R.id.iv_userhead:
                    mPresenter.onUserClick(message);
                    break;
                case R.id.iv_chatImage:
                    mPresenter.onImageClick(message, chatMessageAdapter.getData(), position);
                    break;
            }
        });
    }

    private void setOnItemChildLongClickListener() {
        chatMessageAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            Message message = chatMessageAdapter.getItem(position);
            mPresenter.onContentLongClick(message);
            // Returning false reports the long click as not consumed.
            return false;
        });
    }

    @OnClick({R.id.btn_send, R.id.btn_open, R.id.btn_smile_face,
            R.id.et_send_message, R.id.ll_chat_add, R.id.tv_chat_album, R.id.tv_chat_take_photo})
    public void onViewClicked(View view) {
        // btn_open and ll_chat_add both go through onOpenClick. The album text goes to onCamera
        // and the take-photo text to onTakePhoto.
        switch (view.getId()) {
            case R.id.btn_open:
                onOpenClick();
                break;
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.btn_smile_face:
                onSmileClick();
                break;
            case R.id.et_send_message:
                onEtSendMessageClick();
                break;
            case R.id.ll_chat_add:
                onOpenClick();
                break;
            case R.id.tv_chat_album:
                mPresenter.onCamera(this);
                break;
            case R.id.tv_chat_take_photo:
                mPresenter.onTakePhoto(this);
                break;
        }
    }

    /**
     * The extra panel is closed first. If the emotion grid is showing, it is hidden, the smile
     * icon comes back and the keyboard is shown if it was closed. Otherwise the icon switches to a
     * keyboard, an open keyboard is hidden and the grid is shown.
     */
    private void onSmileClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (llChatOther.getVisibility() == View.VISIBLE) {
            llChatOther.setVisibility(View.GONE);
        }
        if (gvEmotion.getVisibility() == View.VISIBLE) {
            btnSmileFace.setBackgroundResource(R.drawable.icon_chat_expression);
            gvEmotion.setVisibility(View.GONE);
            if (!isActive && imm != null) {
                imm.showSoftInput(etSendMessage, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            btnSmileFace.setBackgroundResource(R.drawable.icon_chat_keyboard);
            if (isActive && imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            showEmotionView();
        }
    }

    /**
     * Text in the box makes btn_send visible, so in that state the add area sends the message
     * instead of opening the panel.
     */
    private void onOpenClick() {
        if (btnSend.getVisibility() == View.VISIBLE) {
            sendMessage();
        } else {
            openClick();
        }
    }

    /**
     * Works like onSmileClick but for the photo panel: the emotion grid is closed first, then the
     * panel and the keyboard swap depending on whether the panel was showing.
     */
    private void openClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (gvEmotion.getVisibility() == View.VISIBLE) {
            btnSmileFace.setBackgroundResource(R.drawable.icon_chat_expression);
            gvEmotion.setVisibility(View.GONE);
        }
        if (llChatOther.getVisibility() == View.VISIBLE) {
            llChatOther.setVisibility(View.GONE);
            if (!isActive && imm != null) {
                imm.showSoftInput(etSendMessage, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            if (isActive && imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            showChatOtherView();
        }

    }

    private void showChatOtherView() {
        llChatOther.setVisibility(View.VISIBLE);
    }


    private void showEmotionView() {
        gvEmotion.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on the text box closes both the emotion grid and the extra panel and resets the smile
     * icon.
     */
    private void onEtSendMessageClick() {
        btnSmileFace.setBackgroundResource(R.drawable.icon_chat_expression);
        gvEmotion.setVisibility(View.GONE);
        llChatOther.setVisibility(View.GONE);
    }

    private void sendMessage() {
        // The text is trimmed before it reaches the presenter, so input made only of spaces
        // arrives as an empty string.
        String content = etSendMessage.getText().toString().trim();
        mPresenter.sendMessage(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here the superclass runs before the presenter, the reverse of MainActivity's order.
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The release of the back key is consumed after the keyboard is hidden, so it never
        // reaches the default dispatch. The key-down event still passes to super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hideKeyboard();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Subscribe
    public void onMessageUpdateSubscribe(MessageUpdateEvent event) {
        if (mPresenter != null) {
            // Types 0 and 1 both reload the whole conversation. Any other type is ignored.
            if (event.getType() == 0) {
                mPresenter.getUserMessageWithOneFriend();
            } else if (event.getType() == 1) {
                mPresenter.getUserMessageWithOneFriend();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        // The isRegistered check keeps unregister from running when the activity is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
