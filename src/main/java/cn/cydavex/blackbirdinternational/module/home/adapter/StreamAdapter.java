/*
 * Binds a mixed feed to list rows across eleven registered view types: a banner, a post without
 * photos, or a post with one to nine photos. For ordinary posts, convert registers child click
 * targets and fills the shared header and footer through showBasicInfo. It then passes the album
 * list to the showAlbum method for the row's view type, which sizes each slot from pixel values
 * precomputed in the constructor and loads the picture. Ownership comes from comparing the sender
 * with the User row read from LitePal at construction; it controls the add-photo button and skips
 * the hidden-track placeholder. The outside-set isJournal flag suppresses that button for every
 * row. When a row is recycled, onViewRecycled passes its avatar and album views to
 * GlideUtil.clearView, chosen by the same view type.
 */
package cn.cydavex.blackbirdinternational.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordSimple;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.custom.GifImageView;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

import org.litepal.LitePal;

/**
 * The multi-type base adapter picks a layout from the type each Stream reports, so every item must
 * report one of the types registered in the constructor (0 to 10). convert then branches on that
 * same type to decide how many album slots to fill. The layout chosen and the album method called
 * must therefore agree on how many image views exist.
 */
public class StreamAdapter extends BaseMultiItemQuickAdapter<Stream, BaseViewHolder> {

    /**
     * Kept for the adapter's lifetime and used for dp conversion, string and color lookups, and
     * every GlideUtil call that takes a context.
     */
    private Context context;
    /**
     * Pixel sizes computed once in the constructor from the screen width at that moment, so a
     * width change after construction is not picked up. Several are aliases of one value:
     * fourWidth, fiveWidth1 and fiveHeight1 all equal twoSize, and fiveWidth2, fiveHeight2 and
     * sixWidth all equal one third of the two-margin width. Because widths equal heights, every
     * tile except the tall third image in the three-photo layout is square.
     */
    private int marginWidth, screenWidth, twoSize, threeWidth, threeWidth2, fourWidth, fiveWidth1, fiveWidth2, fiveHeight1, fiveHeight2, sixWidth;
    /**
     * options is for the round avatar in the header; animOptions is for album photos and has no
     * fixed size, so the target view's layout params decide the decode size.
     */
    private RequestOptions options, animOptions;

    /**
     * A single snapshot of the first stored User, read when the adapter is built. getIsMy compares
     * every sender against it, so signing in as someone else after construction does not change
     * ownership until a new adapter is made. If nothing is stored, it is null and no row counts as
     * mine.
     */
    private User mUser;
    /**
     * When true, showBasicInfo hides the add-photo button on every row, whatever the ownership or
     * album count.
     */
    private boolean isJournal = false;

    private boolean isRecommend = false;

    /**
     * Registers layouts for view types 0 to 10. Types 0 and 1 share record_item_type_one, which is
     * why convert explicitly hides the single image slot for type 0. Type 10 is the banner layout.
     * The remaining types map one-to-one to layouts holding two to nine image slots.
     */
    public StreamAdapter(List<Stream> data, Context context) {
        super(data);
        this.context = context;
        mUser = LitePal.findFirst(User.class);
        addItemType(0, R.layout.record_item_type_one);
        addItemType(1, R.layout.record_item_type_one);
        addItemType(2, R.layout.record_item_type_two);
        addItemType(3, R.layout.record_item_type_three);
        addItemType(4, R.layout.record_item_type_four);
        addItemType(5, R.layout.record_item_type_five);
        addItemType(6, R.layout.record_item_type_six);
        addItemType(7, R.layout.record_item_type_seven);
        addItemType(8, R.layout.record_item_type_eight);
        addItemType(9, R.layout.record_item_type_nine);
        addItemType(10, R.layout.record_item_type_banner);

        // marginWidth is the 3dp gap placed between neighbouring tiles. padding is the 46dp of
        // screen width that the photo grid does not get, and it is subtracted before any tile size
        // is derived.
        marginWidth = QMUIDisplayHelper.dp2px(context, 3);
        int padding = QMUIDisplayHelper.dp2px(context, 46);

        screenWidth = QMUIDisplayHelper.getScreenWidth(context);

        // The avatar request is decoded at a 45dp square and circle-cropped. It uses the default
        // portrait drawable both while loading and on failure. With DiskCacheStrategy.RESOURCE,
        // Glide stores the transformed result on disk, so the cropped avatar is reused rather than
        // recomputed.
        int size = QMUIDisplayHelper.dp2px(context, 45);
        options = new RequestOptions()
                .placeholder(R.drawable.icon_user_default_portrait)
                .error(R.drawable.icon_user_default_portrait)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(size, size)
                .circleCrop();

        // Album photos show a logo drawable while loading and on error. They are cached as
        // transformed resources like avatars, but with no override or crop, so sizing comes from
        // the view and the URL's resize query.
        animOptions = (new RequestOptions())
                .placeholder(R.drawable.ibike_logo_small_bg)
                .error(R.drawable.ibike_logo_small_bg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // 2、3个图
        int temp = (screenWidth - marginWidth - padding);
        // The two- and three-photo width sets aside one gap between tiles. Example: screen 1080,
        // margin 9, padding 138 gives temp 933. twoSize is then 466, so one row is 466 + 9 + 466 =
        // 941, about the 942 available (1080 − 138). threeWidth is 311.
        twoSize = temp / 2;
        threeWidth = temp / 3;
        // Multiplying before dividing keeps the remainder. With temp 935, 2*935/3 is 623, while
        // 2*(935/3) would be 622. For temp 933 both give 622, so the three-photo row is 311 + 9 +
        // 622 = 942, the full 1080 − 138.
        threeWidth2 = 2 * temp / 3;
        // 5-9个图预留两个边距
        temp = screenWidth - 2 * marginWidth - padding;
        // The four-photo grid reuses twoSize, computed with one gap, so each of its two rows
        // matches the two-photo row (466 + 9 + 466). The big tiles of the five-photo layout reuse
        // the same size, so its first row lines up with the four-photo grid.
        fourWidth = twoSize;
        fiveWidth1 = fourWidth;
        // With the two-gap width, temp becomes 1080 − 18 − 138 = 924 in the running example, and
        // each small tile is 308. Three of them plus two 9px gaps give 308*3 + 18 = 942, the same
        // total width as the rows above.
        fiveWidth2 = temp / 3;
        // Heights copy widths, which keeps the five-photo tiles square. The first row is two 466
        // squares and the second row is three 308 squares.
        fiveHeight1 = fiveWidth1;
        fiveHeight2 = fiveWidth2;
        // One tile size serves every layout from six to nine photos. Each of those methods lays
        // tiles in rows of three at 308px in the running example.
        sixWidth = temp / 3;
    }

    /**
     * Per-row binding. Banners are bound on their own. Every other row gets its click targets, the
     * header and footer from showBasicInfo, and then album slots filled according to the view
     * type. The view type, not the album count, decides which showAlbum method runs.
     */
    @Override
    protected void convert(BaseViewHolder helper, Stream item) {
        // Rows bound with a null Stream are left with whatever the recycled views last showed.
        if (item == null) return;
        // The banner branch is chosen by the category string, with the constant on the left so a
        // null category simply falls through to the post branch.
        if ("banner".equals(item.getCategory())) {
            showBanner(helper, item);
        } else {
            // 基础信息同样设置点击事件
            helper.addOnClickListener(R.id.iv_record_item_head);
            // These ids, together with the avatar registered just above, are reported to the
            // adapter's item-child click listener, which tells header, body, kudos and add-photo
            // taps apart by view id.
            helper.addOnClickListener(R.id.ll_record_item);
            helper.addOnClickListener(R.id.img_record_item_kudos);
            helper.addOnClickListener(R.id.img_record_item_add);
            // Ownership is computed once per bind and passed down, so the add-photo rule in
            // showBasicInfo and the hidden-track rule in the album methods use the same answer.
            boolean isMine = getIsMy(item);
            showBasicInfo(helper, item, isMine);
            // May be null. Each album method checks null and length before indexing, and
            // showBasicInfo checks null before reading its size.
            List<Album> list = item.getAlbumsAll();
            switch (helper.getItemViewType()) {
                // Type 0 reuses the single-photo layout, so its image slot must be hidden
                // explicitly. Otherwise it would keep whatever a recycled type-1 row last showed.
                case 0: // 没有图
                    helper.getView(R.id.img_record_item_album_one).setVisibility(View.GONE);
                    break;
                case 1:
                    showAlbumOne(helper, item, isMine, list);
                    break;
                case 2:
                    // 两个图
                    showAlbumTwo(helper, item, isMine, list);
                    break;
                case 3:
                    // 三个图
                    showAlbumThree(helper, item, isMine, list);
                    break;
                case 4:
                    // 四个图
                    showAlbumFour(helper, item, isMine, list);
                    break;
                case 5:
                    // 五个图
                    showAlbumFive(helper, item, isMine, list);
                    break;
                case 6:
                    // 六个图
                    showAlbumSix(helper, item, isMine, list);
                    break;
                case 7:
                    // 七个图
                    showAlbumSeven(helper, item, isMine, list);
                    break;
                case 8:
                    // 八个图
                    showAlbumEight(helper, item, isMine, list);
                    break;
                case 9:
                    // 九个图
                    showAlbumNine(helper, item, isMine, list);
                    break;
                // Any type without a case, such as 10 when the category is not "banner", gets the
                // header and footer but no album binding.
                default:
                    break;
            }
        }
    }

    /**
     * 显示banner
     */
    private void showBanner(BaseViewHolder helper, Stream item) {
        // Loads the item's face image into the banner view with GlideUtil's option-less overload,
        // then registers the banner as a child click target so taps reach the item-child listener.
        if (item == null) return;
        GlideUtil.loadImageView(context, item.getFaceImage(), (ImageView) helper.getView(R.id.banner));
        helper.addOnClickListener(R.id.banner);
    }

    /**
     * 显示基础信息 头像/名字
     */
    private void showBasicInfo(BaseViewHolder helper, Stream item, boolean isMine) {
        // Fills everything except the album grid: sender, closed-post marker, time, text, ride
        // statistics, source badge, add-photo button, kudos and comment count. Each view is set in
        // an if/else here, except the bottom text and the source views. Those two are only changed
        // in some branches, so a recycled row keeps its earlier state when those branches are
        // skipped.
        if (item == null) return;
        User user = item.getSender();
        // A present sender sets name, level icon and avatar. The avatar uses the 45dp circular
        // options.
        if (user != null) {
            helper.setText(R.id.tv_record_item_user_name, user.getNickname());
            LevelUtils.setLevelSmallIcon2(context, user.getLevel(), (ImageView) helper.getView(R.id.img_record_item_user_level));
            GlideUtil.loadImageView(context, user.getPortrait(), (ImageView) helper.getView(R.id.iv_record_item_head), options);
        } else {
            // Without a sender, the name is blanked, the level icon is given level 0, and the
            // official badge is hidden. Recycled rows therefore do not keep the previous sender's
            // details. The avatar view is not touched on this path.
            helper.setText(R.id.tv_record_item_user_name, "");
            LevelUtils.setLevelSmallIcon2(context, 0, (ImageView) helper.getView(R.id.img_record_item_user_level));
            helper.getView(R.id.img_record_item_user_official).setVisibility(View.GONE);
        }

        // 该动态被关闭
        if (item.getHotLevel() < 0) {
            // A negative hot level marks the post as closed. INVISIBLE, rather than GONE, keeps
            // the marker's space, so the header does not shift between closed and normal posts.
            helper.getView(R.id.img_record_item_not_normal).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.img_record_item_not_normal).setVisibility(View.INVISIBLE);
        }

        //设置时间
        helper.setText(R.id.tv_record_item_time, TimeUtil.parseTime2(item.getTime(), context));
        // Non-empty text goes to one of two places. Posts with a positive journal id show it in
        // the bottom text view and hide the top one. Other posts show it in the top view.
        if (!StringUtil.isEmpty(item.getContent())) {
            if (item.getJournalId() > 0) {
                // 动态
                helper.getView(R.id.tv_record_content).setVisibility(View.GONE);
                helper.getView(R.id.tv_record_item_bottom_content).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_record_item_bottom_content, item.getContent());
            } else {
                helper.getView(R.id.tv_record_content).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_record_content, item.getContent());
                // The bottom text view is hidden only when there is exactly one album. With any
                // other count, its visibility is left as the layout or a previous bind set it.
                if (item.getAlbumsAll() != null && item.getAlbumsAll().size() == 1) {
                    helper.getView(R.id.tv_record_item_bottom_content).setVisibility(View.GONE);
                }
            }
        } else {
            helper.getView(R.id.tv_record_content).setVisibility(View.GONE);
            if (item.getAlbumsAll() != null && item.getAlbumsAll().size() == 1) {
                helper.getView(R.id.tv_record_item_bottom_content).setVisibility(View.GONE);
            }
        }

        // Ride statistics appear only for a non-null record with a non-zero id. A null record or
        // id 0 hides the whole statistics row.
        RecordSimple byRecord = item.getRecord();
        if (byRecord != null) {
            if (byRecord.getRecordId() == 0) {
                helper.getView(R.id.ll_record_item_info).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.ll_record_item_info).setVisibility(View.VISIBLE);

                // Speed and distance are divided by 1000.0 before rounding to two places. A
                // distance of 12345 becomes 12.345, which goes to doubleRound with 2 and is then
                // turned into text. Duration goes through secondToString2, and the summed height
                // is shown unscaled.
                int speed = byRecord.getAvgSpeed();// 速度
                int times = byRecord.getDistance();// 距离
                int int_d = byRecord.getDuration();// 时长
                int slope = byRecord.getSumHeight();// 累计爬升
                String str_speed = String.valueOf(PublicUtils.doubleRound((speed / 1000.0), 2));
                String str_distance = String.valueOf(PublicUtils.doubleRound((times / 1000.0), 2));
                // String.valueOf is needed because passing a bare int to setText would select the
                // overload that treats the number as a string resource id, not as text to display.
                helper.setText(R.id.tv_record_item_score, String.valueOf(slope));
                String str_time = PublicUtils.secondToString2(int_d);
                helper.setText(R.id.tv_record_item_use_time, str_time);
                helper.setText(R.id.tv_record_item_distance, str_distance);
                helper.setText(R.id.tv_record_item_speed, str_speed);
            }
        } else {
            helper.getView(R.id.ll_record_item_info).setVisibility(View.GONE);
        }

        // Empty or missing client types leave both source views untouched. For posts with a
        // positive journal id, the source is always hidden.
        String clientType = item.getClientType();
        if (!StringUtil.isEmpty(clientType)) {
            if (item.getJournalId() > 0) {
                // 动态 隐藏来源信息
                helper.getView(R.id.img_record_item_source).setVisibility(View.GONE);
                helper.getView(R.id.tv_record_item_source).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.img_record_item_source).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_record_item_source).setVisibility(View.VISIBLE);
                // These comparisons are exact, so only the listed spellings match. For example,
                // "Android" matches none of them and reaches the fallback, which shows the generic
                // label followed by "ANDROID".
                if (clientType.equals("android") || clientType.equals("IPHONE") || clientType.equals("iphone")) {
                    helper.setText(R.id.tv_record_item_source, context.getString(R.string.source_from_app));
                    GlideUtil.loadImageViewOfResource(R.drawable.icon_source_app, (ImageView) helper.getView(R.id.img_record_item_source));
                } else if (clientType.equals("V_SYS") || clientType.equals("v_sys")) {
                    helper.setText(R.id.tv_record_item_source, context.getString(R.string.source_from_v_sys));
                    GlideUtil.loadImageViewOfResource(R.drawable.icon_source_v_sys, (ImageView) helper.getView(R.id.img_record_item_source));
                } else if (clientType.equals("FIT_FILE") || clientType.equals("fit_file")) {
                    helper.setText(R.id.tv_record_item_source, context.getString(R.string.source_from_fit_file));
                    GlideUtil.loadImageViewOfResource(R.drawable.icon_source_fit_file, (ImageView) helper.getView(R.id.img_record_item_source));
                } else if (clientType.equals("TRAINER") || clientType.equals("trainer")) {
                    helper.setText(R.id.tv_record_item_source, context.getString(R.string.source_from_riding_station));
                    GlideUtil.loadImageViewOfResource(R.drawable.icon_source_riding_station, (ImageView) helper.getView(R.id.img_record_item_source));
                } else if (clientType.toUpperCase().equals("BB16") || clientType.toUpperCase().equals("BB18")) {
                    helper.setText(R.id.tv_record_item_source, context.getString(R.string.source_from_bb) + " " + clientType.toUpperCase());
                    GlideUtil.loadImageViewOfResource(R.drawable.icon_source_bb10, (ImageView) helper.getView(R.id.img_record_item_source));
                } else {
                    // Any other type shows the generic source label followed by the uppercased
                    // type. For example, "watch" becomes the label plus " WATCH".
                    helper.setText(R.id.tv_record_item_source, context.getString(R.string.source_from) + " " + clientType.toUpperCase());
                    GlideUtil.loadImageViewOfResource(R.drawable.icon_source_bb10, (ImageView) helper.getView(R.id.img_record_item_source));
                }
            }
        }

        // The add-photo button appears only when all of these hold: the post is mine, there are
        // fewer than 9 albums, the adapter is not in journal mode, the record is null or has a
        // non-zero id, and the first album's preview URL does not contain "empty.jpg". Example: my
        // post with 3 real photos and record id 42 shows the button. The same post with 9 photos,
        // or with record id 0, hides it.
        if (isMine && item.getAlbumsAll() != null && item.getAlbumsAll().size() < 9 && !isJournal()) {
            if (byRecord != null && byRecord.getRecordId() == 0) {
                helper.getView(R.id.img_record_item_add).setVisibility(View.GONE);
            } else {
                if (item.getAlbumsAll().size() >= 1) {
                    // A first album whose preview URL contains "empty.jpg" is treated as a
                    // placeholder, so the button stays hidden.
                    if (!item.getAlbumsAll().get(0).getPhotoPreUrl().contains("empty.jpg")) {
                        helper.getView(R.id.img_record_item_add).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.img_record_item_add).setVisibility(View.GONE);
                    }
                } else {
                    helper.getView(R.id.img_record_item_add).setVisibility(View.GONE);
                }
            }
        } else {
            helper.getView(R.id.img_record_item_add).setVisibility(View.GONE);
        }

        // The kudos size arrives as a String, so it is compared to "0" as text. A count of "0" is
        // set but made INVISIBLE, which keeps the icon row's spacing.
        helper.setText(R.id.tv_record_item_kudos_number, item.getKudosSize());
        if ("0".equals(item.getKudosSize())) {
            helper.getView(R.id.tv_record_item_kudos_number).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.tv_record_item_kudos_number).setVisibility(View.VISIBLE);
        }
        // "Y" shows the pressed icon with the kudos color, and "N" shows the normal icon in light
        // grey. Any other value, including null, hides the count even when it is non-zero, and
        // leaves the icon as it was.
        if ("Y".equals(item.getKudosed())) {
            ((TextView) helper.getView(R.id.tv_record_item_kudos_number)).setTextColor(context.getResources().getColor(R.color.kudosColor));
            GlideUtil.loadImageViewOfResource(R.drawable.icon_moment_kudo_press, (ImageView) helper.getView(R.id.img_record_item_kudos));
        } else if ("N".equals(item.getKudosed())) {
            ((TextView) helper.getView(R.id.tv_record_item_kudos_number)).setTextColor(context.getResources().getColor(R.color.lightgrey));
            GlideUtil.loadImageViewOfResource(R.drawable.icon_moment_kudo_normal, (ImageView) helper.getView(R.id.img_record_item_kudos));
        } else {
            helper.getView(R.id.tv_record_item_kudos_number).setVisibility(View.INVISIBLE);
        }

        // As with the height above, String.valueOf keeps the int count from being read as a
        // resource id.
        helper.setText(R.id.tv_moment_comment_count, String.valueOf(item.getCommentSize()));
    }

    /**
     * The single photo spans the full screen width at half that height. With 1080 that is
     * 1080×540. Unlike the other album methods, it builds RelativeLayout params for its slot.
     */
    private void showAlbumOne(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        // The slot is registered as a click target before the guard, so it stays clickable even
        // when the album list is empty and nothing is loaded.
        helper.addOnClickListener(R.id.img_record_item_album_one);
        if (list == null || list.size() <= 0) return;
        Album album1 = list.get(0);
        int width = screenWidth;
        int height = width / 2;
        GifImageView view = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // When the post hides its track and the viewer is not the sender, the slot shows the
        // forbidden-map drawable instead of the photo. Owners always see their own images.
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            // Emptiness is judged on the preview URL. A blank value, or one ending in "empty.jpg",
            // hides the slot. Otherwise the full photo URL is what gets loaded.
            if (album1.getPhotoPreUrl().isEmpty() || album1.getPhotoPreUrl().endsWith("empty.jpg")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                String url1;
                // URLs on the fixed image host get a resize-and-rotate query sized to the slot,
                // unless the album is flagged "Y" as a track map. With width 1080 the query asks
                // for w_1080,h_540. Other URLs load as given.
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !"Y".equals(album1.getIsTrackMap())) {
                    url1 = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + width + ",h_" + height + "/rotate,0";
                } else {
                    url1 = album1.getPhotoUrl();
                }
                // GIF handling depends on the URL's ending. setGif is called before the load, so
                // the view's mode matches the loader used: the default animated loader for stills,
                // loadGifAsBitmap for GIFs.
                if (!url1.endsWith("gif")) {
                    view.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url1, view, animOptions);
                } else {
                    view.setGif(true);
                    GlideUtil.loadGifAsBitmap(url1, view, animOptions);
                }
            }
        }
    }

    /**
     * Two squares of twoSize side by side. Only the second gets a left margin, so in the example
     * the row is 466 + 9 + 466.
     */
    private void showAlbumTwo(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        // Fewer than two albums returns before list.get(1) could throw. The slots are still
        // clickable, but they keep their earlier size and content.
        if (list == null || list.size() <= 1) return;
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(twoSize, twoSize);
        view1.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(twoSize, twoSize);
        params2.leftMargin = marginWidth;
        view2.setLayoutParams(params2);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        // Only the first slot is replaced by the forbidden-map drawable. The second photo is still
        // checked and loaded below.
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);
            } else {
                view1.setVisibility(View.VISIBLE);
                String url;
                // Two tests look for "gif" in different places. The resize query is skipped when
                // "gif" appears anywhere in the URL, while the loader choice looks only at the
                // ending. A URL with "gifts" in its path and ending in ".jpg" is therefore loaded
                // unresized as a still image. A URL ending in ".gif" is unresized and loaded as a
                // GIF.
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + twoSize + ",h_" + twoSize + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }
        // The second slot is not covered by the hidden-track rule. It hides only when its own
        // photo URL is blank or ends in "empty.jpg".
        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            view2.setVisibility(View.VISIBLE);
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + twoSize + ",h_" + twoSize + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }
    }

    /**
     * One large tile beside two stacked small ones. The small tiles get a right margin, and the
     * second small tile also gets a top margin.
     */
    private void showAlbumThree(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        helper.addOnClickListener(R.id.img_record_item_album_three);
        if (list == null || list.size() <= 2) return;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(threeWidth, threeWidth);
        params1.rightMargin = marginWidth;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(threeWidth, threeWidth);
        params2.rightMargin = marginWidth;
        params2.topMargin = marginWidth;
        // The large tile is made one gap taller than it is wide so it matches the stacked pair. In
        // the example, 311 + 9 + 311 = 631 equals 622 + 9.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(threeWidth2, threeWidth2 + marginWidth);
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        GifImageView view3 = (GifImageView) helper.getView(R.id.img_record_item_album_three);
        view1.setLayoutParams(params1);
        view2.setLayoutParams(params2);
        view3.setLayoutParams(params3);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        Album album3 = list.get(2);
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);
            } else {
                String url;
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    // Small tiles request a threeWidth square from the image host. In the example
                    // that is w_311,h_311.
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + threeWidth + ",h_" + threeWidth + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                view1.setVisibility(View.VISIBLE);
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }
        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + threeWidth + ",h_" + threeWidth + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            view2.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }
        if (album3.getPhotoUrl().isEmpty() || album3.getPhotoUrl().endsWith("empty.jpg")) {
            view3.setVisibility(View.GONE);
        } else {
            String url;
            if (album3.getPhotoUrl().contains("http://pics.photos.example/") && !album3.getPhotoUrl().contains("gif")) {
                // The large tile asks the host for a threeWidth2 square (622×622), while its view
                // is 622×631, so the picture is drawn into a slightly taller box.
                url = album3.getPhotoUrl() + "?x-oss-process=image/resize,w_" + threeWidth2 + ",h_" + threeWidth2 + "/rotate,0";
            } else {
                url = album3.getPhotoUrl();
            }
            view3.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view3.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view3, animOptions);
            } else {
                view3.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view3, animOptions);
            }
        }
    }

    /**
     * A two-by-two grid of fourWidth squares. Tiles two and four get a left gap, and tiles three
     * and four get a top gap, giving 466 + 9 + 466 in both directions in the example.
     */
    private void showAlbumFour(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        helper.addOnClickListener(R.id.img_record_item_album_three);
        helper.addOnClickListener(R.id.img_record_item_album_four);
        // The guard requires at least four albums before list.get(3). A type-4 row with three
        // albums returns here without touching sizes or images.
        if (list == null || list.size() <= 3) return;
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        GifImageView view3 = (GifImageView) helper.getView(R.id.img_record_item_album_three);
        GifImageView view4 = (GifImageView) helper.getView(R.id.img_record_item_album_four);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(fourWidth, fourWidth);
        view1.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(fourWidth, fourWidth);
        params2.leftMargin = marginWidth;
        view2.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(fourWidth, fourWidth);
        params3.topMargin = marginWidth;
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(fourWidth, fourWidth);
        params4.topMargin = marginWidth;
        params4.leftMargin = marginWidth;
        view3.setLayoutParams(params3);
        view4.setLayoutParams(params4);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        Album album3 = list.get(2);
        Album album4 = list.get(3);
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);
            } else {
                String url;
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    // Each tile in this layout requests fourWidth for both query dimensions, e.g.
                    // w_466,h_466, matching its square view.
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fourWidth + ",h_" + fourWidth + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                view1.setVisibility(View.VISIBLE);
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }
        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fourWidth + ",h_" + fourWidth + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            view2.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }

        if (album3.getPhotoUrl().isEmpty() || album3.getPhotoUrl().endsWith("empty.jpg")) {
            view3.setVisibility(View.GONE);
        } else {
            String url;
            if (album3.getPhotoUrl().contains("http://pics.photos.example/") && !album3.getPhotoUrl().contains("gif")) {
                url = album3.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fourWidth + ",h_" + fourWidth + "/rotate,0";
            } else {
                url = album3.getPhotoUrl();
            }
            view3.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view3.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view3, animOptions);
            } else {
                view3.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view3, animOptions);
            }
        }
        if (album4.getPhotoUrl().isEmpty() || album4.getPhotoUrl().endsWith("empty.jpg")) {
            view4.setVisibility(View.GONE);
        } else {
            String url;
            if (album4.getPhotoUrl().contains("http://pics.photos.example/") && !album4.getPhotoUrl().contains("gif")) {
                url = album4.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fourWidth + ",h_" + fourWidth + "/rotate,0";
            } else {
                url = album4.getPhotoUrl();
            }
            view4.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view4.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view4, animOptions);
            } else {
                view4.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view4, animOptions);
            }
        }
    }

    /**
     * Two large squares (fiveWidth1) in the first group and three small squares (fiveWidth2) after
     * them. The small tiles carry top margins, and the second and third of them also carry left
     * margins. In the example that gives rows of 466 + 9 + 466 and 308 + 9 + 308 + 9 + 308.
     */
    private void showAlbumFive(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        helper.addOnClickListener(R.id.img_record_item_album_three);
        helper.addOnClickListener(R.id.img_record_item_album_four);
        helper.addOnClickListener(R.id.img_record_item_album_five);
        if (list == null || list.size() <= 4) return;
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        GifImageView view3 = (GifImageView) helper.getView(R.id.img_record_item_album_three);
        GifImageView view4 = (GifImageView) helper.getView(R.id.img_record_item_album_four);
        GifImageView view5 = (GifImageView) helper.getView(R.id.img_record_item_album_five);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(fiveWidth1, fiveHeight1);
        params2.leftMargin = marginWidth;
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(fiveWidth2, fiveHeight2);
        params3.topMargin = marginWidth;
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(fiveWidth2, fiveHeight2);
        params4.topMargin = marginWidth;
        params4.leftMargin = marginWidth;
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(fiveWidth2, fiveHeight2);
        params5.topMargin = marginWidth;
        params5.leftMargin = marginWidth;
        // The first tile gets fresh params with no margins, so a recycled view does not keep
        // margins set by another layout.
        view1.setLayoutParams(new LinearLayout.LayoutParams(fiveWidth1, fiveHeight1));
        view2.setLayoutParams(params2);
        view3.setLayoutParams(params3);
        view4.setLayoutParams(params4);
        view5.setLayoutParams(params5);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        Album album3 = list.get(2);
        Album album4 = list.get(3);
        Album album5 = list.get(4);
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);
            } else {
                String url;
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    // The large tiles use fiveWidth1 for both query dimensions. Because
                    // fiveHeight1 equals fiveWidth1, the request matches the view's box.
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fiveWidth1 + ",h_" + fiveWidth1 + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                view1.setVisibility(View.VISIBLE);
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }

        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fiveWidth1 + ",h_" + fiveWidth1 + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            view2.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }

        if (album3.getPhotoUrl().isEmpty() || album3.getPhotoUrl().endsWith("empty.jpg")) {
            view3.setVisibility(View.GONE);
        } else {
            String url;
            if (album3.getPhotoUrl().contains("http://pics.photos.example/") && !album3.getPhotoUrl().contains("gif")) {
                // From the third photo on, requests use the small size, e.g. w_308,h_308 in the
                // running example.
                url = album3.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fiveWidth2 + ",h_" + fiveWidth2 + "/rotate,0";
            } else {
                url = album3.getPhotoUrl();
            }
            view3.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view3.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view3, animOptions);
            } else {
                view3.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view3, animOptions);
            }
        }

        if (album4.getPhotoUrl().isEmpty() || album4.getPhotoUrl().endsWith("empty.jpg")) {
            view4.setVisibility(View.GONE);
        } else {
            String url;
            if (album4.getPhotoUrl().contains("http://pics.photos.example/") && !album4.getPhotoUrl().contains("gif")) {
                url = album4.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fiveWidth2 + ",h_" + fiveWidth2 + "/rotate,0";
            } else {
                url = album4.getPhotoUrl();
            }
            view4.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view4.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view4, animOptions);
            } else {
                view4.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view4, animOptions);
            }
        }
        if (album5.getPhotoUrl().isEmpty() || album5.getPhotoUrl().endsWith("empty.jpg")) {
            view5.setVisibility(View.GONE);
        } else {
            String url;
            if (album5.getPhotoUrl().contains("http://pics.photos.example/") && !album5.getPhotoUrl().contains("gif")) {
                url = album5.getPhotoUrl() + "?x-oss-process=image/resize,w_" + fiveWidth2 + ",h_" + fiveWidth2 + "/rotate,0";
            } else {
                url = album5.getPhotoUrl();
            }
            view5.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view5.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view5, animOptions);
            } else {
                view5.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view5, animOptions);
            }
        }
    }

    /**
     * Six sixWidth squares. The margins follow a pattern of three per row: a left gap before the
     * second and third tile of each group, and a top gap on tiles four to six.
     */
    private void showAlbumSix(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        helper.addOnClickListener(R.id.img_record_item_album_three);
        helper.addOnClickListener(R.id.img_record_item_album_four);
        helper.addOnClickListener(R.id.img_record_item_album_five);
        helper.addOnClickListener(R.id.img_record_item_album_six);
        // Needs at least six albums. A type-6 row with five returns here, and its slots keep their
        // previous sizes and images.
        if (list == null || list.size() <= 5) return;
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        GifImageView view3 = (GifImageView) helper.getView(R.id.img_record_item_album_three);
        GifImageView view4 = (GifImageView) helper.getView(R.id.img_record_item_album_four);
        GifImageView view5 = (GifImageView) helper.getView(R.id.img_record_item_album_five);
        GifImageView view6 = (GifImageView) helper.getView(R.id.img_record_item_album_six);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params2.leftMargin = marginWidth;
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params3.leftMargin = marginWidth;
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params4.topMargin = marginWidth;
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params5.leftMargin = marginWidth;
        params5.topMargin = marginWidth;
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params6.leftMargin = marginWidth;
        params6.topMargin = marginWidth;
        // The first tile starts the grid, so it gets margin-free params.
        view1.setLayoutParams(new LinearLayout.LayoutParams(sixWidth, sixWidth));
        view2.setLayoutParams(params2);
        view3.setLayoutParams(params3);
        view4.setLayoutParams(params4);
        view5.setLayoutParams(params5);
        view6.setLayoutParams(params6);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        Album album3 = list.get(2);
        Album album4 = list.get(3);
        Album album5 = list.get(4);
        Album album6 = list.get(5);
        // As in the smaller layouts, only slot one is swapped for the forbidden-map image. Slots
        // two to six still load normally.
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);
            } else {
                String url;
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                view1.setVisibility(View.VISIBLE);
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }

        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            view2.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }

        if (album3.getPhotoUrl().isEmpty() || album3.getPhotoUrl().endsWith("empty.jpg")) {
            view3.setVisibility(View.GONE);
        } else {
            String url;
            if (album3.getPhotoUrl().contains("http://pics.photos.example/") && !album3.getPhotoUrl().contains("gif")) {
                url = album3.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album3.getPhotoUrl();
            }
            view3.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view3.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view3, animOptions);
            } else {
                view3.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view3, animOptions);
            }
        }

        if (album4.getPhotoUrl().isEmpty() || album4.getPhotoUrl().endsWith("empty.jpg")) {
            view4.setVisibility(View.GONE);
        } else {
            String url;
            if (album4.getPhotoUrl().contains("http://pics.photos.example/") && !album4.getPhotoUrl().contains("gif")) {
                url = album4.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album4.getPhotoUrl();
            }
            view4.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view4.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view4, animOptions);
            } else {
                view4.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view4, animOptions);
            }
        }

        if (album5.getPhotoUrl().isEmpty() || album5.getPhotoUrl().endsWith("empty.jpg")) {
            view5.setVisibility(View.GONE);
        } else {
            String url;
            if (album5.getPhotoUrl().contains("http://pics.photos.example/") && !album5.getPhotoUrl().contains("gif")) {
                url = album5.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album5.getPhotoUrl();
            }
            view5.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view5.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view5, animOptions);
            } else {
                view5.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view5, animOptions);
            }
        }

        if (album6.getPhotoUrl().isEmpty() || album6.getPhotoUrl().endsWith("empty.jpg")) {
            view6.setVisibility(View.GONE);
        } else {
            String url;
            if (album6.getPhotoUrl().contains("http://pics.photos.example/") && !album6.getPhotoUrl().contains("gif")) {
                url = album6.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album6.getPhotoUrl();
            }
            view6.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view6.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view6, animOptions);
            } else {
                view6.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view6, animOptions);
            }
        }
    }

    /**
     * Seven tiles. The first six repeat the six-photo margins, and the seventh gets only a top
     * gap, so it starts a new group at the left edge.
     */
    private void showAlbumSeven(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        helper.addOnClickListener(R.id.img_record_item_album_three);
        helper.addOnClickListener(R.id.img_record_item_album_four);
        helper.addOnClickListener(R.id.img_record_item_album_five);
        helper.addOnClickListener(R.id.img_record_item_album_six);
        helper.addOnClickListener(R.id.img_record_item_album_seven);
        // At least seven albums are needed before list.get(6).
        if (list == null || list.size() <= 6) return;
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        GifImageView view3 = (GifImageView) helper.getView(R.id.img_record_item_album_three);
        GifImageView view4 = (GifImageView) helper.getView(R.id.img_record_item_album_four);
        GifImageView view5 = (GifImageView) helper.getView(R.id.img_record_item_album_five);
        GifImageView view6 = (GifImageView) helper.getView(R.id.img_record_item_album_six);
        GifImageView view7 = (GifImageView) helper.getView(R.id.img_record_item_album_seven);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params2.leftMargin = marginWidth;
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params3.leftMargin = marginWidth;
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params4.topMargin = marginWidth;
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params5.leftMargin = marginWidth;
        params5.topMargin = marginWidth;
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params6.leftMargin = marginWidth;
        params6.topMargin = marginWidth;
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params7.topMargin = marginWidth;
        view1.setLayoutParams(new LinearLayout.LayoutParams(sixWidth, sixWidth));
        view2.setLayoutParams(params2);
        view3.setLayoutParams(params3);
        view4.setLayoutParams(params4);
        view5.setLayoutParams(params5);
        view6.setLayoutParams(params6);
        view7.setLayoutParams(params7);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        Album album3 = list.get(2);
        Album album4 = list.get(3);
        Album album5 = list.get(4);
        Album album6 = list.get(5);
        Album album7 = list.get(6);
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);
            } else {
                String url;
                // Here visibility is set before the URL is built. The order does not matter, since
                // both happen before the load call.
                view1.setVisibility(View.VISIBLE);
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }

        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            view2.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }

        if (album3.getPhotoUrl().isEmpty() || album3.getPhotoUrl().endsWith("empty.jpg")) {
            view3.setVisibility(View.GONE);
        } else {
            String url;
            if (album3.getPhotoUrl().contains("http://pics.photos.example/") && !album3.getPhotoUrl().contains("gif")) {
                url = album3.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album3.getPhotoUrl();
            }
            view3.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view3.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view3, animOptions);
            } else {
                view3.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view3, animOptions);
            }
        }

        if (album4.getPhotoUrl().isEmpty() || album4.getPhotoUrl().endsWith("empty.jpg")) {
            view4.setVisibility(View.GONE);
        } else {
            String url;
            if (album4.getPhotoUrl().contains("http://pics.photos.example/") && !album4.getPhotoUrl().contains("gif")) {
                url = album4.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album4.getPhotoUrl();
            }

            view4.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view4.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view4, animOptions);
            } else {
                view4.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view4, animOptions);
            }
        }
        if (album5.getPhotoUrl().isEmpty() || album5.getPhotoUrl().endsWith("empty.jpg")) {
            view5.setVisibility(View.GONE);
        } else {
            String url;
            if (album5.getPhotoUrl().contains("http://pics.photos.example/") && !album5.getPhotoUrl().contains("gif")) {
                url = album5.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album5.getPhotoUrl();
            }
            view5.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view5.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view5, animOptions);
            } else {
                view5.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view5, animOptions);
            }
        }

        if (album6.getPhotoUrl().isEmpty() || album6.getPhotoUrl().endsWith("empty.jpg")) {
            view6.setVisibility(View.GONE);
        } else {
            String url;
            if (album6.getPhotoUrl().contains("http://pics.photos.example/") && !album6.getPhotoUrl().contains("gif")) {
                url = album6.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album6.getPhotoUrl();
            }
            view6.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view6.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view6, animOptions);
            } else {
                view6.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view6, animOptions);
            }
        }

        if (album7.getPhotoUrl().isEmpty() || album7.getPhotoUrl().endsWith("empty.jpg")) {
            view7.setVisibility(View.GONE);
        } else {
            String url;
            if (album7.getPhotoUrl().contains("http://pics.photos.example/") && !album7.getPhotoUrl().contains("gif")) {
                url = album7.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album7.getPhotoUrl();
            }
            view7.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view7.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view7, animOptions);
            } else {
                view7.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view7, animOptions);
            }
        }
    }

    /**
     * Eight tiles on the three-per-row pattern. The eighth sits beside the seventh with both a
     * left and a top gap.
     */
    private void showAlbumEight(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        helper.addOnClickListener(R.id.img_record_item_album_three);
        helper.addOnClickListener(R.id.img_record_item_album_four);
        helper.addOnClickListener(R.id.img_record_item_album_five);
        helper.addOnClickListener(R.id.img_record_item_album_six);
        helper.addOnClickListener(R.id.img_record_item_album_seven);
        helper.addOnClickListener(R.id.img_record_item_album_eight);
        // Requires eight albums. With seven, the method returns before any list access beyond what
        // the guard checks.
        if (list == null || list.size() <= 7) return;
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        GifImageView view3 = (GifImageView) helper.getView(R.id.img_record_item_album_three);
        GifImageView view4 = (GifImageView) helper.getView(R.id.img_record_item_album_four);
        GifImageView view5 = (GifImageView) helper.getView(R.id.img_record_item_album_five);
        GifImageView view6 = (GifImageView) helper.getView(R.id.img_record_item_album_six);
        GifImageView view7 = (GifImageView) helper.getView(R.id.img_record_item_album_seven);
        GifImageView view8 = (GifImageView) helper.getView(R.id.img_record_item_album_eight);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params2.leftMargin = marginWidth;
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params3.leftMargin = marginWidth;
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params4.topMargin = marginWidth;
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params5.leftMargin = marginWidth;
        params5.topMargin = marginWidth;
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params6.leftMargin = marginWidth;
        params6.topMargin = marginWidth;
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params7.topMargin = marginWidth;
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params8.leftMargin = marginWidth;
        params8.topMargin = marginWidth;
        // Every tile in this layout is sixWidth square, so each load below requests the same
        // w_308,h_308 size in the running example.
        view1.setLayoutParams(new LinearLayout.LayoutParams(sixWidth, sixWidth));
        view2.setLayoutParams(params2);
        view3.setLayoutParams(params3);
        view4.setLayoutParams(params4);
        view5.setLayoutParams(params5);
        view6.setLayoutParams(params6);
        view7.setLayoutParams(params7);
        view8.setLayoutParams(params8);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        Album album3 = list.get(2);
        Album album4 = list.get(3);
        Album album5 = list.get(4);
        Album album6 = list.get(5);
        Album album7 = list.get(6);
        Album album8 = list.get(7);
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);
            } else {
                String url;
                view1.setVisibility(View.VISIBLE);
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }

        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            view2.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }

        if (album3.getPhotoUrl().isEmpty() || album3.getPhotoUrl().endsWith("empty.jpg")) {
            view3.setVisibility(View.GONE);
        } else {
            String url;
            if (album3.getPhotoUrl().contains("http://pics.photos.example/") && !album3.getPhotoUrl().contains("gif")) {
                url = album3.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album3.getPhotoUrl();
            }
            view3.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view3.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view3, animOptions);
            } else {
                view3.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view3, animOptions);
            }
        }

        if (album4.getPhotoUrl().isEmpty() || album4.getPhotoUrl().endsWith("empty.jpg")) {
            view4.setVisibility(View.GONE);
        } else {
            String url;
            if (album4.getPhotoUrl().contains("http://pics.photos.example/") && !album4.getPhotoUrl().contains("gif")) {
                url = album4.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album4.getPhotoUrl();
            }

            view4.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view4.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view4, animOptions);
            } else {
                view4.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view4, animOptions);
            }
        }
        if (album5.getPhotoUrl().isEmpty() || album5.getPhotoUrl().endsWith("empty.jpg")) {
            view5.setVisibility(View.GONE);
        } else {
            String url;
            if (album5.getPhotoUrl().contains("http://pics.photos.example/") && !album5.getPhotoUrl().contains("gif")) {
                url = album5.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album5.getPhotoUrl();
            }
            view5.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view5.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view5, animOptions);
            } else {
                view5.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view5, animOptions);
            }
        }

        if (album6.getPhotoUrl().isEmpty() || album6.getPhotoUrl().endsWith("empty.jpg")) {
            view6.setVisibility(View.GONE);
        } else {
            String url;
            if (album6.getPhotoUrl().contains("http://pics.photos.example/") && !album6.getPhotoUrl().contains("gif")) {
                url = album6.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album6.getPhotoUrl();
            }
            view6.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view6.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view6, animOptions);
            } else {
                view6.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view6, animOptions);
            }
        }

        if (album7.getPhotoUrl().isEmpty() || album7.getPhotoUrl().endsWith("empty.jpg")) {
            view7.setVisibility(View.GONE);
        } else {
            String url;
            if (album7.getPhotoUrl().contains("http://pics.photos.example/") && !album7.getPhotoUrl().contains("gif")) {
                url = album7.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album7.getPhotoUrl();
            }
            view7.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view7.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view7, animOptions);
            } else {
                view7.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view7, animOptions);
            }
        }
        if (album8.getPhotoUrl().isEmpty() || album8.getPhotoUrl().endsWith("empty.jpg")) {
            view8.setVisibility(View.GONE);
        } else {
            String url;
            if (album8.getPhotoUrl().contains("http://pics.photos.example/") && !album8.getPhotoUrl().contains("gif")) {
                url = album8.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album8.getPhotoUrl();
            }
            view8.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view8.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view8, animOptions);
            } else {
                view8.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view8, animOptions);
            }
        }
    }

    /**
     * A full three-by-three grid of sixWidth squares. In the example it is 3*308 + 2*9 = 942 both
     * wide and tall, matching the width of the other layouts' rows.
     */
    private void showAlbumNine(BaseViewHolder helper, Stream item, boolean isMine, List<Album> list) {
        helper.addOnClickListener(R.id.img_record_item_album_one);
        helper.addOnClickListener(R.id.img_record_item_album_two);
        helper.addOnClickListener(R.id.img_record_item_album_three);
        helper.addOnClickListener(R.id.img_record_item_album_four);
        helper.addOnClickListener(R.id.img_record_item_album_five);
        helper.addOnClickListener(R.id.img_record_item_album_six);
        helper.addOnClickListener(R.id.img_record_item_album_seven);
        helper.addOnClickListener(R.id.img_record_item_album_eight);
        helper.addOnClickListener(R.id.img_record_item_album_nine);
        // The guard requires all nine albums, one for each slot bound below.
        if (list == null || list.size() <= 8) return;
        GifImageView view1 = (GifImageView) helper.getView(R.id.img_record_item_album_one);
        GifImageView view2 = (GifImageView) helper.getView(R.id.img_record_item_album_two);
        GifImageView view3 = (GifImageView) helper.getView(R.id.img_record_item_album_three);
        GifImageView view4 = (GifImageView) helper.getView(R.id.img_record_item_album_four);
        GifImageView view5 = (GifImageView) helper.getView(R.id.img_record_item_album_five);
        GifImageView view6 = (GifImageView) helper.getView(R.id.img_record_item_album_six);
        GifImageView view7 = (GifImageView) helper.getView(R.id.img_record_item_album_seven);
        GifImageView view8 = (GifImageView) helper.getView(R.id.img_record_item_album_eight);
        GifImageView view9 = (GifImageView) helper.getView(R.id.img_record_item_album_nine);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params2.leftMargin = marginWidth;
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params3.leftMargin = marginWidth;
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params4.topMargin = marginWidth;
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params5.leftMargin = marginWidth;
        params5.topMargin = marginWidth;
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params6.leftMargin = marginWidth;
        params6.topMargin = marginWidth;
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params7.topMargin = marginWidth;
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params8.leftMargin = marginWidth;
        params8.topMargin = marginWidth;
        LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(sixWidth, sixWidth);
        params9.leftMargin = marginWidth;
        params9.topMargin = marginWidth;
        // The first tile's margin-free params make it the top-left corner of the grid.
        view1.setLayoutParams(new LinearLayout.LayoutParams(sixWidth, sixWidth));
        view2.setLayoutParams(params2);
        view3.setLayoutParams(params3);
        view4.setLayoutParams(params4);
        view5.setLayoutParams(params5);
        view6.setLayoutParams(params6);
        view7.setLayoutParams(params7);
        view8.setLayoutParams(params8);
        view9.setLayoutParams(params9);
        Album album1 = list.get(0);
        Album album2 = list.get(1);
        Album album3 = list.get(2);
        Album album4 = list.get(3);
        Album album5 = list.get(4);
        Album album6 = list.get(5);
        Album album7 = list.get(6);
        Album album8 = list.get(7);
        Album album9 = list.get(8);
        // With a hidden track and a non-owner viewer, the top-left tile shows the forbidden-map
        // drawable. The other eight still show their photos.
        if (item.getIsShowTrack() < 0 && (!isMine)) {//是否有轨迹
            ((GifImageView) helper.getView(R.id.img_record_item_album_one)).setVisibility(View.VISIBLE);
            GlideUtil.loadImageViewOfResource(R.drawable.map_forbidden, (ImageView) helper.getView(R.id.img_record_item_album_one));
        } else {
            if (album1.getPhotoUrl().isEmpty() || album1.getPhotoUrl().endsWith("empty.jpg")) {
                view1.setVisibility(View.GONE);

            } else {
                String url;
                view1.setVisibility(View.VISIBLE);
                if (album1.getPhotoUrl().contains("http://pics.photos.example/") && !album1.getPhotoUrl().contains("gif")) {
                    url = album1.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
                } else {
                    url = album1.getPhotoUrl();
                }
                if (!url.endsWith("gif")) {
                    view1.setGif(false);
                    GlideUtil.loadImageViewDefaultAnim(url, view1, animOptions);
                } else {
                    view1.setGif(true);
                    GlideUtil.loadGifAsBitmap(url, view1, animOptions);
                }
            }
        }

        if (album2.getPhotoUrl().isEmpty() || album2.getPhotoUrl().endsWith("empty.jpg")) {
            view2.setVisibility(View.GONE);
        } else {
            String url;
            if (album2.getPhotoUrl().contains("http://pics.photos.example/") && !album2.getPhotoUrl().contains("gif")) {
                url = album2.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album2.getPhotoUrl();
            }
            view2.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view2.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view2, animOptions);
            } else {
                view2.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view2, animOptions);
            }
        }

        if (album3.getPhotoUrl().isEmpty() || album3.getPhotoUrl().endsWith("empty.jpg")) {
            view3.setVisibility(View.GONE);
        } else {
            String url;
            if (album3.getPhotoUrl().contains("http://pics.photos.example/") && !album3.getPhotoUrl().contains("gif")) {
                url = album3.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album3.getPhotoUrl();
            }
            view3.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view3.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view3, animOptions);
            } else {
                view3.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view3, animOptions);
            }
        }

        if (album4.getPhotoUrl().isEmpty() || album4.getPhotoUrl().endsWith("empty.jpg")) {
            view4.setVisibility(View.GONE);
        } else {
            String url;
            if (album4.getPhotoUrl().contains("http://pics.photos.example/") && !album4.getPhotoUrl().contains("gif")) {
                url = album4.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album4.getPhotoUrl();
            }

            view4.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view4.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view4, animOptions);
            } else {
                view4.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view4, animOptions);
            }
        }
        if (album5.getPhotoUrl().isEmpty() || album5.getPhotoUrl().endsWith("empty.jpg")) {
            view5.setVisibility(View.GONE);
        } else {
            String url;
            if (album5.getPhotoUrl().contains("http://pics.photos.example/") && !album5.getPhotoUrl().contains("gif")) {
                url = album5.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album5.getPhotoUrl();
            }
            view5.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view5.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view5, animOptions);
            } else {
                view5.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view5, animOptions);
            }
        }

        if (album6.getPhotoUrl().isEmpty() || album6.getPhotoUrl().endsWith("empty.jpg")) {
            view6.setVisibility(View.GONE);
        } else {
            String url;
            if (album6.getPhotoUrl().contains("http://pics.photos.example/") && !album6.getPhotoUrl().contains("gif")) {
                url = album6.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album6.getPhotoUrl();
            }
            view6.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view6.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view6, animOptions);
            } else {
                view6.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view6, animOptions);
            }
        }

        if (album7.getPhotoUrl().isEmpty() || album7.getPhotoUrl().endsWith("empty.jpg")) {
            view7.setVisibility(View.GONE);
        } else {
            String url;
            if (album7.getPhotoUrl().contains("http://pics.photos.example/") && !album7.getPhotoUrl().contains("gif")) {
                url = album7.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album7.getPhotoUrl();
            }
            view7.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view7.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view7, animOptions);
            } else {
                view7.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view7, animOptions);
            }
        }
        if (album8.getPhotoUrl().isEmpty() || album8.getPhotoUrl().endsWith("empty.jpg")) {
            view8.setVisibility(View.GONE);
        } else {
            String url;
            if (album8.getPhotoUrl().contains("http://pics.photos.example/") && !album8.getPhotoUrl().contains("gif")) {
                url = album8.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album8.getPhotoUrl();
            }
            view8.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view8.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view8, animOptions);
            } else {
                view8.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view8, animOptions);
            }
        }
        if (album9.getPhotoUrl().isEmpty() || album9.getPhotoUrl().endsWith("empty.jpg")) {
            view9.setVisibility(View.GONE);
        } else {
            String url;
            if (album9.getPhotoUrl().contains("http://pics.photos.example/") && !album9.getPhotoUrl().contains("gif")) {
                url = album9.getPhotoUrl() + "?x-oss-process=image/resize,w_" + sixWidth + ",h_" + sixWidth + "/rotate,0";
            } else {
                url = album9.getPhotoUrl();
            }
            view9.setVisibility(View.VISIBLE);
            if (!url.endsWith("gif")) {
                view9.setGif(false);
                GlideUtil.loadImageViewDefaultAnim(url, view9, animOptions);
            } else {
                view9.setGif(true);
                GlideUtil.loadGifAsBitmap(url, view9, animOptions);
            }
        }
    }

    /**
     * Read by showBasicInfo on each bind to decide whether the add-photo button may appear.
     */
    public boolean isJournal() {
        return isJournal;
    }

    /**
     * Affects only rows bound after the call. Rows already on screen keep their add-photo state
     * until they are rebound, for example after the adapter is notified of a data change.
     */
    public void setJournal(boolean journal) {
        isJournal = journal;
    }

    /**
     * True when the sender's account id equals the stored current user's. False when either the
     * sender or the stored user is missing.
     */
    private boolean getIsMy(Stream item) {
        // Relies on the User snapshot taken in the constructor, not on a fresh database read.
        User sender = item.getSender();
        if (mUser != null && sender != null && mUser.getAccountid() == sender.getAccountid()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Before a holder is reused, its avatar view and the album slots for its view type are passed
     * to GlideUtil.clearView. Type 0 clears only the avatar, since its single slot is hidden.
     * Types without a case, including the banner type, also clear only the avatar.
     */
    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);

        // getView returns null when the holder's layout lacks this id, for example in the banner
        // layout, so the check prevents passing null to the clear call.
        ImageView ivHead = holder.getView(R.id.iv_record_item_head);
        if (ivHead != null) {
            GlideUtil.clearView(ivHead);
        }
        switch (holder.getItemViewType()) {
            case 0: // 没有图
                break;
            case 1:
                // Type 1 has a single slot, so it is cleared inline instead of through a helper.
                ImageView view1 = holder.getView(R.id.img_record_item_album_one);
                if (view1 != null) {
                    GlideUtil.clearView(view1);
                }
                break;
            case 2:
                clearViewTwo(holder);
                break;
            case 3:
                clearViewThree(holder);
                break;
            case 4:
                clearViewFour(holder);
                break;
            case 5:
                clearViewFive(holder);
                break;
            case 6:
                clearViewSix(holder);
                break;
            case 7:
                clearViewSeven(holder);
                break;
            case 8:
                clearViewEight(holder);
                break;
            case 9:
                clearViewNine(holder);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the two slots that showAlbumTwo loads. Each id is null-checked in case the holder's
     * layout lacks it.
     */
    private void clearViewTwo(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
    }

    /**
     * Three slots, including the tall third tile of the three-photo layout.
     */
    private void clearViewThree(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        ImageView view3 = holder.getView(R.id.img_record_item_album_three);
        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
        if (view3 != null) {
            GlideUtil.clearView(view3);
        }
    }

    /**
     * Clears all four tiles of the two-by-two grid.
     */
    private void clearViewFour(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        ImageView view3 = holder.getView(R.id.img_record_item_album_three);
        ImageView view4 = holder.getView(R.id.img_record_item_album_four);
        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
        if (view3 != null) {
            GlideUtil.clearView(view3);
        }
        if (view4 != null) {
            GlideUtil.clearView(view4);
        }
    }

    /**
     * Clears both large tiles and all three small tiles of the five-photo layout.
     */
    private void clearViewFive(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        ImageView view3 = holder.getView(R.id.img_record_item_album_three);
        ImageView view4 = holder.getView(R.id.img_record_item_album_four);
        ImageView view5 = holder.getView(R.id.img_record_item_album_five);
        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
        if (view3 != null) {
            GlideUtil.clearView(view3);
        }
        if (view4 != null) {
            GlideUtil.clearView(view4);
        }
        if (view5 != null) {
            GlideUtil.clearView(view5);
        }
    }

    /**
     * Clears every slot of the six-photo grid. The count matches the slots showAlbumSix fills.
     */
    private void clearViewSix(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        ImageView view3 = holder.getView(R.id.img_record_item_album_three);
        ImageView view4 = holder.getView(R.id.img_record_item_album_four);
        ImageView view5 = holder.getView(R.id.img_record_item_album_five);
        ImageView view6 = holder.getView(R.id.img_record_item_album_six);
        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
        if (view3 != null) {
            GlideUtil.clearView(view3);
        }
        if (view4 != null) {
            GlideUtil.clearView(view4);
        }
        if (view5 != null) {
            GlideUtil.clearView(view5);
        }
        if (view6 != null) {
            GlideUtil.clearView(view6);
        }
    }

    /**
     * Seven slots, matching the seven loads in showAlbumSeven, including the tile that starts the
     * third group.
     */
    private void clearViewSeven(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        ImageView view3 = holder.getView(R.id.img_record_item_album_three);
        ImageView view4 = holder.getView(R.id.img_record_item_album_four);
        ImageView view5 = holder.getView(R.id.img_record_item_album_five);
        ImageView view6 = holder.getView(R.id.img_record_item_album_six);
        ImageView view7 = holder.getView(R.id.img_record_item_album_seven);
        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
        if (view3 != null) {
            GlideUtil.clearView(view3);
        }
        if (view4 != null) {
            GlideUtil.clearView(view4);
        }
        if (view5 != null) {
            GlideUtil.clearView(view5);
        }
        if (view6 != null) {
            GlideUtil.clearView(view6);
        }
        if (view7 != null) {
            GlideUtil.clearView(view7);
        }
    }

    /**
     * Clears slots one to eight of the eight-photo layout.
     */
    private void clearViewEight(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        ImageView view3 = holder.getView(R.id.img_record_item_album_three);
        ImageView view4 = holder.getView(R.id.img_record_item_album_four);
        ImageView view5 = holder.getView(R.id.img_record_item_album_five);
        ImageView view6 = holder.getView(R.id.img_record_item_album_six);
        ImageView view7 = holder.getView(R.id.img_record_item_album_seven);
        ImageView view8 = holder.getView(R.id.img_record_item_album_eight);
        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
        if (view3 != null) {
            GlideUtil.clearView(view3);
        }
        if (view4 != null) {
            GlideUtil.clearView(view4);
        }
        if (view5 != null) {
            GlideUtil.clearView(view5);
        }
        if (view6 != null) {
            GlideUtil.clearView(view6);
        }
        if (view7 != null) {
            GlideUtil.clearView(view7);
        }
        if (view8 != null) {
            GlideUtil.clearView(view8);
        }
    }

    /**
     * Clears all nine grid slots, the most any row type holds.
     */
    private void clearViewNine(BaseViewHolder holder) {
        ImageView view1 = holder.getView(R.id.img_record_item_album_one);
        ImageView view2 = holder.getView(R.id.img_record_item_album_two);
        ImageView view3 = holder.getView(R.id.img_record_item_album_three);
        ImageView view4 = holder.getView(R.id.img_record_item_album_four);
        ImageView view5 = holder.getView(R.id.img_record_item_album_five);
        ImageView view6 = holder.getView(R.id.img_record_item_album_six);
        ImageView view7 = holder.getView(R.id.img_record_item_album_seven);
        ImageView view8 = holder.getView(R.id.img_record_item_album_eight);
        ImageView view9 = holder.getView(R.id.img_record_item_album_nine);

        if (view1 != null) {
            GlideUtil.clearView(view1);
        }
        if (view2 != null) {
            GlideUtil.clearView(view2);
        }
        if (view3 != null) {
            GlideUtil.clearView(view3);
        }
        if (view4 != null) {
            GlideUtil.clearView(view4);
        }
        if (view5 != null) {
            GlideUtil.clearView(view5);
        }
        if (view6 != null) {
            GlideUtil.clearView(view6);
        }
        if (view7 != null) {
            GlideUtil.clearView(view7);
        }
        if (view8 != null) {
            GlideUtil.clearView(view8);
        }
        if (view9 != null) {
            GlideUtil.clearView(view9);
        }
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }
}
