/*
 * Lays out album photos as square cells sized for three per screen row and loads each one with
 * Glide, choosing static or GIF loading by how the URL ends. Clicks on the image are reported as
 * child clicks to the adapter's listener.
 */
package cn.cydavex.blackbirdinternational.module.user.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.ui.custom.GifImageView;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class PersonAlbumAdapter extends BaseQuickAdapter<Album, BaseViewHolder> {

    private Context context;
    private int imageSize = 0;

    private RequestOptions requestOptions;

    public PersonAlbumAdapter(int layoutResId) {
        super(layoutResId);
    }

    public PersonAlbumAdapter(int layoutResId, @Nullable List<Album> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        // Screen width minus two 3dp gaps, split three ways: 1080px wide at 3x density gives (1080
        // - 18) / 3 = 354px per cell.
        imageSize = (QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dp2px(context, 3) * 2) / 3;

        requestOptions  = new RequestOptions()
                .placeholder(R.drawable.ibike_logo_small_bg)
                .error(R.drawable.ibike_logo_small_bg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    @Override
    protected void convert(BaseViewHolder helper, Album item) {

        GifImageView albumImage = helper.getView(R.id.album_image);

        helper.addOnClickListener(R.id.album_image);

        String url = item.getPhotoUrl();

        // Image host supports size suffixes for static pictures
        if (url != null && url.contains("pics.cycling-media.example") && !url.contains("gif")) {
            // With imageSize 354 this appends "@354w_354h". A URL that contains "gif" anywhere is
            // left unchanged.
            url += "@" + imageSize + "w_" + imageSize + "h";
        }

        if (albumImage != null){

            // Setting both sides to imageSize keeps every cell square, whatever size the layout
            // gives it.
            albumImage.getLayoutParams().width = imageSize;
            albumImage.getLayoutParams().height = imageSize;

            if(!StringUtil.isEmpty(url)) {
                // Only URLs ending in "gif" take the GIF path, which uses the placeholder and
                // error options built in the constructor.
                if (!url.endsWith("gif")) {
                    albumImage.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(context, url, albumImage);
                }else{
                    albumImage.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, albumImage, requestOptions);
                }
            }
        }
    }
}
