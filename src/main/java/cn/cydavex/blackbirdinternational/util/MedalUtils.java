/*
 * Loads medal definitions and the user's owned medals from cached JSON and derives lookup lists
 * for medal screens and rule checks. All-medal JSON comes from an in-memory string, then HttpCache
 * under "allMedals", then the bundled all_medals.json asset; owned-medal JSON comes only from
 * HttpCache under "myMedals". Parsed parent medals are split by MedalType into distance, ramp,
 * route and game lists, and distance and ramp parents also yield sorted category values taken from
 * the first number of their first child's ruleRef. Every cache is a static field filled lazily by
 * the first caller and kept until clearData empties it, so newer JSON in HttpCache is only picked
 * up after clearData. Separate helpers diff two medal JSON payloads to find newly earned medals
 * and scan a record track for heart-rate values.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.honor.bean.ChildHonor;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.honor.bean.MedalRule;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章工具类
 */

public class MedalUtils {

    private static final String TAG = "MedalUtils";

    /**
     * Raw JSON strings, read once and reused until clearData sets them back to null; null means
     * not loaded yet or no source had data.
     */
    private static String allMedalCache;
    private static String myMedalCache;

    private static List<Honor> parentHonorList = new ArrayList<>();//父勋章集合
    private static List<Honor> myHonorList = new ArrayList<>();//我拥有的勋章集合
    /**
     * Kept in ascending order by divideHonorIndexList, which re-sorts after every add; the ramp
     * list below follows the same rule.
     */
    private static List<Integer> distanceCategotyList = new ArrayList<>();//距离种类的第一个数据
    private static List<Honor> distanceHonorList = new ArrayList<>();//存入距离勋章的父勋章List
    private static List<Integer> rampCategotyList = new ArrayList<>();//坡度种类的第一个数据
    private static List<Honor> rampHonorList = new ArrayList<>();//存入坡度勋章的父勋章List
    private static List<Honor> routeHonorList = new ArrayList<Honor>();//路线类勋章列表
    private static List<Honor> gameHonorList = new ArrayList<Honor>();//约战类勋章列表
    /**
     * Filled once by getMedalRule with one rule per distance and ramp child medal.
     */
    private static List<MedalRule> medalRuleList = new ArrayList<>();//存入勋章规则

    /**
     * Returns the all-medal JSON from the first source that yields non-null: the in-memory cache,
     * HttpCache under "allMedals", then the bundled asset; if all fail it returns null and the
     * next call tries HttpCache again.
     */
    private static String getAllMedalJson(Context context) {
        if (allMedalCache == null) {
            allMedalCache = HttpCache.getMedalsUrlCache("allMedals");
        }
        if (allMedalCache == null) {
            // Called only on the asset fallback path, that is, when HttpCache has nothing stored
            // under "allMedals".
            ShareUtil.clearCheckAllMedalsTime(AppApplication.getContext());
            allMedalCache = getExtraAllMedalJson(context);
            LogUtil.i(TAG, "文件管理中并没有该文件,则从assests中取到的字符串=" + allMedalCache);
        }
        return allMedalCache;
    }

    /**
     * There is no bundled fallback here, so this stays null until HttpCache holds "myMedals".
     */
    private static String getMyMedalJson() {

        if (myMedalCache == null) {
            myMedalCache = HttpCache.getMedalsUrlCache("myMedals");
        }
        return myMedalCache;
    }

    /**
     * Joins the asset's lines with no separator, which JSON parsing tolerates because raw line
     * breaks can only sit between tokens; any failure, such as a missing asset, is printed and
     * yields null.
     */
    private static String getExtraAllMedalJson(Context context) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("all_medals.json"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuffer result = new StringBuffer();
            while ((line = bufReader.readLine()) != null)
                result.append(line);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //勋章信息都存在json文件里，这个函数得到父勋章列表（包括离线和在线时候）
    private static List<Honor> getParentMedalList(Context context) {
        // A non-empty list is returned as is; an empty one, left by missing JSON, a status other
        // than "ok", a func other than "getMedals" or a parse error, causes a fresh attempt on the
        // next call.
        if (parentHonorList.size() > 0) {
            return parentHonorList;
        }
        String allMedalsJson = getAllMedalJson(context);
        LogUtil.i(TAG, "allMedalsJson=" + allMedalsJson);
        if (allMedalsJson == null) {
            return parentHonorList;
        }
        try {
            JSONObject jsonObject = new JSONObject(allMedalsJson);
            // getString throws JSONException when "status" or "func" is absent, which is caught
            // below and leaves the list empty.
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if ("ok".equals(status) && "getMedals".equals(func)) {
                JSONArray jsonArr = jsonObject.getJSONArray("medals");
                parentHonorList.clear();
                for (int i = 0; i < jsonArr.length(); i++) {
                    jsonObject = jsonArr.getJSONObject(i);
                    Honor honor = Honor.jsonToHonor(jsonObject);
                    parentHonorList.add(honor);
                }
                return parentHonorList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentHonorList;
    }

    //返回我拥有的勋章列表（我的勋章都是子勋章）
    private static List<Honor> getMyMedalList() {
        // Cached once non-empty; this list is not cleared before filling, so honors added before a
        // JSONException part-way through stay in it and are returned by later calls.
        if (myHonorList.size() > 0) {
            return myHonorList;
        }
        String myMedalsJson = getMyMedalJson();
        LogUtil.i(TAG, "myMedalJson=" + myMedalsJson);
        if (myMedalsJson == null) {
            return myHonorList;
        }
        try {
            JSONObject jsonObject = new JSONObject(myMedalsJson);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            // Requires func "getMyMedals", so a payload carrying any other func parses to an empty
            // list.
            if ("ok".equals(status) && "getMyMedals".equals(func)) {
                JSONArray jsonArr = jsonObject.getJSONArray("medals");
                for (int i = 0; i < jsonArr.length(); i++) {
                    jsonObject = jsonArr.getJSONObject(i);
                    Honor honor = Honor.jsonToHonor(jsonObject);
                    myHonorList.add(honor);
                }
                return myHonorList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myHonorList;
    }

    /**
     * Public entry for the owned-medal list; callers receive the shared static list itself, so
     * changes they make are seen by every later caller.
     */
    public static List<Honor> getMyHonorList() {
        return getMyMedalList();
    }

    //把父勋章归类
    private static void divideHonorIndexList(Context context) {
        // Rebuilds the six per-type lists from the parent list on every call, clearing them first
        // so repeated calls do not duplicate entries; parents of any other type are dropped.
        List<Honor> parentHonorList = getParentMedalList(context);
        distanceCategotyList.clear();
        distanceHonorList.clear();
        rampCategotyList.clear();
        rampHonorList.clear();
        routeHonorList.clear();
        gameHonorList.clear();
        //分离父勋章类型和子勋章规则
        for (int i = 0; i < parentHonorList.size(); i++) {
            Honor parentHonor = parentHonorList.get(i);

            if (parentHonor.getMedalType() == MedalType.TYPE_DISTANCE) {
                //有些父勋章没有子勋章列表，不加这个判断会崩溃
                if (parentHonor.getChildHonorList().size() > 0) {
                    // The parent's category value is the first ruleRef number of its first child,
                    // e.g. a first child with ruleRef "5/10/2" adds 5.
                    int ruleData[] = getRuleRefByChildHonor(parentHonor.getChildHonorList().get(0));
                    distanceCategotyList.add(ruleData[0]);
                    // After sorting, the category list is ascending while distanceHonorList keeps
                    // JSON order, so index i in one need not match index i in the other.
                    Collections.sort(distanceCategotyList);
                    distanceHonorList.add(parentHonor);
                }
            } else if (parentHonor.getMedalType() == MedalType.TYPE_RAMP) {
                if (parentHonor.getChildHonorList().size() > 0) {
                    int ruleData[] = getRuleRefByChildHonor(parentHonor.getChildHonorList().get(0));
                    rampCategotyList.add(ruleData[0]);
                    Collections.sort(rampCategotyList);
                    rampHonorList.add(parentHonor);
                }
            } else if (parentHonor.getMedalType() == MedalType.TYPE_ROUTE) {
                // Route and game parents are kept even when they have no children.
                routeHonorList.add(parentHonor);
            } else if (parentHonor.getMedalType() == MedalType.TYPE_GAME) {
                gameHonorList.add(parentHonor);
            }
        }
    }

    /**
     * Thin wrapper used by the four category getters to rebuild all per-type lists.
     */
    private static void getAllTypeHonorList(Context context) {

        divideHonorIndexList(context);
    }

    //返回距离勋章列表
    public static List<Honor> getDistanceHonorList(Context context) {
        // An empty distance list triggers a full rebuild of all six lists, and the ramp, route and
        // game getters test this same distance list rather than their own; with no distance
        // parents in the data, every call rebuilds.
        if (distanceHonorList.size() == 0) {
            getAllTypeHonorList(context);
        }
        return distanceHonorList;
    }

    //返回坡度勋章列表
    public static List<Honor> getRampHonorList(Context context) {
        if (distanceHonorList.size() == 0) {
            getAllTypeHonorList(context);
        }
        return rampHonorList;
    }

    //路线类勋章列表
    public static List<Honor> getRouteHonorList(Context context) {
        if (distanceHonorList.size() == 0) {
            getAllTypeHonorList(context);
        }
        return routeHonorList;
    }

    //约战类勋章列表
    public static List<Honor> getGameHonorList(Context context) {
        if (distanceHonorList.size() == 0) {
            getAllTypeHonorList(context);
        }
        return gameHonorList;
    }

    //提取json中的ruleRef数据
    private static int[] getRuleRefByChildHonor(ChildHonor childHonor) {
        // Parses ruleRef "a/b/c" into {a, b, c}, e.g. "5/10/2" gives {5, 10, 2}, ignoring any
        // parts after the third; a null or empty ruleRef gives {0, 0, 0}. Fewer than three parts
        // throws ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException, neither caught here.
        int[] ruleData = new int[3];
        String ruleRef = childHonor.getRuleRef();
        if (ruleRef != null && !ruleRef.isEmpty()) {
            String[] ruleDataArray = ruleRef.split("/");
            ruleData[0] = Integer.valueOf(ruleDataArray[0]);
            ruleData[1] = Integer.valueOf(ruleDataArray[1]);
            ruleData[2] = Integer.valueOf(ruleDataArray[2]);
        }
        return ruleData;
    }

    //距离勋章类型集合
    public static List<Integer> getDistanceCategoryList(Context context) {
        // Rebuilds all per-type lists when this category list is empty, keyed on its own emptiness
        // rather than the distance honor list.
        if (distanceCategotyList.size() == 0) {
            divideHonorIndexList(context);
        }
        return distanceCategotyList;
    }

    //获取勋章规则
    public static List<MedalRule> getMedalRule(Context context) {

        // Built once; later calls return the same list until clearData empties it.
        if (medalRuleList.size() > 0)
            return medalRuleList;

        // Makes sure distanceHonorList and rampHonorList are populated before the loops below read
        // them.
        if (distanceCategotyList.size() == 0) {
            divideHonorIndexList(context);
        }
        if (rampCategotyList.size() == 0) {
            divideHonorIndexList(context);
        }
        // Adds one rule per child, distance children first and then ramp children, each carrying
        // the child's three ruleRef numbers, its medalId narrowed to int as the level, and its
        // difficulty.
        for (int i = 0; i < distanceHonorList.size(); i++) {
            Honor honor = distanceHonorList.get(i);
            List<ChildHonor> childList = honor.getChildHonorList();
            for (int j = 0; j < childList.size(); j++) {
                MedalRule medalRule = new MedalRule();
                ChildHonor childHonor = childList.get(j);
                int ruleRef[] = getRuleRefByChildHonor(childHonor);
                medalRule.setFirstParam(ruleRef[0]);
                medalRule.setSecondParam(ruleRef[1]);
                medalRule.setThirdParam(ruleRef[2]);
                medalRule.setType(MedalType.TYPE_DISTANCE);//距離
                medalRule.setLevel((int) childHonor.getMedalId());
                medalRule.setDiffi(childHonor.getDiffi());
                medalRuleList.add(medalRule);
            }
        }

        for (int i = 0; i < rampHonorList.size(); i++) {
            Honor honor = rampHonorList.get(i);
            List<ChildHonor> childList = honor.getChildHonorList();
            for (int j = 0; j < childList.size(); j++) {
                MedalRule medalRule = new MedalRule();
                ChildHonor childHonor = childList.get(j);
                int ruleRef[] = getRuleRefByChildHonor(childHonor);
                medalRule.setFirstParam(ruleRef[0]);
                medalRule.setSecondParam(ruleRef[1]);
                medalRule.setThirdParam(ruleRef[2]);
                medalRule.setType(MedalType.TYPE_RAMP);//坡度
                medalRule.setLevel((int) childList.get(j).getMedalId());
                medalRule.setDiffi(childList.get(j).getDiffi());
                medalRuleList.add(medalRule);
            }
        }
        for (int i = 0; i < medalRuleList.size(); i++) {
            LogUtil.i(TAG, medalRuleList.get(i).toString());
        }
        return medalRuleList;
    }

    /**
     * Returns the ascending ramp category values, rebuilding all per-type lists when this one is
     * empty.
     */
    public static List<Integer> getRampCategoryList(Context context) {
        if (rampCategotyList.size() == 0) {
            divideHonorIndexList(context);
        }
        return rampCategotyList;
    }

    /**
     * Instance method, unlike the rest of the class, so it needs a MedalUtils object; returns the
     * count of parsed parent medals, loading them first when none are cached.
     */
    public int getParentMedalNum(Context context) {
        if (parentHonorList.size() > 0)
            return parentHonorList.size();
        List<Honor> parentMedalList = getParentMedalList(context);
        return parentMedalList.size();

    }

    //根据勋章类型和第一个规则，返回子勋章列表
    private static List<ChildHonor> getChildHonorListByCategory(int honorRuleType, int category, Context context) {
        // Finds the first parent of the given type whose first child's ruleRef starts with
        // category and returns that parent's child list; e.g. TYPE_DISTANCE with category 5 picks
        // the distance parent whose first child reads "5/x/y". With no match it returns a new
        // empty list.
        List<Honor> parentHonorList = getParentMedalList(context);
        List<ChildHonor> childList = new ArrayList<>();
        for (int i = 0; i < parentHonorList.size(); i++) {
            Honor honor = parentHonorList.get(i);
            if (honor.getMedalType() == honorRuleType) {
                if (honor.getChildHonorList().size() > 0) {
                    int ruleData[] = getRuleRefByChildHonor(honor.getChildHonorList().get(0));
                    if (ruleData[0] == category) {
                        childList = honor.getChildHonorList();
                        break;
                    }
                }
            }
        }
        return childList;
    }

    //根据父勋章id和难度，返回子勋章
    public static ChildHonor getChildHonorByMedalId(long medalId, int diffi, Context context) {
        // Checks every parent with this medalId and returns the first of its children whose
        // difficulty equals diffi exactly; null when nothing matches.
        List<Honor> parentHonorList = getParentMedalList(context);
        ChildHonor childHonor;
        for (int i = 0; i < parentHonorList.size(); i++) {
            Honor honor = parentHonorList.get(i);
            if (honor.getMedalId() == medalId) {
                List<ChildHonor> childList = honor.getChildHonorList();
                for (int j = 0; j < childList.size(); j++) {
                    if (childList.get(j).getDiffi() == diffi) {
                        childHonor = childList.get(j);
                        return childHonor;
                    }
                }
            }
        }
        return null;
    }

    //返回二级列表数据

    public static List<Integer> getSecondListByCategory(int honorRuleType, int category, Context context) {
        // Collects the second ruleRef number of each child in the chosen category and sorts
        // ascending, e.g. children "5/10/1" and "5/3/2" give [3, 10]; duplicates are kept and an
        // unknown category gives an empty list.
        List<Integer> dataList = new ArrayList<>();

        List<ChildHonor> childList = getChildHonorListByCategory(honorRuleType, category, context);
        for (int i = 0; i < childList.size(); i++) {
            ChildHonor childHonor = childList.get(i);
            int ruleData[] = getRuleRefByChildHonor(childHonor);
            dataList.add(ruleData[1]);
        }
        Collections.sort(dataList);
        return dataList;
    }

    //根据第一个和第二个规则，得到第三个规则
    public static int getThirdValueByCategory(int honorRuleType, int category, int value, Context context) {
        // With no break, the last child whose second number equals value wins, e.g. "5/10/1" then
        // "5/10/4" with value 10 gives 4; with no match the result is 0, the same value an empty
        // ruleRef parses to.
        int thirdData = 0;
        List<ChildHonor> childList = getChildHonorListByCategory(honorRuleType, category, context);
        for (int i = 0; i < childList.size(); i++) {
            ChildHonor childHonor = childList.get(i);
            int ruleData[] = getRuleRefByChildHonor(childHonor);

            if (ruleData[1] == value)
                thirdData = ruleData[2];
        }
        return thirdData;
    }

    //根据勋章类型、第一个规则、第二个规则，获取勋章id和难度
    public static String getMedalIdByCategoryAndSecondRule(int honorRuleType, int category, int value, Context context) {
        // Returns the first matching child as "medalId,diffi", e.g. medalId 12 and difficulty 3
        // give "12,3", or an empty string when none matches. The category test also applies to
        // children after the first, whose first ruleRef number may differ from the one used to
        // pick the parent.
        List<ChildHonor> childList = getChildHonorListByCategory(honorRuleType, category, context);
        for (int i = 0; i < childList.size(); i++) {
            ChildHonor childHonor = childList.get(i);
            int ruleData[] = getRuleRefByChildHonor(childHonor);
            if (ruleData[0] == category && ruleData[1] == value)
                return childList.get(i).getMedalId() + "," + childHonor.getDiffi();
        }
        return "";
    }

    //判断当前值在具体哪一个分类中
    public static int getIndexOfList(double value, List<Integer> list) {
        // Treats list as ascending interval bounds and returns the lower bound of the interval
        // holding value, with the last bound open-ended. With [5, 10, 20]: 12.5 gives 10, 25 gives
        // 20, and 3, below every bound, gives 0, as does an empty list.
        int category = 0;
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                if (value >= list.get(i) && value < list.get(i + 1)) {
                    category = list.get(i);
                }
            } else if (i == list.size() - 1) {
                if (value >= list.get(i)) {
                    category = list.get(i);
                }

            }
        }
        return category;
    }

    //测试用，按难度返回固定的勋章个数

    public static int getMedalNumByDiffiTest(int diffi) {
        // Fixed counts independent of real data: difficulty 0 gives 1, 3 gives 3, 4 gives 4,
        // anything else 0.
        if (diffi == 0)
            return 1;
        else if (diffi == 1){
            return 0;
        }else if (diffi==2){
            return 0;
        }
        else if (diffi==3){
            return 3;
        }else if (diffi==4){
            return 4;
        }
        return 0;
    }

    //判断当前我拥有多少个难度不低于diffi的距离/坡度类勋章
    public static int getMedalNumByDiffi(int diffi) {
        // Counts owned medals whose type is below TYPE_ROUTE, which covers TYPE_ONE, distance and
        // ramp, and whose difficulty is at least diffi; e.g. such medals at difficulties 1, 3 and
        // 4 with diffi 3 give 2.
        List<Honor> myMedalList = getMyMedalList();

        int medalNum = 0;
        LogUtil.i(TAG, "我的勋章个数:" + myMedalList.size());
        for (int i = 0; i < myMedalList.size(); i++) {
            if (myMedalList.get(i).getMedalType() < MedalType.TYPE_ROUTE && myMedalList.get(i).getDiffi() >= diffi)
                medalNum++;
        }
        return medalNum;
    }

    /**
     * Returns "count,max": the highest difficulty among owned medals, floored at 0, and how many
     * medals have it. Difficulties 2, 4 and 4 give "2,4"; no owned medals give "0,0".
     */
    public static String getMaxDiffi() {
        List<Honor> myMedalList = getMyMedalList();
        int maxNum = 0;
        for (int i = 0; i < myMedalList.size(); i++) {
            if (myMedalList.get(i).getDiffi() >= maxNum)
                maxNum = myMedalList.get(i).getDiffi();

        }
        int maxLevelNum = 0;

        for (int i = 0; i < myMedalList.size(); i++) {
            if (myMedalList.get(i).getDiffi() == maxNum)
                maxLevelNum++;
        }
        return maxLevelNum + "," + maxNum;
    }

    //比较两个json看有没有新的勋章，如果有，就把新的勋章对象传出，如果没有，就传出null
    public static Honor compareMedal(String oldJson, String newJson) {

        // Also returns null when either status is not "ok", the old array is empty, the new array
        // is not strictly longer than the old, or parsing fails; func is not checked.
        if (oldJson == null || newJson == null)
            return null;

        try {
            JSONObject oldJsonObject = new JSONObject(oldJson);
            String oldStatus = oldJsonObject.getString("status");
            JSONObject newJsonObject = new JSONObject(newJson);
            String newStatus = newJsonObject.getString("status");
            if ("ok".equals(oldStatus) && "ok".equals(newStatus)) {
                JSONArray oldJsonArr = oldJsonObject.getJSONArray("medals");
                JSONArray newJsonArr = newJsonObject.getJSONArray("medals");
                List<Honor> oldHonorList = new ArrayList<>();
                List<Honor> newHonorList = new ArrayList<>();
                //只有新json的勋章比旧json多时，才可能有新增勋章
                if (oldJsonArr.length() > 0) {
                    if (newJsonArr.length() > oldJsonArr.length()) {
                        for (int i = 0; i < oldJsonArr.length(); i++) {
                            Honor honor = Honor.jsonToHonor(oldJsonArr.getJSONObject(i));
                            oldHonorList.add(honor);
                        }
                        for (int i = 0; i < newJsonArr.length(); i++) {
                            Honor honor = Honor.jsonToHonor(newJsonArr.getJSONObject(i));
                            newHonorList.add(honor);
                        }
                        // A new honor counts as added when no old honor has the same type and id,
                        // e.g. old [(type 1, id 7)] and new [(1, 7), (100, 3)] add only the route
                        // medal (100, 3).
                        List<Honor> addMedalList = new ArrayList<>();
                        for (int i = 0; i < newHonorList.size(); i++) {
                            // isAdd becomes true when a matching old honor is found, so only
                            // unmatched honors are collected.
                            boolean isAdd = false;
                            for (int j = 0; j < oldHonorList.size(); j++) {
                                if (oldHonorList.get(j).getMedalType() == newHonorList.get(i).getMedalType()
                                        && oldHonorList.get(j).getMedalId() == newHonorList.get(i).getMedalId()) {
                                    isAdd = true;
                                    break;
                                }
                            }
                            if (!isAdd) {
                                addMedalList.add(newHonorList.get(i));
                            }
                        }
                        if (addMedalList.size() >= 1) {
                            //传出第一个类型不为1或者2的新增勋章
                            for (int i = 0; i < addMedalList.size(); i++) {
                                // Types 1 and 2 equal MedalType.TYPE_DISTANCE and TYPE_RAMP; if
                                // every added medal has one of those types, the method ends with
                                // null.
                                if (addMedalList.get(i).getMedalType() != 1 && addMedalList.get(i).getMedalType() != 2)
                                    return addMedalList.get(i);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //比较两个json，返回新的勋章集合
    public static List<Honor> compareMedaltoHonors(String oldJson, String newJson) {

        // Never returns null: null input, a non-ok status and parse errors all give a new empty
        // list.
        if (oldJson == null || newJson == null)
            return new ArrayList<>();
        try {
            JSONObject oldJsonObject = new JSONObject(oldJson);
            String oldStatus = oldJsonObject.getString("status");
            JSONObject newJsonObject = new JSONObject(newJson);
            String newStatus = newJsonObject.getString("status");
            if ("ok".equals(oldStatus) && "ok".equals(newStatus)) {
                JSONArray oldJsonArr = oldJsonObject.getJSONArray("medals");
                JSONArray newJsonArr = newJsonObject.getJSONArray("medals");
                List<Honor> oldHonorList = new ArrayList<>();
                List<Honor> newHonorList = new ArrayList<>();
                // With a non-empty old array, this uses the same type-and-id diff as compareMedal
                // but collects every added honor; an old array of equal or greater length gives an
                // empty list.
                if (oldJsonArr.length() > 0) {

                    if (newJsonArr.length() > oldJsonArr.length()) {
                        for (int i = 0; i < oldJsonArr.length(); i++) {
                            Honor honor = Honor.jsonToHonor(oldJsonArr.getJSONObject(i));
                            oldHonorList.add(honor);
                        }
                        for (int i = 0; i < newJsonArr.length(); i++) {
                            Honor honor = Honor.jsonToHonor(newJsonArr.getJSONObject(i));
                            newHonorList.add(honor);
                        }
                        List<Honor> addMedalList = new ArrayList<>();
                        for (int i = 0; i < newHonorList.size(); i++) {
                            boolean isAdd = false;
                            for (int j = 0; j < oldHonorList.size(); j++) {
                                if (oldHonorList.get(j).getMedalType() == newHonorList.get(i).getMedalType()
                                        && oldHonorList.get(j).getMedalId() == newHonorList.get(i).getMedalId()) {
                                    isAdd = true;
                                    break;
                                }
                            }
                            if (!isAdd) {
                                addMedalList.add(newHonorList.get(i));
                            }
                        }
                        if (addMedalList.size() >= 1) {
                            //传出所有类型不为1或者2的新增勋章
                            List<Honor> honorList = new ArrayList<>();
                            for (int i = 0; i < addMedalList.size(); i++) {
                                if (addMedalList.get(i).getMedalType() != 1 && addMedalList.get(i).getMedalType() != 2)
                                    honorList.add(addMedalList.get(i));
                            }
                            // Empty when every added honor was a distance or ramp medal.
                            return honorList;
                        }
                    }
                } else {
                    // When the old array is empty, every honor in the new array is returned, types
                    // 1 and 2 included, since nothing is filtered on this branch.
                    if (newJsonArr.length() > 0) {
                        for (int i = 0; i < newJsonArr.length(); i++) {
                            Honor honor = Honor.jsonToHonor(newJsonArr.getJSONObject(i));
                            newHonorList.add(honor);
                        }
                        if (newHonorList.size() > 0){
                            return newHonorList;
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    //是否有心跳线
    public static boolean isHasHeartRate(Record record) {

        // Scans at most the first 500 points of the track, split on ";" into points and on ","
        // into fields, and returns true as soon as a point's fifth field is non-empty, or false
        // when every scanned point has it empty. Each point needs at least five fields after
        // String.split drops trailing empty strings, or indexing [4] throws; a null track throws
        // as well.
        boolean isHasHeart = true;
        String recordtrack = record.getTrack();
        String mapPageArray[] = recordtrack.split(";");
        if (mapPageArray.length < 500) {
            for (int i = 0; i < mapPageArray.length; i++) {
                String pointArray[] = mapPageArray[i].split(",");
                String heartRate = pointArray[4];
                if (!heartRate.isEmpty()) {
                    isHasHeart = true;
                    break;
                } else {
                    isHasHeart = false;
                }
            }
        } else {
            for (int i = 0; i < 500; i++) {
                String pointArray[] = mapPageArray[i].split(",");
                String heartRate = pointArray[4];
                if (!heartRate.isEmpty()) {
                    isHasHeart = true;
                    break;
                } else {
                    isHasHeart = false;
                }
            }
        }
        return isHasHeart;
    }

    /**
     * 清除缓存数据和现有数据
     */
    public static void clearData() {
        // Resetting the JSON strings along with the lists makes the next getter read HttpCache or
        // the asset again rather than reparse the old text.
        allMedalCache = null;
        myMedalCache = null;
        if (parentHonorList != null) {
            parentHonorList.clear();
        }
        if (myHonorList != null) {
            myHonorList.clear();
        }
        if (distanceCategotyList != null) {
            distanceCategotyList.clear();
        }
        if (distanceHonorList != null) {
            distanceHonorList.clear();
        }
        if (rampCategotyList != null) {
            rampCategotyList.clear();
        }
        if (rampHonorList != null) {
            rampHonorList.clear();
        }
        if (routeHonorList != null) {
            routeHonorList.clear();
        }
        if (gameHonorList != null) {
            gameHonorList.clear();
        }
        if (medalRuleList != null) {
            medalRuleList.clear();
        }
    }

    /**
     * Medal type codes compared with Honor.getMedalType(); getMedalNumByDiffi relies on TYPE_ROUTE
     * being greater than TYPE_ONE, TYPE_DISTANCE and TYPE_RAMP.
     */
    public static class MedalType {
        public static final int TYPE_ONE = 0;
        public static final int TYPE_DISTANCE = 1;//距离
        public static final int TYPE_RAMP = 2;//坡度
        public static final int TYPE_ROUTE = 100;//路线
        public static final int TYPE_GAME = 101;//约战
    }
}
