/*
 * Shows a dialog-style screen where the user names a route book, checks the name and returns the
 * outcome to the activity that launched it. initView reads a preset name, recordId, accountId and
 * nickname from the launching intent. The confirm button validates the name and asks before
 * reusing a name already found among existing route books, then calls createRouteBook. Online with
 * a positive recordId, the name goes to the server and onCreateSuccess copies the returned route
 * book fields into the result intent. Otherwise the result holds the name, alone or with
 * placeholder fields, and cancel returns result code 0 with an empty name.
 */
package cn.cydavex.blackbirdinternational.module.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class BookDialogActivity extends BaseCompatActivity {
    @BindView(R.id.tv_route_book)
    EditText tvRouteBook;

    /**
     * -1 marks that no record id was passed; createRouteBook only contacts the server when this is
     * above zero.
     */
    private long recordId = -1;
    /**
     * Loaded from LitePal the first time a server request is made, and only its token is used.
     */
    private User user;
    private String accountId;
    private String nickname;

    /**
     * Kept by createRouteBook because onCreateSuccess runs later, in the network callback, and
     * must put the chosen name into the result as "alias".
     */
    private String alias;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activity_book;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent != null){
            // A missing or empty name leaves the text field as the layout sets it.
            String bookName = intent.getStringExtra("routebookName");
            if(!StringUtil.isEmpty(bookName)){
                tvRouteBook.setText(bookName);
            }
            // Defaults to -1 when the extra is absent, which sends createRouteBook down the path
            // that returns without a request.
            recordId = intent.getLongExtra("recordId",-1);

            // accountId and nickname are only written back in the offline result.
            accountId = intent.getStringExtra("accountId");
            nickname = intent.getStringExtra("nickname");
        }
    }

    /**
     * Both buttons share one handler that dispatches on the clicked view's id.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                onCancelClick();
                break;
            case R.id.btn_confirm:
                onConfirmClick();
                break;
        }
    }

    /**
     * Checks run in order: empty name, forbidden characters, then an existing name. The first two
     * show a toast and stop, while a duplicate only asks for confirmation.
     */
    private void onConfirmClick() {
        String newName = tvRouteBook.getText().toString();
        if(StringUtil.isEmpty(newName)){
            showShortToast(getString(R.string.route_book_create_title_empty));
            return;
        }

        // Rejects / \ ? " < > | : and *, characters many file systems forbid in file names; for
        // example "Day 1: hills" is refused because of the colon.
        if(newName.contains("/") || newName.contains("\\")|| newName.contains("?")|| newName.contains("\"")||
                newName.contains("<")|| newName.contains(">")|| newName.contains("|")|| newName.contains(":")
                || newName.contains("*")){
            showShortToast(getString(R.string.route_book_create_islegal));
            return;
        }

        // Compares the new name with the file name of each existing route book path, skipping null
        // entries; if a path yields "Coast", typing "Coast" sets has to true.
        String[] routeBookList = RouteBookHelper.findRouteBooks();
        boolean has = false;
        for(String bookPath:routeBookList){
            if(bookPath != null){
                String name = RouteBookHelper.getFileName(bookPath);
                if(newName.equals(name)){
                    has = true;
                    break;
                }
            }
        }


        LogUtil.i("TAG","name="+newName);
        // Confirming the warning calls createRouteBook with the same name, while cancel only
        // dismisses the warning and leaves this screen open for editing.
        if(has){
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.app_tip))
                    .setMessage(getString(R.string.route_book_create_has))
                    .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                    .addAction(0, getString(R.string.app_confirm), 2, (dialog, index) -> {
                        createRouteBook(newName);
                    })
                    .show();
        }else{
            createRouteBook(newName);
        }
    }

    /**
     * Returns result code 0 with an empty "routeBookName" and closes the screen.
     */
    public void onCancelClick() {
        Intent intent = new Intent();
        intent.putExtra("routeBookName", "");
        setResult(0, intent);
        intent.putExtra("code", 0);
        this.finish();
    }

    /**
     * Has three outcomes. Online with recordId > 0, it issues a GET and finishes only from the
     * callback. Online without a record, it returns the name at once. Offline, it returns the name
     * plus placeholder fields.
     */
    private void createRouteBook(String name){
        // Connectivity is tested before recordId, so an offline attempt never reaches the server
        // even when a record id was given.
        if(NetUtil.isConnectInternet(getApplicationContext())){
            if(recordId > 0){
                if(user == null){
                    user = LitePal.findFirst(User.class);
                }
                alias = name;
                // The request sends the record id, the chosen name as localAlias and the user's
                // token under "ton".
                GetRequest getRequest = EasyHttp.get("route_addMyRoutebookByRecord")
                        .params("recordId",String.valueOf(recordId))
                        .params("localAlias", name)
                        .params("ton", user.getToken());
                getRequest.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // On failure the screen stays open, so the user can try again.
                        showShortToast(getString(R.string.route_book_create_record_fail));
                    }

                    @Override
                    public void onSuccess(String s) {
                        onCreateSuccess(s);
                    }
                });
            }else{
                Intent intent = new Intent();
                intent.putExtra("alias", name);
                intent.putExtra("code", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        }else{
            // Writes the same keys as onCreateSuccess except trackMap, with empty strings and zero
            // downloads. Here refRecordId is the local long recordId, while the online path stores
            // it as a String.
            Intent intent = new Intent();
            intent.putExtra("alias", name);
            intent.putExtra("code", 0);
            intent.putExtra("codingType", "");
            intent.putExtra("createTime",  "");
            intent.putExtra("duration",  "");
            intent.putExtra("distance",  "");
            intent.putExtra("lastDownloadTime",  "");
            intent.putExtra("bookUrl",  "");
            intent.putExtra("routebookName",  "");

            intent.putExtra("accountId",  accountId);
            intent.putExtra("nickname",  nickname);
            intent.putExtra("portrait",  "");
            intent.putExtra("routebookId",  "");
            intent.putExtra("downloadTimes",  0);
            intent.putExtra("refRecordId",  this.recordId);
            intent.putExtra("rampHeight",  "");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Expects a JSON body holding a "routebook" object that has a nested "creater" object. Each
     * field is read with getString or getInt, so a missing key throws JSONException, shows the
     * failure toast and leaves the screen open.
     */
    private void onCreateSuccess(String s){
        if(!StringUtil.isEmpty(s)){
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject routeBook = jsonObject.getJSONObject("routebook");
                String codingType = routeBook.getString("codingType");
                String createTime = routeBook.getString("createTime");
                String duration = routeBook.getString("duration");
                String distance = routeBook.getString("distance");
                String lastDownloadTime = routeBook.getString("lastDownloadTime");
                String bookUrl = routeBook.getString("bookUrl");
                String routebookName = routeBook.getString("routebookName");
                String trackMap = routeBook.getString("trackMap");

                JSONObject creator = routeBook.getJSONObject("creater");
                String accountId = creator.getString("accountId");
                String nickname = creator.getString("nickname");
                String portrait = creator.getString("portrait");

                String routebookId = routeBook.getString("routebookId");
                // downloadTimes is the only field read as an int; every other value is passed on
                // as a string.
                int downloadTimes = routeBook.getInt("downloadTimes");

                String refRecordId = routeBook.getString("refRecordId");
                String rampHeight = routeBook.getString("rampHeight");

                Intent intent = new Intent();
                // alias is the name the user typed, kept separately from the server's
                // routebookName.
                intent.putExtra("alias", alias);
                intent.putExtra("codingType", codingType);
                intent.putExtra("createTime",  createTime);
                intent.putExtra("duration",  duration);
                intent.putExtra("distance",  distance);
                intent.putExtra("lastDownloadTime",  lastDownloadTime);
                intent.putExtra("bookUrl",  bookUrl);
                intent.putExtra("routebookName",  routebookName);

                intent.putExtra("accountId",  accountId);
                intent.putExtra("nickname",  nickname);
                intent.putExtra("portrait",  portrait);
                intent.putExtra("routebookId",  routebookId);
                intent.putExtra("downloadTimes",  downloadTimes);
                intent.putExtra("refRecordId",  refRecordId);
                intent.putExtra("rampHeight",  rampHeight);
                intent.putExtra("trackMap",  trackMap);
                intent.putExtra("code", 0);
                setResult(RESULT_OK, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                showShortToast(getString(R.string.route_book_create_record_fail));
            }
        }else{
            // An empty response is treated as a failure and no result is set.
            showShortToast(getString(R.string.route_book_create_record_fail));
        }
    }
}
