/*
 * Holds achievement constants: string names of remote calls for medals and levels, plus two int
 * codes, HONOR = 1 and LEVEL = 2. The medal-list strings achieve_getMedals and achieve_getMyMedals
 * are also declared separately in RecordConstant.
 */
package cn.cydavex.blackbirdinternational.constant.honor;

public class HonorConstant {

    public static final String ACHIEVE_GET_ALL_MEDALS = "achieve_getMedals";
    public static final String ACHIEVE_GET_LEVEL = "achieve_getLevels";
    public static final String ACHIEVE_GET_HISTORY_LEVEL = "achieve_getLevelHistory";
    public static final String ACHIEVE_GET_MY_MEDALS = "achieve_getMyMedals";
    public static final String ACHIEVE_GET_USER_MEDALS = "achieve_getUserMedals";
    public static final String ACHIEVE_REQUEST_MEDAL = "achieve_requestMedal";
    public static final String ACHIEVE_REQUEST_LEVEL = "achieve_requestNewLevel";
    public static final int HONOR = 1;
    public static final int LEVEL = 2;
}
