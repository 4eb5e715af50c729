/*
 * Describes chat expression icons and builds the fixed set the app offers. Each Emotion pairs a
 * display name with a drawable resource id. When built by getEmotions, it also carries separate
 * Chinese and English names, all read from string resources through a Context. getEmotions builds
 * a new list of 28 entries in a fixed order on every call, so the names follow the Context's
 * resource configuration at the time of the call.
 */
package cn.cydavex.blackbirdinternational.module.message.bean;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;

import java.util.ArrayList;
import java.util.List;

public class Emotion {

    /**
     * Display name as resolved from resources for the Context's current configuration.
     */
    private String name;
    /**
     * Android drawable resource id of the icon, such as R.drawable.expression_good; it is an int
     * id, not an image, and is only meaningful within this app's resources.
     */
    private int sourceid;
    /**
     * Set only by the four-argument constructor; it stays null when the two-argument one is used.
     */
    private String nameZh;
    private String nameEn;

    /**
     * Leaves nameZh and nameEn null, so callers that read them must handle null.
     */
    public Emotion(String name, int sourceid) {
        super();
        this.name = name;
        this.sourceid = sourceid;
    }

    /**
     * Stores the Chinese and English names as given; getEmotions passes them from the keys ending
     * in _zh and _en.
     */
    public Emotion(String name, int sourceid, String zh, String en) {
        super();
        this.name = name;
        this.sourceid = sourceid;
        this.nameZh = zh;
        this.nameEn = en;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSourceid() {
        return sourceid;
    }

    public void setSourceid(int sourceid) {
        this.sourceid = sourceid;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    /**
     * Requires a non-null Context because every name is looked up with getString. The list is
     * built fresh, so callers may reorder or trim it without affecting later calls. List position
     * is the only ordering: index 0 is the good entry and index 27 is applause.
     */
    public static List<Emotion> getEmotions(Context context) {
        List<Emotion> emotions = new ArrayList<Emotion>();

        // Every entry follows the same pattern. The plain key gives the display name, and the _zh
        // and _en keys give the two language forms. The drawable shares the key's suffix, so a new
        // icon needs matching string and drawable resources.
        emotions.add(new Emotion(context.getString(R.string.message_expression_good),
                R.drawable.expression_good, context.getString(R.string.message_expression_good_zh),
                context.getString(R.string.message_expression_good_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_ok),
                R.drawable.expression_ok, context.getString(R.string.message_expression_ok_zh),
                context.getString(R.string.message_expression_ok_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_goodbye),
                R.drawable.expression_goodbye, context.getString(R.string.message_expression_goodbye_zh),
                context.getString(R.string.message_expression_goodbye_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_sad),
                R.drawable.expression_sad, context.getString(R.string.message_expression_sad_zh),
                context.getString(R.string.message_expression_sad_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_despise),
                R.drawable.expression_despise, context.getString(R.string.message_expression_despise_zh),
                context.getString(R.string.message_expression_despise_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_surprise),
                R.drawable.expression_surprise, context.getString(R.string.message_expression_surprise_zh),
                context.getString(R.string.message_expression_surprise_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_haha),
                R.drawable.expression_haha, context.getString(R.string.message_expression_haha_zh),
                context.getString(R.string.message_expression_haha_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_shy),
                R.drawable.expression_shy, context.getString(R.string.message_expression_shy_zh),
                context.getString(R.string.message_expression_shy_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_han),
                R.drawable.expression_han, context.getString(R.string.message_expression_han_zh),
                context.getString(R.string.message_expression_han_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_hehe),
                R.drawable.expression_hehe, context.getString(R.string.message_expression_hehe_zh),
                context.getString(R.string.message_expression_hehe_en)));
        // Entries from here on also keep insertion order. Inserting an icon in the middle shifts
        // the index of every later entry, which matters to any caller that stores positions.
        emotions.add(new Emotion(context.getString(R.string.message_expression_mahogany),
                R.drawable.expression_mahogany, context.getString(R.string.message_expression_mahogany_zh),
                context.getString(R.string.message_expression_mahogany_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_jiyan),
                R.drawable.expression_jiyan, context.getString(R.string.message_expression_jiyan_zh),
                context.getString(R.string.message_expression_jiyan_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_keai),
                R.drawable.expression_keai, context.getString(R.string.message_expression_keai_zh),
                context.getString(R.string.message_expression_keai_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_kelian),
                R.drawable.expression_kelian, context.getString(R.string.message_expression_kelian_zh),
                context.getString(R.string.message_expression_kelian_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_ku),
                R.drawable.expression_ku, context.getString(R.string.message_expression_ku_zh),
                context.getString(R.string.message_expression_ku_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_lei),
                R.drawable.expression_lei, context.getString(R.string.message_expression_lei_zh),
                context.getString(R.string.message_expression_lei_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_nu),
                R.drawable.expression_nu, context.getString(R.string.message_expression_nu_zh),
                context.getString(R.string.message_expression_nu_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_numa),
                R.drawable.expression_numa, context.getString(R.string.message_expression_numa_zh),
                context.getString(R.string.message_expression_numa_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_shangxin),
                R.drawable.expression_shangxin, context.getString(R.string.message_expression_shangxin_zh),
                context.getString(R.string.message_expression_shangxin_en)));
        // Each getString call is resolved separately, so a missing resource key fails here at run
        // time rather than producing an empty entry.
        emotions.add(new Emotion(context.getString(R.string.message_expression_ill),
                R.drawable.expression_ill, context.getString(R.string.message_expression_ill_zh),
                context.getString(R.string.message_expression_ill_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_shuai),
                R.drawable.expression_shuai, context.getString(R.string.message_expression_shuai_zh),
                context.getString(R.string.message_expression_shuai_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_touxiao),
                R.drawable.expression_touxiao, context.getString(R.string.message_expression_touxiao_zh),
                context.getString(R.string.message_expression_touxiao_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_wabishi),
                R.drawable.expression_wabishi, context.getString(R.string.message_expression_wabishi_zh),
                context.getString(R.string.message_expression_wabishi_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_weiqu),
                R.drawable.expression_weiqu, context.getString(R.string.message_expression_weiqu_zh),
                context.getString(R.string.message_expression_weiqu_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_woshou),
                R.drawable.expression_woshou, context.getString(R.string.message_expression_woshou_zh),
                context.getString(R.string.message_expression_woshou_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_yiwen),
                R.drawable.expression_yiwen, context.getString(R.string.message_expression_yiwen_zh),
                context.getString(R.string.message_expression_yiwen_en)));
        emotions.add(new Emotion(context.getString(R.string.message_expression_yun),
                R.drawable.expression_yun, context.getString(R.string.message_expression_yun_zh),
                context.getString(R.string.message_expression_yun_en)));
        // Last entry. An icon appended after it leaves the indexes of all earlier entries
        // unchanged.
        emotions.add(new Emotion(context.getString(R.string.message_expression_applause),
                R.drawable.expression_applause, context.getString(R.string.message_expression_applause_zh),
                context.getString(R.string.message_expression_applause_en)));

        // Returns all 28 entries; the list is never empty because every add runs unconditionally.
        return emotions;
    }

}
