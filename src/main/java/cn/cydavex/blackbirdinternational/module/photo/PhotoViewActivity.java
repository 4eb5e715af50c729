/*
 * Shows a list of images full screen in a swipeable pager, whose URLs and photo ids come from the
 * launching intent. Remote images load with a progress ring, and other strings are decoded as a
 * local Uri. A long press opens a bottom sheet to save the current image to the album or to delete
 * it on the server. A confirmed delete removes the same index from urls and albumsIds. A tap or
 * the back key exits, and when isSelf is set and something was deleted, the deleted ids are first
 * posted through EventBus.
 */
package cn.cydavex.blackbirdinternational.module.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentPhotoEvent;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.custom.HackyViewPager;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.ImageSaveUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.Utils;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.component.image.progress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.photoview.PhotoView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.subsciber.BaseSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * @Description 简单网络图片浏览
 */
public class PhotoViewActivity extends BaseCompatActivity {

    private ViewPager mViewPager;
    /**
     * Once toShowItemDialog sets this to false for a non-http image, nothing in this class sets it
     * back to true, so saving stays off for later pages too.
     */
    private boolean canSave = true;
    /**
     * urls and albumsIds are index-aligned: position i in the pager is urls[i] with server id
     * albumsIds[i], and a delete removes the same index from both.
     */
    private List<String> urls = new ArrayList<>();
    private List<String> albumsIds = new ArrayList<>();
    private int type = -1;
    /**
     * Kept in step by onPageSelected and by callBack after a delete; the dialog and the delete
     * request both read it.
     */
    private int currentPosition = 0;
    private SamplePagerAdapter samplePagerAdapter;
    private boolean isSelf = false;
    private User user;
    /**
     * Collects the server ids of photos deleted in this session, for exitPhoto to post.
     */
    private ArrayList<String> deleteArray = new ArrayList<>();

    /**
     * The event is posted only for the user's own photos and only if at least one delete
     * succeeded; type is passed through unchanged from the intent.
     */
    private void exitPhoto() {
        if (isSelf && deleteArray.size() > 0) {
            HomeMomentPhotoEvent homeMomentPhotoEvent = new HomeMomentPhotoEvent();
            homeMomentPhotoEvent.setType(type);
            homeMomentPhotoEvent.setArrayList(deleteArray);
            EventBus.getDefault().post(homeMomentPhotoEvent);
        }
        finish();
    }

    @Override
    protected void initParam() {
        super.initParam();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            urls = bundle.getStringArrayList("imageUrls");
            albumsIds = bundle.getStringArrayList("albumsIds");
            // Bundle.getInt returns 0 when "type" is missing, so the -1 default survives only when
            // there are no extras at all.
            type = bundle.getInt("type");
            canSave = getIntent().getBooleanExtra("canSave", true);
            isSelf = getIntent().getBooleanExtra("isSelf", false);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        samplePagerAdapter = new SamplePagerAdapter(getApplicationContext());
        mViewPager.setAdapter(samplePagerAdapter);
        // The page listener is attached after setCurrentItem, so currentPosition is set by hand
        // for the first page.
        int position = getIntent().getIntExtra("initItem", 0);
        mViewPager.setCurrentItem(position);
        currentPosition = position;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }


    /**
     * 保存照片到相册
     *
     * @param position
     */
    private void toSaveImage(int position) {
        // fileName is everything after the last "/", e.g. ".../img/a.gif" gives "a.gif".
        String url = urls.get(position);
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String photoPath = Constants.getBlackBirdDir(Constants.BlackBirdDirType.PHOTOPATH) + url.substring(url.lastIndexOf("/") + 1);
        File file = new File(photoPath);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // GIFs are fetched as the raw file so the animation is kept and saved under the URL's file
        // name. Other images are decoded to a Bitmap and re-encoded as JPEG at quality 100.
        if (url.endsWith("gif")) {
            //保存超链接gif图
            CustomTarget<File> myTarget = new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    Uri file = ImageSaveUtil.saveImageFileToAlbum(PhotoViewActivity.this.getApplicationContext(), resource, fileName);
                    if (file != null) {
                        showShortToast(getString(R.string.photo_save_success));
                    } else {
                        showShortToast(getString(R.string.photo_save_fail));
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };
            Glide.with(this).asFile().load(url).into(myTarget);
        } else {
            CustomTarget<Bitmap> bitmapCustomTarget = new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    Uri file1 = ImageSaveUtil.saveAlbum(PhotoViewActivity.this.getApplicationContext(), resource, Bitmap.CompressFormat.JPEG, 100, false);
                    if (file1 != null) {
                        showShortToast(getString(R.string.photo_save_success));
                    } else {
                        showShortToast(getString(R.string.photo_save_fail));
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            };
            Glide.with(this).asBitmap().load(url).into(bitmapCustomTarget);
        }
    }

    /**
     * Replaces any existing file, writes the bitmap as JPEG 100, then broadcasts a media scan so
     * the gallery picks up the file. The toast reflects whether every step finished without an
     * exception.
     */
    private void saveBitmap(Bitmap bitmap, String path, File file) {
        boolean bl = false;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = null;
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            this.sendBroadcast(intent);
            bl = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bl) {
            showShortToast(getString(R.string.photo_save_success));
        } else {
            showShortToast(getString(R.string.photo_save_fail));
        }
    }


    /**
     * Sheet items are added conditionally, so their positions shift. With both items, 0 is save
     * and 1 is delete. With only delete, 0 is delete.
     */
    private void toShowItemDialog() {
        String imagePath = urls.get(currentPosition);
        if (StringUtil.isEmpty(imagePath)) {
            canSave = false;
            return;
        }
        // Any path without "http" is treated as local and cannot be saved.
        if (!imagePath.contains("http")) {
            canSave = false;
        }

        // With nothing to offer, no sheet is shown.
        if (!canSave && !isSelf) {
            return;
        }

        BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(this);

        if (canSave) {
            builder.addItem(getString(R.string.app_save));
        }

        if (isSelf) {
            builder.addItem(getString(R.string.app_delete));
        }

        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();
            // Case 0 must check canSave because of the shifting positions described above.
            switch (position) {
                case 0: {
                    // 无保存项时第一项为删除
                    if (canSave) {
                        toSaveImage(currentPosition);
                    } else {
                        toDeletePhoto();
                    }
                }
                break;

                case 1: {
                    toDeletePhoto();
                }
                break;

                default: {
                }
            }
        })
                .build()
                .show();

    }

    /**
     * 删除前进行确认
     */
    private void toDeletePhoto() {
        // 确认是否有网
        if (!NetUtil.isConnectInternet(this)) {
            showShortToast(getString(R.string.app_network_error));
            return;
        }

        // Deletion goes ahead only after the user picks the confirm action. Cancel just dismisses
        // the dialog.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.photo_delete_message))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    toDeleteCurrent();
                })
                .show();
    }


    /**
     * The user is read lazily from the first LitePal User row and cached. The request sends its
     * token and the id of the page shown now.
     */
    private void toDeleteCurrent() {
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }

        GetRequest getRequest = EasyHttp.get("stream_deletePhoto")
                .params("ton", user.getToken())
                .params("photoId", albumsIds.get(currentPosition));

        getRequest.execute(String.class)
                .subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Errors pass null, which callBack reports as a network error.
                        PhotoViewActivity.this.callBack(null);
                    }

                    @Override
                    public void onNext(String str) {
                        super.onNext(str);
                        PhotoViewActivity.this.callBack(str);
                    }
                });
    }

    /**
     * 回调
     *
     * @param str 返回的数据
     */
    private void callBack(String str) {
        // onDestroy sets urls to null, so a response that arrives after the screen is gone is
        // ignored here.
        if (urls == null) {
            return;
        }
        if (StringUtil.isEmpty(str)) {
            showShortToast(getString(R.string.app_network_error));
            return;
        }

        try {
            // The response must carry "status" and "func". A missing key throws JSONException,
            // which is only printed, so no toast appears.
            JSONObject json = new JSONObject(str);
            String state = json.getString("status");
            String func = json.getString("func");

            switch (state) {
                case "ok": {
                    if ("deletePhoto".equals(func)) {
                        // Deleting the last remaining photo leaves an empty list, so the screen
                        // exits, and exitPhoto posts the deleted ids.
                        if (urls.size() == 1) {
                            deleteArray.add(albumsIds.get(currentPosition));
                            urls.remove(currentPosition);
                            albumsIds.remove(currentPosition);
                            exitPhoto();
                        } else {
                            deleteArray.add(albumsIds.get(currentPosition));
                            urls.remove(currentPosition);
                            albumsIds.remove(currentPosition);
                            // Moves back one page. E.g. with 3 images, deleting index 2 leaves
                            // index 1 shown. At index 0 it stays 0, which now shows the former
                            // second image.
                            if (currentPosition != 0) {
                                currentPosition--;
                            }
                            // getItemPosition returns POSITION_NONE, so every page is rebuilt from
                            // the shortened list.
                            samplePagerAdapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(currentPosition);
                        }
                    }
                }
                break;

                // Any status other than "ok" is reported as a failed delete. An "ok" reply with
                // another func changes nothing.
                default: {
                    showShortToast(getString(R.string.photo_delete_fail));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here so the delete event is posted before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPhoto();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling urls is what lets callBack detect a late response.
        if (deleteArray != null) {
            deleteArray.clear();
            deleteArray = null;
        }
        if (albumsIds != null) {
            albumsIds.clear();
            albumsIds = null;
        }
        if (urls != null) {
            urls.clear();
            urls = null;
        }
        mViewPager = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photoview;
    }

    /**
     * Reads the activity's urls list directly, so getCount follows deletions as soon as
     * notifyDataSetChanged is called.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private Context context;

        public SamplePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the layout params are supplied when the view is added to
            // the container below.
            View view = LayoutInflater.from(context).inflate(R.layout.view_photo_scan, null);
            PhotoView photoView = view.findViewById(R.id.pv_photo_scan);
            CircleProgressView progressBar = view.findViewById(R.id.circle_view);
            String url = urls.get(position);
            if (url.contains("http://") || url.contains("https://")) {
                // The ring appears on the first progress update and is hidden once loading is
                // done.
                photoView.load(url, R.color.transparent, (done, progress, bytesRead, expectedLength) -> {
                    if (done) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                });
            } else {
                //本地图片
                Uri uri = Uri.parse(url);

                try {
                    // A null result falls back to the bundled logo, while a thrown exception shows
                    // a "file not found" toast and leaves the view empty.
                    Bitmap bitmap = Utils.safeDecodeStream(getApplicationContext(), uri, 0, 0);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    } else {
                        photoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ibike_logo_small_bg));
                    }
                } catch (Exception e) {
                    showShortToast(getString(R.string.photo_not_find_file));
                    e.printStackTrace();
                }
            }

            photoView.setOnViewTapListener((view1, x, y) -> exitPhoto());

            photoView.setOnLongClickListener(v -> {
                toShowItemDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            });

            // Now just add PhotoView to ViewPager and return it
            container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, matching
            // isViewFromObject.
            container.removeView((View) object);
        }
    }
}
