/*
 * Holds the fixed tables that a display-page setup for two device models, BB20 and BB18, draws on:
 * integer item codes, the label lists that go with them, and the default items and per-page status
 * values for each page. Each option table is an array of pages. Within a page, the code row and
 * its label row line up index for index, so an index found in a code row selects the matching
 * label. The two lookup methods scan one page row for a code and return its position, or -1. The
 * two BB18 label tables are read from Android string resources through the application context
 * when the class is initialized; every other table is a literal.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;

/**
 * Every member is static. The int codes are compile-time constants, so reading only them does not
 * run the resource reads below, but touching any array does.
 */
public class PageConstant {
    /**
     * pageAitem1 through pageFitem5 form six groups, A to F, of five label lists each. They are
     * mutable public arrays, and list lengths vary from one to six labels.
     */
    public static String[] pageAitem1 = {"当前速度","当前心率","当前功率","本次计时","当前时间","本次里程"};
    public static String[] pageAitem2 = {"本次计时","当前功率","当前踏频","当前速度"};
    public static String[] pageAitem3 = {"本次里程","当前踏频","当前心率","本次计时"};
    public static String[] pageAitem4 = {"当前坡度","当前心率","本次计时","本次极速"};
    public static String[] pageAitem5 = {"当前高度","当前时间","当前坡度","本次爬升"};
    /**
     * Group B repeats group A label for label, but each array literal is its own object, so
     * writing into one does not change the other.
     */
    public static String[] pageBitem1 = {"当前速度","当前心率","当前功率","本次计时","当前时间","本次里程"};
    public static String[] pageBitem2 = {"本次计时","当前功率","当前踏频","当前速度"};
    public static String[] pageBitem3 = {"本次里程","当前踏频","当前心率","本次计时"};
    public static String[] pageBitem4 = {"当前坡度","当前心率","本次计时","本次极速"};
    public static String[] pageBitem5 = {"当前高度","当前时间","当前坡度","本次爬升"};
    public static String[] pageCitem1 = {"平均速度","平均心率","平均功率","本次计时","本次里程"};
    public static String[] pageCitem2 = {"本次计时","平均功率","平均踏频","平均速度"};
    public static String[] pageCitem3 = {"本次里程","平均踏频","平均心率","本次计时"};
    public static String[] pageCitem4 = {"平均坡度","平均心率","本次计时","本次极速"};
    public static String[] pageCitem5 = {"平均坡度","本次爬升"};
    public static String[] pageDitem1 = {"历史平均速度","历史累计计时","历史累计里程"};
    public static String[] pageDitem2 = {"历史累计计时","历史平均速度"};
    public static String[] pageDitem3 = {"历史累计里程","历史累计计时"};
    public static String[] pageDitem4 = {"历史累计计时","历史极速"};
    public static String[] pageDitem5 = {"历史累计爬升"};
    public static String[] pageEitem1 = {"本次平均速度","本次平均心率","本次平均功率"};
    public static String[] pageEitem2 = {"本次平均功率","本次平均踏频","本次平均速度"};
    public static String[] pageEitem3 = {"本次平均踏频","本次平均心率"};
    public static String[] pageEitem4 = {"本次平均坡度","本次平均心率"};
    public static String[] pageEitem5 = {"本次平均坡度"};
    public static String[] pageFitem1 = {"本次最大速度","本次最大心率","本次最大功率"};
    public static String[] pageFitem2 = {"本次最大功率","本次最大踏频","本次最大速度"};
    public static String[] pageFitem3 = {"本次最大踏频","本次最大心率"};
    public static String[] pageFitem4 = {"本次最大坡度","本次最大心率"};
    public static String[] pageFitem5 = {"本次最大坡度"};


    //BB20
    public static final int CURRENT_SPEED       = 0x0101;
    /**
     * Codes with the same measure in their names share a high byte: speed codes are 0x01xx,
     * cadence 0x02xx, heart 0x03xx, power 0x04xx, and slope and height 0x06xx. Values are not in
     * declaration order, e.g. AVG_SPEED_MOV 0x0103 is declared after MAX_SPEED 0x0104.
     */
    public static final int AVG_SPEED           = 0x0102;
    public static final int MAX_SPEED           = 0x0104;
    public static final int AVG_SPEED_MOV       = 0x0103;
    public static final int HIS_AVG_SPEED       = 0x0109;
    public static final int HIS_MAX_SPEED       = 0x010A;
    public static final int CURRENT_POWER       = 0x0401;
    public static final int AVG_POWER           = 0x0402;
    public static final int MAX_POWER           = 0x0403;
    public static final int HIS_MAX_POWER       = 0x041B;
    public static final int CURRENT_HEART       = 0x0301;
    public static final int AVG_HEART           = 0x0302;
    public static final int MAX_HEART           = 0x0303;
    public static final int HIS_MAX_HEART       = 0x0310;
    public static final int CURRENT_CAD         = 0x0201;
    public static final int AVG_CAD             = 0x0202;
    public static final int MAX_CAD             = 0x0203;
    public static final int HIS_MAX_CAD         = 0x020A;
    public static final int CURRENT_SLOPE       = 0x0602;
    public static final int AVG_SLOP            = 0x060D;
    public static final int MAX_SLOP            = 0x060F;
    public static final int HIS_AVG_SLOP        = 0x0619;
    public static final int CURRENT_TIME        = 0x0801;
    public static final int DURATION_SPORT      = 0x0702;
    public static final int HIS_DURATION_SPORT  = 0x0708;
    public static final int CURRENT_TEMPERATURE = 0x0804;
    public static final int CURRENT_DISTANCE    = 0x0501;
    public static final int HIS_DISTANCE        = 0x0506;
    public static final int CURRENT_CAL         = 0x0901;
    public static final int HIS_CAL             = 0x0902;
    public static final int HEIGHT              = 0x0601;
    public static final int CURRENT_SUM_HEIGHT  = 0x0605;
    public static final int AVG_HEIGHT          = 0x0617;
    public static final int MAX_HEIGHT          = 0x0607;
    public static final int HIS_SUM_HEIGHT      = 0x061A;

    /**
     * There are seven BB20 option pages. Rows 1 and 3 hold the same codes, as do rows 2 and 4 and
     * rows 5 and 6, and CURRENT_TIME ends every row. Row lengths are 20, 21, 12, 21, 12, 13 and
     * 13, so a position valid on one page may be out of range on another.
     */
    public static final int[][] bb20PageOptionItemCode = {
            {CURRENT_SPEED, CURRENT_POWER, CURRENT_HEART, CURRENT_CAD, AVG_SPEED, AVG_POWER, AVG_HEART, AVG_CAD, MAX_SPEED, MAX_HEART, MAX_POWER, MAX_CAD, HIS_AVG_SPEED, HIS_MAX_SPEED, HIS_MAX_HEART, HIS_MAX_POWER, HIS_MAX_CAD, CURRENT_DISTANCE, HIS_DISTANCE, CURRENT_TIME},
            {CURRENT_POWER, CURRENT_HEART, CURRENT_SPEED, CURRENT_SLOPE, HEIGHT, MAX_POWER, MAX_HEART, MAX_SPEED, MAX_SLOP, MAX_HEIGHT, AVG_POWER, AVG_HEART, AVG_SPEED, AVG_SLOP, AVG_HEIGHT, HIS_MAX_POWER, HIS_MAX_HEART, HIS_MAX_SPEED, HIS_AVG_SPEED, HIS_AVG_SLOP,CURRENT_TIME},
            {CURRENT_CAD, CURRENT_CAL, CURRENT_DISTANCE, CURRENT_SUM_HEIGHT, DURATION_SPORT, AVG_CAD, MAX_CAD, HIS_MAX_CAD, HIS_CAL, HIS_SUM_HEIGHT, HIS_DURATION_SPORT, CURRENT_TIME},
            {CURRENT_POWER, CURRENT_HEART, CURRENT_SPEED, CURRENT_SLOPE, HEIGHT, MAX_POWER, MAX_HEART, MAX_SPEED, MAX_SLOP, MAX_HEIGHT, AVG_POWER, AVG_HEART, AVG_SPEED, AVG_SLOP, AVG_HEIGHT, HIS_MAX_POWER, HIS_MAX_HEART, HIS_MAX_SPEED, HIS_AVG_SPEED, HIS_AVG_SLOP,CURRENT_TIME},
            {CURRENT_CAD, CURRENT_CAL, CURRENT_DISTANCE, CURRENT_SUM_HEIGHT, DURATION_SPORT, AVG_CAD, MAX_CAD, HIS_MAX_CAD, HIS_CAL, HIS_SUM_HEIGHT, HIS_DURATION_SPORT, CURRENT_TIME},
            {CURRENT_SLOPE, HEIGHT, CURRENT_DISTANCE, CURRENT_SUM_HEIGHT, DURATION_SPORT, AVG_SLOP, AVG_HEIGHT, MAX_SLOP, MAX_HEIGHT, HIS_AVG_SLOP, HIS_SUM_HEIGHT, HIS_DURATION_SPORT, CURRENT_TIME},
            {CURRENT_SLOPE, HEIGHT, CURRENT_DISTANCE, CURRENT_SUM_HEIGHT, DURATION_SPORT, AVG_SLOP, AVG_HEIGHT, MAX_SLOP, MAX_HEIGHT, HIS_AVG_SLOP, HIS_SUM_HEIGHT, HIS_DURATION_SPORT, CURRENT_TIME},
    };
    /**
     * Labels for bb20PageOptionItemCode, row for row and entry for entry; e.g. row 0 entry 17
     * pairs CURRENT_DISTANCE with "里程". Adding, removing or reordering a code needs the same
     * change here, or a label looked up by index goes with the wrong code.
     */
    public static final String[][] bb20PageOptionItemStr = {
            {"速度", "功率", "心率", "踏频", "平均速度", "平均功率", "平均心率", "平均踏频", "最大速度", "最大心率", "最大功率", "最大踏频","历史平均速度","历史最大速度","历史最大心率","历史最大功率","历史最大踏频", "里程", "历史里程", "时间"},
            {"功率", "心率", "速度", "坡度", "海拔", "最大功率", "最大心率", "最大速度", "最大坡度", "最大海拔", "平均功率", "平均心率", "平均速度", "平均坡度", "平均海拔","历史最大功率","历史最大心率","历史最大速度","历史平均速度","历史平均坡度", "时间"},
            {"踏频", "热量", "里程", "爬升", "时长", "平均踏频", "最大踏频", "历史最大踏频", "历史热量", "历史爬升", "历史时长", "时间"},
            {"功率", "心率", "速度", "坡度", "海拔", "最大功率", "最大心率", "最大速度", "最大坡度", "最大海拔", "平均功率", "平均心率", "平均速度", "平均坡度", "平均海拔","历史最大功率","历史最大心率","历史最大速度","历史平均速度","历史平均坡度", "时间"},
            {"踏频", "热量", "里程", "爬升", "时长", "平均踏频", "最大踏频", "历史最大踏频", "历史热量", "历史爬升", "历史时长", "时间"},
            {"坡度", "海拔", "里程", "爬升", "时长","平均坡度","平均海拔","最大坡度","最大海拔","历史平均坡度", "历史爬升", "历史时长", "时间"},
            {"坡度", "海拔", "里程", "爬升", "时长","平均坡度","平均海拔","最大坡度","最大海拔","历史平均坡度", "历史爬升", "历史时长", "时间"},
    };

    /**
     * Six entries, one for each row of bb20DefaultPageItemCodes; there are six default pages but
     * seven option pages.
     */
    public static final int[] bb20DefaultPageStatus = {1, 1, 1, 1, 1, 1};
    /**
     * Each BB20 default page holds seven codes, and bb20DefaultPageItemStrs gives their labels in
     * the same order; DURATION_SPORT sits at entry 4 on both page 2 and page 3.
     */
    public static final int[][] bb20DefaultPageItemCodes = {
            {CURRENT_SPEED, CURRENT_SLOPE, CURRENT_DISTANCE, HEIGHT, CURRENT_CAL, DURATION_SPORT, CURRENT_SUM_HEIGHT}, //页面0
            {CURRENT_SPEED, CURRENT_POWER, CURRENT_CAD, CURRENT_HEART, CURRENT_DISTANCE, CURRENT_SLOPE, CURRENT_TIME},      //页面1
            {AVG_SPEED, AVG_POWER, AVG_CAD, AVG_HEART, DURATION_SPORT, AVG_SLOP, AVG_HEIGHT},          //页面2
            {MAX_SPEED, MAX_POWER, MAX_CAD, MAX_HEART, DURATION_SPORT, MAX_SLOP, MAX_HEIGHT},           //页面3
            {HIS_DISTANCE, HIS_AVG_SPEED, HIS_DURATION_SPORT, HIS_MAX_SPEED, HIS_CAL,  HIS_AVG_SLOP,HIS_SUM_HEIGHT},           //页面4
            {HIS_MAX_SPEED, HIS_MAX_POWER, HIS_MAX_CAD, HIS_MAX_HEART, HIS_CAL, HIS_DURATION_SPORT, HIS_SUM_HEIGHT},           //页面5
    };
    /**
     * Seven literal labels per default page matching the codes above; e.g. page 1 entry 6, "时间",
     * goes with CURRENT_TIME.
     */
    public static final String[][] bb20DefaultPageItemStrs = {
            {"速度", "坡度", "里程", "海拔", "热量", "时长", "爬升"},       //页面0
            {"速度", "功率", "踏频", "心率", "里程", "坡度", "时间"},       //页面1
            {"平均速度", "平均功率", "平均踏频", "平均心率", "时长", "平均坡度", "平均海拔"},       //页面2
            {"最大速度", "最大功率", "最大踏频", "最大心率", "时长", "最大坡度", "最大海拔"},       //页面3
            {"历史里程", "历史平均速度", "历史时长", "历史最大速度", "历史热量", "历史平均坡度", "历史爬升"},       //页面4
            {"历史最大速度", "历史最大功率", "历史最大踏频", "历史最大心率", "历史热量", "历史时长", "历史爬升"},      //页面5
    };
    /**
     * These seven rows are fetched from string resources during class initialization, so the class
     * must not be first used before AppApplication's context can serve resources. Row lengths come
     * from the resource file, and index lookups against bb18PageOptionItemCode rely on them
     * matching.
     */
    public static String[][] bb18PageOptionItemStr = {
            AppApplication.getContext().getResources().getStringArray(R.array.bb18PageOptionItem0),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18PageOptionItem1),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18PageOptionItem2),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18PageOptionItem3),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18PageOptionItem4),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18PageOptionItem5),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18PageOptionItem6),
    };
    /**
     * Seven BB18 option pages of two to five codes. HEIGHT appears on pages 3 and 4, and
     * CURRENT_DISTANCE on pages 1 and 5, so a code's position depends on which page is searched.
     */
    public static final int[][] bb18PageOptionItemCode = {
            {CURRENT_SPEED, MAX_SPEED, AVG_SPEED_MOV, HIS_AVG_SPEED},
            {CURRENT_POWER, MAX_POWER, AVG_POWER, HIS_DISTANCE, CURRENT_DISTANCE},
            {CURRENT_CAD, MAX_CAD, AVG_CAD, HIS_DURATION_SPORT, DURATION_SPORT},
            {CURRENT_HEART, MAX_HEART, AVG_HEART, HEIGHT,},
            {CURRENT_SLOPE, HEIGHT},
            {CURRENT_DISTANCE, CURRENT_TIME},
            {CURRENT_SUM_HEIGHT, CURRENT_TEMPERATURE}
    };
    /**
     * Five entries, one for each row of bb18DefaultPageItemCodes.
     */
    public static final int[] bb18DefaultPageStatus = {1, 1, 1, 1, 1};
    /**
     * Five BB18 default pages of seven codes each; their labels are the matching resource arrays
     * in bb18DefaultPageItemStrs.
     */
    public static final int[][] bb18DefaultPageItemCodes = {
            {CURRENT_SPEED, CURRENT_DISTANCE, DURATION_SPORT, HEIGHT, CURRENT_SLOPE, CURRENT_TIME, CURRENT_SUM_HEIGHT},
            {CURRENT_SPEED, CURRENT_POWER, CURRENT_CAD, CURRENT_HEART, CURRENT_SLOPE, CURRENT_DISTANCE, CURRENT_SUM_HEIGHT},
            {AVG_SPEED_MOV, AVG_POWER, AVG_CAD, AVG_HEART, HEIGHT, CURRENT_TIME, CURRENT_SUM_HEIGHT},
            {MAX_SPEED, MAX_POWER, MAX_CAD, MAX_HEART, HEIGHT, CURRENT_TIME, CURRENT_TEMPERATURE},
            {HIS_AVG_SPEED, HIS_DISTANCE, HIS_DURATION_SPORT, CURRENT_HEART, HEIGHT, CURRENT_TIME, CURRENT_TEMPERATURE}

    };
    /**
     * Read in the same class initialization as bb18PageOptionItemStr, one resource array per
     * default page.
     */
    public static String[][] bb18DefaultPageItemStrs = {
            AppApplication.getContext().getResources().getStringArray(R.array.bb18DefaultPageItem0),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18DefaultPageItem1),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18DefaultPageItem2),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18DefaultPageItem3),
            AppApplication.getContext().getResources().getStringArray(R.array.bb18DefaultPageItem4)
    };
    // 返回代码在BB20指定页面选项中的位置，找不到时返回-1
    public static int  findIndexByCode(int pageIndex,int interestCode){
        // Only indexes past the last row give -1; a negative pageIndex reaches the array access
        // and throws ArrayIndexOutOfBoundsException. With seven rows, pageIndex 7 returns -1.
        if (pageIndex > bb20PageOptionItemCode.length -1){
            return -1;
        }else{
            // A linear scan of one row where the first match wins, so a code listed twice in a row
            // reports its earlier position.
            int[] pageCodes = bb20PageOptionItemCode[pageIndex];
            for(int i = 0;i< pageCodes.length;i++){
                int  code = pageCodes[i];
                if(interestCode == code){
                    // Example: pageIndex 2 with DURATION_SPORT returns 4, and
                    // bb20PageOptionItemStr[2][4] is its label.
                    return i;
                }
            }
            // Also returned when the page exists but does not list the code, e.g. MAX_SPEED on
            // page 2; a caller cannot tell this from an out-of-range page.
            return  -1;
        }

    }

    // 返回代码在给定列表指定页面选项中的位置，找不到时返回-1
    public static int  findPageOptionItemIndexByCode(int[][] PageOptionItemCodeList,int pageIndex,int interestCode){
        // Same bounds rule as findIndexByCode: a too-large pageIndex gives -1, while a negative
        // one throws.
        if (pageIndex > PageOptionItemCodeList.length -1){
            return -1;
        }else{
            // Works on any table of code rows, such as bb18PageOptionItemCode; given
            // bb20PageOptionItemCode it returns the same results as findIndexByCode.
            int[] pageCodes = PageOptionItemCodeList[pageIndex];
            for(int i = 0;i< pageCodes.length;i++){
                int  code = pageCodes[i];
                if(interestCode == code){
                    // Example with bb18PageOptionItemCode: HEIGHT is found at 3 on page 3 but at 1
                    // on page 4.
                    return i;
                }
            }
            return  -1;
        }

    }

}
