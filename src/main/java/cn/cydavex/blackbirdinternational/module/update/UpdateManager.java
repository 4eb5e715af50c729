/*
 * Offers an app update and, if the user accepts, downloads the APK and hands it to the system
 * installer. checkUpdate shows a prompt, its start button opens a progress dialog, and that dialog
 * starts a worker thread that streams the file to external storage. The worker reports progress
 * through the shared progress field and a Handler that posts back to the thread that built this
 * object, where the bar is redrawn. Once the download ends, installApk checks install permission,
 * fires the install intent and ends the process.
 */
package cn.cydavex.blackbirdinternational.module.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.NumberProgressBar;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private Context mContext;
    private String downloadUrl;
    private int updateCode;
    private String newVersion;
    private String feature;
    private QMUIDialog progressDialog;
    private NumberProgressBar progressBar;
    /**
     * Checked by the download loop after each write; setting it to true stops the copy without
     * sending the completion message, so no install follows.
     */
    private boolean isInterceptDownload = false;
    /**
     * Written by the download thread and read on the handler's thread, so each update message
     * shows the latest percent rather than the value at send time.
     */
    private int progress = 0;

    public UpdateManager(Context context, String downloadUrl, int updateCode, String newVersion, String feature) {
        this.mContext = context;
        this.downloadUrl = downloadUrl;
        this.updateCode = updateCode;
        this.newVersion = newVersion;
        this.feature = feature;
    }

    /**
     * Values of 1 or below show nothing. With 2 the prompt has a later button and a start button;
     * any higher value, such as 3, shows only the start button on a non-cancelable dialog, so the
     * user cannot get past it without updating.
     */
    public void checkUpdate() {
        if (updateCode > 1) {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext);
        String tip =  mContext.getString(R.string.veriosn_update_current) + Constants.getVersion() + "," +
                mContext.getString(R.string.version_update_new) + newVersion + "\r\n";
        if (!StringUtil.isEmpty(feature)) {
            tip += feature;
        }
        builder.setTitle(mContext.getString(R.string.version_update))
                .setMessage(tip);
        if (updateCode == 2) {
            builder.addAction(mContext.getString(R.string.version_update_after), (dialog, index) -> dialog.dismiss());
        }
        builder.addAction(0, mContext.getString(R.string.version_update_start), 2, (dialog, index) -> {
            dialog.dismiss();
            Toast.makeText(mContext, mContext.getString(R.string.app_download_tip), Toast.LENGTH_SHORT).show();
            showDownloadDialog();
        });
        QMUIDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDownloadDialog() {
        QMUIDialog.CustomDialogBuilder builder = new QMUIDialog.CustomDialogBuilder(mContext);
        builder.setTitle(mContext.getString(R.string.version_update_download));
        builder.setLayout(R.layout.update_progress);
        progressDialog = builder.create();
        // The bar is looked up on the dialog built from the update_progress layout; its maximum of
        // 100 matches the whole-percent values computed by the download loop.
        progressBar = progressDialog.findViewById(R.id.pb_update_progress);
        progressBar.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        downloadApk();
    }

    private void downloadApk() {
        new Thread(downApkRunnable).start();
    }

    private Runnable downApkRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a mounted external storage state leads to the download; in any other state a
            // notice dialog is posted to the main looper, because this code runs on the worker
            // thread.
            String sdpath = Environment.getExternalStorageState();
            if (!sdpath.equals(android.os.Environment.MEDIA_MOUNTED)) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle(mContext.getString(R.string.app_tip));
                    builder.setMessage(mContext.getString(R.string.version_update_no_sd));
                    builder.setPositiveButton(mContext.getString(R.string.app_confirm), (dialog, which) -> dialog.dismiss());
                    Dialog noSdDialog = builder.create();
                    noSdDialog.setCanceledOnTouchOutside(false);
                    noSdDialog.show();
                });
            }else {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // The reported length is the divisor for the percent below; the file is always
                    // written to the same fixed path, replacing any earlier download.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateInternationalApkFile/");
                    if(!file.exists()){
                        file.mkdir();
                    }
                    String apkFile = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateInternationalApkFile/BlackBirdApp.apk";
                    File ApkFile = new File(apkFile);
                    FileOutputStream fos = new FileOutputStream(ApkFile);

                    int count = 0;
                    byte buf[] = new byte[1024];
                    int lastProgress=0;
                    // read returns -1 at end of stream, so the last pass adds -1 to count and hits
                    // the numread check before any write; the completion message is sent and the
                    // loop breaks, leaving no negative length for write.
                    do{
                        int numread = is.read(buf);
                        count += numread;
                        //更新进度
                        progress = (int) (((float) count / length) * 100);
                        // A message goes out only when the whole-percent value rises, which caps
                        // progress messages at about one per percent however small the reads are.
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            LogUtil.e(TAG, "progress---"+progress);
                            handler.sendEmptyMessage(1);
                        }
                        if(numread <= 0){
                            //下载完成通知安装
                            LogUtil.e(TAG, "progress---INVISIBLE");
                            handler.sendEmptyMessage(0);
                            break;
                        }
                        fos.write(buf,0,numread);
                    } while(!isInterceptDownload);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }  catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the handler's thread: what 1 redraws the bar from the shared field, and what 0 hides
     * the bar and starts the install.
     */
    private void updateProgress(Message message) {
        switch (message.what) {
            //下载完成
            case 0:
                progressBar.setVisibility(View.INVISIBLE);
                installApk();
                break;
            //更新进度
            case 1:
                progressBar.setProgress(progress);
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * UpdateManager has to be created on a thread with a looper, normally the main thread, for the
     * bar updates to run there.
     */
    private UpdateHandler handler = new UpdateHandler(this);

    /**
     * Holds the manager only weakly, so a queued message does not keep it alive; once it has been
     * collected, messages are dropped.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<UpdateManager> weakReference;
        private UpdateHandler(UpdateManager manager) {
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpdateManager manager = weakReference.get();
            if (manager == null) {
                return;
            }
            manager.updateProgress(msg);
        }

    }

    /**
     * When the file exists, pending handler messages are cleared and the handler is dropped, so no
     * progress update reaches the dismissed dialog after installation begins.
     */
    private void installApk() {
        progressDialog.dismiss();
        File apkFile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateInternationalApkFile/BlackBirdApp.apk");
        if (!apkFile.exists()) {
            return;
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        // From Android O onward, installing needs the unknown-sources grant; without it the
        // settings screen for this package is opened, and the install intent is then started
        // either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.getPackageManager().canRequestPackageInstalls()) {
                LogUtil.e(TAG, "installAllowed---true");
                installApk(apkFile);
            }else {
                LogUtil.e(TAG, "installAllowed---false");
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                installApk(apkFile);
            }
        } else {
            installApk(apkFile);
        }
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String apkPath = "file://" + apkFile.getAbsolutePath();
        Uri apkFileUri;
        // Before Android N a plain file URI is used; from N on the file is shared through
        // FileProvider with the given authority, with read access granted on the intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            apkFileUri = Uri.parse(apkPath);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkFileUri = FileProvider.getUriForFile(mContext, "cn.cydavex.blackbirdinternational.provider", apkFile);
        }
        intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
        // Read and write access is also granted to every activity that can handle the install
        // intent, so whichever installer the system picks can open the URI.
        List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            mContext.grantUriPermission(packageName, apkFileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // After launching the installer, the context is cast to BaseCompatActivity, so it must be
        // one; finishAll is called on it and the process exits.
        mContext.startActivity(intent);
        ((BaseCompatActivity)mContext).finishAll();
        System.exit(0);
    }

    /**
     * Opens the system delete screen for the fixed package named in the URI.
     */
    private void uninstallApk() {
        Uri packageUri = Uri.parse("package:com.bamboo.ibike");
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        mContext.startActivity(intent);
    }

}
