/*
 * Checks a finished ride against the medal rules from MedalUtils, picks at most one distance medal
 * and one climb medal, and requests them from the server. Each candidate is first stored as a
 * pending grant through ShareUtil and then sent by requestMedal. callBackResult removes the
 * pending entry when the server answers "ok" or "error". When a medal is granted, it stores the
 * icon URL for the user's language and preloads it with Glide. The User whose token is sent is
 * loaded from LitePal on the first request and reused afterwards.
 */
package cn.cydavex.blackbirdinternational.module.ride.helper;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.honor.bean.ChildHonor;
import cn.cydavex.blackbirdinternational.module.honor.bean.MedalRule;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MedalUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RequestMedalUtil {

    private static final String TAG = "RequestMedalUtil";
    private Context mContext;
    private Record record;
    private User user;
    private long recordId;
    /**
     * Shared by every icon preload; the default honor drawable stands in while loading and on
     * error.
     */
    private RequestOptions options;

    public RequestMedalUtil(Context context, long recordId, Record record) {
        mContext = context;
        this.record = record;
        this.recordId = recordId;
        options = new RequestOptions()
                .placeholder(R.drawable.icon_default_honor_bg)//可选
                .error(R.drawable.icon_default_honor_bg);//可选
    }

    /**
     * 检查是否可以获得勋章
     */
    public void toCheckGetMedalNew() {
        List<MedalRule> medalRules = MedalUtils.getMedalRule(mContext);
        //获取骑行记录信息
        double distance = PublicUtils.doubleRound(record.getDistance() / 1000d, 2);
        double avgSpeed = PublicUtils.doubleRound((double) record.getDistance() / record.getDuration() * 3.6, 2);
        double sumHeight = record.getSumHeight();
        // Climb per hour of duration, truncated to an int: 600 m over 5400 s gives 600/1.5 = 400.
        int vam = (int) (sumHeight / ((double) record.getDuration() / 3600));//vam
        // Wall-clock time from start to end in milliseconds, which can differ from getDuration
        // used above. It is compared with thirdParam hours, so a value of 2 allows 7,200,000 ms.
        long totalDuration = record.getEndTime() - record.getStartTime();
        LogUtil.i(TAG, "检查是否能拿到勋章-->distance=" + distance + ",avgSpeed=" + avgSpeed +
                ",sumHeight=" + sumHeight + ",vam=" + vam + ",totalDuration=" + totalDuration);
        //里程和爬升
        MedalRule distanceMedal = null;
        MedalRule climbMedal = null;
        // A type 1 rule needs distance, average speed and elapsed time within its three
        // parameters; a type 2 rule uses climb and VAM instead. Among the matching rules of each
        // type, the highest level wins, with higher diffi breaking ties; on a full tie the earlier
        // rule stays. Other types are ignored.
        for (int i = 0; i < medalRules.size(); i++) {
            MedalRule medalRule = medalRules.get(i);
            if (medalRule.getType() == 1) {//里程
                if (distance >= medalRule.getFirstParam()
                        && avgSpeed >= medalRule.getSecondParam()
                        && totalDuration <= medalRule.getThirdParam() * 3600 * 1000) {
                    if (distanceMedal == null) {
                        //第一个符合的里程勋章
                        distanceMedal = medalRule;
                    } else {
                        if (medalRule.getLevel() > distanceMedal.getLevel() ||
                                (medalRule.getLevel() == distanceMedal.getLevel()
                                        && medalRule.getDiffi() > distanceMedal.getDiffi())) {
                            distanceMedal = medalRule;
                        }
                    }
                }
            } else if (medalRule.getType() == 2) {//爬升
                if (sumHeight >= medalRule.getFirstParam()
                        && vam >= medalRule.getSecondParam()
                        && totalDuration <= medalRule.getThirdParam() * 3600 * 1000) {
                    if (climbMedal == null) {
                        //第一个符合的爬升勋章
                        climbMedal = medalRule;
                    } else {
                        if (medalRule.getLevel() > climbMedal.getLevel() ||
                                (medalRule.getLevel() == climbMedal.getLevel()
                                        && medalRule.getDiffi() > climbMedal.getDiffi())) {
                            climbMedal = medalRule;
                        }
                    }
                }
            }
        }

        if (distanceMedal != null) {
            // A diffi-5 match without heart-rate data is sent and stored as "4"; otherwise the
            // rule's own diffi is used. The rule's level is passed as the medal id.
            if (distanceMedal.getDiffi() == 5 && !MedalUtils.isHasHeartRate(record)) {//没有心率
                LogUtil.i(TAG, "可以申请4星里程勋章->" + distanceMedal.toString());
                // Saved before sending and removed in callBackResult, so the entry stays listed
                // while its answer is outstanding.
                ShareUtil.saveGrantRequestList(mContext, 1, "" + distanceMedal.getLevel(), "4", String.valueOf(recordId));
                requestMedal(1, "" + distanceMedal.getLevel(), "4", recordId);
            } else {
                LogUtil.i(TAG, "可以申请里程勋章->" + distanceMedal.toString());
                ShareUtil.saveGrantRequestList(mContext, 1, "" + distanceMedal.getLevel(), "" + distanceMedal.getDiffi(), String.valueOf(recordId));
                requestMedal(1, "" + distanceMedal.getLevel(), "" + distanceMedal.getDiffi(), recordId);
            }
        } else {
            LogUtil.i(TAG, "无里程勋章");
        }

        // Same downgrade and save-then-request sequence as the distance medal, with type 2.
        if (climbMedal != null) {
            if (climbMedal.getDiffi() == 5 && !MedalUtils.isHasHeartRate(record)) {//没有心率
                LogUtil.i(TAG, "可以申请4星爬升勋章->" + climbMedal.toString());
                ShareUtil.saveGrantRequestList(mContext, 2, "" + climbMedal.getLevel(), "4", String.valueOf(recordId));
                requestMedal(2, "" + climbMedal.getLevel(), "4", recordId);
            } else {
                LogUtil.i(TAG, "可以申请爬升勋章->" + climbMedal.toString());
                ShareUtil.saveGrantRequestList(mContext, 2, "" + climbMedal.getLevel(), "" + climbMedal.getDiffi(), String.valueOf(recordId));
                requestMedal(2, "" + climbMedal.getLevel(), "" + climbMedal.getDiffi(), recordId);
            }
        } else {
            LogUtil.i(TAG, "无爬升勋章");
        }

    }

    /**
     * Receives requestMedal's id as medalId and its difficulty as level, matching the order used
     * by saveGrantRequestList. A null or empty result returns before anything is removed, so the
     * pending entry stays stored.
     */
    private void callBackResult(String result, String medalId, int type, String level, long recordId) {
        try {
            if (StringUtil.isEmpty(result)) {
                return;
            }

            LogUtil.i(TAG, result);
            JSONObject jsonObject = new JSONObject(result);
            // A missing "status" or "func" key throws JSONException, which is caught below with
            // the pending entry left in place.
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");

            if ("ok".equals(status)) {//返回值成功，存储状态移除

                if ("requestMedal".equals(func)) {//勋章申请
                    // The entry is removed whether or not a medal was granted; "0" only skips the
                    // icon handling.
                    String curMedalId = jsonObject.getString("medalId");//为"0"时未获得勋章
                    ShareUtil.removeGrantRequestList(mContext, type, medalId, level, String.valueOf(recordId));
                    if (!"0".equals(curMedalId)) {
                        ChildHonor childHonor = MedalUtils.getChildHonorByMedalId(Long.parseLong(curMedalId), Integer.parseInt(level), mContext);
                        if (childHonor != null) {
                            // Language type 2 always uses the Chinese icon. Every other type uses
                            // the English icon when it is non-empty and falls back to the Chinese
                            // one. The chosen URL is stored per medal type and preloaded into
                            // Glide's cache.
                            int type2 = MultiLanguageUtil.getInstance().getLanguageType();
                            if (type2 == 1) {
                                if (StringUtil.isEmpty(childHonor.getIconEn())) {//中文
                                    ShareUtil.saveGrantInfo(mContext, type, childHonor.getIcon());
                                    Glide.with(mContext)
                                            .load(childHonor.getIcon())
                                            .apply(options)
                                            .preload();
                                } else {//英文
                                    ShareUtil.saveGrantInfo(mContext, type, childHonor.getIconEn());
                                    Glide.with(mContext)
                                            .load(childHonor.getIconEn())
                                            .apply(options)
                                            .preload();
                                }
                            } else if (type2 == 2) {//中文
                                ShareUtil.saveGrantInfo(mContext, type, childHonor.getIcon());
                                Glide.with(mContext)
                                        .load(childHonor.getIcon())
                                        .apply(options)
                                        .preload();
                            } else {
                                if (!StringUtil.isEmpty(childHonor.getIconEn())) {//英文
                                    ShareUtil.saveGrantInfo(mContext, type, childHonor.getIconEn());
                                    Glide.with(mContext)
                                            .load(childHonor.getIconEn())
                                            .apply(options)
                                            .preload();
                                } else {//中文
                                    ShareUtil.saveGrantInfo(mContext, type, childHonor.getIcon());
                                    Glide.with(mContext)
                                            .load(childHonor.getIcon())
                                            .apply(options)
                                            .preload();
                                }
                            }
                        }

                    }

                }
            } else if ("error".equals(status)) {//接口调用失败，存储状态也需要移除
                // A server-side error also clears the entry; any status other than "ok" or "error"
                // leaves it stored.
                ShareUtil.removeGrantRequestList(mContext, type, medalId, level, String.valueOf(recordId));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestMedal(int type, String id, String difficult, long recordId) {
        // Loaded once and cached in the field, so later calls reuse the same token.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }

        // Sends the ride id, the level as medalId, the difficulty and the user token. Both
        // outcomes end in callBackResult with the same identifiers that were saved.
        EasyHttp.get("achieve_requestMedal")
                .params("recordId", String.valueOf(recordId))
                .params("medalId", id)
                .params("diffi", difficult)
                .params("ton", user.getToken())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Passing null makes callBackResult return at once, so a failed call keeps
                        // its pending entry.
                        callBackResult(null, id, type, difficult, recordId);
                    }

                    @Override
                    public void onSuccess(String result) {
                        callBackResult(result, id, type, difficult, recordId);
                    }

                });
    }
}
