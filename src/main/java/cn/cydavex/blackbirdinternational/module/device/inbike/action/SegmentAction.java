/*
 * Holds shared integer constants: two request codes, 100 and 101, and five segment action codes
 * numbered 1 to 5, so values within each group stay distinct when compared.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.action;

public class SegmentAction {
    public static final int MORE_ACTION_REQUEST = 100;
    public static final int SEGMENT_ACTION_REQUEST = 101;

    public static final int ACTION_SHOW_SEGMENT = 1;   // 进入去爬段详情
    public static final int ACTION_TO_FIT_SEGMENT = 2;   //去跑段
    public static final int ACTION_SUB_RESULT = 3;  //提交结果
    public static final int ACTION_TO_DELETE_SEGMENT = 4;  //取消爬段
    public static final int ACTION_TO_UPDATE_SEGMENT = 5;  //更新爬段
}
