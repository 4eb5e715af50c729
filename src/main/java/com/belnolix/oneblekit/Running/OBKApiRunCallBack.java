package com.belnolix.oneblekit.Running;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.belnolix.oneblekit.Common.API.OBKApiBaseCallBack;
import com.belnolix.oneblekit.Common.Devices.OBKFileResultStatus;

import java.util.List;

/**
 * Every callback passes the OBKApiRunning that triggered it, so one listener can tell apart the
 * results of overlapping operations.
 */
public interface OBKApiRunCallBack extends OBKApiBaseCallBack {

    /**
     * 获取数据文件列表返回
     * @param dataList 返回数据列表
     * @param optType 执行任务
     */
    void runFitList(List<OBKBikeComputerFile> dataList, OBKApiRunning optType);

    /**
     * 拉取数据进度回调
     * @param progress 进度值
     * @param fileName 当前获取文件名
     * @param optType 执行任务
     */
    void runFitDataProgress(int progress, String fileName, OBKApiRunning optType);

    /**
     * 获取指定Fit文件返回接口
     * @param fitData 数据
     * @param optType 执行任务
     */
    void runFitData(OBKBikeComputerFile fitData, OBKApiRunning optType);

    /**
     * 数据文件结果状态回调
     * @param resultStatus 文件结果状态
     * @param fileName 文件名
     * @param optType 执行任务
     */
    void runDownloadResult(OBKFileResultStatus resultStatus, String fileName, OBKApiRunning optType);

    /**
     * 文件不存在或已删除
     * @param fileName 文件名
     * @param optType t
     */
    void runFilenNotExist(String fileName, OBKApiRunning optType);

    /**
     * 发送文件后状态
     * @param isSuccess 发送结果
     * @param optType 执行任务
     */
    void runSendFileStatus(boolean isSuccess, OBKApiRunning optType);

    /**
     * 可用存储空间
     * @param storageSize 大小
     * @param optType 执行任务
     */
    void runAvailableStorage(FitcareBle.StorageGetRsp storageSize, OBKApiRunning optType);

    /**
     * 运动数据指令返回
     * @param runningInfo 返回实体
     * @param optType 执行任务
     */
    void runningData(FitcareBle.RunningInfo runningInfo, OBKApiRunning optType);

    /**
     * 设备信息数据返回
     * @param deviceInfo 设备信息数据
     * @param optType 执行任务
     */
    void runDeviceInfo(FitcareBle.DeviceInfo deviceInfo, OBKApiRunning optType);
}
