/*
 * Previews one image whose path comes from the intent and lets the user accept it or go back for
 * another one. Accepting returns RESULT_OK. Retrying, or pressing back, returns a code for the
 * camera or the album, chosen by the takePhoto extra, and then finishes.
 */
package cn.cydavex.blackbirdinternational.module.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

public class ScanImageActivity extends BaseCompatActivity implements View.OnClickListener {
    ImageView scanView;
    TextView againView;
    TextView useView;
    String imagePath = null;
    boolean takePhoto = false;
    /**
     * Custom result codes that tell the caller which source to reopen: 1000 for the album, 1001
     * for the camera.
     */
    private static final int CODE_RESULT_AGAIN_ALBUM = 1000;
    private static final int CODE_RESULT_AGAIN_CAMERA = 1001;


    @Override
    protected void initView(Bundle savedInstanceState) {
        imagePath = getIntent().getStringExtra("imagePath");
        takePhoto = getIntent().getBooleanExtra("takePhoto", false);
        initView();
    }

    private void initView() {
        scanView = findViewById(R.id.scan_image_view);
        againView = findViewById(R.id.scan_image_again);
        useView = findViewById(R.id.scan_image_use);
        // The retry label matches the source the image came from.
        if (takePhoto) {
            againView.setText(getString(R.string.photo_scan_take_again));
        } else {
            againView.setText(getString(R.string.photo_scan_select_again));
        }
        againView.setOnClickListener(this);
        useView.setOnClickListener(this);
        GlideUtil.loadImageViewDefaultOption(ScanImageActivity.this, imagePath, scanView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_image_again:
                againClick();
                break;
            case R.id.scan_image_use:
                useClick();
                break;
            default:
                break;
        }
    }

    private void againClick() {
        if (takePhoto) {
            setResult(CODE_RESULT_AGAIN_CAMERA);
            finish();
        } else {
            setResult(CODE_RESULT_AGAIN_ALBUM);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports the same "again" result before the default key handling runs.
            againClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void useClick() {
        // 使用当前选择图片作为结果返回
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_image;
    }

}
