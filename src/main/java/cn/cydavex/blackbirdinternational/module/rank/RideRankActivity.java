/*
 * Shows a screen with a user portrait and a map image, both loaded through Glide from fixed URLs
 * into the record_crop_detail layout. A long press on the portrait saves a snapshot of the map
 * card as a JPEG path in the app's cache directory. The bound view fields are filled in by the
 * matching view-binding class.
 */
package cn.cydavex.blackbirdinternational.module.rank;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.rank.RideRankContract;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ScreenUtils;

import java.io.File;

public class RideRankActivity extends BaseCompatActivity implements RideRankContract.IRideRankView {

    @BindView(R.id.portrait)
    ImageView imageView;
    @BindView(R.id.record_crop_map)
    ImageView photoImageView;
    @BindView(R.id.top_empty)
    View emptyView;
    @BindView(R.id.fl_portrait)
    FrameLayout frameLayout;
    @BindView(R.id.user_name)
    TextView textView;
    @BindView(R.id.rl_bottom_data)
    RelativeLayout relativeLayout;

    private boolean isRefresh = true;

    @Override
    protected int getLayoutId() {
        return R.layout.record_crop_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        GlideUtil.loadImageViewDefaultPortrait(this, "http://images.example/album/portrait.jpg@200w_200h", imageView);

        GlideUtil.loadImageView(this, "http://images.example/stream/map.png", photoImageView);


        // The listener is attached once in initView, so each long press saves a new snapshot to
        // the same path.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View dView = getWindow().getDecorView();
                View root = dView.getRootView();

                // The card is looked up from the window's root view rather than through a bound
                // field.
                CardView card = root.findViewById(R.id.cv_record_crop_map);

                // Sums the heights of the top spacer, half the portrait frame, the name and the
                // bottom data row, plus 50dp converted to pixels, and logs it beside the root
                // view's height.
                int he = emptyView.getHeight() + frameLayout.getHeight()/2 + textView.getHeight() + relativeLayout.getHeight() + ScreenUtils.dip2px(getApplicationContext(),50);

                LogUtil.e("RideRank", "height:" + he + ",root height:" + root.getHeight());

                // Snapshot the map card and save it to the cache directory
                card.setDrawingCacheEnabled(true);
                // The bitmap is built before the cache is switched off, because disabling the
                // drawing cache releases the cached bitmap.
                Bitmap cardBitmap = Bitmap.createBitmap(card.getDrawingCache());
                card.setDrawingCacheEnabled(false);


                String destPath = Constants.getBlackBirdDir(Constants.BlackBirdDirType.CACHES) + "/test1.jpg";
                File file = new File(destPath);
                PictureFileUtils.saveBitmapFile(cardBitmap, file);

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });


    }

}
