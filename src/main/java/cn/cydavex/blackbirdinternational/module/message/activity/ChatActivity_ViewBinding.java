/*
 * Connects a ChatActivity's layout to its view fields and click handling. The constructor looks up
 * each required view by id and stores it on the activity. For the seven clickable views it also
 * attaches a debounced listener that forwards to target.onViewClicked, and keeps the view in a
 * private field so unbind can detach that listener later. unbind must follow the constructor and
 * may run only once; a second call throws.
 */
package cn.cydavex.blackbirdinternational.module.message.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

import me.grantland.widget.AutofitTextView;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private ChatActivity target;

  /**
   * Held only so unbind can remove this view's listener; the other six ...ClickedView fields below
   * serve the same purpose for their views.
   */
  private View etSendMessageClickedView;

  private View btnSmileFaceClickedView;

  private View btnOpenClickedView;

  private View btnSendClickedView;

  private View llChatAddClickedView;

  private View tvChatAlbumClickedView;

  private View tvChatTakePhotoClickedView;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    // Searches from the window's decor view, so every bound id must exist somewhere in the
    // activity's content hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view, so the same View object can fill the field,
    // be remembered and receive the listener.
    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is not
    // of the given class; the quoted text only names the field in that message.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    // Clickable views are first fetched as plain View and then cast with castView, which fails the
    // same way when the type does not match.
    view = Utils.findRequiredView(source, R.id.et_send_message, "field 'etSendMessage' and method 'onViewClicked'");
    target.etSendMessage = Utils.castView(view, R.id.et_send_message, "field 'etSendMessage'", EditText.class);
    etSendMessageClickedView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // re-enable has run on the main thread, so a double tap reaches onViewClicked once. All seven
    // views share this single entry point, so onViewClicked has to tell them apart by the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_smile_face, "field 'btnSmileFace' and method 'onViewClicked'");
    target.btnSmileFace = Utils.castView(view, R.id.btn_smile_face, "field 'btnSmileFace'", ImageButton.class);
    btnSmileFaceClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open, "field 'btnOpen' and method 'onViewClicked'");
    target.btnOpen = Utils.castView(view, R.id.btn_open, "field 'btnOpen'", Button.class);
    btnOpenClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onViewClicked'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", AutofitTextView.class);
    btnSendClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chat_add, "field 'llChatAdd' and method 'onViewClicked'");
    target.llChatAdd = Utils.castView(view, R.id.ll_chat_add, "field 'llChatAdd'", LinearLayout.class);
    llChatAddClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // rlBottom, llChatOther, gvEmotion, llChatPhoto and llRoot only fill fields and get no
    // listener, so unbind has nothing to detach for them.
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_chat_album, "field 'tvChatAlbum' and method 'onViewClicked'");
    target.tvChatAlbum = Utils.castView(view, R.id.tv_chat_album, "field 'tvChatAlbum'", TextView.class);
    tvChatAlbumClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_chat_take_photo, "field 'tvChatTakePhoto' and method 'onViewClicked'");
    target.tvChatTakePhoto = Utils.castView(view, R.id.tv_chat_take_photo, "field 'tvChatTakePhoto'", TextView.class);
    tvChatTakePhotoClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llChatOther = Utils.findRequiredViewAsType(source, R.id.ll_chat_other, "field 'llChatOther'", LinearLayout.class);
    target.gvEmotion = Utils.findRequiredViewAsType(source, R.id.gv_emotion, "field 'gvEmotion'", GridView.class);
    target.llChatPhoto = Utils.findRequiredViewAsType(source, R.id.ll_chat_photo, "field 'llChatPhoto'", RelativeLayout.class);
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind fails loudly rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the guard above trips on any later call.
    this.target = null;

    // Nulling the activity's fields drops its references to the views once the binding is
    // released.
    target.topBar = null;
    target.rvList = null;
    target.etSendMessage = null;
    target.btnSmileFace = null;
    target.btnOpen = null;
    target.btnSend = null;
    target.llChatAdd = null;
    target.rlBottom = null;
    target.tvChatAlbum = null;
    target.tvChatTakePhoto = null;
    target.llChatOther = null;
    target.gvEmotion = null;
    target.llChatPhoto = null;
    target.llRoot = null;

    // Each listener captures target, so removing it breaks the link from the view back to the
    // activity; the field is then cleared so the binding holds no views either.
    etSendMessageClickedView.setOnClickListener(null);
    etSendMessageClickedView = null;
    btnSmileFaceClickedView.setOnClickListener(null);
    btnSmileFaceClickedView = null;
    btnOpenClickedView.setOnClickListener(null);
    btnOpenClickedView = null;
    btnSendClickedView.setOnClickListener(null);
    btnSendClickedView = null;
    llChatAddClickedView.setOnClickListener(null);
    llChatAddClickedView = null;
    tvChatAlbumClickedView.setOnClickListener(null);
    tvChatAlbumClickedView = null;
    tvChatTakePhotoClickedView.setOnClickListener(null);
    tvChatTakePhotoClickedView = null;
  }
}
