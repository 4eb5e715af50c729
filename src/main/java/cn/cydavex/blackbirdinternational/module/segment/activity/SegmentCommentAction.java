/*
 * Shows a bottom sheet of actions for one segment comment: delete, pin or unpin, reply, open the
 * author's profile, or cancel. initView takes the viewer from the first stored User and reads the
 * comment, author and host ids from the intent extras, then shows or hides buttons by comparing
 * those ids. Confirmed delete and pin requests go through SegmentServiceImpl with the user's token
 * and commentId, and their JSON replies reach handler, which closes the sheet. Result codes tell
 * the caller what happened: 3 for reply, 5 after a successful delete or pin change, and 0
 * otherwise.
 */
package cn.cydavex.blackbirdinternational.module.segment.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

public class SegmentCommentAction extends BaseActivity {

    private static final String TAG="SegmentCommentAction";
    /**
     * These codes are compared with btnType in ReportOrDelete, and btnType starts at 0, the same
     * value as DELETE.
     */
    final int DELETE = 0;
    final int REPORT = 1;
    User user;
    /**
     * Read once in initView and sent as a decimal string in every delete and pin request.
     */
    long commentId;
    ProgressDialog progressDlg = null;
    int btnType=0;
    /**
     * Pin level of the comment, read from the extras only when the viewer is the host. A value of
     * 0 means unpinned, so addOrRemoveTop sends a pin request. Any other value, for example 2,
     * shows the cancel label and sends an unpin request.
     */
    int topLevel;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dock the dialog-style window to the bottom at full width
        View view = getWindow().getDecorView();
        // Without this, the decor view's default padding would keep the sheet from reaching the
        // screen edges.
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                view.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 0;
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        // Editing the params object alone does not re-layout the window; updateViewLayout applies
        // the change.
        getWindowManager().updateViewLayout(view, layoutParams);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Button btn0=(Button)findViewById(R.id.Btn0);
        Button btn1=(Button)findViewById(R.id.Btn1);
        Button btnTop=(Button)findViewById(R.id.Btntop);
        LinearLayout llBtnTop=(LinearLayout)findViewById(R.id.llBtntop);

        // The first stored User is treated as the signed-in viewer, so initView needs at least one
        // User row. Its account id drives which buttons show, and its token is sent with every
        // request.
        user = LitePal.findFirst(User.class);
        long my_accountid = user.getAccountid();
        Bundle bundle=this.getIntent().getExtras();
        // Bundle.getLong yields 0 for a missing key, so a missing friendId or hostAccountId
        // matches only a viewer whose account id is 0.
        commentId=bundle.getLong("commentId");
        long friendId=bundle.getLong("friendId");
        long hostAccountId=bundle.getLong("hostAccountId");
        // The comment author or the host may delete the comment
        if(my_accountid==friendId||my_accountid==hostAccountId) {
            btn0.setText(getResources().getString(R.string.app_delete));
            btnType=DELETE;
        }else{
            btn0.setVisibility(View.GONE);
        }
        // Only the host may pin or unpin comments
        if(my_accountid==hostAccountId) {
            topLevel=bundle.getInt("topLevel");
            // For example, topLevel 1 shows the cancel-pin label and topLevel 0 shows the pin
            // label.
            btnTop.setText(this.getString(topLevel > 0 ? R.string.segment_comment_top_cancel:R.string.segment_comment_top));
            llBtnTop.setVisibility(View.VISIBLE);
        }else {
            llBtnTop.setVisibility(View.GONE);
        }

        String nickname=bundle.getString("nickname");
        btn1.setText(String.format(getResources().getString(R.string.record_track_comment_reply), nickname));
        // One progress dialog is shared by the pin and delete flows, and each flow sets its
        // message before calling show.
        progressDlg=new ProgressDialog(this, 3);
        progressDlg.setMessage(getString(R.string.segment_comment_send));
    }

    /**
     * Every server callback ends in the finally block, so each reply closes the sheet; the result
     * stays 0 unless a successful delete or pin change set 5.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // message.obj must be the JSON reply string. Unparsable JSON or a missing status or
            // func field lands in the catch block.
            String jsonStr =(String)message.obj;
            try {
                JSONObject jsonObj =new JSONObject(jsonStr);
                String status=jsonObj.getString("status");
                String func=jsonObj.getString("func");
                // A status other than ok falls through to finally, which closes the sheet without
                // setting a result.
                if("ok".equals(status)) {
                    if ("sendReport".equals(func)) {
                        progressDlg.setMessage(getString(R.string.app_completed));
                        Thread.sleep(500);
                        if (progressDlg != null)
                            progressDlg.dismiss();
                    } else if ("deleteSegmentComment".equals(func)||
                            "setSegmentCommentTop".equals(func)||
                            "removeSegmentCommentTop".equals(func)) {
                        progressDlg.setMessage(getString(R.string.record_comment_delete_success));
                        Thread.sleep(500);
                        // Result 5 tells the caller that the comment list has changed.
                        SegmentCommentAction.this.setResult(5);
                        if (progressDlg != null)
                            progressDlg.dismiss();
                        finish();
                        overridePendingTransition(R.anim.push_bottom_out, 0);
                    }
                }

            } catch(Exception e) {
                // Only the raw reply is logged here; the finally block still dismisses the dialog
                // and closes the sheet.
                LogUtil.e(TAG, "回调失败:"+jsonStr);
            }finally {
                if (progressDlg != null)
                    progressDlg.dismiss();
                finish();
                overridePendingTransition(R.anim.push_bottom_out, 0);
            }
            super.handleMessage(message);
        }
    };

    //置顶设置
    public void addOrRemoveTop(View v){
        // Decided at click time from the level read in initView, so the dialog text and the
        // request always agree.
        boolean setTop=topLevel==0;
        String msg=this.getString(setTop?R.string.segment_comment_top_tip:R.string.segment_comment_top_cancel_tip);
        new AlertDialog.Builder(this, 5)
                .setTitle(getString(R.string.app_tip))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.app_confirm), (dialog, which) -> {
                    progressDlg.setMessage(getString(R.string.segment_comment_top_set));
                    progressDlg.show();
                    // A new service and parameter list are built on each confirm. The token
                    // travels under the key ton.
                    SegmentService segmentService=new SegmentServiceImpl(this);
                    List<RequestParameter> requestParameters= new ArrayList<>();
                    requestParameters.add(new RequestParameter("ton", user.getToken()));
                    requestParameters.add(new RequestParameter("commentId", commentId+""));
                    if(setTop){
                        // Either request delivers its reply to handler, which matches it by the
                        // func field it returns.
                        segmentService.setSegmentCommentTop(requestParameters,handler);
                    }else{
                        segmentService.removeSegmentCommentTop(requestParameters,handler);
                    }

                })
                .setNegativeButton(getString(R.string.app_cancel), (dialog, which) -> dialog.dismiss()).show();

    }

    public void ReportOrDelete(View v){
        // The token is read before the dialog opens, so the confirm lambda uses this captured
        // value.
        String ton=user.getToken();
        // When btnType is anything but DELETE, the click does nothing.
        if(btnType==DELETE){
            new AlertDialog.Builder(this, 5)
                    .setTitle(getString(R.string.app_tip))
                    .setMessage(getString(R.string.segment_comment_top_delete))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.app_confirm), (dialog, which) -> {
                        progressDlg.setMessage(getString(R.string.segment_comment_top_delete_set));
                        progressDlg.show();
                        SegmentService segmentService=new SegmentServiceImpl(this);
                        List<RequestParameter> requestParameters= new ArrayList<>();
                        requestParameters.add(new RequestParameter("ton", ton));
                        requestParameters.add(new RequestParameter("commentId", commentId+""));
                        segmentService.deleteSegmentComment(requestParameters,handler);
                    })
                    .setNegativeButton(getString(R.string.app_cancel), (dialog, which) -> dialog.dismiss()).show();
        }
    }

    public void Reply(View v){
        // Returns the incoming intent unchanged, so the caller gets back the comment's extras,
        // such as commentId and nickname, to start a reply.
        this.setResult(3,this.getIntent());
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    public void MainPage(View v){
        // Every incoming extra is copied to the profile screen, so it receives the same ids this
        // sheet received.
        Bundle b=this.getIntent().getExtras();
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setClass(this, PersonInfoActivity.class);
        startActivity(intent);
        // Result 0 means the caller has nothing to refresh.
        this.setResult(0);
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    public void Cancel(View v){
        this.setResult(0);
        finish();
        overridePendingTransition(R.anim.push_bottom_out, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the sheet with the same slide-out animation as the buttons, then the default
        // key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.finish();
            overridePendingTransition(R.anim.push_bottom_out, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, such as taps on the
        // empty area outside the buttons. Those taps dismiss the sheet.
        this.finish();
        overridePendingTransition(R.anim.push_bottom_out,0);
        return true;
    }

    @Override
    protected int getLayoutId() {
        // This layout must provide Btn0, Btn1, Btntop and llBtntop, which initView looks up by id.
        return R.layout.comment_action_dialog;
    }
}
