package com.belnolix.oneblekit.BikeComputer.API;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.belnolix.oneblekit.Common.API.OBKApiBaseCallBack;
import com.belnolix.oneblekit.Common.Devices.OBKFileResultStatus;

import java.util.List;
import java.util.Map;

/**********************************************************************************
 * Description: 自行车码表功能回调列表
 ***********************************************************************************/
public interface OBKApiBikeComputerCallBack extends OBKApiBaseCallBack {

	/**
	 * 是否支持自行车码表相关功能回调列表
	 * @param deviceInfo The parameters of functionInfo
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeSupportFunction(FitcareBle.BikeComputerDeviceFuncInfo deviceInfo, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表相关设备信息列表回调
	 * @param deviceInfo Return to the device information list
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeComputerInfo(FitcareBle.DeviceInfo deviceInfo, OBKApiBikeComputer bikeComputer);

	/**
	 * 是否支持自行车相关码表功能回调列表
	 * @param customerInfo 自行车码表功能配置
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeCustomerInfo(FitcareBle.CustomerInfoGetRsp customerInfo, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表测试信息回调列表
	 * @param debugInfo debugInfo Return to the device Debug information String;
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeDebugInfo(String debugInfo, OBKApiBikeComputer bikeComputer);

	/**
	 * 传感器信息返回列表
	 * @param listSensorInfo 传感器信息回调列表
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeAllSensorInfo(List<Object> listSensorInfo, OBKApiBikeComputer bikeComputer);

	/**
	 * 传感器信息返回列表
	 * @param listScanSensorInfo 前段扫描回调列表
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeScanSensorInfo(List<OBKBikeSensor> listScanSensorInfo, OBKApiBikeComputer bikeComputer);

	/**
	 * 前端扫描结束返回列表
	 * @param sensorSearchReq 前端扫描结束返回
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeScanOver(FitcareBle.SensorSearchReq sensorSearchReq, OBKApiBikeComputer bikeComputer);

	/**
	 * 发送配对后应答的传感器返回列表
	 * @param objectIDNotSupportPushReq 发送配对后应答的传感器信息回调列表
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeNotifyObjectID(FitcareBle.ObjectIdNotSupportPushReq objectIDNotSupportPushReq, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表设置查询信息回调列表
	 * @param settingInfo Map是自行车Settings返回的表
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeSettingInfo(Map<String, Object> settingInfo, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表设置查询是否成功结果
	 * @param isSuccess true is success
	 */
	void bikeSettingResult(boolean isSuccess, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表上传结果
	 * @param fileResultStatus 上传结果状态
	 * @param desFilePath 目标文件路径
	 */
	void bikeUploadResult(OBKFileResultStatus fileResultStatus, String desFilePath, OBKApiBikeComputer bikeComputer);

	/**
	 * FIT文件路径不存在
	 * @param srcFilePathNotExist FIT文件路径已经不存在了
	 */
	void bikeFilenNotExist(String srcFilePathNotExist, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表上传进度
	 * @param progress The parameters of progress
	 * @param fitPath The parameters of fitPath
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeUploadProgress(int progress, String fitPath, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表下载FIT文件到APP应用目录中结果
	 * @param fileResultStatus The parameters of fileResultStatus
	 * @param localPath The parameters of localPath
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeDownloadResult(OBKFileResultStatus fileResultStatus, String localPath, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表发送FIT文件是否发送成功
	 * @param resultStatus The parameters of resultStatus
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeSendFileStatus(boolean resultStatus, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表下载FIT文件到APP应用目录中进度
	 * @param progress The parameters of progress
	 * @param srcFitPath The parameters of srcFitPath
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeFitDataProgress(int progress, String srcFitPath, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表下载FIT文件到APP应用目录中点击返回信息
	 * @param obkBikeComputerFile 要下载的fit 文件信息
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeFitData(OBKBikeComputerFile obkBikeComputerFile, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表存储文件容量大小
	 * @param storageGetRsp 存储信息的对象化
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeAvailableStorage(FitcareBle.StorageGetRsp storageGetRsp, OBKApiBikeComputer bikeComputer);

	/**
	 * 自行车码表存储文件列表
	 * @param listObkFitFile 码表存储FIT文件列表信息
	 * @param bikeComputer BikeComputer Sdk
	 */
	void bikeFitList(List<OBKBikeComputerFile> listObkFitFile, OBKApiBikeComputer bikeComputer);

	// 功率计校准状态结果
	void bikePowerResult(FitcareBle.SensorPowerCalibStatusGetRsp powerCalibStatusGetRsp, OBKApiBikeComputer bikeComputer);
}
