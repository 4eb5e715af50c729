/*
 * Decides which level a user can request from their history score, and sets level badge images.
 * isAbleToRequestNewLevel reads the level table cached through HttpCache, so it can only find a
 * higher level once that table has been saved. The icon setters clamp the level and look up
 * drawables by name.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.widget.ImageView;

import cn.cydavex.blackbirdinternational.module.honor.bean.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户等级（0 到 12）：等级图标，以及按历史积分判断能否升级。
 * 等级表来自 achieve_getLevels 的返回，缓存在 HttpCache 的 "level" 下：
 * {"status":"ok","func":"getLevels","levels":[{"level":1,"ruleRef":"100",...},...]}，
 * ruleRef 是达到该等级需要的历史积分。
 */
public class LevelUtils {

    private static final String TAG = "LevelUtils";

    private static final int MIN_LEVEL = 0;
    private static final int MAX_LEVEL = 12;

    /**
     * 按历史积分 score 在缓存的等级表里找能达到的最高等级。比 currentLevel 高时返回该等级（调用方据此申请升级），
     * 否则（或没有缓存的等级表）返回 currentLevel。
     */
    public static int isAbleToRequestNewLevel(int score, int currentLevel, Context context) {
        String json = HttpCache.getMedalsUrlCache("level");
        if (json == null) {
            return currentLevel;
        }
        // Starts at currentLevel, so the result is never lower than it.
        int newLevel = currentLevel;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!"ok".equals(jsonObject.optString("status")) || !jsonObject.has("levels")) {
                return currentLevel;
            }
            JSONArray levels = jsonObject.getJSONArray("levels");
            // Entries may come in any order. Each entry whose requirement the score meets raises
            // newLevel if it is higher. For example, score 250 with ruleRef "100", "200", "300"
            // for levels 1, 2, 3 and currentLevel 1 gives 2.
            for (int i = 0; i < levels.length(); i++) {
                Level level = Level.jsonToBean(levels.getJSONObject(i));
                if (StringUtil.isEmpty(level.getRuleRef())) {
                    continue;
                }
                // Only the part before the first "/" is read as the score, so "200/..." needs 200.
                // A non-number ends the scan through the catch below.
                int needScore = Integer.parseInt(level.getRuleRef().split("/")[0].trim());
                if (score >= needScore && level.getLevel() > newLevel && level.getLevel() <= MAX_LEVEL) {
                    newLevel = level.getLevel();
                }
            }
        } catch (JSONException | NumberFormatException e) {
            LogUtil.e(TAG, "level json error", e);
            return currentLevel;
        }
        return newLevel;
    }

    /**
     * 大等级图标 icon_level_big_N；等级超出 0~12 时按最近的一端显示。
     */
    public static void setLevelBigIcon(int level, ImageView imageView) {
        setIcon(imageView.getContext(), "icon_level_big_", level, imageView);
    }

    /**
     * 小等级图标 icon_level_small_N；等级超出 0~12 时按最近的一端显示。
     */
    public static void setLevelSmallIcon(int level, ImageView imageView) {
        setLevelSmallIcon2(imageView.getContext(), level, imageView);
    }

    /**
     * 同 setLevelSmallIcon，图标从给定的 context 取。
     */
    public static void setLevelSmallIcon2(Context context, int level, ImageView imageView) {
        setIcon(context, "icon_level_small_", level, imageView);
    }

    private static void setIcon(Context context, String prefix, int level, ImageView imageView) {
        // For example, level 15 shows 12 and level -1 shows 0.
        int shownLevel = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // The drawable is looked up by name at run time, so prefix plus each number from 0 to 12
        // must exist as a drawable resource.
        int resId = context.getResources().getIdentifier(prefix + shownLevel, "drawable", context.getPackageName());
        imageView.setImageResource(resId);
    }
}
