/*
 * Callbacks for a segment-match sync: a start signal, a success carrying a data-changed flag and
 * an int code, and a failure carrying a message.
 */
package cn.cydavex.blackbirdinternational.module.segment.listener;

public interface SegmentMatchSyncListener {

    public void syncBegin();

    /**
     * 完成后通知Activity刷新数据
     * @param isDataChange 数据是否有改变
     */
    public void syncSuccess(boolean isDataChange, int code);

    public void syncFail(String msg);
}
