/*
 * Builds a shareable watermarked picture from a ride photo and its ride figures, shows it, and
 * saves it to the photo album. initView fills the text fields either from a WaterImage parcel
 * (type 1) or from separate extras plus an optional record file (type 0). initData writes those
 * texts into the record layout and schedules getBitmap. getBitmap renders on a computation thread:
 * getWaterMarkPic decodes the photo scaled to the screen, snapshots the record layout, loads a
 * logo and, when a track exists, a track image. Each part goes into bitmaps, which WaterMarkUtil
 * merges. Back on the main thread the parts are recycled and the result is shown and saved;
 * onDestroy and the back key recycle the result and end any pending render.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.WaterImage;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.util.ImageSaveUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.WaterMarkUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecordWaterMarkActivity extends BaseCompatActivity {
    @BindView(R.id.top_bar)
    QMUITopBar topBar;

    @BindView(R.id.tv_water_mark_record_dateTime)
    TextView tvWaterMarkRecordDateTime;

    @BindView(R.id.tv_water_mark_record_mileage)
    TextView tvWaterMarkRecordMileage;

    @BindView(R.id.tv_water_mark_record_time)
    TextView tvWaterMarkRecordTime;

    @BindView(R.id.tv_water_mark_record_altitude)
    TextView tvWaterMarkRecordAltitude;

    @BindView(R.id.tv_water_mark_record_climb)
    TextView tvWaterMarkRecordClimb;

    @BindView(R.id.ll_water_mark_record)
    LinearLayout llWaterMarkRecord;

    @BindView(R.id.img_water_mark)
    ImageView imgWaterMark;

    private String dateTimeStr;
    private String mileageStr;
    private String timeStr;
    private String altitudeStr;
    private String climbStr;
    private String imagePath;
    private String track;
    /**
     * -1 stays when there are no extras; only 0 and 1 select a branch in initView.
     */
    private int type = -1;

    private Bitmap photoBitmap;//原图
    private Bitmap recordBitmap;
    private Bitmap logoBitmap;
    private Bitmap trackBitmap;//图片最终使用的轨迹画笔
    private Bitmap shareBitmap;

    /**
     * Parts handed to the merge, in the order added; resetBitmap recycles them once the merged
     * picture arrives.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity_water_mark;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Bundle.getInt returns 0 for a missing key, so extras without "type" take the type 0
            // branch.
            type = bundle.getInt("type");
            if(type == 1){
                // The parcel holds an app class, so the bundle needs this class loader before
                // getParcelable can rebuild it.
                bundle.setClassLoader(WaterImage.class.getClassLoader());
                WaterImage waterImage = bundle.getParcelable("waterImage");
                if(waterImage != null){
                    mileageStr = waterImage.getMileageStr();
                    timeStr = waterImage.getTimeStr();
                    altitudeStr = waterImage.getAltitudeStr();
                    climbStr = waterImage.getClimbStr();
                    imagePath = waterImage.getImagePath();
                    dateTimeStr = waterImage.getDateTimeStr();
                    track = waterImage.getTrack();
                }
            }else if(type == 0){
                mileageStr = bundle.getString("mileage");
                timeStr = bundle.getString("rideTime");
                altitudeStr = bundle.getString("altitude");
                climbStr = bundle.getString("climb");
                // Type 0 stamps the moment the screen opens, as year-month-day hour:minute.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                dateTimeStr = sdf.format(new Date());
                // Type 0 reads its photo from a fixed file name in the share directory.
                imagePath = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "waterMarkImage" +".jpg";

                String recordFileMarkName =  getIntent().getStringExtra("recordFileMarkName");
                if (!StringUtil.isEmpty(recordFileMarkName)){
                    Record record = SportRecord.readRecordFromFile( recordFileMarkName, false);
                    // Without a readable record the extras stand as given and track stays null, so
                    // no track is drawn.
                    if (null==record){return;}

                    // A mileage of "0" or "0.0" is replaced only when the record has a distance:
                    // 12345 divided by 1000 gives 12.345, which doubleRound takes to two places.
                    if ("0".equals(mileageStr) && record.getDistance() != 0||"0.0".equals(mileageStr) && record.getDistance() != 0){
                        double formats=record.getDistance() / 1000d;
                        formats = PublicUtils.doubleRound(formats, 2);
                        mileageStr = formats+"";
                    }
                    if ("0".equals(timeStr) && record.getDuration() != 0){
                        timeStr = PublicUtils.secondToString(record.getDuration());
                    }
                    // Math.round gives a whole number, so a sum height of 123.6 shows as "124".
                    if ("0".equals(climbStr) && record.getSumHeight() != 0){
                        climbStr = Math.round(record.getSumHeight())+"";
                    }
                    // The track is always taken from the record, even when no figure above was
                    // replaced.
                    track = record.getTrack();
                }
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        topBar.setTitle(getString(R.string.water_mark_title));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).
                setOnClickListener(v -> finish());

        tvWaterMarkRecordMileage.setText(mileageStr);
        tvWaterMarkRecordTime.setText(timeStr);
        tvWaterMarkRecordAltitude.setText(altitudeStr);
        tvWaterMarkRecordClimb.setText(climbStr);
        tvWaterMarkRecordDateTime.setText(dateTimeStr);

        // Posted on the layout's queue with a 200 ms delay, so the snapshot in getWaterMarkPic
        // runs after the texts set above have been applied.
        llWaterMarkRecord.postDelayed(this::getBitmap, 200);
    }

    private void getBitmap() {
        // Only one value is emitted; rendering runs on the computation scheduler because it
        // decodes and draws full-size bitmaps.
        disposable = Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            Bitmap bitmap = getWaterMarkPic();
            emitter.onNext(bitmap);
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(mediaInfo -> {
                    if (null == mediaInfo) {
                      showShortToast(getString(R.string.water_mark_error));
                        return;
                    }
                    // The parts are recycled before the merged picture is displayed and saved.
                    resetBitmap(bitmaps);
                    imgWaterMark.setImageBitmap(mediaInfo);
                    toSaveWaterMarkBitmap(mediaInfo);
                },
                throwable -> showShortToast(getString(R.string.water_mark_error)));
    }

    /**
     * Kept so onDestroy can cancel a render that has not yet delivered.
     */
    private Disposable disposable;

    /**
     * 获取水印图
     */
    private Bitmap getWaterMarkPic() {

        // The target size is the screen width and the screen height less 55 dp.
        photoBitmap = decodeSampledBitmapFromResource(QMUIDisplayHelper.getScreenWidth(this), QMUIDisplayHelper.getScreenHeight(this) - QMUIDisplayHelper.dp2px(this, 55));

        // No decodable photo means no watermark; the render yields nothing.
        if (photoBitmap == null) return null;
        bitmaps.add(photoBitmap);
        // The record layout is drawn at the photo's width so both line up in the merge.
        recordBitmap = WaterMarkUtil.convertViewToBitmap(llWaterMarkRecord, photoBitmap.getWidth());
        bitmaps.add(recordBitmap);

        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.riding_share_water_mark_image_logo_v_2);
        bitmaps.add(logoBitmap);
        if(track != null && !"".equals(track)){
            //是否有轨迹
            trackBitmap = WaterMarkUtil.createTrackBitmap(photoBitmap,track);
            // The track image is resized using one fifth of the photo width, e.g. 216 for a
            // 1080-wide photo; a null result is left out of the merge.
            trackBitmap = WaterMarkUtil.createTrack(trackBitmap, photoBitmap.getWidth() / 5);
            if(trackBitmap != null) bitmaps.add(trackBitmap);
        }
        // The merge receives photo, record, logo and, when present, track, in that order.
        shareBitmap = WaterMarkUtil.createShareWaterMaskBitmap(bitmaps,this);
        return shareBitmap;
    }


    /**
     * Decodes in two passes: a bounds-only pass to learn the size, then a sampled decode. It reads
     * imagePath, falling back to the fixed file in the photo directory when imagePath is empty.
     */
    public Bitmap decodeSampledBitmapFromResource(int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        Uri uri;
        if(imagePath != null && !"".equals(imagePath)) {
             uri = Uri.fromFile(new File(imagePath));
        } else {
            uri = Uri.fromFile(new File(Constants.getBlackBirdDir(Constants.BlackBirdDirType.PHOTOPATH) + "waterMarkImage" +".jpg"));
        }

        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }


    /**
     * Divides each side by its target, rounds each ratio, and keeps the smaller one, so the
     * sampled image stays at or above the target on one side. For 3000x4000 against 1080x1865:
     * width 2.78 rounds to 3, height 2.14 rounds to 2, giving 2. Images no larger than the target
     * keep 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }
    /**
     * 重置Bitmap
     */
    private void resetBitmap(ArrayList<Bitmap> bitmapList) {
        for (int i = 0; i < bitmapList.size(); i++) {
            if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
                bitmapList.get(i).recycle();
            }
        }
    }

    /**
     * Saves at JPEG quality 100; the success toast appears only when a Uri with a non-empty path
     * comes back.
     */
    private void toSaveWaterMarkBitmap(Bitmap waterMarkBitmap) {

        Uri uri = ImageSaveUtil.saveAlbum(this,
                waterMarkBitmap, Bitmap.CompressFormat.JPEG, 100, false);
        if (uri == null || StringUtil.isEmpty(uri.getPath())) {
            return;
        }
        showLongToast(getString(R.string.water_mark_save));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The merged picture is not in bitmaps, so it is recycled here on its own.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The view is cleared first so it never draws the bitmap recycled just below.
            imgWaterMark.setImageDrawable(null);
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
            System.gc();
            this.finish();
            // The back key is handled here in full; super is not called for it.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
