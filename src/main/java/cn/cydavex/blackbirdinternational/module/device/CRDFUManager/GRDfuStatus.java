/*
 * DFU stages GRDFUManager reports: connecting, started, failed and succeeded.
 */
package cn.cydavex.blackbirdinternational.module.device.CRDFUManager;

public enum GRDfuStatus {
    GRDfuConnecting,
    GRDfuStart,
    GRDfuFailed,
    GRDfuSucceed
}
