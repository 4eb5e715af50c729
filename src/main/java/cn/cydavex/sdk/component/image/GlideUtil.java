/*
 * Static helpers that start Glide image loads into an ImageView from a url string, a local file
 * path or a drawable resource id, plus helpers that clear Glide's caches. Most url loaders first
 * require a non-null context and view and a url that AppUtil.isEmpty does not report as empty. If
 * those checks fail, they either do nothing or fall back to the plain loader. Option variants
 * build or extend a RequestOptions and pass it to the Context-and-options overload of
 * loadImageView, which itself falls back to a plain load when options is null. Portrait loaders
 * convert a dp size to pixels, decode to that square and circle-crop it.
 */
package cn.cydavex.sdk.component.image;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import cn.cydavex.sdk.R;
import cn.cydavex.sdk.util.AppUtil;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;

/**
 * Glide util
 *
 */
public class GlideUtil {

    /**
     * Plain load with Glide defaults. A null context or view, or an empty url, makes this a no-op.
     * Several other loaders end here as their fallback.
     */
    public static void loadImageView(Context mContext, String url, ImageView mImageView) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .into(mImageView);
        }
    }

    /**
     * Same checks as the plain load. placeHolder is a drawable resource id shown while the request
     * runs.
     */
    public static void loadImageView(Context mContext, String url, ImageView mImageView, int placeHolder) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .placeholder(placeHolder)
                    .into(mImageView);
        }
    }

    /**
     * Fragment variant: Glide.with(Fragment) ties the request to that fragment's lifecycle rather
     * than to a context.
     */
    public static void loadImageView(Fragment mContext, String url, ImageView mImageView) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .into(mImageView);
        }
    }

    /**
     * Central loader for the option-based helpers below; options are applied on top of Glide's
     * defaults.
     */
    public static void loadImageView(Context mContext, String url, ImageView mImageView, RequestOptions options) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url) && options != null) {
            Log.e("YXZ-- GLIDE:", url);
            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .into(mImageView);
        } else {
            // Reached when any check fails. Only a null options with otherwise valid inputs leads
            // to an actual load, done without options, because the plain loader repeats the other
            // three checks.
            loadImageView(mContext, url, mImageView);
        }
    }

    /**
     * Fragment counterpart with the same fallback: valid inputs with null options still load, only
     * without options.
     */
    public static void loadImageView(Fragment mContext, String url, ImageView mImageView, RequestOptions options) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url) && options != null) {
            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .into(mImageView);
        } else {
            loadImageView(mContext, url, mImageView);
        }
    }

    /**
     * Shows the small logo drawable both while loading and on failure, and caches the decoded,
     * transformed result on disk rather than the source data.
     */
    public static void loadImageViewDefaultOption(Context mContext, String url, ImageView mImageView) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ibike_logo_small_bg)
                    .error(R.drawable.ibike_logo_small_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // The suffix test is case-sensitive and looks at the whole string. For example "a.gif"
            // takes the gif path, while "a.GIF" or "a.gif?x=1" take the ordinary path.
            if (url.endsWith("gif")) {
                Glide.with(mContext)
                        .asGif()
                        .load(url)
                        .apply(options)
                        .into(mImageView);
            } else {
                Glide.with(mContext)
                        .load(url)
                        .apply(options)
                        .into(mImageView);
            }
        } else {
            loadImageView(mContext, url, mImageView);
        }
    }

    public static void loadFileImageViewDefaultOption(Context mContext, String url, ImageView mImageView) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ibike_logo_small_bg)
                    .error(R.drawable.ibike_logo_small_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // url is treated as a filesystem path here, not a remote address; a file that cannot
            // be loaded ends in the error drawable.
            File file = new File(url);
            Glide.with(mContext)
                    .load(file)
                    .apply(options)
                    .into(mImageView);
        }
    }

    /**
     * 按指定 dp 尺寸加载圆形头像
     *
     * @param size sizeDp
     */
    private static void loadImageViewDefaultPortraitBySize(Context mContext, String url, ImageView mImageView, int size) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            // size is in dp. At a display density of 2, size 45 becomes about 90 px, and that
            // square is the decode size before circleCrop trims it to a circle.
            int sizePx = QMUIDisplayHelper.dp2px(mContext, size);
            // The default portrait drawable covers both loading and failure;
            // disallowHardwareConfig keeps the decoded bitmap out of the hardware bitmap config.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_user_default_portrait)
                    .error(R.drawable.icon_user_default_portrait)
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(sizePx, sizePx)
                    .circleCrop();
            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .into(mImageView);
        } else {
            loadImageView(mContext, url, mImageView);
        }
    }

    /**
     * 按指定 dp 尺寸和占位图加载圆形头像
     */
    private static void loadImageViewDefaultPortraitBySize(Context mContext, String url, ImageView mImageView, int size, int placeHolder) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            int sizePx = QMUIDisplayHelper.dp2px(mContext, size);
            // Only the loading placeholder comes from the caller; failures still show the default
            // portrait.
            RequestOptions options = new RequestOptions()
                    .placeholder(placeHolder)
                    .error(R.drawable.icon_user_default_portrait)
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(sizePx, sizePx)
                    .circleCrop();
            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .into(mImageView);
        } else {
            loadImageView(mContext, url, mImageView, placeHolder);
        }
    }

    public static void loadImageViewDefaultTeamPortraitBySize(Context mContext, String url, ImageView mImageView) {
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            // The size is fixed at 50 dp, and the team default logo covers loading and failure.
            int sizePx = QMUIDisplayHelper.dp2px(mContext, 50);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_team_default_logo)
                    .error(R.drawable.icon_team_default_logo)
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(sizePx, sizePx)
                    .circleCrop();
            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .into(mImageView);
        } else {
            loadImageView(mContext, url, mImageView);
        }
    }

    /**
     * The public portrait entry points differ only in the dp size they pass on: 45, 50, 60 or 70.
     */
    public static void loadImageViewDefaultPortrait45(Context mContext, String url, ImageView mImageView) {
        loadImageViewDefaultPortraitBySize(mContext, url, mImageView, 45);
    }

    public static void loadImageViewDefaultPortrait(Context mContext, String url, ImageView mImageView) {
        loadImageViewDefaultPortraitBySize(mContext, url, mImageView, 50);
    }

    public static void loadImageViewDefaultPortrait(Context mContext, String url, ImageView mImageView, int placeHolder) {
        // Caller's placeholder, default error drawable, 50 dp circle.
        loadImageViewDefaultPortraitBySize(mContext, url, mImageView, 50, placeHolder);
    }

    public static void loadImageViewDefaultPortrait60(Context mContext, String url, ImageView mImageView) {
        loadImageViewDefaultPortraitBySize(mContext, url, mImageView, 60);
    }

    public static void loadImageViewDefaultPortrait70(Context mContext, String url, ImageView mImageView) {
        loadImageViewDefaultPortraitBySize(mContext, url, mImageView, 70);
    }

    public static void loadImageViewSize(Context mContext, String url, int w, int h, ImageView mImageView, RequestOptions options) {
        // w and h are pixel sizes handed to override. With null options no size is applied and the
        // call ends in the plain load.
        if (options != null) {
            options.override(w, h);
        }
        loadImageView(mContext, url, mImageView, options);
    }

    public static void loadImageViewCustomHolder(Context mContext, String url, ImageView mImageView, int placeHolder, int errorPlaceHolder, RequestOptions options) {
        // Both drawables are resource ids. Given options are extended with them, and a null
        // options is replaced by new options, so the request carries both either way.
        if (options != null) {
            options = options.placeholder(placeHolder).error(errorPlaceHolder);
        } else {
            options = new RequestOptions()
                    .placeholder(placeHolder)
                    .error(errorPlaceHolder);
        }
        loadImageView(mContext, url, mImageView, options);
    }

    /**
     * 跳过内存缓存
     */
    public static void loadImageViewSkipCache(Context mContext, String url, ImageView mImageView, RequestOptions options) {
        // Bypasses Glide's memory cache for this request; disk caching still follows whatever the
        // given options set.
        if (options != null) {
            options = options.skipMemoryCache(true);
        } else {
            options = new RequestOptions().skipMemoryCache(true);
        }
        loadImageView(mContext, url, mImageView, options);
    }

    /**
     * 设置优先级为高
     */
    public static void loadImageViewPriorityHigh(Context mContext, String url, ImageView mImageView, RequestOptions options) {
        // Raises this request above NORMAL-priority ones in Glide's queue. A null options becomes
        // options carrying only the priority.
        if (options != null) {
            options = options.priority(Priority.HIGH);
        } else {
            options = new RequestOptions().priority(Priority.HIGH);
        }
        loadImageView(mContext, url, mImageView, options);
    }

    public static void loadImageViewDefaultAnim(Context mContext, String url, ImageView mImageView) {
        // Defaults are built before the checks. Invalid inputs load nothing here and, unlike
        // loadImageView, have no fallback.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ibike_logo_small_bg)
                .error(R.drawable.ibike_logo_small_bg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
                    .apply(options)
                    .into(mImageView);
        }
    }

    /**
     * 没占位图片的淡入
     */
    public static void loadImageViewDefaultAnimWithOutPlace(Context mContext, String url, ImageView mImageView) {
        // No placeholder is set, so only a failed load shows the logo drawable.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ibike_logo_small_bg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
                    .apply(options)
                    .into(mImageView);
        }
    }

    public static void loadImageViewDefaultAnim(Context mContext, String url, ImageView mImageView, RequestOptions options) {
        // Caller options replace the defaults entirely rather than merging with them, so options
        // without a placeholder get none.
        if (options == null) {
            options = new RequestOptions()
                    .placeholder(R.drawable.ibike_logo_small_bg)
                    .error(R.drawable.ibike_logo_small_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mContext)
                    .load(url)
                    .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
                    .apply(options)
                    .into(mImageView);
        }
    }

    public static void loadImageViewDefaultAnim(String url, ImageView mImageView, RequestOptions options) {
        if (options == null) {
            options = new RequestOptions()
                    .placeholder(R.drawable.ibike_logo_small_bg)
                    .error(R.drawable.ibike_logo_small_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        // Context-free variant: Glide is bound to the view's own context, so only the view and url
        // need checking.
        if (mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mImageView.getContext())
                    .load(url)
                    .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
                    .apply(options)
                    .into(mImageView);
        }
    }

    public static void loadGifAsBitmap(String url, ImageView mImageView, RequestOptions options) {
        if (options == null) {
            options = new RequestOptions()
                    .placeholder(R.drawable.ibike_logo_small_bg)
                    .error(R.drawable.ibike_logo_small_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        if (mImageView != null && !AppUtil.isEmpty(url)) {
            Glide.with(mImageView.getContext())
                    .asBitmap()
                    .load(url)
                    .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
                    .apply(options)
                    .into(mImageView);
        }
    }

    public static void loadImageViewOfResource(Context mContext, int resId, ImageView mImageView) {
        // Loads a drawable resource id with Glide defaults; context and view are handed straight
        // to Glide.
        Glide.with(mContext)
                .load(resId)
                .into(mImageView);
    }

    public static void loadImageViewOfResource(int resId, ImageView mImageView) {
        // Uses the view's context; a null view loads nothing.
        if (mImageView != null) {
            Glide.with(mImageView.getContext())
                    .load(resId)
                    .into(mImageView);
        }
    }

    public static void loadImageViewOfResource(int resId, ImageView mImageView, RequestOptions options) {
        // Unlike the url loaders, a null options here means nothing is loaded at all and there is
        // no fallback.
        if (mImageView != null && options != null) {
            Glide.with(mImageView.getContext())
                    .load(resId)
                    .apply(options)
                    .into(mImageView);
        }
    }

    public static void loadImageViewOfResource(Context mContext, int resId, ImageView mImageView, RequestOptions options) {
        Glide.with(mContext)
                .load(resId)
                .apply(options)
                .into(mImageView);
    }

    public static void loadRoundedCornersImageView(Context mContext, String url, ImageView mImageView, MultiTransformation multi) {
        // bitmapTransform applies every transformation in multi in order, for example a crop
        // followed by rounded corners. A null multi with valid inputs loads the plain image
        // instead.
        if (mContext != null && mImageView != null && !AppUtil.isEmpty(url) && multi != null) {
            Glide.with(mContext)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .into(mImageView);
        } else {
            loadImageView(mContext, url, mImageView);
        }
    }


    public static void clearDiskCache(Context mContext) {
        // Glide requires clearing the disk cache to run off the main thread.
        Glide.get(mContext).clearDiskCache();
    }

    public static void clearMemory(Context mContext) {
        // Glide requires clearMemory to run on the main thread.
        Glide.get(mContext).clearMemory();
    }

    public static void trimMemory(Context mContext, int level) {
        // level is an Android trim level such as those passed to onTrimMemory; Glide frees cached
        // memory to match it.
        Glide.get(mContext).trimMemory(level);
    }

    public static void clearView(ImageView mImageView) {
        // Cancels any pending load for the view and releases what Glide held for it; the view must
        // not be null.
        Glide.with(mImageView.getContext()).clear(mImageView);
    }

}
