/*
 * Butter Knife-style view binding for RecordTrackFragment. The constructor looks up each required
 * view under the given root by resource id, casts it, and stores it in the matching fragment
 * field. For fifteen of those views it also registers a DebouncingOnClickListener that forwards
 * the click to the fragment's single onViewClicked method. Those same fifteen views are kept in
 * this object's own fields so that unbind can later detach their listeners. unbind must run at
 * most once after construction: it nulls every bound fragment field, drops the listeners and
 * clears the target, and any second call throws.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import me.grantland.widget.AutofitTextView;

/**
 * Implements Unbinder, so the fragment keeps the returned instance and calls unbind when its views
 * go away. The constructor's side effects on the fragment's fields are the real output; the object
 * itself only remembers what it needs to undo them.
 */
public class RecordTrackFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind. unbind uses a null target as its "already
   * cleared" marker.
   */
  private RecordTrackFragment target;

  /**
   * Each of these fifteen fields holds the same object as the matching fragment field, such as
   * imgUserPortrait. They are kept here so unbind can still reach the views after it has nulled
   * the fragment's fields.
   */
  private View portraitClickView;
  private View notNormalClickView;
  private View sendMessageClickView;
  private View smileFaceClickView;
  private View openClickView;
  private View sendClickView;
  private View chatAddClickView;
  private View bottomClickView;
  private View chatAlbumClickView;
  private View takePhotoClickView;
  private View chatOtherClickView;
  private View detailCloseClickView;
  private View messagePicClickView;
  private View mapKudosClickView;
  private View mapCommentClickView;

  /**
   * source is the root of the inflated layout, and every id below must exist under it. A missing
   * id or a wrong view class throws an IllegalStateException partway through, which leaves the
   * fragment only partly bound and no Unbinder returned.
   */
  public RecordTrackFragment_ViewBinding(final RecordTrackFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view, so that one lookup serves the field, the
    // saved click-view field and the listener.
    View view;
    // The description string is not used for lookup; it only names the field and method in the
    // exception message when the id is missing.
    view = Utils.findRequiredView(source, R.id.img_user_portrait, "field 'imgUserPortrait' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView. If the layout declares a different
    // class, it fails here with the same description instead of throwing a later
    // ClassCastException.
    target.imgUserPortrait = Utils.castView(view, R.id.img_user_portrait, "field 'imgUserPortrait'", ImageView.class);
    // Saved before the listener is set so unbind can find this view again.
    portraitClickView = view;
    // The anonymous listener captures the final target. Every listener in this constructor passes
    // the clicked view itself to the same onViewClicked, so one handler serves all fifteen views.
    // The debouncing base class suppresses rapid repeated clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which combines the lookup and the
    // type check in one call and keeps no reference here.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvStreamTime = Utils.findRequiredViewAsType(source, R.id.tv_stream_time, "field 'tvStreamTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_record_not_normal, "field 'imgRecordNotNormal' and method 'onViewClicked'");
    target.imgRecordNotNormal = Utils.castView(view, R.id.img_record_not_normal, "field 'imgRecordNotNormal'", ImageView.class);
    notNormalClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvRecordDistance = Utils.findRequiredViewAsType(source, R.id.tv_record_distance, "field 'tvRecordDistance'", TextView.class);
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
    target.tvRecordAvgSpeed = Utils.findRequiredViewAsType(source, R.id.tv_record_avg_speed, "field 'tvRecordAvgSpeed'", TextView.class);
    target.tvRecordIntegral = Utils.findRequiredViewAsType(source, R.id.tv_record_integral, "field 'tvRecordIntegral'", TextView.class);
    target.tvRecordClimb = Utils.findRequiredViewAsType(source, R.id.tv_record_climb, "field 'tvRecordClimb'", TextView.class);
    target.tvRecordMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tv_record_max_speed, "field 'tvRecordMaxSpeed'", TextView.class);
    target.tvStreamKudos = Utils.findRequiredViewAsType(source, R.id.tv_stream_kudos, "field 'tvStreamKudos'", TextView.class);
    target.llStreamKudosPerson = Utils.findRequiredViewAsType(source, R.id.ll_stream_kudos_person, "field 'llStreamKudosPerson'", LinearLayout.class);
    target.llStreamKudos = Utils.findRequiredViewAsType(source, R.id.ll_stream_kudos, "field 'llStreamKudos'", LinearLayout.class);
    target.tvStreamComments = Utils.findRequiredViewAsType(source, R.id.tv_stream_comments, "field 'tvStreamComments'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.llStreamComments = Utils.findRequiredViewAsType(source, R.id.ll_stream_comments, "field 'llStreamComments'", LinearLayout.class);
    target.tvStreamCommentsEmpty = Utils.findRequiredViewAsType(source, R.id.tv_stream_comments_empty, "field 'tvStreamCommentsEmpty'", TextView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
    // A click listener is attached to the text field as well, so taps on it reach onViewClicked
    // like the buttons do.
    view = Utils.findRequiredView(source, R.id.et_send_message, "field 'etSendMessage' and method 'onViewClicked'");
    target.etSendMessage = Utils.castView(view, R.id.et_send_message, "field 'etSendMessage'", EditText.class);
    sendMessageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_smile_face, "field 'btnSmileFace' and method 'onViewClicked'");
    target.btnSmileFace = Utils.castView(view, R.id.btn_smile_face, "field 'btnSmileFace'", ImageButton.class);
    smileFaceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open, "field 'btnOpen' and method 'onViewClicked'");
    target.btnOpen = Utils.castView(view, R.id.btn_open, "field 'btnOpen'", Button.class);
    openClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onViewClicked'");
    // The send control is bound as an AutofitTextView rather than a Button. Changing its element
    // type in the layout means changing this class argument and the fragment field together.
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", AutofitTextView.class);
    sendClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chat_add, "field 'llChatAdd' and method 'onViewClicked'");
    target.llChatAdd = Utils.castView(view, R.id.ll_chat_add, "field 'llChatAdd'", LinearLayout.class);
    chatAddClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The bottom RelativeLayout container is itself clickable. A tap on a part of it that no child
    // handles reaches onViewClicked with this container as the clicked view.
    view = Utils.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom' and method 'onViewClicked'");
    target.rlBottom = Utils.castView(view, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
    bottomClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_chat_album, "field 'tvChatAlbum' and method 'onViewClicked'");
    target.tvChatAlbum = Utils.castView(view, R.id.tv_chat_album, "field 'tvChatAlbum'", TextView.class);
    chatAlbumClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_chat_take_photo, "field 'tvChatTakePhoto' and method 'onViewClicked'");
    target.tvChatTakePhoto = Utils.castView(view, R.id.tv_chat_take_photo, "field 'tvChatTakePhoto'", TextView.class);
    takePhotoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chat_other, "field 'llChatOther' and method 'onViewClicked'");
    target.llChatOther = Utils.castView(view, R.id.ll_chat_other, "field 'llChatOther'", LinearLayout.class);
    chatOtherClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The preview image is looked up between two clickable views but gets no listener. The order
    // of lookups does not matter, as each one is independent.
    target.imgRecordDetailPre = Utils.findRequiredViewAsType(source, R.id.img_record_detail_pre, "field 'imgRecordDetailPre'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_btn_record_detail_close, "field 'imgBtnRecordDetailClose' and method 'onViewClicked'");
    target.imgBtnRecordDetailClose = Utils.castView(view, R.id.img_btn_record_detail_close, "field 'imgBtnRecordDetailClose'", ImageButton.class);
    detailCloseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_record_detail_message_pic, "field 'rlRecordDetailMessagePic' and method 'onViewClicked'");
    target.rlRecordDetailMessagePic = Utils.castView(view, R.id.rl_record_detail_message_pic, "field 'rlRecordDetailMessagePic'", RelativeLayout.class);
    messagePicClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.gvEmotion = Utils.findRequiredViewAsType(source, R.id.gv_emotion, "field 'gvEmotion'", GridView.class);
    // Bound as a RelativeLayout whatever its field name suggests. The cast only succeeds if the
    // layout element is a RelativeLayout or a subclass of it.
    target.llChatPhoto = Utils.findRequiredViewAsType(source, R.id.ll_chat_photo, "field 'llChatPhoto'", RelativeLayout.class);
    target.imgRecordMapKudos = Utils.findRequiredViewAsType(source, R.id.img_record_map_kudos, "field 'imgRecordMapKudos'", ImageView.class);
    // The id kudos_num is bound to a field named kudosTv. Lookups go only by id, so a field rename
    // needs to change only the left-hand side and the description.
    target.kudosTv = Utils.findRequiredViewAsType(source, R.id.kudos_num, "field 'kudosTv'", TextView.class);
    // This container gets the click, while its image and count children above are bound without
    // listeners.
    view = Utils.findRequiredView(source, R.id.ll_record_map_kudos, "field 'llRecordMapKudos' and method 'onViewClicked'");
    target.llRecordMapKudos = Utils.castView(view, R.id.ll_record_map_kudos, "field 'llRecordMapKudos'", LinearLayout.class);
    mapKudosClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_record_map_comment, "field 'llRecordMapComment' and method 'onViewClicked'");
    target.llRecordMapComment = Utils.castView(view, R.id.ll_record_map_comment, "field 'llRecordMapComment'", LinearLayout.class);
    mapCommentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.llRecordKudosComment = Utils.findRequiredViewAsType(source, R.id.ll_record_kudos_comment, "field 'llRecordKudosComment'", LinearLayout.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    target.tvRecordDetailNotNormal = Utils.findRequiredViewAsType(source, R.id.tv_record_detail_not_normal, "field 'tvRecordDetailNotNormal'", TextView.class);
    // Bound with findRequiredView and no cast, so the fragment field is a plain View and any view
    // class in the layout is accepted.
    target.viewStreamComments = Utils.findRequiredView(source, R.id.view_stream_comments, "field 'viewStreamComments'");
    target.imgRecordMap = Utils.findRequiredViewAsType(source, R.id.img_record_map, "field 'imgRecordMap'", ImageView.class);
    target.segmentLayout = Utils.findRequiredViewAsType(source, R.id.record_map_segment_layout, "field 'segmentLayout'", LinearLayout.class);
    target.childRecordLayout = Utils.findRequiredViewAsType(source, R.id.record_map_child_record_layout, "field 'childRecordLayout'", LinearLayout.class);
    // Both segment and child-record lists are the custom XListView, and the cast requires that
    // exact class or a subclass in the layout.
    target.segmentListView = Utils.findRequiredViewAsType(source, R.id.record_map_segment_list, "field 'segmentListView'", XListView.class);
    target.childRecordView = Utils.findRequiredViewAsType(source, R.id.record_map_child_record_list, "field 'childRecordView'", XListView.class);
    // This is the last lookup. The constructor returns normally only if all forty-five ids were
    // found with the expected classes.
    target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_record, "field 'cropView'", ConstraintLayout.class);
  }

  /**
   * Undoes everything the constructor did. After it returns, the fragment's view fields are null,
   * so code that touches them later must run only while the binding is live.
   */
  @Override
  public void unbind() {
    // Copied into a local so the field can be cleared first while the fragment's fields are still
    // reachable.
    RecordTrackFragment target = this.target;
    // A second unbind, or one after a failed construction that never returned this object, cannot
    // proceed. The null target marks the first case and makes it throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so even if a later step throws, a retry reports "already
    // cleared" rather than repeating the nulling.
    this.target = null;

    // Nulling each bound field releases the fragment's references to views of a layout that is
    // being torn down. Every field set in the constructor appears here, including the ones without
    // listeners.
    target.imgUserPortrait = null;
    target.tvUserName = null;
    target.tvStreamTime = null;
    target.imgRecordNotNormal = null;
    target.tvRecordDistance = null;
    target.tvRecordTime = null;
    target.tvRecordAvgSpeed = null;
    target.tvRecordIntegral = null;
    target.tvRecordClimb = null;
    target.tvRecordMaxSpeed = null;
    target.tvStreamKudos = null;
    target.llStreamKudosPerson = null;
    target.llStreamKudos = null;
    target.tvStreamComments = null;
    target.rvList = null;
    target.llStreamComments = null;
    target.tvStreamCommentsEmpty = null;
    target.pullToRefresh = null;
    target.etSendMessage = null;
    target.btnSmileFace = null;
    target.btnOpen = null;
    target.btnSend = null;
    target.llChatAdd = null;
    target.rlBottom = null;
    target.tvChatAlbum = null;
    target.tvChatTakePhoto = null;
    target.llChatOther = null;
    target.imgRecordDetailPre = null;
    target.imgBtnRecordDetailClose = null;
    target.rlRecordDetailMessagePic = null;
    target.gvEmotion = null;
    target.llChatPhoto = null;
    target.imgRecordMapKudos = null;
    target.kudosTv = null;
    target.llRecordMapKudos = null;
    target.llRecordMapComment = null;
    target.llRecordKudosComment = null;
    target.rlRoot = null;
    target.tvRecordDetailNotNormal = null;
    target.viewStreamComments = null;
    target.imgRecordMap = null;
    target.segmentLayout = null;
    target.childRecordLayout = null;
    target.segmentListView = null;
    target.childRecordView = null;
    target.cropView = null;

    // Each listener holds the captured target, so a view that outlives this call would keep the
    // fragment reachable through it. Setting the listener to null breaks that link before the
    // saved view reference is dropped.
    portraitClickView.setOnClickListener(null);
    portraitClickView = null;
    notNormalClickView.setOnClickListener(null);
    notNormalClickView = null;
    sendMessageClickView.setOnClickListener(null);
    sendMessageClickView = null;
    smileFaceClickView.setOnClickListener(null);
    smileFaceClickView = null;
    openClickView.setOnClickListener(null);
    openClickView = null;
    sendClickView.setOnClickListener(null);
    sendClickView = null;
    chatAddClickView.setOnClickListener(null);
    chatAddClickView = null;
    bottomClickView.setOnClickListener(null);
    bottomClickView = null;
    chatAlbumClickView.setOnClickListener(null);
    chatAlbumClickView = null;
    takePhotoClickView.setOnClickListener(null);
    takePhotoClickView = null;
    chatOtherClickView.setOnClickListener(null);
    chatOtherClickView = null;
    detailCloseClickView.setOnClickListener(null);
    detailCloseClickView = null;
    messagePicClickView.setOnClickListener(null);
    messagePicClickView = null;
    mapKudosClickView.setOnClickListener(null);
    mapKudosClickView = null;
    mapCommentClickView.setOnClickListener(null);
    // The last of the fifteen pairs; each saved click view is detached and then forgotten,
    // matching one-for-one the views given listeners in the constructor.
    mapCommentClickView = null;
  }
}
