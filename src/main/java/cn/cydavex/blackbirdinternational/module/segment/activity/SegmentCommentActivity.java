/*
 * Shows the comment thread of one segment and lets the user post a text comment, optionally with
 * one picture from the camera or the gallery. Comments load page by page through SegmentService.
 * Every service reply, whether for loading or posting, comes back as a JSON string to MyHandler,
 * which passes it to handleJson; there the "func" field decides between filling the list and
 * reacting to a sent comment. A picked picture is decoded in onActivityResult, saved to a local
 * JPEG and flagged by isCache. sendCommentData then uploads that file and posts the comment only
 * once the upload returns an image path. The emotion panel, the photo panel and the soft keyboard
 * share the bottom of the screen, so opening one hides the others, and hasSendComment makes
 * leaving the screen return result 101.
 */
package cn.cydavex.blackbirdinternational.module.segment.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.message.adapter.GridAdapter;
import cn.cydavex.blackbirdinternational.module.message.bean.Emotion;
import cn.cydavex.blackbirdinternational.module.segment.adapter.SegmentCommentAdapter;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentComment;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.IXListViewListener;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.Utils;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class SegmentCommentActivity extends BaseActivity {
    private static final String TAG = SegmentCommentActivity.class.getSimpleName();
    // 照相机临时图片
    private static final String SDCARD_CAMERA_JPG = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "camera.jpg";
    // 相册临时图片
    private static final String SDCARD_LOCAL_JPG = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "album.jpg";

    /**
     * Created when the activity object is constructed on the main thread, so it uses the main
     * looper and handleMessage runs on the UI thread, where touching views is allowed.
     */
    private MyHandler mHandler = new MyHandler(SegmentCommentActivity.this);
    private Disposable disposable;
    private QMUITopBarLayout topBar;
    private LinearLayout emotion_linear;
    private RelativeLayout takephoto_linear;
    private GridView emotionGridview;
    private EditText commentEdittext;
    private GridAdapter mEmotionAdapter;

    private XListView comment_listview;
    private SegmentCommentAdapter commentAdapter;

    /**
     * Read from the "segmentId" extra, with 0 as the default; it is sent with every load and post
     * request.
     */
    private long segmentId = 0;
    /**
     * Not used for any request here; it is only forwarded to SegmentCommentAction when a comment
     * row is clicked.
     */
    private long hostAccountId = 0;

    /**
     * Overwritten by every getSegmentCommentsData call and read later in handleJson, so a reply is
     * always interpreted by the flag of the most recent request.
     */
    private boolean isRefresh = false;
    private ProgressDialog progressDialog = null;
    //带图片评论
    private RelativeLayout comment_pic_show;
    private ImageView comment_preview;
    /**
     * Holds the picture currently picked for the comment; it is recycled before a new pick or when
     * the preview is closed.
     */
    private Bitmap bitmap = null;
    /**
     * Set just before launching the camera and read in onActivityResult, to choose between reading
     * the camera file and reading the returned intent data.
     */
    private boolean isCamera = false;
    /**
     * True once a picture has been written to the album JPEG; sendCommentData then uploads that
     * file before posting the comment.
     */
    private boolean isCache = false;

    /**
     * Next page to request on load-more. For example, after a refresh whose reply says there are
     * more pages, index becomes 1, load-more asks for page 1, and if that reply again has more,
     * index becomes 2.
     */
    private int index = 0;
    /**
     * Set when this screen or a reply screen posted something; back and close then return result
     * 101 to the caller.
     */
    private boolean hasSendComment = false;

    /**
     * Lets the delayed keyboard popup after a reply request run once; it is cleared on each row
     * click and set after the keyboard is shown.
     */
    boolean isActive = false;

    private InputMethodManager inputManager;//软键盘管理类

    SegmentService segmentService = new SegmentServiceImpl(this);

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Extras are read before anything else because the first load, started a few lines below,
        // already sends segmentId.
        segmentId = getIntent().getLongExtra("segmentId", 0);
        hostAccountId = getIntent().getLongExtra("hostAccountId", 0);
        //遮罩
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before initListView, which uses the list found here, and before the first load,
        // whose reply is written into the adapter.
        initView();
        initListView();
        getSegmentCommentsData(0, true);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initListView() {
        commentAdapter = new SegmentCommentAdapter(this);
        // Load-more stays off until a reply reports more pages; handleJson switches it on and off.
        comment_listview.setPullLoadEnable(false);
        comment_listview.setFastScrollEnabled(false);
        comment_listview.setAdapter(commentAdapter);
        comment_listview.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                getSegmentCommentsData(0, true);
            }

            @Override
            public void onLoadMore() {
                // Unlike refresh, it passes the page counter kept by handleJson and appends
                // instead of replacing.
                getSegmentCommentsData(index, false);
            }
        });
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        topBar.setTitle(getString(R.string.app_comment));
        // Goes through onClickBack, so the toolbar arrow returns the same result as the back key.
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> onClickBack());

        emotion_linear = findViewById(R.id.comment_emotion_linear);
        takephoto_linear = findViewById(R.id.comment_takephoto_linear);
        emotionGridview = findViewById(R.id.comment_emotion_gridView);
        commentEdittext = findViewById(R.id.comment_edittext);

        comment_pic_show = (RelativeLayout) findViewById(R.id.comment_message_pic_show);
        comment_preview = (ImageView) findViewById(R.id.comment_imagepreview);

        mEmotionAdapter = new GridAdapter(SegmentCommentActivity.this);
        mEmotionAdapter.setList(Emotion.getEmotions(SegmentCommentActivity.this));
        emotionGridview.setAdapter(mEmotionAdapter);
        // Appends the emotion's name in square brackets at the end of the text, not at the cursor,
        // then moves the cursor to the end. For example, "hi" plus an emotion named "smile" gives
        // "hi[smile]" with the cursor at 9.
        emotionGridview.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
            Emotion emotion = (Emotion) mEmotionAdapter.getItem(arg2);
            String str = commentEdittext.getText().toString() + "[" + emotion.getName() + "]";
            commentEdittext.setText(str);
            commentEdittext.setSelection(str.length());
        });

        comment_listview = findViewById(R.id.comment_xListView);
        // One is subtracted from the clicked position before reading the adapter, so the first
        // comment is expected at list position 1.
        comment_listview.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
            isActive = false;
            SegmentComment comment = (SegmentComment) commentAdapter.getItem(arg2 - 1);
            long accountid = comment.getSender().getAccountid();
            String nickname = comment.getSender().getNickname();
            String portrait = comment.getSender().getPortrait();

            // Passes the sender's details, the comment id and the thread's topLevel to
            // SegmentCommentAction; its result comes back under request code 3, where code 5 means
            // refresh and code 3 means reply.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong("friendId", accountid);
            bundle.putString("nickname", nickname);
            bundle.putString("portrait", portrait);
            bundle.putString("gender", comment.getSender().getGender());
            bundle.putLong("commentId", comment.getCommentId());
            bundle.putLong("hostAccountId", hostAccountId);
            bundle.putInt("topLevel", comment.getTopLevel());
            intent.putExtras(bundle);
            intent.setClass(SegmentCommentActivity.this, SegmentCommentAction.class);
            startActivityForResult(intent, 3);
        });
    }

    /**
     * Toggles the emotion panel and hides the keyboard and the photo panel. Only VISIBLE and GONE
     * are toggled; a panel in any other state is left unchanged.
     */
    public void Smile(View view) {
        int isGone = emotion_linear.getVisibility();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEdittext.getWindowToken(), 0);
        if (takephoto_linear.getVisibility() == View.VISIBLE) {
            takephoto_linear.setVisibility(View.GONE);
        }

        if (isGone == View.VISIBLE) {
            emotion_linear.setVisibility(View.GONE);
        } else if (isGone == View.GONE) {
            emotion_linear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open panel is closed first and the key is consumed, so the screen stays. Only when
        // both panels are closed does the key go on to the default handling that leaves the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emotion_linear.getVisibility() == View.VISIBLE) {
                emotion_linear.setVisibility(View.GONE);
                return true;
            } else if (takephoto_linear.getVisibility() == View.VISIBLE) {
                takephoto_linear.setVisibility(View.GONE);
                return true;
            } else {
                // When a comment was sent, result 101 is set before finishing; super still
                // receives the key afterwards.
                if (hasSendComment) {
                    setResult(101);
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same toggle pattern as Smile, applied to the photo panel, with the emotion panel hidden
     * instead.
     */
    public void btnCamera(View view) {
        int isGone = takephoto_linear.getVisibility();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEdittext.getWindowToken(), 0);
        if (emotion_linear.getVisibility() == View.VISIBLE) {
            emotion_linear.setVisibility(View.GONE);
        }

        if (isGone == View.VISIBLE) {
            takephoto_linear.setVisibility(View.GONE);
        } else if (isGone == View.GONE) {
            takephoto_linear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 相册选取
     *
     * @param v
     */
    public void doAlbum(View v) {
        // Cleared so onActivityResult reads the picked picture from the returned intent rather
        // than from the camera file; both sources share request code 1008.
        isCamera = false;
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1008);
    }


    /**
     * Passed to checkPermission so that its callback knows to continue into the camera once access
     * is granted.
     */
    final int CameraPermissionCallCode = 1000;

    /**
     * 拍摄
     */
    public void doCamera(View v) {
        // Both permissions must be granted. If either is missing, the camera opens only after the
        // request callback reports that all were granted.
        String[] permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
        if (!XXPermissions.isGranted(this, permissions)) {
            checkPermission(CameraPermissionCallCode, permissions);
        } else {
            doCameraAfterPermission();
        }
    }

    /**
     * 得到相机权限后执行
     */
    public void doCameraAfterPermission() {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }

        // 调用系统相机
        File file = new File(SDCARD_CAMERA_JPG);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Before Android N a file Uri is handed to the camera app. From N on, file Uris exposed to
        // other apps are rejected, so a FileProvider content Uri with a read grant is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Uri imageUri = Uri.fromFile(file);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                isCamera = true;
                startActivityForResult(intent, 1008);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The authority string must match the FileProvider declared in the app manifest, or
            // getUriForFile throws.
            Uri imageUri = FileProvider.getUriForFile(SegmentCommentActivity.this, "cn.cydavex.blackbirdinternational.provider", file);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            isCamera = true;
            startActivityForResult(intent, 1008);
        }
    }

    private boolean hasPermissions(String... permissions) {
        RxPermissions rxPermission = new RxPermissions(this);
        for (String group : permissions) {
            if (!rxPermission.isGranted(group)) {
                return false;
            }
        }
        return true;
    }

    /**
     * When any requested permission is refused, a snack bar is shown. Otherwise the callback
     * dispatches on callBackCode, and only the camera code leads to an action.
     */
    private void checkPermission(int callBackCode, String... permissions) {
        XXPermissions.with(this).permission(permissions).request((permissionList, isAll) -> {
            if (!isAll) {
                showSnackBarLong(takephoto_linear, getString(R.string.start_permission_refuse));
            } else {
                if (callBackCode == CameraPermissionCallCode) {
                    doCameraAfterPermission();
                }
            }
        });
    }

    /**
     * 隐藏表情和拍照面板并显示软键盘
     *
     * @param view
     */
    public void textFocus(View view) {
        if (emotion_linear.getVisibility() == View.VISIBLE) {
            emotion_linear.setVisibility(View.GONE);
        }

        if (takephoto_linear.getVisibility() == View.VISIBLE)
            takephoto_linear.setVisibility(View.GONE);
        // Uses the manager fetched at the end of initView(Bundle), so this handler depends on
        // initialization having finished.
        inputManager.showSoftInput(commentEdittext, InputMethodManager.SHOW_IMPLICIT);
    }

    /*
     * 返回按钮
     */
    public void onClickBack() {
        // Without a posted comment no result is set, and the caller gets the default result.
        if (hasSendComment) {
            setResult(101);
        }
        finish();
    }

    /**
     * 发送评论
     */
    public void sendComment(View view) {
        // The text is trimmed first, so input that is only whitespace, such as "   ", becomes
        // empty and is rejected with a toast.
        String comment = commentEdittext.getText().toString().trim();
        if (comment.length() == 0) {
            Toast.makeText(SegmentCommentActivity.this, R.string.record_detail_comment_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setMessage(getString(R.string.segment_comment_send));
        progressDialog.show();
        // The field is cleared before sending; each failure path in sendCommentData writes the
        // text back so the user can retry.
        commentEdittext.setText("");
        // The photo panel is hidden here only when the emotion panel is also open; a photo panel
        // open on its own stays visible.
        if (emotion_linear.getVisibility() == View.VISIBLE) {
            if (takephoto_linear.getVisibility() == View.VISIBLE) {
                takephoto_linear.setVisibility(View.GONE);
            }
            emotion_linear.setVisibility(View.GONE);
        }
        sendCommentData(comment);
    }


    /**
     * 发送评论
     */
    private void sendCommentDataNetwork(String comment, String imagepath) {
        // An empty imagepath means a text-only comment. The reply reaches mHandler with func
        // "sendSegmentComment", and handleJson then reloads the list.
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton", getToken()));
        params.add(new RequestParameter("segmentId", "" + segmentId));
        params.add(new RequestParameter("imagePath", imagepath));
        params.add(new RequestParameter("comment", comment));
        segmentService.sendSegmentComment(params, mHandler);
    }

    private void sendCommentData(String comment) {
        // When offline, nothing is sent; the dialog is dismissed and the trimmed text is restored
        // into the field.
        if (!NetUtil.isConnectInternet(getApplicationContext())) {
            Toast.makeText(SegmentCommentActivity.this, R.string.net_connect_error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            commentEdittext.setText(comment);
            return;
        }
        if (!isCache) {
            sendCommentDataNetwork(comment, "");
        } else {
            // The comment with a picture takes two steps: the cached JPEG is uploaded first, and
            // the comment is posted only with the image path the upload returns.
            final File file = new File(SDCARD_LOCAL_JPG);
            LogUtil.v(TAG, "含有图片的评论");
            if (file.exists()) {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // If the file cannot be attached, the error is only logged and the upload request
                // is still sent.
                try {
                    params.put("Image", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "图片未找到--" + e.getMessage());
                }
                // The token travels in the query string of the upload request, not as a form
                // field.
                client.post("https://client.sportsapp.example/bk_uploadStreamImage?ton=" + getToken(), params,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    String status = response.getString("status");
                                    String func = response.getString("func");
                                    if ("ok".equals(status) && "uploadStreamImage".equals(func)) {
                                        String imagePath = response.getString("imagePath");
                                        LogUtil.i("RouteCommentActivity", "图片上传成功！" + imagePath);
                                        sendCommentDataNetwork(comment, imagePath);
                                        isCache = false;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // isCache still true means the comment was not posted, so the
                                // dialog is closed and the text restored. After a successful
                                // upload the dialog stays open until the comment reply arrives.
                                if (isCache) {
                                    progressDialog.dismiss();
                                    commentEdittext.setText(comment);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                progressDialog.dismiss();
                                commentEdittext.setText(comment);
                            }
                        });
            } else {
                // The flag was set but the file is gone, so nothing is sent; the text is restored
                // and isCache stays true.
                progressDialog.dismiss();
                commentEdittext.setText(comment);
            }
        }
    }

    /**
     * Discards the picked picture: the preview is hidden, the photo panel comes back and the next
     * comment is text-only. The JPEG on disk is not deleted here; it is overwritten the next time
     * a picture is picked.
     */
    public void btnCommentCloseImageLayout(View v) {
        takephoto_linear.setVisibility(View.VISIBLE);
        comment_pic_show.setVisibility(View.GONE);
        isCache = false;
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    /**
     * Page 0 with isRefresh true reloads the list from the start; any other call appends the page
     * to the list. The reply reaches handleJson through mHandler.
     */
    private void getSegmentCommentsData(int page, boolean isRefresh) {
        this.isRefresh = isRefresh;
        List<RequestParameter> httpParams = new ArrayList<>();
        httpParams.add(new RequestParameter("ton", "" + getToken()));
        httpParams.add(new RequestParameter("segmentId", "" + segmentId));
        httpParams.add(new RequestParameter("page", "" + page));
        segmentService.getSegmentCommentsMore(httpParams, false, false, mHandler);
    }

    /**
     * Uses the token of the first stored User row, so a user must already be saved locally before
     * any request is built.
     */
    private String getToken() {
        User user = LitePal.findFirst(User.class);
        return user.getToken();
    }

    /**
     * Only replies with status "ok" change anything, and the func field chooses the branch.
     * Whatever happens, the finally block closes the dialog and stops the list indicators.
     */
    private void handleJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if ("ok".equals(status)) {
                if ("getSegmentCommentsMore".equals(func)) {
                    String more = jsonObject.getString("more");
                    // Resetting before the increment means a refresh that reports more pages
                    // leaves index at 1, the next page to fetch.
                    if (isRefresh) {
                        index = 0;
                    }
                    // When "more" is "NO", load-more is switched off and index is not advanced, so
                    // a later load-more would ask for the same page again.
                    if ("NO".equals(more)) {
                        comment_listview.setPullLoadEnable(false);
                    } else {
                        comment_listview.setPullLoadEnable(true);
                        index++;
                    }
                    // The comments array is turned back into text and parsed by fastjson into
                    // SegmentComment objects.
                    String jsoncomments = jsonObject.getJSONArray("comments").toString();
                    List<SegmentComment> segmentCommentList = JSON.parseArray(jsoncomments, SegmentComment.class);
                    if (isRefresh) {
                        // A refresh replaces the adapter's rows; a load-more appends to them.
                        commentAdapter.setData(segmentCommentList);
                    } else {
                        commentAdapter.addData(segmentCommentList);
                    }
                } else if ("sendSegmentComment".equals(func)) {
                    // After a post the thread is reloaded from page 0. If a picture preview was
                    // showing, the picture state is reset the same way btnCommentCloseImageLayout
                    // does it.
                    hasSendComment = true;
                    getSegmentCommentsData(0, true);
                    if (comment_pic_show.getVisibility() == View.VISIBLE) {
                        takephoto_linear.setVisibility(View.VISIBLE);
                        comment_pic_show.setVisibility(View.GONE);
                        isCache = false;
                        if (null != bitmap && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                            System.gc();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for every reply, including non-ok statuses and parse errors, so the progress
            // dialog and the pull indicators never stay stuck after a reply has been handled.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            onLoadFinish(comment_listview);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        String cameraPath;
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1008) {
            if (resultCode == -1) {
                // The camera app wrote the photo to the camera JPEG given as its output, so the
                // picture is decoded from that file and not from the intent.
                if (isCamera) {
                    cameraPath = SDCARD_CAMERA_JPG;
                    File file = new File(cameraPath);
                    if (file.exists()) {
                        uri = Uri.fromFile(new File(cameraPath));

                        try {
                            bitmap = Utils.safeDecodeStream(SegmentCommentActivity.this, uri, 600, 800);

                        } catch (Exception e) {
                            LogUtil.e(TAG, "safeDecodeStream error:", e);
                        }
                    }
                    isCamera = false;
                } else {
                    // Some gallery apps return a bitmap in the "data" extra. Otherwise, and when
                    // there are no extras at all, the picture is decoded from the returned Uri.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bitmap = (Bitmap) extras.get("data");
                        if (bitmap == null) {
                            uri = data.getData();

                            if (uri != null) {
                                try {
                                    bitmap = Utils.safeDecodeStream(SegmentCommentActivity.this, uri, 600, 800);
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "MediaStore.Images.Media.getBitmap error:", e);
                                }
                            }
                        }
                    } else {
                        uri = data.getData();

                        if (uri != null) {
                            try {
                                bitmap = Utils.safeDecodeStream(SegmentCommentActivity.this, uri, 600, 800);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "MediaStore.Images.Media.getBitmap error:", e);
                            }
                        }
                    }
                }
                // Any successful decode shows the preview, rewrites the album JPEG and sets
                // isCache. isCache is set even if saving failed; sendCommentData then finds the
                // file missing and does not send.
                if (null != bitmap) {
                    takephoto_linear.setVisibility(View.GONE);
                    comment_pic_show.setVisibility(View.VISIBLE);
                    comment_preview.setImageBitmap(bitmap);

                    // The old file is deleted and recreated, so only the latest pick is ever
                    // uploaded.
                    File file = new File(SDCARD_LOCAL_JPG);
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        file.createNewFile();
                        OutputStream outputStream = new FileOutputStream(file);
                        // The picture is saved as JPEG at quality 100, the highest quality.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        LogUtil.d(TAG, "图片存储成功！");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "save bitmap to local error:", e);
                    }
                    isCache = true;
                }
            }
        } else if (requestCode == 3) {
            // The reply screen changed the thread, so the list reloads and hasSendComment makes
            // the exit return 101.
            if (resultCode == 5) {//刷新页面，resultCode==5 回复
                getSegmentCommentsData(0, true);
                hasSendComment = true;
            } else if (resultCode == 3) {//resultCode==3 仅仅想回复
                // Prefills the reply prefix from resources, then the nickname and a colon. For
                // example, a prefix "Reply " and nickname "Ann" give "Reply Ann:", with the cursor
                // placed at its end, 10.
                if (data != null) {
                    String nickname = data.getExtras().getString("nickname");
                    String str = getString(R.string.record_track_reply) + nickname + ":";
                    commentEdittext.setText(str);
                    commentEdittext.setFocusable(true);
                    commentEdittext.setSelection(str.length());
                    commentEdittext.requestFocus();
                    // The keyboard is requested after a 200 ms delay through mHandler, and at most
                    // once per row click, because isActive is cleared only by a row click.
                    if (!isActive) {
                        mHandler.postDelayed(() -> {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEdittext, InputMethodManager.SHOW_IMPLICIT);
                            isActive = true;
                        }, 200);
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_segment_comment;
    }

    /**
     * Receives the service replies. A null payload is treated as a network failure and answered
     * with a toast; any other payload is handed to handleJson.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SegmentCommentActivity> mWeakReference;
        private SegmentCommentActivity mActivity;

        public MyHandler(SegmentCommentActivity mActivity) {
            mWeakReference = new WeakReference<>(mActivity);
            this.mActivity = mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity == null) {
                return;
            }
            String json = (String) msg.obj;
            if (json == null) {
                Toast.makeText(mActivity, R.string.net_connect_error, Toast.LENGTH_SHORT).show();
                return;
            }
            mActivity.handleJson(json);
        }
    }


    /**
     * Stops both the refresh and the load-more indicators whichever one was active, then stamps
     * the list with the current time as the last refresh time.
     */
    private void onLoadFinish(XListView listView) {
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(new Date().toLocaleString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
