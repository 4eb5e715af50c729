package cn.cydavex.blackbirdinternational.module.device.CRDFUManager;

/**
 * Receives DFU status and progress reports. The manager is passed in each call so one listener can
 * serve several updates.
 */
public interface GRDFUManagerCallBack {

    /**
     * 回调DFU过程中的状态：开始连接、开始升级、升级失败、升级成功
     * @param fuStatus - 状态
     * @param err - 错误信息
     * @param manager - DFU管理类
     */
    void GRDfuStatus(GRDfuStatus fuStatus, String err, GRDFUManager manager);

    /**
     * 回调DFU过程中的进度
     * @param percent - 百分比
     * @param manager - DFU管理类
     */
    void GRDfuProgress(int percent, GRDFUManager manager);
}
