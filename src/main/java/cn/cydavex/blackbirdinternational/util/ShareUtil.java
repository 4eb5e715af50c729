/*
 * Stores and reads app settings and session state in Android SharedPreferences through static
 * save/get pairs, grouped by preference file name (RideConfig, RideSet, team_location,
 * gpsDeviceInfo, USERRESET, bluetooth_devices and others). A getter only sees a value if its save
 * partner used the same file name and key; until then it returns its hard-coded default, which
 * differs per getter (null, "", 0, -1, false, true or a literal). Writers that end in apply()
 * update the in-memory map at once and write to disk in the background, while those ending in
 * commit() block until the write finishes. A few methods keep small lists inside one string value:
 * team search terms as a comma-terminated string, medal grant requests as comma-joined
 * "type-date-medals-user" records, and granted Honor objects as serialized text merged by medal
 * id. The class holds no fields; every call asks the Context for the preferences object again.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 共享参数工具类
 *
 */
public class ShareUtil {
    /**
     * 保存骑行状态
     * @param context
     */
    public static void saveRideStatus(Context context, String localRecordId, String recordFileName, String teamKey, int teamLocationInterval, String routeBookName, int runningMode) {
        // All six values go into one Editor and a single apply(), so a reader of RideConfig sees
        // either the previous set or the whole new set, never a mix. The same file is also written
        // key by key by saveRideRouteBook, saveRideTeamLocationStatus and saveTrackWatch, which
        // overwrite only their own keys.
        SharedPreferences.Editor editor = context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).edit();
        editor.putString("localRecordId", localRecordId);
        editor.putString("recordFileName", recordFileName);
        editor.putString("teamKey", teamKey);
        editor.putInt("teamLocationInterval", teamLocationInterval);
        editor.putString("routeBookName", routeBookName);
        editor.putInt("runningMode", runningMode);
        editor.apply();
    }

    /**
     * Rewrites only routeBookName in RideConfig and leaves the other ride keys from saveRideStatus
     * as they were; getRideRouteBookName reads it back and yields null when it was never written.
     */
    public static void saveRideRouteBook(Context context, String routeBookName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).edit();
        editor.putString("routeBookName", routeBookName);
        editor.apply();
    }

    public static String getRideRouteBookName(Context context) {
        return  context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).getString("routeBookName", null);
    }

    /**
     * Updates the team key and interval stored inside RideConfig only; the "teamKey" and
     * "interval" entries of the team_location file, written by saveTeamLocationTeamKey and
     * saveTeamLocationInterval, are different entries and stay unchanged.
     */
    public static void saveRideTeamLocationStatus(Context context, String teamKey, int teamLocationInterval) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).edit();
        editor.putString("teamKey", teamKey);
        editor.putInt("teamLocationInterval", teamLocationInterval);
        editor.apply();
    }

    /**
     *  获取骑行数据的本地ID
     */
    public static String getRideLocalRecordId(Context context) {
        // Returns null rather than "" when no id has been stored, so callers can tell an absent
        // ride record apart from an empty id; getRideRecordFileName and getRideTeamKey follow the
        // same rule.
        return  context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).getString("localRecordId", null);
    }

    public static String getRideRecordFileName(Context context) {
        return  context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).getString("recordFileName", null);
    }

    /**
     * Like the other RideConfig string getters, yields null when the key was never written.
     */
    public static String getRideTeamKey(Context context) { return  context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).getString("teamKey", null); }

    /**
     * 保存用户UUID
     */
    public static void saveUuid(Context context, String uuid) {
        // The UUID lives in the "BlackBirdInternational" file together with the Strava flag and
        // the access token; getUuid returns "" until this has run.
        SharedPreferences.Editor editor = context.getSharedPreferences("BlackBirdInternational", Context.MODE_PRIVATE).edit();
        editor.putString("UUID", uuid);
        editor.apply();
    }

    /**
     *  获取用户Uuid
     */
    public static String getUuid(Context context) {
        return  context.getSharedPreferences("BlackBirdInternational", Context.MODE_PRIVATE).getString("UUID", "");
    }

    /**
     * 保存strava绑定状态
     * @param context 上下文实例
     * @param connect 是否绑定
     */
    public static void setStravaStatus(Context context, boolean connect){
        // getStravaStatus defaults to false, so an install that never called this reads as not
        // connected.
        SharedPreferences.Editor edit = context.getSharedPreferences("BlackBirdInternational", Context.MODE_PRIVATE).edit();
        edit.putBoolean("strava_connect", connect);
        edit.apply();
    }

    /**
     * 获取strava绑定状态
     * @param context 上下文实例
     * @return 绑定状态
     */
    public static boolean getStravaStatus(Context context){
        return context.getSharedPreferences("BlackBirdInternational", Context.MODE_PRIVATE).getBoolean("strava_connect", false);
    }

    /**
     * 保存access_token
     * @param context 上下文实例
     * @param accessToken token
     */
    public static void setAccessToken(Context context, String accessToken) {
        // getAccessToken returns "" rather than null when nothing was saved, so an absent token is
        // tested with isEmpty().
        SharedPreferences.Editor edit = context.getSharedPreferences("BlackBirdInternational", Context.MODE_PRIVATE).edit();
        edit.putString("access_token", accessToken);
        edit.apply();
    }

    /**
     *  获取access_token
     */
    public static String getAccessToken(Context context) {
        return  context.getSharedPreferences("BlackBirdInternational", Context.MODE_PRIVATE).getString("access_token", "");
    }

    /**
     * 保存跟踪器类型
     */
    public static void saveTrackWatch(Context context, String watch) {
        // Kept in RideConfig beside the ride keys; getTrackWatch gives null when nothing is
        // stored.
        SharedPreferences.Editor editor = context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).edit();
        editor.putString("track_watch", watch);
        editor.apply();
    }

    /**
     *  获取跟踪器类型
     */
    public static String getTrackWatch(Context context) {
        return  context.getSharedPreferences("RideConfig", Context.MODE_MULTI_PROCESS).getString("track_watch", null);
    }

    /**
     * 获取分段匹配最后同步时间
     */
    public static long getSegmentMatchLastSyncTime(Context context){
        // A result of 0 means no sync time has been saved yet; the application context is used so
        // the value is read the same way whichever Context the caller holds.
        return context.getApplicationContext().getSharedPreferences("SegmentMatch", Context.MODE_PRIVATE).getLong("lastSyncTime", 0);
    }

    /**
     * 保存分段匹配最后同步时间
     */
    public static void saveSegmentMatchLastSyncTime(Context context, long lastSyncTime){
        // commit() writes synchronously, so the new time is on disk before this returns, unlike
        // the writers in this class that use apply().
        context.getApplicationContext().getSharedPreferences("SegmentMatch", Context.MODE_PRIVATE)
                .edit()
                .putLong("lastSyncTime", lastSyncTime)
                .commit();
    }

    public static String getSegmentMatchSyncScope(Context context){
        // Falls back to the literal "private" when no scope has been saved;
        // saveSegmentMatchSyncScope stores into a separate file from the sync time.
        return context.getApplicationContext().getSharedPreferences("SegmentMatchSyncScope", Context.MODE_PRIVATE).getString("syncScope", "private");
    }

    public static void saveSegmentMatchSyncScope(Context context, String syncScope) {
        context.getApplicationContext().getSharedPreferences("SegmentMatchSyncScope", Context.MODE_PRIVATE)
                .edit()
                .putString("syncScope", syncScope)
                .commit();
    }

    /**
     * 保存骑行模式
     */
    public static void saveRidingMode(Context context, int ridingMode){
        // Saved with MODE_PRIVATE but read in getRidingMode with MODE_MULTI_PROCESS; both reach
        // the same "RideSet" file because the name alone selects the file, and the read flag asks
        // the platform to recheck the file for writes by another process. getRidingMode returns 1
        // when nothing was saved.
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putInt("ridingmode", ridingMode);
        edit.apply();
    }

    /**
     * 获取骑行模式
     */
    public static int getRidingMode(Context context){
        return context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getInt("ridingmode", 1);
    }

    /**
     * 保存播放模式（语音、音效）
     */
    public static void saveTtsMode(Context context, int tts){
        // Same RideSet pattern as the riding mode; getTtsMode returns 1 until a mode is saved.
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putInt("ttsMode", tts);
        edit.apply();
    }

    /**
     * 获取播放模式（语音、音效）
     */
    public static int getTtsMode(Context context){
        return context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getInt("ttsMode", 1);
    }

    /**
     * Time is kept as a string under "ridingtime"; getRideTTSTime returns "" when unset, so a
     * caller that parses it as a number has to handle the empty string first.
     */
    public static void saveTTSTime(Context context,String time){
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putString("ridingtime",time);
        edit.apply();
    }

    public static String getRideTTSTime(Context context){
        return context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getString("ridingtime","");
    }

    /**
     * Distance is stored as a string under "ridingdistance" and read back as "" when absent, with
     * the same parsing concern as the time value.
     */
    public static void saveRideDistance(Context context,String dis){
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putString("ridingdistance",dis);
        edit.apply();
    }

    public static String getRideDistance(Context context){
        return context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getString("ridingdistance","");
    }



    /**
     * getRideSetVoice defaults to false, so voice counts as off until this stores true.
     */
    public static void saveRideSetVoice(Context context,boolean voice){
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putBoolean("isVoice",voice);
        edit.apply();
    }

    public static boolean getRideSetVoice(Context context){
        return context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getBoolean("isVoice",false);
    }



    /**
     * The token shares RideSet with the ride settings; getGetFcmToken returns "" until one has
     * been saved.
     */
    public static void saveFcmToken(Context context, String token) {
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putString("FcmToken", token);
        edit.apply();
    }

    /**
     *  获取token
     */
    public static String getGetFcmToken(Context context) {
        return  context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getString("FcmToken", "");
    }

    /**
     * "time" here is a RideSet key; the Medal and systemMessageTime files use the same key name in
     * their own files, so the three values never overwrite each other. getCheckVersionTime returns
     * 0 when unset.
     */
    public static void saveCheckVersionTime(Context context, long time){
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putLong("time", time);
        edit.apply();
    }
    public static long getCheckVersionTime(Context context){
        return context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getLong("time", 0);
    }

    /**
     * The version is kept as a string and read back as "" when absent.
     */
    public static void saveCheckVersionNumber(Context context, String version){
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putString("version", version);
        edit.apply();
    }
    public static String getCheckVersionNumber(Context context){
        return context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS).getString("version", "");
    }

    /**
     * Takes no Context and uses AppApplication.getContext() instead, so it can be called where no
     * Context is at hand. The caller's key lands in RideSet beside fixed keys such as "isVoice",
     * "ridingmode" and "time", so a caller key must not reuse those names or it replaces them.
     */
    public static void setNotificationPreference(String key, boolean value) {
        Context context = AppApplication.getContext();
        SharedPreferences.Editor edit = context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Defaults to true, so a notification option counts as enabled until it is explicitly saved as
     * false.
     */
    public static boolean getNotificationPreference(String key) {
        Context context = AppApplication.getContext();
        return context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    /**
     * Reads the same RideSet booleans as getNotificationPreference but defaults to false; for a
     * key that has been saved both return the stored value, and they differ only when the key is
     * absent.
     */
    public static boolean getAlertWindowPreference(String key) {
        Context context = AppApplication.getContext();
        return context.getSharedPreferences("RideSet", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * 保存发送频率
     * @param context 上下文实例
     * @param interval 频率
     */
    public static void saveTeamLocationInterval(Context context, int interval) {
        // The team_location file holds the interval, the team key and the auto-send flag, each
        // written by its own method with apply().
        SharedPreferences.Editor edit = context.getSharedPreferences("team_location", Context.MODE_PRIVATE).edit();
        edit.putInt("interval", interval);
        edit.apply();
    }

    /**
     *  获取发送频率
     */
    public static int getTeamLocationInterval(Context context) {
        // -1 comes back when no interval has been saved, which lets callers tell "not set" from
        // any stored value.
        return  context.getSharedPreferences("team_location", Context.MODE_PRIVATE).getInt("interval", -1);
    }

    /**
     * 保存团队
     * @param context 上下文实例
     * @param teamKey 团队Key
     */
    public static void saveTeamLocationTeamKey(Context context, String teamKey) {
        SharedPreferences.Editor edit = context.getSharedPreferences("team_location", Context.MODE_PRIVATE).edit();
        edit.putString("teamKey", teamKey);
        edit.apply();
    }

    /***
     * 获取团队
     */
    public  static String getTeamLocationTeamKey(Context context){
        // null when no team key has been saved to team_location.
        return context.getSharedPreferences("team_location", Context.MODE_PRIVATE).getString("teamKey", null);
    }

    /**
     * 保存是否自动发送
     * @param context 上下文实例
     * @param isAutoSend 是否自动发送
     */
    public static void saveTeamLocationIsAutoSend(Context context, boolean isAutoSend) {
        SharedPreferences.Editor edit = context.getSharedPreferences("team_location", Context.MODE_PRIVATE).edit();
        edit.putBoolean("isAutoSend", isAutoSend);
        edit.apply();
    }

    /**
     * 是否自动发送
     */
    public static boolean getTeamLocationIsAutoSend(Context context){
        // Auto-send is off until saveTeamLocationIsAutoSend(true) runs.
        return context.getSharedPreferences("team_location", Context.MODE_PRIVATE).getBoolean("isAutoSend", false);
    }

    /**
     * Within this class only the "time" key is written to the Medal file, so
     * clearCheckAllMedalsTime's clear() resets it and getCheckAllMedalsTime then returns 0.
     */
    public static void saveCheckAllMedalsTime(Context context, long time){
        SharedPreferences.Editor edit = context.getSharedPreferences("Medal", Context.MODE_PRIVATE).edit();
        edit.putLong("time", time);
        edit.apply();
    }

    public static long getCheckAllMedalsTime(Context context){
        return context.getSharedPreferences("Medal", Context.MODE_PRIVATE).getLong("time", 0);
    }

    public static void clearCheckAllMedalsTime(Context context){
        context.getSharedPreferences("Medal", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * commit() makes the index durable before returning; getCurrentPageIndex returns 0 when
     * nothing was saved.
     */
    public static void saveCurrentPageIndex(Context context, int position){
        context.getSharedPreferences("CurrentPage", Context.MODE_PRIVATE).edit().putInt("currentpage", position).commit();
    }

    public  static int getCurrentPageIndex(Context context){
        return context.getSharedPreferences("CurrentPage", Context.MODE_PRIVATE).getInt("currentpage", 0);
    }

    public static void saveIsScreenShow(Context context,boolean isshow){
        context.getSharedPreferences("IsScreenShow", Context.MODE_PRIVATE).edit().putBoolean("screenshow",isshow).apply();
    }

    /**
     * Defaults to true, so the flag reads as shown until saveIsScreenShow(false) has run.
     */
    public static boolean getIsScreenShow(Context context){
       return context.getSharedPreferences("IsScreenShow", Context.MODE_MULTI_PROCESS).getBoolean("screenshow",true);
    }

    /**
     * Each route book is one entry keyed by the caller's TAG; saving under a TAG that already
     * exists replaces that entry, and getSimpleRouteBook returns every stored value.
     */
    public static void saveSimpleRouteBook(Context context,String TAG,String json){
        context.getSharedPreferences("SimpleRouteBook", Context.MODE_PRIVATE).edit().putString(TAG,json).commit();
    }

    /**
     * Track map entries sit in their own file keyed by the caller's key; saving the same key again
     * replaces the value.
     */
    public static void saveSimpleRBTrackMap(Context context,String key, String value){
        context.getSharedPreferences("SimpleRBTrackMap", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Returns commit()'s result, true when the removal was written to disk.
     */
    public static boolean deleteSimpleRBTrackMap(Context context, String key) {
        return context.getSharedPreferences("SimpleRBTrackMap", Context.MODE_PRIVATE).edit()
                .remove(key)
                .commit();
    }

    /**
     * Returns "" for a key with no stored entry.
     */
    public static String getSimpleRBTrackMap(Context context, String key) {
        return context.getSharedPreferences("SimpleRBTrackMap", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Empties the whole route book file, unlike deleteOneSimpleRouteBook, which removes a single
     * id.
     */
    public static void clearSimpleRouteBook(Context context){
        context.getSharedPreferences("SimpleRouteBook", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * The flag has a file of its own; getIsSimpleRouteBook returns false until it is saved.
     */
    public static void saveIsSimpleRouteBook(Context context,boolean is){
        context.getSharedPreferences("isSimpleRouteBook", Context.MODE_PRIVATE).edit().putBoolean("isSimpleRouteBook",is).commit();
    }

    public static boolean getIsSimpleRouteBook(Context context){
        return context.getSharedPreferences("isSimpleRouteBook", Context.MODE_PRIVATE).getBoolean("isSimpleRouteBook",false);
    }

    /**
     * Returns commit()'s success; removing an id that is not stored still commits and does not
     * throw.
     */
    public static boolean deleteOneSimpleRouteBook(Context context,String id){
        return context.getSharedPreferences("SimpleRouteBook", Context.MODE_PRIVATE).edit().remove(id).commit();
    }

    public static ArrayList<String> getSimpleRouteBook(Context context) {
        ArrayList<String> simpleRouteBookList = new ArrayList<>();
        // getAll() yields every entry of the file; each value is cast to String, so a non-String
        // value would throw ClassCastException. The list follows the map's iteration order, which
        // getAll() does not define, so it need not match the order of saving.
        Map<String, ?> allSimpleRouteBook = context.getSharedPreferences("SimpleRouteBook", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> stringEntry : allSimpleRouteBook.entrySet()) {
            LogUtil.v((String) stringEntry.getValue());
            simpleRouteBookList.add((String) stringEntry.getValue());
        }

        return simpleRouteBookList;
    }


    /**
     * getFirstAddressChoice returns 0 when no contact id is stored; removeFirstAddressChoice
     * clears the whole FirstChoice file, after which the getter again returns 0.
     */
    public static void saveFirstAddressChoice(Context context,long contactId) {
        context.getSharedPreferences("FirstChoice", Context.MODE_PRIVATE).edit().putLong("contactId",contactId).commit();
    }

    public static long getFirstAddressChoice(Context context) {
        return context.getSharedPreferences("FirstChoice", Context.MODE_PRIVATE).getLong("contactId",0);
    }
    public static void removeFirstAddressChoice(Context context) {
        context.getSharedPreferences("FirstChoice", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void saveTeamSearchHistory(Context context,String search){
        // Empty terms are dropped here, and a null term throws NullPointerException at isEmpty().
        // No duplicate check is made, so repeating a search appends it again.
        if(search.isEmpty()){
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("TEAMHISTORY", Context.MODE_PRIVATE);
        String history = sharedPreferences.getString("history", "");
        // Each term is followed by a comma, so the stored value always ends with ",": saving "a"
        // and then "b" gives "a,b,". getTeamSearchHistory depends on that trailing comma.
        history +=search+",";
        sharedPreferences.edit().putString("history",history).commit();
    }

    public static ArrayList<String> getTeamSearchHistory(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("TEAMHISTORY", Context.MODE_PRIVATE);
        ArrayList<String> list = new ArrayList<>();
        String history = sharedPreferences.getString("history", "");
        if(!history.isEmpty()){
            // Cuts off the trailing comma that saveTeamSearchHistory left before splitting into
            // terms; a term that itself contained a comma comes back as separate entries.
            String  str = history.substring(0,history.length()-1);
            LogUtil.i("TAG","历史记录="+str);
            String[] split = str.split(",");
            int length = split.length;
            int i=0;
            // Keeps at most the five most recent terms, newest first. Stored "a,b,c,d,e,f," splits
            // into six items, i becomes 1, and the loop walks k from 5 down to 1, giving f, e, d,
            // c, b; with three items i stays 0 and all three come back in reverse.
            if(split.length>=5){
                i = split.length-5;
            }
            for (int k = split.length-1; k >=i; k--) {
                list.add(split[k]);
                LogUtil.i("TAG",split[k]);
            }
        }
        return list;
    }

    public static void clearTeamSearchHistory(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("TEAMHISTORY", Context.MODE_PRIVATE);
        // remove("history") is followed by clear() on the same file; clear() also deletes the
        // "keywords" entry used by saveHistoryTeamSearch, so both histories are gone afterwards.
        sharedPreferences.edit().remove("history").commit();
        sharedPreferences.edit().clear().commit();
    }

    public static void saveHistoryTeamSearch(Context context,String str){
        // "keywords" in TEAMHISTORY is one string replaced on each save, separate from the comma
        // list under "history"; the "keywords" key used by saveHistoryCommoditySearch lives in
        // USERRESET, a different file.
        context.getSharedPreferences("TEAMHISTORY", Context.MODE_PRIVATE).edit().putString("keywords",str).apply();
    }

    public static String getHistoryTeamSearch(Context context){
        return context.getSharedPreferences("TEAMHISTORY", Context.MODE_PRIVATE).getString("keywords","");
    }
    public static void clearHistoryTeamSearch(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("TEAMHISTORY", Context.MODE_PRIVATE);
        // As in clearTeamSearchHistory, the clear() that follows wipes the whole TEAMHISTORY file,
        // including the "history" list.
        sharedPreferences.edit().remove("keywords").commit();
        sharedPreferences.edit().clear().commit();
    }

    /**
     *  保存微信登录的唯一标识
     */
    public static void saveWXUnionId(Context context,String unionId){
        // Saved through the given context but read through the application context in
        // getWXUnionId; both open the same "UNIONID" file by name. The getter returns "" when
        // nothing is stored.
        context.getSharedPreferences("UNIONID", Context.MODE_PRIVATE).edit().putString("union", unionId).commit();
    }

    public static String getWXUnionId(Context context){
        return context.getApplicationContext().getSharedPreferences("UNIONID", Context.MODE_PRIVATE).getString("union", "");
    }

    public static void saveFirstLogin(Context context,boolean is){
        // getFirstLogin returns false until this has stored true.
        context.getApplicationContext().getSharedPreferences("FIRSTLOGIN", Context.MODE_PRIVATE).edit().putBoolean("firstLogin_0316",is).commit();
    }

    public static boolean getFirstLogin(Context context){
        return context.getApplicationContext().getSharedPreferences("FIRSTLOGIN", Context.MODE_PRIVATE).getBoolean("firstLogin_0316",false);
    }

    public static void saveShowWidget(Context context,boolean isShow){
        // getShowWidget returns false until the flag has been saved.
        context.getSharedPreferences("WIDGETSHOW", Context.MODE_PRIVATE).edit().putBoolean("widgetshow",isShow).commit();
    }

    public static boolean getShowWidget(Context context){
        return context.getSharedPreferences("WIDGETSHOW", Context.MODE_PRIVATE).getBoolean("widgetshow",false);
    }

    /**
     * Each entry is keyed by the caller, and saving an existing key replaces its value.
     */
    public static void saveTTSCount(Context context,String key,String data){
        context.getSharedPreferences("TTSCount", Context.MODE_PRIVATE).edit().putString(key,data).commit();
    }

    public static void getTTSCount(Context context){
        // Only logs every key/value pair through LogUtil and returns nothing; a stored value that
        // is not a String would throw ClassCastException at the cast.
        Map<String, ?> ttsCountMap = context.getSharedPreferences("TTSCount", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> stringEntry : ttsCountMap.entrySet()) {
            String key = stringEntry.getKey();
            String value = (String) stringEntry.getValue();
            LogUtil.i("TAG","key="+key+"，value="+value);
        }
    }

    /**
     * Removes every entry in the TTSCount file in one apply().
     */
    public static void deleteTTSCount(Context context){
        context.getSharedPreferences("TTSCount", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void addGrantInfoAll(Context context, List<Honor> grantInfo){
        // Collects the incoming honors whose medal id is absent from the stored list. Only stored
        // ids are compared, so two honors in grantInfo sharing a new id are both added.
        List<Honor> list = new ArrayList<>();
        List<Honor> grantInfoAll = getGrantInfoAll(context);
        Iterator<Honor> iterator = grantInfo.iterator();
        while (iterator.hasNext()) {
            Honor honor = iterator.next();
            boolean flag = false;
            for (Honor allHonor : grantInfoAll) {
                if(allHonor.getMedalId() == honor.getMedalId()){
                    flag = true;
                    break;
                }
            }
            if(!flag){
                list.add(honor);
            }
        }
        // Writes only when at least one new honor was found, so a call with nothing new leaves the
        // stored text as it was. The new honors go on the end of the stored list: stored ids {1,
        // 2} plus incoming {2, 3} store {1, 2, 3}.
        if(list.size()>0){
            grantInfoAll.addAll(list);
            String gsonString = Honor.toJSONString(grantInfoAll);
            context.getApplicationContext().getSharedPreferences("grantInfoAll", Context.MODE_PRIVATE).edit().putString("grantInfoAll", gsonString).apply();
        }
    }

    public static List<Honor> getGrantInfoAll(Context context){
        String grantInfoAllStr = context.getApplicationContext().getSharedPreferences("grantInfoAll", Context.MODE_PRIVATE).getString("grantInfoAll", "");
        // An unset key gives "" and therefore a fresh empty ArrayList; any other text is handed to
        // Honor.fromJSONString.
        if(grantInfoAllStr.isEmpty()){
            return new ArrayList<>();
        }else {
            return Honor.fromJSONString(grantInfoAllStr);
        }
    }

    /**
     * The key is the type followed by "grantInfo", so type 2 uses "2grantInfo"; each type keeps
     * its own slot in the grantInfo file beside the "grantInfoRequest" list.
     */
    public static void saveGrantInfo(Context context,int type,String grantInfo){
        context.getApplicationContext()
                .getSharedPreferences("grantInfo", Context.MODE_PRIVATE)
                .edit()
                .putString(type+"grantInfo",grantInfo).apply();
    }

    public static void saveGrantRequestList(Context context,int type,String grantDate,String medals,String userId){
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("grantInfo", Context.MODE_PRIVATE);
        String grantInfoRequest = sharedPreferences.getString("grantInfoRequest", "");
        // Each record is type-grantDate-medals-userId joined by "-", so type 3 with "G", "M", "U"
        // becomes "3-G-M-U". Records are joined by commas, and an exact duplicate is not appended
        // again, so saving "3-G-M-U" twice leaves one copy.
        String str = type + "-" + grantDate + "-" + medals + "-" + userId;
        if(grantInfoRequest.isEmpty()){
            grantInfoRequest = str;
        }else {
            boolean isSameMedalInfo = false;
            String[] split = grantInfoRequest.split(",");
            for (int i = 0; i < split.length; i++) {
                if(split[i].equals(str)){
                    isSameMedalInfo = true;
                }
            }
            if(!isSameMedalInfo){
                grantInfoRequest+=","+str;
            }
        }

        LogUtil.i("TAG","添加成功,"+grantInfoRequest);
        // commit() puts the updated queue on disk before returning.
        sharedPreferences.edit().putString("grantInfoRequest",grantInfoRequest).commit();
    }

    public static void removeGrantRequestList(Context context,int type,String grantDate,String medals,String userId){
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("grantInfo", Context.MODE_PRIVATE);
        String grantInfoRequest = sharedPreferences.getString("grantInfoRequest", "");
        // The record must be built exactly as saveGrantRequestList built it, because entries are
        // matched by exact string equality below.
        String str = type + "-" + grantDate + "-" + medals + "-" + userId;
        LogUtil.i("TAG","需要移除的队列是:"+str);
        StringBuffer sb = new StringBuffer();
        // Returns without writing anything when the stored list is already empty.
        if(grantInfoRequest.isEmpty()){
            return;
        }
        String[] split = grantInfoRequest.split(",");
        for (int i = 0; i < split.length; i++) {
            // Keeps every entry except the exact match, so all copies of that string go. Kept
            // entries are joined by commas, so the result has no trailing ",".
            if(!split[i].equals(str)){
                if(sb.length()>0){
                    sb.append(",");
                }
                sb.append(split[i]);
            }
        }
        // If every entry matched, an empty string is stored, so the next saveGrantRequestList
        // takes its empty branch and no leading comma appears.
        grantInfoRequest = sb.toString();
        LogUtil.i("TAG","remove成功,结果是"+grantInfoRequest);
        sharedPreferences.edit().putString("grantInfoRequest",grantInfoRequest).commit();
    }

    public static String getGrantRequestList(Context context){
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("grantInfo", Context.MODE_PRIVATE);
        // Returns the raw comma-joined records, or "" when none are queued; splitting is left to
        // the caller.
        return sharedPreferences.getString("grantInfoRequest", "");
    }

    public static String getGrantInfo(Context context,int type){
        return context.getApplicationContext().getSharedPreferences("grantInfo", Context.MODE_PRIVATE).getString(type+"grantInfo","");
    }

    public static void clearGrantInfo(Context context,int type){
        // Stores "" instead of removing the key, so getGrantInfo returns "" whether the slot was
        // cleared or never saved.
        context.getApplicationContext().getSharedPreferences("grantInfo", Context.MODE_PRIVATE).edit().putString(type+"grantInfo","").commit();
    }

    public static void saveLevel(Context context,int level){
        context.getApplicationContext().getSharedPreferences("level", Context.MODE_PRIVATE).edit().putInt("mylevel",level).apply();
    }

    public static int getLevel(Context context){
        // -1 is returned when no level has been saved.
        return context.getApplicationContext().getSharedPreferences("level", Context.MODE_PRIVATE).getInt("mylevel",-1);
    }

    /**
     *  按statusType记录上次时间
     */
    public static void saveLastTime(Context context,long time,int statusType){
        // The key is the status type followed by "lastTime", so statusType 4 uses "4lastTime";
        // each type keeps its own time, and getLastTime returns 0 for a type never saved.
        context.getApplicationContext().getSharedPreferences("lasttimeinfo", Context.MODE_PRIVATE)
                .edit()
                .putLong(statusType+"lastTime",time).apply();
    }

    public static long getLastTime(Context context,int statusType){
        return context.getApplicationContext().getSharedPreferences("lasttimeinfo", Context.MODE_PRIVATE).getLong(statusType+"lastTime",0);
    }

    public static void saveGPSDeviceInfo(Context context, long sid, String sn) {
        // sid and sn are written in one apply() so they change together; getSidFromGPSDevice
        // returns -1 and getSnFromGPSDevice returns "" when absent.
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putLong("sid", sid)
                .putString("sn", sn)
                .apply();
    }
    public static void saveLastSyncTime(Context context, long time) {
        // "last_time" and the "igs_last_time" key from saveLastIgsSyncTime are separate entries;
        // both getters return 0 when unset.
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_time", time)
                .apply();
    }

    public static void saveGpsDeviceType(Context context, String type) {
        // Written with MODE_MULTI_PROCESS and commit(), so the type is on disk before this
        // returns; getGpsDeviceType reads the same file name with MODE_PRIVATE and gives "" when
        // unset.
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("gpsDeviceType", type)
                .commit();
    }

    public static void saveLastIgsSyncTime(Context context, long time) {
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putLong("igs_last_time", time)
                .apply();
    }

    public static void saveGpsDeviceName(Context context, String name) {
        // Name and mac are stored under their own keys and read back as "" when absent.
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putString("gpsDeviceName", name)
                .apply();
    }
    public static void saveGpsDeviceMac(Context context, String mac) {
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putString("gpsDeviceMac", mac)
                .apply();
    }
    public static String getGpsDeviceName(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .getString("gpsDeviceName", "");
    }
    public static String getGpsDeviceType(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .getString("gpsDeviceType", "");
    }
    public static String getGpsDeviceMac(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .getString("gpsDeviceMac", "");
    }

    public static void saveIgsDeviceName(Context context, String name) {
        // These keys share gpsDeviceInfo with the GPS entries under different names; the sn here
        // is a long under "igsDeviceSn", read back as 0, unlike the string "sn" from
        // saveGPSDeviceInfo.
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putString("igsDeviceName", name)
                .apply();
    }
    public static void saveIgsDeviceMac(Context context, String mac) {
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putString("igsDeviceMac", mac)
                .apply();
    }
    public static void saveIgsDeviceSn(Context context, long sn) {
        context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .edit()
                .putLong("igsDeviceSn", sn)
                .apply();
    }
    public static String getIgsDeviceName(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .getString("igsDeviceName", "");
    }
    public static String getIgsDeviceMac(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .getString("igsDeviceMac", "");
    }
    public static long getIgsDeviceSn(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE)
                .getLong("igsDeviceSn", 0);
    }

    public static long getSidFromGPSDevice(Context context) {
        // -1 is returned when no sid has been saved.
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE).getLong("sid", -1);
    }

    public static String getSnFromGPSDevice(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE).getString("sn", "");
    }

    public static long getLastSyncTime(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE).getLong("last_time", 0);
    }

    public static long getLastIgsSyncTime(Context context) {
        return context.getApplicationContext().getSharedPreferences("gpsDeviceInfo", Context.MODE_PRIVATE).getLong("igs_last_time", 0);
    }


    public static void savePhoneNum(Context context,String phoneNum){
        // The account file holds phone and email strings, both read back as "" when absent.
        context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("phone",phoneNum).apply();
    }

    public static String getPhoneNum(Context context){
        return context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE).getString("phone","");
    }

    public static void saveEmailNum(Context context,String emailNum){
        context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("email",emailNum).apply();
    }

    public static String getEmailNum(Context context){
        return context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE).getString("email","");
    }

    public static void saveUserReset(Context context,String resetId){
        // USERRESET also holds the user id, banner id, medal id, post action url, web first flag,
        // share type, commodity keywords, max heart and mall car flag, so every key name in it
        // must stay distinct.
        context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putString("isUserIdResetEnable",resetId).apply();
    }

    public static String getUserReset(Context context){
        return context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getString("isUserIdResetEnable","");
    }

    public static void saveUserID(Context context,String userId){
        context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putString("userId",userId).apply();
    }

    public static String getUserID(Context context){
        return context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getString("userId","");
    }

    public static void saveImagePath(Context context,String path){
        // getImagePath returns "" when no path is stored.
        context.getApplicationContext().getSharedPreferences("recodeImage", Context.MODE_PRIVATE).edit().putString("imagePath",path).apply();
    }

    public static String getImagePath(Context context){
        return context.getApplicationContext().getSharedPreferences("recodeImage", Context.MODE_PRIVATE).getString("imagePath","");
    }

    public static void saveStreamId(Context context,String streamId){
        context.getApplicationContext().getSharedPreferences("streamId", Context.MODE_PRIVATE).edit().putString("streamId",streamId).apply();
    }
    public static String getStreamId(Context context){
        return context.getApplicationContext().getSharedPreferences("streamId", Context.MODE_PRIVATE).getString("streamId","");
    }

    public static void setSystemLastTime(Context context,long time){
        // getSystemLastTime returns 0 until a time is saved.
        context.getApplicationContext().getSharedPreferences("systemMessageTime", Context.MODE_PRIVATE).edit().putLong("time",time).apply();
    }
    public static long getSystemLastTime(Context context){
        return context.getApplicationContext().getSharedPreferences("systemMessageTime", Context.MODE_PRIVATE).getLong("time",0);
    }

    public static void setHeartSectionType(Context context,int type){
        // sectionSet holds the "type", "data1", "data2" and "power" ints; every one of them reads
        // as 0 until saved.
        context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).edit().putInt("type",type).apply();
    }
    public static int getHeartSectionType(Context context){
        return context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).getInt("type",0);
    }

    public static void setHeartSectionData1(Context context,int data){
        context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).edit().putInt("data1",data).apply();
    }

    public static int getHeartSectionData1(Context context){
        return context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).getInt("data1",0);
    }

    public static void setHeartSectionData2(Context context,int data){
        context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).edit().putInt("data2",data).apply();
    }

    public static int getHeartSectionData2(Context context){
        return context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).getInt("data2",0);
    }


    public static void setPowerSectionData(Context context,int data){
        context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).edit().putInt("power",data).apply();
    }

    public static int getPowerSectionData(Context context){
        return context.getApplicationContext().getSharedPreferences("sectionSet", Context.MODE_PRIVATE).getInt("power",0);
    }

    public static boolean getTrackKnowMark(Context context){
        // Defaults to false; setTrackKnowMark writes with commit().
        return context.getSharedPreferences("IsKnowTrackMark", Context.MODE_PRIVATE).getBoolean("know",false);
    }

    public static void setTrackKnowMark(Context context,boolean flag){
        context.getSharedPreferences("IsKnowTrackMark", Context.MODE_PRIVATE).edit().putBoolean("know",flag).commit();
    }

    public static void saveBB10SSet(Context context,String option){
        // bikeBB10s holds the option string, the float versions under "bb10" and "bb10s" (both 0
        // when unset), the wheel size position and the guide flag.
        context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).edit().putString("option",option).apply();
    }

    public static String getBB10SSet(Context context){
        return context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).getString("option","");
    }

    public static void saveBB10Version(Context context,float version){
        context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).edit().putFloat("bb10",version).apply();
    }

    public static float getBB10Version(Context context){
        return context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).getFloat("bb10",0);
    }

    public static void saveBB10SVersion(Context context,float version){
        context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).edit().putFloat("bb10s",version).apply();
    }

    public static float getBB10SVersion(Context context){
        return context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).getFloat("bb10s",0);
    }

    public static void setWheelSizePosition(Context context,int position){
        context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).edit().putInt("position",position).apply();
    }

    public static int getWheelSizePosition(Context context){
        // -1 is returned when no wheel size position has been saved.
        return context.getApplicationContext().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).getInt("position",-1);
    }

    public static boolean getBB10sGuideKnow(Context context){
        return context.getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).getBoolean("hasKnowGuide",false);
    }

    public static void setBB10sGuideKnow(Context context,boolean flag){
        context.getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE).edit().putBoolean("hasKnowGuide",flag).commit();
    }
    public static void setBB20GuideKnow(Context context,boolean flag){
        // The bikeBB20 file reuses the key name "hasKnowGuide" from bikeBB10s, but as a separate
        // file the two flags never affect each other; both default to false.
        context.getSharedPreferences("bikeBB20", Context.MODE_PRIVATE).edit().putBoolean("hasKnowGuide",flag).apply();
    }

    public static boolean getBB20GuideKnow(Context context){
        return context.getSharedPreferences("bikeBB20", Context.MODE_PRIVATE).getBoolean("hasKnowGuide",false);
    }

    public static void saveBannerId(Context context,int bannerId){
        // getBannerId returns 0 when nothing has been saved.
        context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putInt("bannerId",bannerId).apply();
    }

    public static int getBannerId(Context context){
        return context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getInt("bannerId",0);
    }

    public static void saveOneMedalId(Context context,String medalId){
        context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putString("medalId",medalId).apply();
    }

    public static String getOneMedalId(Context context){
        return context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getString("medalId","");
    }

    public static void savePostActionUrl(Context context,String url){
        context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putString("postActionUrl",url).apply();
    }

    public static String getPostActionUrl(Context context){
        return context.getApplicationContext().getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getString("postActionUrl","");
    }

    public static void clearEvent(Context context,int eventId){
        // The file name is built from the event id, so eventId 42 opens "event_cache_42"; clear()
        // empties only that file and leaves other events' files alone.
        context.getApplicationContext().getSharedPreferences("event_cache_"+eventId, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean getWebFirstSet(Context context){
        // Defaults to false; setWebFirstSet writes with commit().
        return context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getBoolean("first",false);
    }

    public static void setWebFirstSet(Context context,boolean isFirst){
        context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putBoolean("first",isFirst).commit();
    }

    public static String getShareType(Context context){
        return context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getString("shareType","");
    }

    public static void setShareType(Context context,String  shareType){
        context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putString("shareType",shareType).commit();
    }
    public static void saveHistoryCommoditySearch(Context context,String str){
        // The search text replaces any earlier value and getHistoryCommoditySearch returns "" when
        // none is stored.
        context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putString("keywords",str).apply();
    }

    public static String getHistoryCommoditySearch(Context context){
        return context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getString("keywords","");
    }

    public static void saveUserMaxHeart(Context context,int maxHeart){
        // Both writing and reading use MODE_MULTI_PROCESS; getUserMaxHeart returns 0 until a value
        // is saved.
        context.getSharedPreferences("USERRESET", Context.MODE_MULTI_PROCESS).edit().putInt("maxHeart",maxHeart).apply();
    }
    public static int getUserMaxHeart(Context context){
        return context.getSharedPreferences("USERRESET", Context.MODE_MULTI_PROCESS).getInt("maxHeart",0);
    }

    public static boolean getMallCarFirstSet(Context context){
        // Defaults to true, so the flag reads as set until setMallCarFirstSet(false) runs.
        return context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).getBoolean("mallCarFirst",true);
    }

    public static void setMallCarFirstSet(Context context,boolean mallCarFirst){
        context.getSharedPreferences("USERRESET", Context.MODE_PRIVATE).edit().putBoolean("mallCarFirst",mallCarFirst).apply();
    }

    public static void saveDevicePowerMac(Context context,String mac){
        // bluetooth_devices holds the power, heart rate and cadence MACs, the heart rate name and
        // the circumference, all opened with MODE_MULTI_PROCESS; the string getters return "" when
        // unset.
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("powerMac", mac);
        edit.apply();
    }
    public static String getDevicePowerMac(Context context){
        return context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).getString("powerMac", "");
    }

    public static void saveDeviceHeartRateMac(Context context,String mac){
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("heartRate", mac);
        edit.apply();
    }
    public static String getDeviceHeartRateMac(Context context){
        return context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).getString("heartRate", "");
    }

    public static void saveDeviceHeartRateName(Context context,String name){
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("heartRateName", name);
        edit.apply();
    }
    public static String getDeviceHeartRateName(Context context){
        return context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).getString("heartRateName", "");
    }

    public static void saveDeviceCadenceMac(Context context,String mac){
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("cadence", mac);
        edit.apply();
    }
    public static String getDeviceCadenceMac(Context context){
        return context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).getString("cadence", "");
    }

    public static void saveDeviceCadence2Mac(Context context,String mac){
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).edit();
        edit.putString("cadence2", mac);
        edit.apply();
    }
    public static String getDeviceCadence2Mac(Context context){
        return context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).getString("cadence2", "");
    }

    public static void saveDeviceCircumference(Context context,int circumference){
        // getDeviceCircumference returns 0 when no circumference has been saved.
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).edit();
        edit.putInt("circumference", circumference);
        edit.apply();
    }
    public static int getDeviceCircumference(Context context){
        return context.getApplicationContext().getSharedPreferences("bluetooth_devices", Context.MODE_MULTI_PROCESS).getInt("circumference", 0);
    }
}
