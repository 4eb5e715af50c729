/*
 * Backs a ListView of route books grouped under sort-letter headers, and drives each row's upload
 * or download of its book. getView picks a row state from the item's id, download and isexit
 * fields. It wires a click that starts a network action only while the shared flag field equals
 * "ok". Each action sets flag to another value, and its callbacks set it back to "ok". Uploads
 * post the file with AsyncHttpClient and then link the book by route id with EasyHttp, while
 * downloads run MyAsyncTask with OkHttp, save through RouteBookHelper and then link by route id.
 * Progress reaches the visible row through UpdateHandler messages carrying a percent in arg1 and a
 * position in arg2, so setListView must be called before any action starts.
 */
package cn.cydavex.blackbirdinternational.module.book.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.event.InputEventMsg;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookEvent;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.blackbirdinternational.module.book.helper.PinyinComparator;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.custom.RoundProgressBar;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Adapter plus SectionIndexer: row data lives in routeBooks, and the section of a row is the first
 * character of its sort letters, used only to decide where a header letter appears.
 */
public class RouteBookItemAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private User user;
    private LayoutInflater mInflater;
    /**
     * The adapter's own list and the one every position index refers to. Rows, progress updates
     * and callbacks all read it by index.
     */
    private List<SimpleRouteBook> routeBooks;
    /**
     * Caller-owned list held by reference, not copied. After a downloaded book is linked and
     * saved, its entry is replaced here with a fresh SimpleRouteBook.
     */
    private List<SimpleRouteBook> routeBookSpareList;
    private RequestOptions requestOptions;
    private PinyinComparator pinyinComparator;
    private ListView mListView;
    /**
     * Pending-download list set by the caller. MyAsyncTask drops entries whose id matches a saved
     * download.
     */
    private List<SimpleRouteBook> mList;
    /**
     * Last name typed into a name dialog, read again right after validation.
     */
    private String alias;
    /**
     * Single gate shared by all rows. Clicks start an action only when it equals "ok", and any
     * other value ("notok", "nook") blocks new uploads and downloads until a callback resets it.
     */
    private String flag = "ok";
    /**
     * Last progress percent written by the upload and download progress paths.
     */
    private int progress = 0;
    /**
     * Created during field initialisation, so it binds to the Looper of the thread that constructs
     * the adapter; progress messages and posted UI work run there.
     */
    private UpdateHandler handler = new UpdateHandler(this);
    /**
     * Corner radius in pixels for the action button, from 10dp.
     */
    private int mRadius;
    /**
     * Shadow elevation in pixels for the action button, from 3dp.
     */
    private int mShadowElevationDp;

    /**
     * Starts with an empty routeBooks; the spare list is only stored, and items arrive later
     * through addAllItems, add or addList.
     */
    public RouteBookItemAdapter(Context context, List<SimpleRouteBook> routeBookSpareList) {
        this.context = context;
        this.routeBooks = new ArrayList<>();
        this.pinyinComparator = new PinyinComparator();
        this.routeBookSpareList = routeBookSpareList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both sizes are 63dp, so thumbnails are decoded to a square of that size before the crop
        // and rounding below.
        final int radius = QMUIDisplayHelper.dp2px(context, 63);
        final int dest_radius = QMUIDisplayHelper.dp2px(context, 63);
        // Center-crop first, then round corners with radius 20 and margin 0; the same logo serves
        // as placeholder and as error image.
        requestOptions = RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(20,0))).placeholder(R.drawable.icon_route_book_logo).error(R.drawable.icon_route_book_logo).override(radius, dest_radius);
        mRadius = QMUIDisplayHelper.dp2px(context, 10);
        mShadowElevationDp = QMUIDisplayHelper.dp2px(context, 3);
        // First stored User, which may be null; the network methods query again when it is still
        // null.
        user = LitePal.findFirst(User.class);
    }

    /**
     * Replaces the whole content only for a non-empty list. A null or empty argument leaves the
     * old items in place, so clear() is the way to empty the adapter. Neither sorts nor notifies.
     */
    public void addAllItems(List<SimpleRouteBook> routeBooks) {

        if (routeBooks != null && routeBooks.size() > 0) {
            this.routeBooks.clear();
            this.routeBooks.addAll(routeBooks);
        }
    }

    /**
     * Empties the list without calling notifyDataSetChanged; the caller must notify.
     */
    public void clear() {
        if (routeBooks != null) {
            routeBooks.clear();
        }
    }

    /**
     * Keeps the caller's list by reference; MyAsyncTask later removes downloaded ids from this
     * same list.
     */
    public void setNeedDownloadList(List<SimpleRouteBook> mList) {
        this.mList = mList;
    }

    /**
     * Appends without sorting or notifying; null items are ignored.
     */
    public void add(SimpleRouteBook route_book) {
        if (route_book != null) {
            routeBooks.add(route_book);
        }
    }

    /**
     * Appends and re-sorts everything with PinyinComparator. Header letters rely on this order,
     * because a header shows only on the first row of each section.
     */
    public void addList(List<SimpleRouteBook> list) {
        if (list != null && list.size() > 0) {
            routeBooks.addAll(list);
            Collections.sort(routeBooks,pinyinComparator);
        }
    }

    @Override
    public int getCount() {
        return routeBooks.size();
    }

    @Override
    public SimpleRouteBook getItem(int position) {
        return routeBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted, removed or re-sorted.
        return position;
    }

    /**
     * Binds one row. The ViewHolder is stored as the view tag, and the async callbacks find it
     * again through mListView.getChildAt.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            mInflater = LayoutInflater.from(context);
            // Inflated with no parent, so root layout params from the XML are not applied.
            convertView = mInflater.inflate(R.layout.book_item_list, null);
            holder.tvLetter = convertView.findViewById(R.id.tv_catalog);
            holder.llRouteBookDown = convertView
                    .findViewById(R.id.ll_route_book_down);
            holder.routeBookDown = convertView.findViewById(R.id.route_book_down);
            holder.preImageView = convertView.findViewById(R.id.img_route_book_logo);
            holder.routeBookTitle = convertView.findViewById(R.id.tv_route_book_alias);
            holder.progressBar = convertView.findViewById(R.id.rpb_route_book);
            holder.routeBookCreator = convertView.findViewById(R.id.tv_route_book_creator);
            holder.routeBookDistance = convertView.findViewById(R.id.route_book_distance);
            holder.routeBookCodeValue = convertView.findViewById(R.id.route_book_id_value);
            holder.routeBookCodeLayout = convertView.findViewById(R.id.route_book_id_linear);
            // Hidden only when a row is first created. getView never changes its visibility
            // afterwards; only the upload and download callbacks toggle it.
            holder.progressBar.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item may be null. The header check below still runs for it.
        final SimpleRouteBook routeBook = routeBooks.get(position);
        if (routeBook != null){
            // Applied on every bind so that recycled views get the same rounded, shadowed button.
            holder.llRouteBookDown.setRadiusAndShadow(mRadius,
                    mShadowElevationDp, 0.7f);

            // An alias that is exactly "" falls back to the server name, and an empty name shows
            // "--". Any other alias, null included, is set as is.
            if (routeBook.getSimpleRouteBookLocalAlias() != null && "".equals(routeBook.getSimpleRouteBookLocalAlias())) {
                // No local alias: show the server name instead
                if ("".equals(routeBook.getSimpleRouteBookName())) {
                    holder.routeBookTitle.setText("--");
                } else {
                    holder.routeBookTitle.setText(routeBook.getSimpleRouteBookName());
                }
            } else {
                holder.routeBookTitle.setText(routeBook.getSimpleRouteBookLocalAlias());
            }
            // Prefix from resources plus nickname. A null nickname concatenates as "null".
            String creator = context.getString(R.string.book_creator) + routeBook.getSimpleRouteBookNickname();
            holder.routeBookCreator.setText(creator);

            // Distance is a string of metres. Only pure digit strings are converted; empty, null
            // or non-digit values such as "12.5" show "--".
            if (!StringUtil.isEmpty(routeBook.getSimpleRouteBookDistance())) {
                if (routeBook.getSimpleRouteBookDistance().matches("[0-9]+")) {
                    // Metres to kilometres, for example "850" becomes 0.85 and "12345" becomes
                    // 12.345.
                    float distance = (Long.parseLong(routeBook.getSimpleRouteBookDistance())) / 1000.0f;
                    // Values strictly between 0 and 1 km keep two decimals via
                    // PublicUtils.doubleRound, for example 0.85 shows "0.85km".
                    if ((distance > 0) && (distance < 1.0)) {
                        String distanceStr1 = context.getString(R.string.book_distance) + PublicUtils.doubleRound(distance, 2) + "km";
                        holder.routeBookDistance.setText(distanceStr1);
                    } else {
                        // Larger values are truncated, not rounded: 12.345 shows "12km" and "1999"
                        // metres shows "1km".
                        int dis = (int) distance;
                        // True only when the truncated value is 0, which happens here only for a
                        // distance of exactly 0; that case shows "--".
                        if ("0".equals(String.valueOf(dis))) {
                            String distanceStr2 = context.getString(R.string.book_distance) + "--";
                            holder.routeBookDistance.setText(distanceStr2);
                        } else {
                            String distanceStr3 = context.getString(R.string.book_distance) + dis + "km";
                            holder.routeBookDistance.setText(distanceStr3);
                        }
                    }
                } else {
                    String distanceStr = context.getString(R.string.book_distance) + "--";
                    holder.routeBookDistance.setText(distanceStr);
                }
            } else {
                String distanceStr = context.getString(R.string.book_distance) + "--";
                holder.routeBookDistance.setText(distanceStr);
            }

            // Thumbnail source: a non-empty track-map URL is loaded directly.
            if (routeBook.getSimpleRouteBookTrackmap() != null && !"".equals(routeBook.getSimpleRouteBookTrackmap())){
                GlideUtil.loadImageView(context,routeBook.getSimpleRouteBookTrackmap(), holder.preImageView, requestOptions);
            }else if (routeBook.getSimpleRouteBookTrackmap() != null && "".equals(routeBook.getSimpleRouteBookTrackmap())){
                String trackMap = ShareUtil.getSimpleRBTrackMap(context.getApplicationContext(), routeBook.getSimpleRouteBookLocalAlias());
                if (!StringUtil.isEmpty(trackMap)) {
                    GlideUtil.loadImageView(context,trackMap, holder.preImageView, requestOptions);
                } else {
                    GlideUtil.loadImageViewOfResource(context, R.drawable.icon_route_book_logo, holder.preImageView);
                }

            }

            // Row state is picked in this order: id "" or literal "null" means upload, a non-null
            // id with download "yes" means download, isexit "isexit" means already downloaded, and
            // any other non-null id only shows the id. A null id that is not "isexit" matches none
            // of them, and the row's views keep their previous state.
            if (routeBook.getSimpleRouteBookId() != null && ("".equals(routeBook.getSimpleRouteBookId()) || "null".equals(routeBook.getSimpleRouteBookId()))){
                // Local-only route book: offer upload
                holder.routeBookDown.setText(context.getString(R.string.app_upload));
                // Upload state hides the id line and shows a clickable button.
                holder.llRouteBookDown.setClickable(true);

                holder.routeBookCodeLayout.setVisibility(View.GONE);
                holder.llRouteBookDown.setVisibility(View.VISIBLE);

                // The position captured at bind time is used for every later row update of this
                // action.
                holder.llRouteBookDown.setOnClickListener(v -> {
                    // The field flag gates the click; an action already running shows a wait toast
                    // instead.
                    if("ok".equals(flag)){
                        // Passes the ref record id so toGetRouteBookData can choose between
                        // linking by record and uploading the file.
                        toGetRouteBookData(routeBook.getSimpleRouteBookRefRecordId(),routeBook.getSimpleRouteBookLocalAlias(),position);
                    }else{
                        showShortToast(context.getString(R.string.route_book_upload_wait));
                    }
                });
            }else if (routeBook.getSimpleRouteBookId() != null && "yes".equals(routeBook.getSimpleRouteBookDownload())){
                // Server route book not yet on the device: offer download
                LogUtil.i("TAG","down route book URL="+routeBook.getSimpleRouteBookUrl());
                // Download state mirrors the upload state but labels the button for downloading.
                holder.routeBookDown.setText(context.getString(R.string.app_download));
                holder.llRouteBookDown.setClickable(true);
                holder.routeBookCodeLayout.setVisibility(View.GONE);
                holder.llRouteBookDown.setVisibility(View.VISIBLE);
                // The download click either asks for a local name or checks for an existing file
                // with the current name.
                holder.llRouteBookDown.setOnClickListener(v -> {
                    if("ok".equals(flag)){
                        // An empty local alias means no file name is chosen yet, so a name dialog
                        // opens.
                        if ("".equals(routeBook.getSimpleRouteBookLocalAlias())){
                            QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
                            builder.setTitle(context.getString(R.string.route_book_download_title)).setPlaceholder(context.getString(R.string.route_book_download_msg))
                                    .addAction(context.getString(R.string.app_cancel), (dialog, index) -> {
                                        // Cancel dismisses and posts an InputEventMsg with status
                                        // 0 on the default EventBus.
                                        dialog.dismiss();
                                        InputEventMsg eventMsg = new InputEventMsg();
                                        eventMsg.setStatus(0);
                                        EventBus.getDefault().post(eventMsg);
                                    }).addAction(0, context.getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                                // Trimmed input, stored in the alias field.
                                alias = builder.getEditText().getText().toString().trim() ;
                                // An empty name keeps the dialog open and shows a hint toast.
                                if(TextUtils.isEmpty(alias)){
                                    showShortToast(context.getString(R.string.route_book_download_msg));
                                }else{
                                    // Rejects names containing any of / \ ? " < > | : *, the same
                                    // nine characters MyAsyncTask replaces with "-" before
                                    // linking.
                                    if(alias.contains("/")||alias.contains("\\")||alias.contains("?")||alias.contains("\"")
                                            ||alias.contains("<")||alias.contains(">")||alias.contains("|")||alias.contains(":")||alias.contains("*")){
                                        showShortToast(context.getString(R.string.route_book_download_name_error));
                                    }else{
                                        // Names of the route book files on disk, compared with the
                                        // typed name to avoid an overwrite.
                                        String[] routeNameStr = RouteBookHelper.findRouteBooks();
                                        // This local boolean shadows the String field flag; the
                                        // gate itself is not touched here.
                                        boolean flag = false;
                                        for (String string : routeNameStr) {
                                            String name = RouteBookHelper.getFileName(string);
                                            if (alias.equals(name)) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if(flag){
                                            showShortToast(context.getString(R.string.route_book_download_has));
                                        }else{
                                            // On a valid, unused name the same status-0 event is
                                            // posted as on cancel, then the download starts.
                                            InputEventMsg eventMsg = new InputEventMsg();
                                            eventMsg.setStatus(0);
                                            EventBus.getDefault().post(eventMsg);
                                            // Must be set before the download, because
                                            // onPostExecute reads the local alias from routeBooks
                                            // at that index to name the saved file.
                                            routeBook.setSimpleRouteBookLocalAlias(alias);
                                            toDownloadRouteBook(routeBook.getSimpleRouteBookId(),position,routeBook.getSimpleRouteBookUrl());
                                            // Dismissed only on this success path, so invalid or
                                            // duplicate names leave the dialog open for another
                                            // try.
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            }).create();
                            // Prefills the field with the server name when there is one.
                            if(!StringUtil.isEmpty(routeBook.getSimpleRouteBookName())){
                                builder.setDefaultText(routeBook.getSimpleRouteBookName());
                            }
                            // The dialog is shown first, then the field is focused with the cursor
                            // at the end of any prefilled text.
                            builder.show();
                            EditText editText = builder.getEditText();
                            if (editText != null) {
                                editText.requestFocus();
                                editText.setSelection(editText.getText().toString().length());
                            }

                        }else{
                            // An alias already exists, so it is checked against the files on disk
                            // before downloading under it.
                            String[] routeNameStr = RouteBookHelper.findRouteBooks();
                            boolean flag = false;
                            // A null or empty file list counts as no clash.
                            if(routeNameStr!=null&&routeNameStr.length>0){
                                for (String string : routeNameStr) {
                                    String name = RouteBookHelper.getFileName(string);
                                    if (routeBook.getSimpleRouteBookLocalAlias().equals(name)) {
                                        flag=true;
                                        break;
                                    }
                                }
                            }
                            // On a clash, a confirm dialog leads to setAgainDialog so the user can
                            // pick a new name; cancel does nothing.
                            if(flag){

                                new QMUIDialog.MessageDialogBuilder(context)
                                        .setMessage(context.getString(R.string.route_book_download_has))
                                        .addAction(context.getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                                        .addAction(0,context.getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                                            dialog.dismiss();
                                            setAgainDialog(routeBook,position);
                                        }).show();
                            }else{
                                // No clash, so the download starts under the existing alias.
                                toDownloadRouteBook(routeBook.getSimpleRouteBookId(),position,routeBook.getSimpleRouteBookUrl());
                            }
                        }
                    }else{

                        // Another upload or download holds the gate.
                        showShortToast(context.getString(R.string.route_book_download_please_wait));
                    }
                });


            }else if (routeBook.getSimpleRouteBookIsexit() != null && "isexit".equals(routeBook.getSimpleRouteBookIsexit())){
                // Already downloaded
                holder.llRouteBookDown.setClickable(false);
                // Downloaded state: a non-clickable label plus the id line.
                holder.routeBookDown.setText(context.getString(R.string.route_book_download_has_btn));
                holder.llRouteBookDown.setVisibility(View.VISIBLE);
                String myRouteBookId = context.getString(R.string.book_no) + routeBook.getSimpleRouteBookId();
                holder.routeBookCodeValue.setText(myRouteBookId);
                holder.routeBookCodeLayout.setVisibility(View.VISIBLE);

            }else if (routeBook.getSimpleRouteBookId() != null){
                // Uploaded route book: only show its id
                holder.routeBookCodeLayout.setVisibility(View.VISIBLE);
                // Plain id state: the id line is shown and the action button is hidden.
                String myRouteBookId = context.getString(R.string.book_no) + routeBook.getSimpleRouteBookId();
                holder.routeBookCodeValue.setText(myRouteBookId);
                holder.llRouteBookDown.setVisibility(View.GONE);
            }
        }

        // A header letter shows only on the first row of its section. For sort letters "A", "A",
        // "B", position 1 has section 'A', whose first index is 0, so the header is hidden there.
        // getPositionForSection scans the whole list, so each bind costs a pass over all items.
        if(position == this.getPositionForSection(getSectionForPosition(position))){
            holder.tvLetter.setVisibility(View.VISIBLE);
            // The header text is the item's whole sort-letter string, set only when the item and
            // its letters are non-null.
            if (routeBook != null&&routeBook.getSimpleRouteBookSortLetters() != null) {
                holder.tvLetter.setText(routeBook.getSimpleRouteBookSortLetters());
            }
        }else{
            holder.tvLetter.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Rename dialog used when the chosen alias already has a file. It applies the same name checks
     * as the first dialog, but neither button posts an InputEventMsg.
     */
    private void setAgainDialog(SimpleRouteBook routeBook,int position) {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
        builder.setTitle(context.getString(R.string.route_book_download_title)).setPlaceholder(context.getString(R.string.route_book_download_msg))
                .addAction(context.getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                }).addAction(0, context.getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
            // Stored in the field alias, as in the first dialog.
            alias = builder.getEditText().getText().toString().trim() ;
            if(TextUtils.isEmpty(alias)){
                showShortToast(context.getString(R.string.route_book_download_msg));
            }else{
                if(alias.contains("/")||alias.contains("\\")||alias.contains("?")||alias.contains("\"")
                        ||alias.contains("<")||alias.contains(">")||alias.contains("|")||alias.contains(":")||alias.contains("*")){
                    showShortToast(context.getString(R.string.route_book_download_name_error));
                }else{
                    // Repeats the on-disk name clash check; a clash keeps the dialog open with a
                    // toast.
                    String[] routeNameStr = RouteBookHelper.findRouteBooks();
                    boolean flag = false;
                    for (String string : routeNameStr) {
                        String name = RouteBookHelper.getFileName(string);
                        if (alias.equals(name)) {
                            flag = true;
                            break;
                        }
                    }
                    if(flag){
                        showShortToast(context.getString(R.string.route_book_download_has));
                    }else{
                        // The new alias goes onto the item before the download so the task saves
                        // under it.
                        routeBook.setSimpleRouteBookLocalAlias(alias);
                        toDownloadRouteBook(routeBook.getSimpleRouteBookId(),position,routeBook.getSimpleRouteBookUrl());
                        dialog.dismiss();
                    }
                }
            }
        }).create();
        // Prefill is set directly on the edit text after create(), with the cursor placed after
        // the name.
        if(!StringUtil.isEmpty(routeBook.getSimpleRouteBookName())){
            builder.getEditText().setText(routeBook.getSimpleRouteBookName());
            builder.getEditText().setSelection(routeBook.getSimpleRouteBookName().length());
        }
        builder.show();
    }
    /**
     * Removes by index and redraws; an index outside the list throws from List.remove.
     */
    public void remove(int position) {
        routeBooks.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Required before any upload or download, since every row update reads visible positions from
     * this list view.
     */
    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    /**
     * Maps an adapter position to a child view by subtracting the first visible position. With
     * first visible 5 and position 7 the child index is 2. Rows off screen are skipped, so their
     * progress is simply dropped.
     */
    private void updateProgressPartly(int progress,int position){
        // Only visible rows have a view to update
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastVisibleItem = mListView.getLastVisiblePosition();
        if(position>=firstVisibleItem&&position<=lastVisibleItem){
            View item = mListView.getChildAt(position - firstVisibleItem);
            // Only views tagged with a ViewHolder are touched.
            if(item.getTag() instanceof ViewHolder){
                ViewHolder holder = (ViewHolder) item.getTag();
                LogUtil.v("TAG", "updateProgressPartly\u4e2dprogress=" + progress + ",position=" + position);
                // The percent arrives from arg1 of a handler message.
                holder.progressBar.setProgress(progress);

            }
        }
    }
    /**
     * Called once a book has a server id. It posts RouteBookEvent 2, switches the visible row to
     * show the id and map, and marks the item as download "no". The item fields are always
     * updated, the row views only when visible; notifyDataSetChanged always runs.
     */
    private void updateName(int position, String routebookId, String routebookName, String nickname, String tracker_map){

        LogUtil.v("TAG","\u66f4\u65b0\u6700\u540e\u72b6\u6001\u7684position="+position);
        // Event 2 goes out before any row or item changes.
        RouteBookEvent bookEvent = new RouteBookEvent();
        bookEvent.setEvent(2);
        EventBus.getDefault().post(bookEvent);

        // Only a visible row has its views switched at once; off-screen rows pick the change up
        // from the item fields on the next bind.
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastVisibleItem = mListView.getLastVisiblePosition();
        if(position>=firstVisibleItem&&position<=lastVisibleItem){

            View item = mListView.getChildAt(position - firstVisibleItem);
            if(item.getTag() instanceof ViewHolder){
                final ViewHolder holder = (ViewHolder) item.getTag();
                holder.routeBookCodeLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);

                String myRouteBookId = context.getString(R.string.book_no)+routebookId;
                holder.routeBookCodeValue.setText(myRouteBookId);
                // Loads the new track map with the same rounded-thumbnail options as getView.
                GlideUtil.loadImageView(context, tracker_map, holder.preImageView, requestOptions);
            }
        }
        // String concatenation turns a null id into the text "null". With a real id and download
        // set to "no", the next bind falls through to the id-only state.
        routeBooks.get(position).setSimpleRouteBookId(""+routebookId);
        routeBooks.get(position).setSimpleRouteBookName(routebookName);
        routeBooks.get(position).setSimpleRouteBookNickname(nickname);
        routeBooks.get(position).setSimpleRouteBookDownload("no");
        routeBooks.get(position).setSimpleRouteBookTrackmap(tracker_map);
        // Redraws all rows so the updated item fields take effect everywhere.
        notifyDataSetChanged();
    }

    /**
     * Starts an upload-type action. The gate is closed first so repeated taps during the request
     * are refused.
     */
    private void toGetRouteBookData(final String refRecordId, final String name, final int position){
        flag = "notok";
        if(NetUtil.isConnectInternet(context.getApplicationContext())){
            // A record id counts as usable only when it is non-null and not "", "null" or "0";
            // such books are linked by record, and all others upload their file.
            if(!"".equals(refRecordId) && !"null".equals(refRecordId) && !"0".equals(refRecordId) && refRecordId != null){
                addMyRouteBookByRecordId(refRecordId,name,position);
            }else{
                uploadMyRouteBook(name,position);
            }
        }else{
            // Offline: a toast, and the gate is reopened at once because no callback will run.
            showShortToast(context.getResources().getString(R.string.app_network_error));
            flag = "ok";
        }

    }

    /**
     * Starts a MyAsyncTask for this row. The task closes the gate in onPreExecute, and its outcome
     * reopens it.
     */
    private void toDownloadRouteBook(final String downloadroutebookid, final int position ,String routebookUrl){
        MyAsyncTask task = new MyAsyncTask(position,downloadroutebookid,this,context);
        Random uuid = new Random();
        // A random number from 0 to 99 goes into the ran query value, followed by a fixed suffix,
        // on both URL forms.
        int num = uuid.nextInt(100);
        // Uses the item's own URL unless it is "" or the literal "null"; otherwise the URL is
        // built from the route book id.
        if(!"".equals(routebookUrl) && !"null".equals(routebookUrl)){
            // AsyncTask.execute runs tasks on the shared serial executor, so downloads run one
            // after another.
            task.execute(new String[]{routebookUrl+"?ran="+num+"hellozhangsanvac"});
        }else{
            task.execute(new String[]{"https://www.routebook-vendor.example/routebook/download/" + downloadroutebookid + "?ran="+num+"hellozhangsanvac"});
        }
    }

    /**
     * Uploads the local file for this alias as multipart data, then saves the server's metadata
     * with the local tracks and links the book by route id.
     */
    private void uploadMyRouteBook(final String name,final int position){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Random random = new Random();
        int ran = random.nextInt(100);
        // The file path is derived from the alias through RouteBookHelper.
        String path = RouteBookHelper.getRouteBookPathFromFilename(name);
        File file = new File(path);
        try {
            params.put("RoutebookFile",file);
            params.put("ran",""+ran);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Queries the stored user again if none was found at construction; its token goes into the
        // URL.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        // Reset so the shared progress value starts from 0 for this upload.
        progress = 0;
        client.post("https://client.routebook-vendor.example/upload_uploadRoutebook?ton=" + user.getToken() ,params,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure reopens the gate at once; the row update is posted to the handler.
                flag = "ok";
                LogUtil.e("TAG","\u4e0a\u4f20\u8def\u4e66\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20\uff01\uff01\uff01");
                super.onFailure(statusCode, headers, responseBody, error);

                // Restores the button and hides the progress bar on the visible row; the failure
                // toast shows only when that row is visible.
                handler.post(() -> {
                    int firstVisibleItem = mListView.getFirstVisiblePosition();
                    int lastVisibleItem = mListView.getLastVisiblePosition();
                    if(position>=firstVisibleItem&&position<=lastVisibleItem){
                        View item = mListView.getChildAt(position - firstVisibleItem);
                        if(item.getTag() instanceof ViewHolder){
                            ViewHolder holder = (ViewHolder) item.getTag();
                            holder.llRouteBookDown.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            showShortToast(context.getString(R.string.route_book_upload_fail));
                        }
                    }

                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                // Parsing and saving run as posted work on the handler's thread.
                handler.post(() -> {
                    try {
                        String s = new String(responseBody,
                                "utf-8");
                        LogUtil.v("TAG", "\u4e0a\u4f20\u6210\u529f\uff01json=" + s);
                        // Reopened before parsing, so a JSON or encoding error still leaves the
                        // gate open.
                        flag = "ok";
                        JSONObject jsonObject = new JSONObject(s);
                        String status = jsonObject.getString("status");
                        // Any status other than "ok" restores the row the same way as a network
                        // failure.
                        if (!"ok".equals(status)) {
                            flag = "ok";
                            handler.post(() -> {
                                int firstVisibleItem = mListView.getFirstVisiblePosition();
                                int lastVisibleItem = mListView.getLastVisiblePosition();
                                if (position >= firstVisibleItem && position <= lastVisibleItem) {
                                    View item = mListView.getChildAt(position - firstVisibleItem);
                                    if (item.getTag() instanceof ViewHolder) {
                                        ViewHolder holder = (ViewHolder) item.getTag();
                                        holder.llRouteBookDown.setVisibility(View.VISIBLE);
                                        holder.progressBar.setVisibility(View.GONE);
                                        showShortToast(context.getString(R.string.route_book_upload_fail));
                                    }
                                }
                            });

                        } else {
                            String func = jsonObject.getString("func");
                            // Only a response whose func is "uploadRoutebook" is processed; any
                            // other func leaves the row as it is.
                            if ("uploadRoutebook".equals(func)) {
                                JSONObject routebook = jsonObject
                                        .getJSONObject("routebook");
                                RouteBook route_book = new RouteBook();
                                // Uploaded books are saved as version 4. An empty codingType
                                // defaults to "WGS-84".
                                route_book.setVersion(4);
                                if ("".equals(routebook.getString("codingType"))) {
                                    route_book.setCodingType("WGS-84");
                                } else {
                                    route_book.setCodingType(routebook
                                            .getString("codingType"));
                                }

                                route_book.setCreateTime(routebook
                                        .getString("createTime"));
                                route_book.setDuration(routebook
                                        .getString("duration"));
                                // Distance is read as a number here, unlike the link methods,
                                // which parse a string.
                                route_book.setDistance(routebook
                                        .getLong("distance"));
                                route_book.setLastDownloadTime(routebook
                                        .getString("lastDownloadTime"));
                                route_book.setBookUrl(routebook
                                        .getString("bookUrl"));

                                route_book.setTrackMap(routebook.getString("trackMap"));
                                // An empty server name falls back to the local alias.
                                if ("".equals(routebook.getString("routebookName"))) {
                                    route_book.setName(name);
                                } else {
                                    route_book.setName(routebook
                                            .getString("routebookName"));
                                }
                                route_book.setRoutebookId(routebook
                                        .getString("routebookId"));
                                route_book.setDownloadTimes(routebook
                                        .getInt("downloadTimes"));
                                route_book.setRefRecordId(routebook
                                        .getString("refRecordId"));
                                route_book.setRampHeight(routebook
                                        .getString("rampHeight"));
                                JSONObject creater = routebook
                                        .getJSONObject("creater");
                                route_book.setAccountId(creater
                                        .getString("accountId"));
                                route_book.setNickname(creater
                                        .getString("nickname"));
                                route_book.setPortrait(creater
                                        .getString("portrait"));
                                // Time frame is fixed at 60 on every save path in this adapter.
                                route_book.setTimeFrame(60);
                                route_book.setAlias(name);
                                // Tracks and nodes are read back from the local file at this
                                // alias's path, so the saved book combines server metadata with
                                // local track data.
                                route_book.setTracks(RouteBookHelper
                                        .getTracksFromDisk(RouteBookHelper.getRouteBookPathFromFilename(name)));
                                List<RouteBookNode> needNodes = RouteBookHelper
                                        .getRoutebookNodeFromDisk(RouteBookHelper.getRouteBookPathFromFilename(name));
                                LogUtil.i("TAG","\u4e0a\u4f20version=4\u7248\u672c\u7684\u8def\u4e66\u65f6\u5019="+needNodes.size());
                                route_book.setRoutebookNodeList(needNodes);
                                // The row changes only if the save succeeds.
                                boolean isSave = RouteBookHelper.saveRbxRouteBook(route_book, context.getApplicationContext());
                                if (isSave) {
                                    // Fall back to the local name when the server returns none
                                    if ("".equals(routebook.getString("routebookName"))) {
                                        // Chooses the displayed name the same way as setName
                                        // above.
                                        updateName(position,routebook.getString("routebookId"),
                                                name,creater.getString("nickname"),routebook.getString("trackMap"));
                                    } else {
                                        updateName(position,routebook.getString("routebookId"),
                                                routebook.getString("routebookName"), creater.getString("nickname"),routebook.getString("trackMap"));
                                    }
                                    // isChange false: the link request only registers the book,
                                    // and its response is logged and reopens the gate without
                                    // being saved again.
                                    addMyRouteBookByRouteId(routebook
                                            .getString("routebookId"), name,false,position);
                                }
                            }

                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Progress goes through the handler so the row update runs on the handler's
                // thread.
                Message progressMsg = new Message();
                // Only reported when the byte count does not exceed the total. For 512 of 2048
                // bytes, 512 / 2048 * 100 gives 25.
                if ((bytesWritten <= totalSize)) {
                    double count = (double) bytesWritten;
                    double tCount = (double) totalSize;
                    // Also stored in the progress field. With both counts 0 the division gives
                    // NaN, and the int cast turns it into 0.
                    progress = (int) ((count / tCount) * 100);
                    progressMsg.arg1 = progress;
                    progressMsg.arg2 = position;
                    handler.sendMessage(progressMsg);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Hides the button and shows the progress bar at 0 on the visible row as the
                // request begins.
                handler.post(() -> {
                    int firstVisibleItem = mListView.getFirstVisiblePosition();
                    int lastVisibleItem = mListView.getLastVisiblePosition();
                    if(position>=firstVisibleItem&&position<=lastVisibleItem){
                        View item = mListView.getChildAt(position - firstVisibleItem);
                        if(item.getTag() instanceof ViewHolder){
                            ViewHolder holder = (ViewHolder) item.getTag();
                            holder.llRouteBookDown.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setProgress(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Links an already recorded route to the user under a local alias, then saves the returned
     * metadata with local tracks as a version 3 book.
     */
    private void addMyRouteBookByRecordId(final String refRecordId, final String alias,final int position) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Queries the stored user again if none is cached; its token is sent as the "ton"
        // parameter.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        RequestParams params = new RequestParams();
        params.put("recordId", refRecordId);
        params.put("localAlias", alias);
        params.put("ton", user.getToken());

        client.get("https://client.routebook-vendor.example/route_addMyRoutebookByRecord", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {

                    // The response body is decoded as UTF-8 before posting.
                    String s = new String(responseBody, "UTF-8");
                    LogUtil.v("TAG","addMyRouteBook="+s);
                    // Reopened before the posted parsing runs, so later JSON errors do not keep
                    // the gate closed.
                    flag = "ok";
                    handler.post(() -> {
                        try {
                            JSONObject jsonObject =new JSONObject(s);
                            String status_str = jsonObject.getString("func");
                            // Only func "addMyRoutebookByRecord" is handled; other responses are
                            // ignored after the gate reopens.
                            if ("addMyRoutebookByRecord".equals(status_str)) {
                                JSONObject routebook = jsonObject
                                        .getJSONObject("routebook");
                                String codingType = routebook.getString("codingType");
                                String createTime = routebook.getString("createTime");
                                String duration = routebook.getString("duration");
                                String distance = routebook.getString("distance");
                                String lastDownloadTime = routebook.getString("lastDownloadTime");
                                String bookUrl = routebook.getString("bookUrl");
                                String name = routebook.getString("routebookName");
                                JSONObject creater = routebook.getJSONObject("creater");
                                String accountId = creater.getString("accountId");
                                String nickname = creater.getString("nickname");
                                String portrait = creater.getString("portrait");
                                String routebook_id = routebook.getString("routebookId");
                                int downloadTimes = routebook.getInt("downloadTimes");
                                String routebookRefRecordId = routebook.getString("refRecordId");
                                String rampHeight = routebook.getString("rampHeight");
                                String trackMap = routebook.getString("trackMap");
                                RouteBook route_book = new RouteBook();
                                route_book.setCodingType(codingType);
                                route_book.setCreateTime(createTime);
                                route_book.setDuration(duration);
                                // Distance arrives as a string here and is parsed to a long; a
                                // non-numeric value throws NumberFormatException, which the
                                // JSONException handler does not catch.
                                route_book.setDistance(Long.parseLong(distance));
                                route_book.setLastDownloadTime(lastDownloadTime);
                                route_book.setBookUrl(bookUrl);
                                route_book.setName(name);
                                // The local alias, not the server name, becomes the book's alias
                                // and therefore its file name.
                                route_book.setAlias(alias);
                                route_book.setAccountId(accountId);
                                route_book.setNickname(nickname);
                                route_book.setPortrait(portrait);
                                route_book.setRoutebookId(routebook_id);
                                route_book.setDownloadTimes(downloadTimes);
                                route_book.setRefRecordId(routebookRefRecordId);
                                route_book.setRampHeight(rampHeight);
                                // Books linked by record or by route id are saved as version 3,
                                // while uploaded files become version 4.
                                route_book.setVersion(3);
                                route_book.setTimeFrame(60);
                                // Tracks come from the local file stored under this alias. No node
                                // list is set on this path.
                                route_book.setTracks(RouteBookHelper.getTracksFromDisk(RouteBookHelper.getRouteBookPathFromFilename(alias)));
                                route_book.setTrackMap(trackMap);
                                boolean isSave = RouteBookHelper.saveRbxRouteBook(route_book, context.getApplicationContext());
                                // The row switches to the id state only after a successful save.
                                if (isSave) {
                                    updateName(position,routebook.getString("routebookId"),
                                            routebook.getString("routebookName"),creater.getString("nickname"),routebook.getString("trackMap"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // Failure reopens the gate and posts a row restore.
                flag = "ok";
                super.onFailure(statusCode, headers, responseBody, e);
                LogUtil.v("TAG","onFailure"+e.getMessage());
                // Same restore as the upload failure path; the toast is shown only when the row is
                // visible.
                handler.post(() -> {
                    int firstVisibleItem = mListView.getFirstVisiblePosition();
                    int lastVisibleItem = mListView.getLastVisiblePosition();
                    if(position>=firstVisibleItem&&position<=lastVisibleItem){
                        View item = mListView.getChildAt(position - firstVisibleItem);
                        if(item.getTag() instanceof ViewHolder){
                            ViewHolder holder = (ViewHolder) item.getTag();
                            holder.llRouteBookDown.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            showShortToast(context.getString(R.string.route_book_upload_fail));
                        }
                    }
                });




            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The percent is computed as in the upload, but it is not written to the progress
                // field.
                Message progressMsg = new Message();
                if ((bytesWritten <= totalSize)) {
                    double count = (double) bytesWritten;
                    double tCount = (double) totalSize;
                    progressMsg.arg1 = (int) (count / tCount * 100);
                    progressMsg.arg2 = position;
                    handler.sendMessage(progressMsg);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shows the progress bar without resetting its value, so a recycled bar can
                // briefly show an older percent.
                handler.post(() -> {
                    int firstVisibleItem = mListView.getFirstVisiblePosition();
                    int lastVisibleItem = mListView.getLastVisiblePosition();
                    if(position>=firstVisibleItem&&position<=lastVisibleItem){
                        View item = mListView.getChildAt(position - firstVisibleItem);
                        if(item.getTag() instanceof ViewHolder){
                            ViewHolder holder = (ViewHolder) item.getTag();
                            holder.llRouteBookDown.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
    }

    // Adds the route book to the user's list by its id; when isChange is set, also saves it locally
    private void addMyRouteBookByRouteId(final String routeBookId,
                                         final String alias,boolean isChange,final int position) {

        // Queries the stored user again when none is cached; its token is sent as "ton".
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        // The gate is reopened in onSuccess and onError. onStart and onCompleted do nothing.
        EasyHttp.get("route_addMyRoutebookByRoutebook")
                .params("ton",user.getToken())
                .params("routebookId",routeBookId)
                .params("localAlias",alias)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {
                        // An error reopens the gate but does not touch the row's views.
                        flag = "ok";
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtil.v("TAG","addMyRouteBookByRouteId="+s);
                        // Reopened before the posted work, so the early return for isChange false
                        // still leaves the gate open.
                        flag = "ok";
                        handler.post(() -> {
                            // Upload calls this with false, so nothing more is done after a
                            // successful upload link.
                            if(!isChange){
                                return;
                            }
                            try {
                                JSONObject jsonObject =new JSONObject(s);
                                String status_str = jsonObject.getString("func");
                                // Only a response whose func is "addMyRoutebookByRoutebook" is
                                // parsed and saved.
                                if ("addMyRoutebookByRoutebook".equals(status_str)) {
                                    JSONObject routebook = jsonObject
                                            .getJSONObject("routebook");
                                    String codingType = routebook.getString("codingType");
                                    String createTime = routebook.getString("createTime");
                                    String duration = routebook.getString("duration");
                                    String distance = routebook.getString("distance");
                                    String lastDownloadTime = routebook.getString("lastDownloadTime");
                                    String bookUrl = routebook.getString("bookUrl");
                                    String name = routebook.getString("routebookName");
                                    JSONObject creater = routebook.getJSONObject("creater");
                                    String accountId = creater.getString("accountId");
                                    String nickname = creater.getString("nickname");
                                    String portrait = creater.getString("portrait");
                                    String routebook_id = routebook.getString("routebookId");
                                    int downloadTimes = routebook.getInt("downloadTimes");
                                    String refRecordId = routebook.getString("refRecordId");
                                    String rampHeight = routebook.getString("rampHeight");
                                    String trackMap = routebook.getString("trackMap");
                                    RouteBook route_book = new RouteBook();
                                    route_book.setCodingType(codingType);
                                    route_book.setCreateTime(createTime);
                                    route_book.setDuration(duration);
                                    // String distance parsed to a long, as in the record path.
                                    route_book.setDistance(Long.parseLong(distance));
                                    route_book.setLastDownloadTime(lastDownloadTime);
                                    route_book.setBookUrl(bookUrl);
                                    route_book.setName(name);
                                    route_book.setAlias(alias);
                                    route_book.setAccountId(accountId);
                                    route_book.setNickname(nickname);
                                    route_book.setPortrait(portrait);
                                    route_book.setTrackMap(trackMap);
                                    route_book.setRoutebookId(routebook_id);
                                    route_book.setDownloadTimes(downloadTimes);
                                    route_book.setRefRecordId(refRecordId);
                                    route_book.setRampHeight(rampHeight);
                                    route_book.setVersion(3);
                                    route_book.setTimeFrame(60);
                                    // Tracks and nodes are read from the file already saved under
                                    // this alias by MyAsyncTask.
                                    route_book.setTracks(RouteBookHelper.getTracksFromDisk(RouteBookHelper.getRouteBookPathFromFilename(alias)));

                                    List<RouteBookNode> needNodes = RouteBookHelper
                                            .getRoutebookNodeFromDisk(RouteBookHelper.getRouteBookPathFromFilename(alias));
                                    // Nodes are set only when present, so a book without nodes on
                                    // disk is still saved.
                                    if (needNodes != null) {
                                        route_book.setRoutebookNodeList(needNodes);
                                    }

                                    boolean isSave = RouteBookHelper.saveRbxRouteBook(route_book, context.getApplicationContext());
                                    if (isSave) {
                                        // A light copy of the saved book marked download "no", for
                                        // the caller's spare list.
                                        SimpleRouteBook temp = new SimpleRouteBook();
                                        temp.setSimpleRouteBookId(route_book.getRoutebookId());
                                        temp.setSimpleRouteBookRefRecordId(route_book.getRefRecordId());
                                        temp.setSimpleRouteBookLocalAlias(route_book.getAlias());
                                        temp.setSimpleRouteBookName(route_book.getName());
                                        temp.setSimpleRouteBookNickname(route_book.getNickname());
                                        temp.setSimpleRouteBookUrl(route_book.getBookUrl());
                                        temp.setSimpleRouteBookTrackmap(route_book.getTrackMap());
                                        temp.setSimpleRouteBookDownload("no");
                                        // List.remove(Object) matches by equals. It runs before
                                        // updateName changes that item's fields, so the lookup
                                        // uses the item as it was when the download started.
                                        routeBookSpareList.remove(getItem(position));
                                        routeBookSpareList.add(temp);
                                        // Also posts event 2 and switches the visible row to the
                                        // id view.
                                        updateName(position,routebook.getString("routebookId"),
                                                routebook.getString("routebookName"),creater.getString("nickname"),route_book.getTrackMap());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                });



    }
    @Override
    public Object[] getSections() {
        // No section labels are exposed, so only getPositionForSection and getSectionForPosition
        // are used, both from getView.
        return null;
    }

    /**
     * Returns the first index whose uppercased first sort character equals the section value, or
     * -1 when none does. For sort letters "A", "B", "B" and section 'B' (66), the result is 1.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = routeBooks.get(i).getSimpleRouteBookSortLetters().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the raw first character as an int, for example 'B' gives 66. It is not
        // uppercased here.
        return routeBooks.get(position).getSimpleRouteBookSortLetters().charAt(0);
    }
    /**
     * Holds the row's views; it is stored as the view tag so the async callbacks can find a
     * visible row's widgets again.
     */
    private class ViewHolder {
        TextView routeBookTitle;
        private TextView routeBookCreator;
        private TextView routeBookDown;
        private QMUILinearLayout llRouteBookDown;
        private TextView routeBookDistance;
        private TextView routeBookCodeValue;
        private LinearLayout routeBookCodeLayout;
        private ImageView preImageView;
        private RoundProgressBar progressBar;
        private TextView tvLetter;
    }
    /**
     * Uses the adapter's context, so it must run on a thread with a Looper, as the callbacks here
     * do.
     */
    private void showShortToast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Static with a weak reference, so queued messages do not keep the adapter alive. Every
     * message is treated as progress, whatever its what value.
     */
    private static class UpdateHandler extends Handler {
        WeakReference<RouteBookItemAdapter> weakReference;
        private UpdateHandler(RouteBookItemAdapter adapter) {
            this.weakReference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages once the adapter has been collected.
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            int pro = msg.arg1;
            int pos = msg.arg2;
            // arg1 is the percent and arg2 the adapter position, as filled in by both upload and
            // download progress.
            weakReference.get().updateProgressPartly(pro, pos);
        }
    }

    /**
     * Downloads one route book file, then saves it and links it for the row at taskPosition. The
     * adapter is held weakly, and the context strongly.
     */
    private static class MyAsyncTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private int taskPosition;
        private String taskRouteBookId;
        private WeakReference<RouteBookItemAdapter> weakReference;
        private OkHttpClient okHttpClient;

        /**
         * Position and id are fixed when the task is created. Later changes to the list do not
         * move them.
         */
        private MyAsyncTask(int position, String id,RouteBookItemAdapter adapter, Context context) {
            this.context = context;
            this.taskPosition = position;
            this.taskRouteBookId = id;
            this.okHttpClient = new OkHttpClient();
            this.weakReference = new WeakReference<>(adapter);

        }

        /**
         * Downloads the route book file in the background and returns its content,
         * or null on failure.
         */
        @Override
        protected String doInBackground(String... params) {
            String s = null;

            try {

                // Only the first URL argument is used.
                Request request = new Request.Builder().url(params[0]).build();
                Response response = okHttpClient.newCall(request).execute();

                if (response.body() != null) {

                    // contentLength is -1 when the size is unknown; then no progress is published.
                    long length = response.body().contentLength();
                    LogUtil.i("TAG", "length==" + length);

                    InputStream is = response.body().byteStream();
                    if (is != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Reads in 128-byte chunks and counts the bytes received.
                        byte[] buf = new byte[128];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            baos.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                // Percent of the known length. 6400 of 25600 bytes gives 25.
                                publishProgress((int) ((count / (float) length) * 100));
                            }
                            // Slow down small files so the progress stays visible
                            if (length <= 20000) {
                                // Also applies when the length is unknown (-1). A 20000-byte file
                                // takes about 157 chunks, so about 1.6 seconds of sleep.
                                Thread.sleep(10L);
                            }
                        }
                        // Decoded with the platform default charset.
                        s = new String(baos.toByteArray());
                        LogUtil.i("TAG", "\u4e0b\u8f7d\u8def\u4e66\u7684\u7ed3\u679c\u662fs=" + s);
                    }
                } else {
                    // A missing body yields null, which onPostExecute treats as a failed download.
                    return null;
                }
            } catch (Exception e) {
                // Any exception leaves s null, because it is assigned only after the whole stream
                // has been read.
                e.printStackTrace();
            }

            return s;
        }

        /**
         * run in ui thread
         */
        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Nothing happens if the adapter has been collected, and then the gate is not reset
            // either.
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            RouteBookItemAdapter mAdapter = weakReference.get();
            if (mAdapter == null) {
                return;
            }
            // A failed download: toast, reopen the gate, and restore the visible row's button.
            if (s == null) {
                mAdapter.showShortToast(context.getString(R.string.app_download_fail));
                mAdapter.flag = "ok";
                int firstVisibleItem = mAdapter.mListView.getFirstVisiblePosition();
                int lastVisibleItem = mAdapter.mListView.getLastVisiblePosition();
                if(taskPosition>=firstVisibleItem&&taskPosition<=lastVisibleItem){
                    View item = mAdapter.mListView.getChildAt(taskPosition - firstVisibleItem);
                    if(item.getTag() instanceof ViewHolder){
                        ViewHolder holder = (ViewHolder) item.getTag();
                        holder.llRouteBookDown.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
                return;
            }

            LogUtil.v("TAG", s);
            // Parses the downloaded text under the local alias of the item currently at
            // taskPosition.
            RouteBook route_book = RouteBookHelper.getRbxRouteBookFromString(s,
                    mAdapter.routeBooks.get(taskPosition).getSimpleRouteBookLocalAlias());

            // The link request is sent only after the file is saved.
            boolean isSave = RouteBookHelper.saveRbxRouteBook(route_book,mAdapter.context.getApplicationContext());

            if (isSave) {
                LogUtil.v("TAG","\u5b58\u50a8\u5230disk\u6210\u529f\u5566\uff01\uff01");
                // Each of the nine reserved characters becomes "-". For example "a/b:c" becomes
                // "a-b-c".
                String alias = mAdapter.routeBooks.get(taskPosition).getSimpleRouteBookLocalAlias();
                alias = alias.replace("/","-");
                alias = alias.replace("\\","-");
                alias = alias.replace("?","-");
                alias = alias.replace("\"","-");
                alias = alias.replace("<","-");
                alias = alias.replace(">","-");
                alias = alias.replace("|","-");
                alias = alias.replace(":","-");
                alias = alias.replace("*","-");
                // isChange true: the link response is saved again with local tracks and nodes, the
                // spare list is updated, and the row switches to the id view.
                mAdapter.addMyRouteBookByRouteId(route_book.getRoutebookId(),
                        alias,true,taskPosition);
                // Drops entries with this id from the pending download list. The gate is reset
                // here only when that list is non-empty; otherwise it waits for the link request's
                // success or error callback.
                if (mAdapter.mList != null && mAdapter.mList.size() > 0) {
                    for (int i = 0; i < mAdapter.mList.size(); i++) {
                        // Entries are matched by route book id against the id this task was
                        // created with.
                        if (taskRouteBookId.equals(mAdapter.mList.get(i).getSimpleRouteBookId())) {
                            mAdapter.mList.remove(i);
                        }
                    }
                    LogUtil.i("TAG", "mList.size()\u9700\u8981\u4e0b\u8f7d\u7684\u5217\u8868\u7684\u957f\u5ea6\u662f\uff1a" + mAdapter.mList.size());
                    mAdapter.flag = "ok";
                }
            } else {
                // A failed save: toast, reopen the gate, and restore the row's button.
                mAdapter.showShortToast(context.getString(R.string.route_book_save_fail));
                mAdapter.flag = "ok";
                int firstVisibleItem = mAdapter.mListView.getFirstVisiblePosition();
                int lastVisibleItem = mAdapter.mListView.getLastVisiblePosition();
                if(taskPosition>=firstVisibleItem&&taskPosition<=lastVisibleItem){
                    View item = mAdapter.mListView.getChildAt(taskPosition - firstVisibleItem);
                    if(item.getTag() instanceof ViewHolder){
                        ViewHolder holder = (ViewHolder) item.getTag();
                        holder.llRouteBookDown.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }

            }
        }

        @Override
        protected void onCancelled() {
            // Adds no behaviour, so a cancelled task leaves the gate closed.
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // when the download starts, show the row's progress bar
            super.onPreExecute();
            if(weakReference == null || weakReference.get() == null){
                return;
            }
            RouteBookItemAdapter mAdapter = weakReference.get();
            if(mAdapter == null){
                return;
            }
            // Any value other than "ok" closes the gate; it stays closed until the outcome above
            // or the link callback resets it.
            mAdapter.flag = "nook";
            int firstVisibleItem = mAdapter.mListView.getFirstVisiblePosition();
            int lastVisibleItem = mAdapter.mListView.getLastVisiblePosition();
            if(taskPosition>=firstVisibleItem&&taskPosition<=lastVisibleItem){
                View item = mAdapter.mListView.getChildAt(taskPosition - firstVisibleItem);
                if(item.getTag() instanceof ViewHolder){
                    ViewHolder holder = (ViewHolder) item.getTag();
                    holder.llRouteBookDown.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Starts at 1, so the bar shows visible progress before the first chunk
                    // arrives.
                    holder.progressBar.setProgress(1);
                }
            }
        }

        /**
         * Runs on the UI thread but still goes through the handler, so upload and download
         * progress share one path to updateProgressPartly.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if ((weakReference == null) || (weakReference.get() == null)) {
                return;
            }
            RouteBookItemAdapter mAdapter = weakReference.get();
            if (mAdapter == null) {
                return;
            }
            Message progressMsg = new Message();
            // The percent is kept in the adapter's progress field and sent in arg1, with the
            // task's position in arg2.
            mAdapter.progress = values[0];
            progressMsg.arg1 = mAdapter.progress;
            progressMsg.arg2 = taskPosition;
            mAdapter.handler.sendMessage(progressMsg);
        }
    }
}
