/*
 * Builds and parses the framed byte protocol used to talk to a device through an ISendPackage
 * sender, and reports results to a BBXCommandListener. Most send methods put a command code, a
 * parameter code and an optional payload behind a head byte and a length byte, store the expected
 * reply kind in commandType, and pass the frame to splitPackageSend, which cuts it into writes of
 * at most 250 bytes. Incoming frames enter through dataReceived, which routes on the set-code
 * byte: ACK replies are read against the stored commandType, while parameter and data replies are
 * read by their parameter-code byte. The multi-step jobs keep their progress in holder objects and
 * fields, and the reply handlers issue the next request. These jobs are the three-part settings
 * read, record-list paging, chunked record download and segment upload. workingStatus is the
 * shared busy flag that canSendCommand reads.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceSettings;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceUIPage;
import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves one sender and one listener. Several reply paths start new threads for
 * follow-up sends and listener callbacks, so listener methods can run on a thread other than the
 * one that called dataReceived.
 */
public class BBXCommand {
	private static final String TAG = "BBXCommand";
	/**
	 * Size of the fixed frame head: head byte, length byte, set code and parameter code.
	 * dataReceived drops any frame shorter than this, and buildHead reads exactly these four
	 * bytes.
	 */
	private static final int PackgeHeadLength = 4;
	private Context applicationContext;
	/**
	 * Destination of every outgoing write; when it is null, splitPackageSend sends nothing and no
	 * error is raised.
	 */
	private ISendPackage mSender;
	private BBXCommandListener commandListener;
	/**
	 * Written by each send method before its frame goes out. commandAckReceived and
	 * deleteResultReceived use it to decide which request an ACK answers, so if a second command
	 * is sent before the first is acknowledged, that ACK is reported as the second command's
	 * result.
	 */
	private BBXCommandType commandType;

	private String deviceSn;

	/**
	 * Head byte of every frame built by composeByteWithCommand and the value
	 * PackageHead.isPackageValid expects in incoming frames.
	 */
	private static final int PKG_HEAD_CODE = 0x3c;

	/**
	 * Page layout for the UI-page commands: 5 pages of 17 bytes each, where 17 = 3 header bytes
	 * (id, status, main status) + 7 items of 2 bytes. The full page block is therefore 85 bytes.
	 */
	final int PageNumber = 5;
	final int OnePageSize = 17;
	final int OneItemSize = 2;
	final int ItemNumber = 7;

	/**
	 * Values for the first payload byte of a frame. In replies this byte becomes
	 * PackageHead.setCode, which selects the handler in dataReceived.
	 */
	static  class COMMAND_CODE {
		final static int DFU_CODE = 0x01; //DFU升级
		final static int GET_DATA_CODE = 0x0e; // 获取数据
		final static int RET_DATA_CODE = 0x0f; //	设备返回数据
		final static int RET_CODE = 0x0a; //设备返回参数值
		final static int ACK_CODE = 0x05; //设备返回ACK

		final static int DEL_CODE = 0x0b; //删除

		final static int GET_CODE = 0x08; //获取参数状态
		final static int SET_CODE = 0x04; //设置参数

	};

	/**
	 * Values for the second payload byte. All values here are distinct from one another, which
	 * commandDataReceived and recordDataReceived rely on because they switch on the parameter code
	 * alone.
	 */
	static class COMMAND_PARAM_CODE{
		final static int DFU_APPLICATION_CODE = 0x01; //进入DFU
		final static int GET_VERSION_CODE = 0x05; //获取版本号
		final static int GET_CAPACITY_CODE = 0x06; //容量
		final static int GET_SN_CODE = 0x07; //获取sn 唯一ID


		final static int SET_AGNSS_CODE = 0x08; //设置AGNSS



		final static int DELETE_RECORD_CODE = 0x33; //删除记录


		final static int WHEEL_SIZE_CODE = 0x10; //设置/获取轮径大小
		final static int AGNSS_CODE = 0x1f; //AGNSS状态

		final static int AUTO_RECORD_CODE = 0x12; //获取或者设置自动记录  0-关 1-有效
		final static int AUTO_PAUSE_CODE = 0x09; //获取或者设置自动暂停  0-关 1-有效
		final static int AUTO_SLEEP_CODE = 0x11; //获取或者设置自动息屏  0-关 1-有效

		final static int HR_WARN_CODE = 0x13; //1byte 获取/设置最大心跳提醒

		final static int PAGE_CODE = 0x0b; //key、页面显示内容

		final static int FORMAT_DEVICE_CODE = 0x04; //格式化设备
		final static int FACTORY_CODE = 0x03; //恢复出厂设置


		/**
		 * Casting a value below 0x80 to byte leaves it unchanged, so this constant is 48 and
		 * matches the unsigned paramCode that PackageHead produces.
		 */
		final static int RECORD_NUMBER_CODE = (byte)0x30; //0x30

		final static int RECORD_LIST_CODE = 0x31; //0x31


		final static int SEGMENT_CODE = (byte)0x20; // 0x20

		final static int RECORD_CODE = 0x32; //0x32
		final static int RECORD_CODE_WHOLE = 0x37; //0x37

		final static int SET_SEGMENT_CODE = 0x21; // 0x21





		/**
		 * Compared with the raw (signed) result byte of ACK and delete replies; only a zero byte
		 * counts as success.
		 */
		final static int RET_CODE_OK = 0x0; //命令响应，0表示操作成功
	}
	/**
	 * Only stores its three collaborators; no frame is sent until a send method is called.
	 */
	public  BBXCommand(Context applicationContext, ISendPackage mSender, BBXCommandListener commandListener) {
		super();
		this.applicationContext = applicationContext;
		this.mSender = mSender;
		this.commandListener = commandListener;
	}

	/**
	 * Names the request that is waiting for a reply. Only some of these values have a branch in
	 * commandAckReceived or deleteResultReceived; the others only matter as the last value written
	 * before a reply that is routed by parameter code.
	 */
	public  enum BBXCommandType {
		COMMAND_TYPE_DFU,
		COMMAND_TYPE_FACTORY,
		COMMAND_TYPE_FORMAT,
		COMMAND_TYPE_DEVICE_INFO,
		COMMAND_TYPE_GET_WHEEL_SIZE,
		COMMAND_TYPE_SET_WHEEL_SIZE,
		COMMAND_TYPE_GET_SAVE_INTERVAL,
		COMMAND_TYPE_SET_SAVE_INTERVAL,
		COMMAND_TYPE_GET_BACK_LIGHT,
		COMMAND_TYPE_SET_BACK_LIGHT,
		COMMAND_TYPE_GET_HR_WARN,
		COMMAND_TYPE_SET_HR_WARN,
		COMMAND_TYPE_GET_UI_PAGE,
		COMMAND_TYPE_SET_UI_PAGE,
		COMMAND_TYPE_GET_SETTINGS,
		COMMAND_TYPE_SET_AUTO_PAUSE,
		COMMAND_TYPE_SET_AUTO_RECORD,
		COMMAND_TYPE_SET_AUTO_SLEEP,
		COMMAND_TYPE_GET_POWER_WARN,
		COMMAND_TYPE_SET_POWER_WARN,
		COMMAND_TYPE_GET_SPD_WARN,
		COMMAND_TYPE_SET_SPD_WARN,
		COMMAND_TYPE_GET_SPORT_INFO,
		COMMAND_TYPE_GET_RECORD_NUMBER,
		COMMAND_TYPE_GET_RECORD_LIST,
		COMMAND_TYPE_GET_RECORD,
		COMMAND_TYPE_DELETE_RECORD,
		COMMAND_TYPE_SET_AGNSS,
		COMMAND_TYPE_GET_AGNSS_STATUS,
		COMMAND_TYPE_SET_SEGMENT,
		COMMAND_TYPE_DEL_SEGMENT,
		COMMAND_TYPE_GET_SEGMENT_LIST
	}




	/**
	 * Busy states for workingStatus; the shown code only ever assigns IDLE and SENDING.
	 */
	static int COMMAND_STATUS_IDLE = 0;
	static int COMMAND_STATUS_SENDING = 1;
	static int COMMAND_STATUS_WAITING_RECEIVE = 2;
	static int COMMAND_STATUS_RECEIVING = 3;

	/**
	 * Set to SENDING by the multi-step and file-transfer senders, and set back to IDLE by the
	 * reply handlers when a job finishes or fails. The simple senders leave it unchanged.
	 */
	int workingStatus = COMMAND_STATUS_IDLE;
	/**
	 * Created fresh by sendReadDeviceSettings. Its step counter tells receivedDeviceSettingsData
	 * which setting the current reply belongs to.
	 */
	ReadDeviceSettingsHolder readDeviceSettingsHolder;
	/**
	 * Created by sendGetRecordList and advanced by each record-list reply until hasNext() turns
	 * false.
	 */
	GetRecordListHolder recordListHolder;

	/**
	 * Holds the whole AGNSS file in memory plus the send offset; sendAGNSSNext reads its next
	 * chunk.
	 */
	SendFileHolder sendAGNSSHolder;
	/**
	 * Holds the segment file being uploaded. It is set to null when the upload succeeds or fails,
	 * so a late ACK for COMMAND_TYPE_SET_SEGMENT after that point would dereference null.
	 */
	SendFileHolder sendSegmentHolder;
	/**
	 * Filled from the record-number reply; sendGetRecordList does nothing while it is 0.
	 */
	int recordNumber = 0;
	int currentRecordFileId = 0;
	/**
	 * Byte offset sent in the next chunked record request. It is copied from
	 * currentGetRecordFileLengthRecved before each follow-up request.
	 */
	int currentGetRecordFileNo = 0;
	/**
	 * Expected total size of the record file being downloaded. The download is treated as complete
	 * once the received count reaches it.
	 */
	long currentGetRecordFileLength = 0;
	/**
	 * Running count of file bytes written to mBytesStorage for the current download.
	 */
	int currentGetRecordFileLengthRecved = 0;
	/**
	 * Upper bound for one chunked record request, small enough to fit in the single size byte of
	 * that request.
	 */
	static final int MAX_GET_DATA_LEN = 200;
	/**
	 * Bytes in front of the file data in each whole-record reply: 2-byte packet length, 2-byte
	 * file id and 4-byte start offset, as parsed by RecordWholeHead.
	 */
	static  int RecordWholeHeadSize = 8;
	/**
	 * Collects the downloaded record bytes. It is replaced by every sendGetRecord/sendGetRecordNew
	 * call and read by the save thread when the download completes.
	 */
	private ByteArrayOutputStream mBytesStorage;


	/**
	 * File id passed back to onReadRecordSingleComplete after the record is saved.
	 */
	String currentFitFileId = "";
	/**
	 * Path that saveFitToDevice overwrites with the downloaded bytes.
	 */
	String currentSaveFilePath = "";

	private long mRecvBytesLength = 0;
	private long mNeedRecvBytesLength = 0;
	private boolean isNewRecvPacket = true;

	private long mRecvDataByteLength = 0; // received gp data bytes
	private long mNeedRecvDataByteLength = 0; // need receive gp data size;


	/**
	 * Checks only the busy flag. The send methods do not call it themselves, so callers must check
	 * it before sending to avoid overlapping commands.
	 */
	public boolean canSendCommand() {
		return workingStatus == COMMAND_STATUS_IDLE;
	}

	/**
	 * Returns to idle and clears the receive counters. Closing a ByteArrayOutputStream has no
	 * effect, so any bytes already collected stay in mBytesStorage until the next download
	 * replaces it.
	 */
	public void closeCommand() {
		workingStatus = COMMAND_STATUS_IDLE;
		resetReceiveInfo();
		if (mBytesStorage != null) {
			try {
				mBytesStorage.close();
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

	private void setSendingStatus() {
		workingStatus = COMMAND_STATUS_SENDING;
		resetReceiveInfo();
	}

	private void resetReceiveInfo() {
		mRecvBytesLength = 0;
		mNeedRecvBytesLength = 0;
		isNewRecvPacket = true;
		mRecvDataByteLength = 0;
		mNeedRecvDataByteLength = 0;
	}

	/*获取设备信息*/
	public void sendGetDeviceInfo() {
		// Payload is GET_CODE then GET_SN_CODE. The reply is a RET_CODE frame that
		// commandDataReceived routes by its GET_SN_CODE parameter, so commandType is not consulted
		// for it.
		byte[] data7part = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.GET_SN_CODE))});
		LogUtil.d(TAG, "sendGetDeviceInfo:" + GibikeUtils.bytesToHexString(data7part));
		commandType = BBXCommandType.COMMAND_TYPE_DEVICE_INFO;
		splitPackageSend(data7part, mSender);
	}

	/*获取设备固件版本号*/
	public void sendReadFirmwareVersion() {
		// Uses the same commandType as the serial-number request; the two replies are told apart
		// by their parameter code.
		byte[] data5part = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE)),GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.GET_VERSION_CODE))});
		LogUtil.d(TAG, "sendReadFirmwareVersion:" + GibikeUtils.bytesToHexString(data5part));
		commandType = BBXCommandType.COMMAND_TYPE_DEVICE_INFO;
		splitPackageSend(data5part, mSender);
	}

	/*获取设备AGNSS状态*/
	public void sendGetAGNSSStatus() {
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.AGNSS_CODE))});
		LogUtil.d(TAG, "sendGetAGNSSStatus:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_AGNSS_STATUS;
		splitPackageSend(data, mSender);
	}


	/*获取记录个数数目*/
	public void sendGetRecordNumber() {
		// The device answers with a RET_DATA_CODE frame, so the count is parsed in
		// recordDataReceived rather than commandDataReceived. That parse sets recordNumber, which
		// sendGetRecordList needs first.
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_DATA_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.RECORD_NUMBER_CODE))});
		LogUtil.d(TAG, "sendGetRecordNumber:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_RECORD_NUMBER;
		splitPackageSend(data, mSender);
	}

	/*获取设备设置数据*/
	public void sendReadDeviceSettings() {
		// A new holder restarts the sequence at step 0, discarding any read still in progress. The
		// three settings are then fetched one request per reply.
		readDeviceSettingsHolder = new ReadDeviceSettingsHolder();
		sendReadSettingsNext();
	}

	/**
	 * The setting is chosen by the holder's step counter, not by the reply's parameter code, so
	 * replies must arrive in request order: pause, then record, then sleep. Only a first byte of
	 * exactly 0x01 counts as on. Returns true once the third reply has been stored, which is when
	 * commandDataReceived reports the settings.
	 */
	public boolean receivedDeviceSettingsData(byte[] data) {
		boolean bOn = (data[0] & 0xFF) == 0x01;

		switch (readDeviceSettingsHolder.getDeviceSettingNext) {
			case 0:
				readDeviceSettingsHolder.deviceSettings.setAutoPause(bOn);
				break;
			case 1:
				readDeviceSettingsHolder.deviceSettings.setAutoRecord(bOn);
				break;
			case 2:
				readDeviceSettingsHolder.deviceSettings.setAutoSleep(bOn);
				break;
		}
		readDeviceSettingsHolder.getDeviceSettingNext++;
		return sendReadSettingsNext();
	}

	/**
	 * Sends the request for the current step and returns false. At step 3 it sends nothing and
	 * returns true. Example: after sendReadDeviceSettings the step is 0 and AUTO_PAUSE_CODE is
	 * requested; after the third reply the step is 3 and the sequence ends.
	 */
	public boolean sendReadSettingsNext() {
		if (readDeviceSettingsHolder.getDeviceSettingNext == 3) return true;
		byte[] data = new byte[2];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE));
		if (readDeviceSettingsHolder.getDeviceSettingNext == 0) {
			data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.AUTO_PAUSE_CODE));
			commandType = BBXCommandType.COMMAND_TYPE_GET_SETTINGS;
		} else if (readDeviceSettingsHolder.getDeviceSettingNext == 1) {
			data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.AUTO_RECORD_CODE));
			commandType = BBXCommandType.COMMAND_TYPE_GET_SETTINGS;
		} else if (readDeviceSettingsHolder.getDeviceSettingNext == 2) {
			data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.AUTO_SLEEP_CODE));
			commandType = BBXCommandType.COMMAND_TYPE_GET_SETTINGS;
		}
		byte[] data7part = composeByteWithCommand(data);
		LogUtil.d(TAG, "sendGetNextSettings:" + GibikeUtils.bytesToHexString(data7part));
		splitPackageSend(data7part, mSender);
		return false;
	}

	/*设置 自动暂停*/
	public void sendWriteAutoPause(boolean value) {
		// The flag travels as a single 0x01 or 0x00 byte after the two codes. The device's ACK is
		// matched to this write through commandType.
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.AUTO_PAUSE_CODE)), (value ? (byte) 0x01 : (byte) 0x00)});
		LogUtil.d(TAG, "sendWriteHeartWarnValue:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_SET_AUTO_PAUSE;
		splitPackageSend(data, mSender);
	}

	/*设置 自动记录 */
	public void sendWriteAutoRecord(boolean value) {
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.AUTO_RECORD_CODE)), (value ? (byte) 0x01 : (byte) 0x00)});
		LogUtil.d(TAG, "sendWriteHeartWarnValue:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_SET_AUTO_RECORD;
		splitPackageSend(data, mSender);
	}

	/*设置 自动息屏 */
	public void sendWriteAutoSleep(boolean value) {
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.AUTO_SLEEP_CODE)), (value ? (byte) 0x01 : (byte) 0x00)});
		LogUtil.d(TAG, "sendWriteHeartWarnValue:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_SET_AUTO_SLEEP;
		splitPackageSend(data, mSender);
	}

	/*读取心率报警值*/
	public void sendReadHeartWarnValue() {
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.HR_WARN_CODE))});
		LogUtil.d(TAG, "sendReadHeartWarnValue:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_HR_WARN;
		splitPackageSend(data, mSender);
	}

	/*设置心率报警值*/
	public void sendWriteHeartWarnValue(int value) {
		// The cast keeps only the low eight bits, so a value of 300 is sent as 44.
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.HR_WARN_CODE)), (byte) value});
		LogUtil.d(TAG, "sendWriteHeartWarnValue:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_SET_HR_WARN;
		splitPackageSend(data, mSender);
	}


	/*读取轮径大小*/
	public void sendReadWheelSize() {
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.WHEEL_SIZE_CODE))});
		LogUtil.d(TAG, "sendReadWheelSize:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_WHEEL_SIZE;
		splitPackageSend(data, mSender);
	}

	/*写入轮径大小*/
	public void sendWriteWheelSize(int value) {
		// The value is converted by GibikeUtils.intToBytesReverse into two bytes after the codes,
		// giving a 4-byte payload and a 6-byte frame.
		byte[] data = new byte[4];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.WHEEL_SIZE_CODE));
		byte[] bytesValueReverse = GibikeUtils.intToBytesReverse(value, 2);
		System.arraycopy(bytesValueReverse, 0, data, 2, bytesValueReverse.length);
		byte[] data7part = composeByteWithCommand(data);
		LogUtil.d(TAG, "sendWriteWheelSize:" + GibikeUtils.bytesToHexString(data7part));
		commandType = BBXCommandType.COMMAND_TYPE_SET_WHEEL_SIZE;
		splitPackageSend(data7part, mSender);
	}

	/*读取页面设置*/
	public void sendReadUIPage() {
		// The reply must carry exactly PageNumber * OnePageSize = 85 bytes after the head; any
		// other size reaches readDevicePageData and yields an empty list.
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.PAGE_CODE))});
		LogUtil.d(TAG, "sendReadUIPage:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_UI_PAGE;
		splitPackageSend(data, mSender);
	}

	//解析5个页面
	public List<DeviceUIPage> readDevicePageData(byte[] pageValue) {
		List<DeviceUIPage> list = new ArrayList<>();
		if(pageValue.length != PageNumber * OnePageSize ) {
			LogUtil.e(TAG, "readDevicePageData error data size:" + pageValue.length);
			return  list;
		}
		for(int i=0;i<PageNumber;i++) {
			byte[] onePageData = new byte[OnePageSize];
			System.arraycopy(pageValue, i * OnePageSize, onePageData, 0, OnePageSize);
			byte pageId = onePageData[0];
			byte pageStatus = onePageData[1];
			byte mainPageStatus = onePageData[2];
			DeviceUIPage oneDevicePage = new DeviceUIPage();
			oneDevicePage.setPageIndex(pageId);
			oneDevicePage.setPageStatus(pageStatus);
			oneDevicePage.setMainPageStatus(mainPageStatus);
			List<Integer> pageItemCodeList = new ArrayList<>();
			for(int j = 0; j< ItemNumber; j++){
				// bytesToInt with length 2 returns a signed short, so an item code whose top bit
				// is set comes out negative.
				pageItemCodeList.add(j, bytesToInt(onePageData, 3 + j*OneItemSize, OneItemSize));
			}
			oneDevicePage.setPageItemCodeList(pageItemCodeList);
			list.add(oneDevicePage);
		}
		return list;
	}

	/**
	 * Inverse of readDevicePageData. It returns null unless exactly PageNumber pages are given,
	 * and each page's item list must hold at least ItemNumber entries or get(j) throws.
	 */
	public byte[] composeDevicePageData(List<DeviceUIPage> pageList){
		if (pageList.size() != PageNumber) {
			return null;
		}
		byte[] data = new byte[PageNumber * OnePageSize];
		for(int i = 0; i < PageNumber; i++){
			DeviceUIPage devicePage = pageList.get(i);
			byte[] bytes = new byte[OnePageSize];
			bytes[0] = (byte)devicePage.getPageIndex();
			bytes[1] = (byte)devicePage.getPageStatus();
			bytes[2] = (byte)devicePage.getMainPageStatus();
			List<Integer> pageItemCodeList = devicePage.getPageItemCodeList();
			for(int j =0; j< ItemNumber;j++){
				// Each item code takes two bytes at offset 3 + 2j, matching the read layout.
				byte[] bytesValueReverse = GibikeUtils.intToBytesReverse(pageItemCodeList.get(j), 2);
				System.arraycopy(bytesValueReverse, 0, bytes, 3 + j * 2, bytesValueReverse.length);
			}
			System.arraycopy(bytes, 0, data, i * OnePageSize, OnePageSize);
		}
		return data;
	}

	/*写入 页面设置*/
	public void sendWriteUIPage(List<DeviceUIPage> pages) {
		// Payload is the 2 code bytes plus the 85-byte page block: 87 bytes, which gives an
		// 89-byte frame and a single write.
		int dataLen = 2 + PageNumber * OnePageSize;
		byte[] data = new byte[dataLen];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.PAGE_CODE));
		// pages must hold exactly five entries. Otherwise this returns null and the following
		// arraycopy throws NullPointerException before anything is sent.
		byte[] bytes = composeDevicePageData(pages);
		System.arraycopy(bytes, 0, data, 2, bytes.length);
		byte[] data11part = composeByteWithCommand(data);
		LogUtil.d(TAG, "sendWriteUIPage:" + GibikeUtils.bytesToHexString(data11part));
		commandType = BBXCommandType.COMMAND_TYPE_SET_UI_PAGE;
		splitPackageSend(data11part, mSender);

	}

	/*恢复设备出厂设置*/
	public void sendRecoverFactory() {
		// Payload is only SET_CODE and FACTORY_CODE; the device's ACK result is reported through
		// onRestoreFactory.
		byte[] data3part = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.FACTORY_CODE))});
		LogUtil.d(TAG, "sendCommandRecoverFactory:" + GibikeUtils.bytesToHexString(data3part));
		commandType = BBXCommandType.COMMAND_TYPE_FACTORY;
		splitPackageSend(data3part, mSender);
	}

	/*格式化数据*/
	public void sendFormatData() {
		// The ACK for this request is reported through onFormatData.
		byte[] data4part = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.FORMAT_DEVICE_CODE))});
		LogUtil.d(TAG, "sendFormatData:" + GibikeUtils.bytesToHexString(data4part));
		commandType = BBXCommandType.COMMAND_TYPE_FORMAT;
		splitPackageSend(data4part, mSender);
	}



	/**
	 * 开始DFU升级
	 * 数据类型：               	1 Byte                1 Byte
	 * Description:             DFU_CODE	      	DFU_APPLICATION
	 * 设置代码	       0x01                  0x01
	 */
	/*进入DFU*/
	public void sendEnterDFU() {
		// These two bytes go to splitPackageSend without passing through composeByteWithCommand,
		// so this frame has no head or length byte. commandAckReceived has no branch for
		// COMMAND_TYPE_DFU.
		byte[] data = new byte[2];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.DFU_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.DFU_APPLICATION_CODE));
		LogUtil.d(TAG, "sendEnterDFU:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_DFU;
		splitPackageSend(data, mSender);
	}




	/**
	 * Reads the whole file into memory at construction and immediately sends the first chunk.
	 */
	public void sendAGNSS(String fileId, String path) {
		sendAGNSSHolder = new SendFileHolder(fileId, path);
		sendAGNSSNext();
	}

	/**
	 * Each call sends the next chunk of at most 240 bytes. commandAckReceived has no branch for
	 * COMMAND_TYPE_SET_AGNSS, so later chunks go out only when this method is called again. When
	 * nothing is left, or the file could not be read, it logs, returns to idle and sends nothing.
	 */
	public void sendAGNSSNext() {
		byte[] sendOnePacket = sendAGNSSHolder.getNextPacketBytes();
		if (sendOnePacket == null) {
			LogUtil.e(TAG, "sendAGNSSNext: no data to send");
			workingStatus = COMMAND_STATUS_IDLE;
			return;
		}
		int sendSize = sendOnePacket.length;
		// A full chunk gives 2 + 240 = 242 payload bytes and a 244-byte frame, which stays under
		// the 250-byte write size.
		byte[] data = new byte[2 + sendSize];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.SET_AGNSS_CODE));
		System.arraycopy(sendOnePacket, 0, data, 2, sendSize);
		byte[] data7part = composeByteWithCommand(data);
		LogUtil.e(TAG, "sendAGNSSNext:" + GibikeUtils.bytesToHexString(data7part));
		commandType = BBXCommandType.COMMAND_TYPE_SET_AGNSS;
		workingStatus = COMMAND_STATUS_SENDING;
		splitPackageSend(data7part, mSender);
	}


	/**
	 * The reply is a RET_CODE frame with paramCode SEGMENT_CODE, parsed by readSegmentList into
	 * 4-byte values.
	 */
	public void sendGetSegmentList() {
		byte[] data = composeByteWithCommand(new byte[]{GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_CODE)), GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.SEGMENT_CODE))});
		LogUtil.d(TAG, "sendCommand GetSegmentList:" + GibikeUtils.bytesToHexString(data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_SEGMENT_LIST;
		splitPackageSend(data, mSender);
	}



	/**
	 * Reads consecutive 4-byte values through bytesToLong and ignores a trailing remainder. For
	 * example, 10 bytes give 2 values; empty content gives an empty list.
	 */
	public List<Long> readSegmentList(byte[] data) {
		int lineNum = data.length / 4;
		List<Long> lists = new ArrayList<>();
		for (int i = 0; i < lineNum; i++) {
			long timesec = bytesToLong(data, i * 4, 4);
			lists.add(timesec);
		}
		return lists;
	}

	/**
	 * fileID must be a decimal integer, or Integer.parseInt throws NumberFormatException before
	 * anything is sent. The id is encoded as four bytes. The device's answer arrives as a DEL_CODE
	 * frame handled by deleteResultReceived.
	 */
	public void sendDeleteSegment(String fileID) {
		int packetLen = 2 + 4;
		byte[] data = new byte[packetLen];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.DEL_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.SEGMENT_CODE));
		int id = Integer.parseInt(fileID);
		byte[] fileIds = GibikeUtils.intToBytesReverse(id, 4);
		System.arraycopy(fileIds, 0, data, 2, fileIds.length);


		byte[] dataSend = composeByteWithCommand(data);
		LogUtil.d(TAG, "sendCommand sendDeleteSegment:" + GibikeUtils.bytesToHexString(dataSend));
		commandType = BBXCommandType.COMMAND_TYPE_DEL_SEGMENT;
		splitPackageSend(dataSend, mSender);
	}

	/**
	 * Loads the file, then announces its id and size. The data chunks are sent only after the
	 * device acknowledges the announcement with SEGMENT_CODE.
	 */
	public void sendSegment(String id, String path) {
		sendSegmentHolder = new SendFileHolder(id, path);
		sendSegmentInfo();
	}

	public void sendSegmentInfo() {
		// Layout: 2 code bytes, a 4-byte file id at offset 2 and a 3-byte file size at offset 6,
		// for 9 bytes in total.
		int packetLen = 2 + 4 + 3;
		byte[] data = new byte[packetLen];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.SEGMENT_CODE));
		byte[] fileIds = sendSegmentHolder.getFileIdBytes();
		System.arraycopy(fileIds, 0, data, 2, fileIds.length);
		byte[] fileLenBytes = sendSegmentHolder.getFileSizeBytes();
		System.arraycopy(fileLenBytes, 0, data, 6, fileLenBytes.length);

		byte[] dataSend = composeByteWithCommand(data);
		LogUtil.e(TAG, "sendSegmentInfo:" + GibikeUtils.bytesToHexString(dataSend));
		commandType = BBXCommandType.COMMAND_TYPE_SET_SEGMENT;
		workingStatus = COMMAND_STATUS_SENDING;
		splitPackageSend(dataSend, mSender);
	}

	public void sendSegmentNext() {
		// The offset is captured before getNextPacketBytes advances mSendingIndex. Reading it
		// afterwards would send the end of the chunk instead of its start.
		byte[] indexBytesReverse = GibikeUtils.intToBytesReverse(sendSegmentHolder.mSendingIndex, 3);
		byte[] sendOnePacket = sendSegmentHolder.getNextPacketBytes();
		// Null here means no bytes remain; since the ACK handler checks hasNext first, this
		// happens when the file was empty or unreadable. The upload is then failed with code -1.
		if (sendOnePacket == null) {
			LogUtil.e(TAG, "sendSegmentNext: no data to send");
			if (commandListener != null) {
				commandListener.onSendSegmentFail(sendSegmentHolder.getFileId(), "sendFile", -1);
			}
			sendSegmentHolder = null;
			workingStatus = COMMAND_STATUS_IDLE;
			return;
		}
		int sendSize = sendOnePacket.length;
		// Layout: 2 code bytes, a 3-byte offset, a 1-byte chunk length, then the chunk. A 240-byte
		// chunk gives 246 payload bytes and a 248-byte frame, so the frame goes out as a single
		// write.
		byte[] data = new byte[2 + 3 + 1 + sendSize];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.SET_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.SET_SEGMENT_CODE));

		System.arraycopy(indexBytesReverse, 0, data, 2, indexBytesReverse.length);
		data[5] = GibikeUtils.binaryString2byte(Integer.toBinaryString(sendOnePacket.length));
		System.arraycopy(sendOnePacket, 0, data, 6, sendOnePacket.length);
		byte[] data7part = composeByteWithCommand(data);
		LogUtil.e(TAG, "sendSegmentNext:" + GibikeUtils.bytesToHexString(data7part));
		commandType = BBXCommandType.COMMAND_TYPE_SET_SEGMENT;
		workingStatus = COMMAND_STATUS_SENDING;
		splitPackageSend(data7part, mSender);
	}


	/**
	 * Requires a prior record-number reply; with recordNumber at 0 nothing is sent and no callback
	 * follows.
	 */
	public void sendGetRecordList() {
		if (recordNumber > 0) {

			recordListHolder = new GetRecordListHolder(recordNumber);

			sendGetRecordListNext();
		}
	}

	/**
	 * Payload is GET_DATA_CODE, RECORD_LIST_CODE, then the holder's 2-byte start index and count.
	 * Each reply advances the holder, and recordDataReceived calls this again while items remain.
	 */
	public void sendGetRecordListNext() {
		byte[] data = new byte[4];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_DATA_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.RECORD_LIST_CODE));
		byte[] itemBytes = recordListHolder.getNextItemBytes();
		System.arraycopy(itemBytes, 0, data, 2, 2);

		byte[] data7part = composeByteWithCommand(data);
		LogUtil.e(TAG, "sendGetRecordList:" + GibikeUtils.bytesToHexString(data7part));
		commandType = BBXCommandType.COMMAND_TYPE_GET_RECORD_LIST;
		workingStatus = COMMAND_STATUS_SENDING;
		splitPackageSend(data7part, mSender);
	}

	/**
	 * Starts a download that asks for the whole file with one request. The device is expected to
	 * send several RECORD_CODE_WHOLE replies, and no further requests are issued while they
	 * arrive.
	 */
	public void sendGetRecordNew(int currentRecordFileId, String currentFitFileId,
								 String currentSaveFilePath, long currentGetRecordFileLength) {
		this.currentRecordFileId = currentRecordFileId;

		currentGetRecordFileNo = 0;
		this.currentGetRecordFileLength = currentGetRecordFileLength;
		currentGetRecordFileLengthRecved = 0;

		this.currentFitFileId = currentFitFileId;
		this.currentSaveFilePath = currentSaveFilePath;
		mBytesStorage = new ByteArrayOutputStream();

		sendGetRecordWhole();
	}

	/**
	 * Payload is the two codes plus a 2-byte file id; there is no offset or size, unlike
	 * sendGetRecordNext.
	 */
	private void sendGetRecordWhole() {
		int lenData = 4;
		byte[] data = new byte[lenData];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_DATA_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.RECORD_CODE_WHOLE));
		byte[] fileIdBytes = GibikeUtils.intToBytesReverse(currentRecordFileId, 2);
		System.arraycopy(fileIdBytes, 0, data, 2, 2);

		byte[] package_data = composeByteWithCommand(data);
		LogUtil.d(TAG, "sendGetRecordWhole:" + GibikeUtils.bytesToHexString(package_data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_RECORD;
		workingStatus = COMMAND_STATUS_SENDING;
		splitPackageSend(package_data, mSender);

	}

	/**
	 * Starts a chunked download in which each reply triggers a request for the next chunk of at
	 * most MAX_GET_DATA_LEN bytes.
	 */
	public void sendGetRecord(int currentRecordFileId, String currentFitFileId,
							  String currentSaveFilePath, long currentGetRecordFileLength) {
		this.currentRecordFileId = currentRecordFileId;

		currentGetRecordFileNo = 0;
		this.currentGetRecordFileLength = currentGetRecordFileLength;
		currentGetRecordFileLengthRecved = 0;

		this.currentFitFileId = currentFitFileId;
		this.currentSaveFilePath = currentSaveFilePath;
		mBytesStorage = new ByteArrayOutputStream();

		sendGetRecordNext();
	}

	private void sendGetRecordNext() {
		// Layout: 2 code bytes, a 2-byte file id, a 3-byte byte offset at index 4 and a 1-byte
		// requested size at index 7.
		int lenData = 4 + 4;
		byte[] data = new byte[lenData];
		data[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CODE.GET_DATA_CODE));
		data[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_PARAM_CODE.RECORD_CODE));
		byte[] fileIdBytes = GibikeUtils.intToBytesReverse(currentRecordFileId, 2);
		System.arraycopy(fileIdBytes, 0, data, 2, 2);
		long nextByteSize;
		byte[] offsetBytes = GibikeUtils.intToBytesReverse(currentGetRecordFileNo, 3);
		System.arraycopy(offsetBytes, 0, data, 4, 3);

		// Caps the request at 200 bytes. For a 450-byte file the requests are offset 0 size 200,
		// offset 200 size 200, then offset 400 size 50.
		if (currentGetRecordFileLength - currentGetRecordFileLengthRecved > MAX_GET_DATA_LEN)
			nextByteSize = MAX_GET_DATA_LEN;
		else
			nextByteSize = currentGetRecordFileLength - currentGetRecordFileLengthRecved;

		data[7] = GibikeUtils.binaryString2byte(Long.toBinaryString(nextByteSize));

		byte[] package_data = composeByteWithCommand(data);
		LogUtil.d(TAG, "sendGetRecordNext:" + GibikeUtils.bytesToHexString(package_data));
		commandType = BBXCommandType.COMMAND_TYPE_GET_RECORD;
		workingStatus = COMMAND_STATUS_SENDING;
		splitPackageSend(package_data, mSender);

	}



	/**
	 * Frame layout: head byte PKG_HEAD_CODE, one length byte holding data.length, then data.
	 * Incoming frames are checked against the same rule, total length = length byte + 2.
	 */
	private byte[] composeByteWithCommand(byte[] data) {
		byte[] data7part = new byte[data.length + 2];
		data7part[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(PKG_HEAD_CODE));
		data7part[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(data.length));
		System.arraycopy(data, 0, data7part, 2, data.length);
		return data7part;
	}

	/**
	 * Turns the slice into a hex string with GibikeUtils.bytesToHex and parses it as base 16. For
	 * example, the hex string 0001E240 gives 123456. Long.parseLong throws NumberFormatException
	 * if the string is empty or not hex.
	 */
	static long bytesToLong(byte[] bytes, int offset, int length) {
		byte[] data = new byte[length];
		System.arraycopy(bytes, offset, data, 0, length);
		String hexString = GibikeUtils.bytesToHex(data);

		long value = Long.parseLong(hexString, 16);

		return value;
	}
	/**
	 * For length 2 the parsed value is narrowed to a signed short, and for length 4 to an int; any
	 * other length returns 0. For example, hex FFFF parses to 65535 and shortValue turns it into
	 * -1.
	 */
	static int bytesToInt(byte[] bytes, int offset, int length) {
		byte[] data = new byte[length];
		System.arraycopy(bytes, offset, data, 0, length);
		String hexString = GibikeUtils.bytesToHexWithFF(data);
		LogUtil.e(TAG, "bytesToInt hex:" + hexString);
		if(length == 2) {
			BigInteger bi = new BigInteger(hexString, 16);
			return bi.shortValue();

		} else if(length == 4) {
			BigInteger bi = new BigInteger(hexString, 16);
			return bi.intValue();
		}
		return 0;
	}

	private boolean checkHeadAndLength(byte[] bytes) {
		if (isNewRecvPacket) {
			if (bytes[0] != PKG_HEAD_CODE) {
				LogUtil.e(TAG, "checkHeadAndLength error,illegal head code " + bytes[0]);
				return false;
			}
			mNeedRecvBytesLength = bytes[1] & 0xFF;
			mRecvBytesLength = bytes.length - PackgeHeadLength + 2;

			if (bytes[2] == COMMAND_CODE.RET_DATA_CODE
					&& bytes[3] == COMMAND_PARAM_CODE.RECORD_CODE) {

				mRecvDataByteLength = bytes.length - 7; //  itemCount + readRecord code (2byte) + offset (3byte) +fitByteCount(1byte)

				currentGetRecordFileLengthRecved += mRecvDataByteLength;
			}
		} else {
			mRecvBytesLength += bytes.length;
			if(isDataReceiving()) {
				mRecvDataByteLength += (bytes.length - 7);
				currentGetRecordFileLengthRecved += (bytes.length - 7);
			}

		}

		return true;
	}

	/**
	 * Caller must ensure at least four bytes; dataReceived checks PackgeHeadLength first.
	 */
	private PackageHead buildHead(byte[] bytes) {
		byte[] headBytes = new byte[4];
		System.arraycopy(bytes, 0, headBytes, 0, 4);
		return new PackageHead(headBytes);
	}


	private boolean isRecvFinished() {
		return mNeedRecvBytesLength == mRecvBytesLength;
	}

	private boolean isDataReceiving() {
		return mNeedRecvDataByteLength > 0;
	}

	private boolean isDataRecvFinished() {
		return mNeedRecvDataByteLength == mRecvDataByteLength;
	}


	/**
	 * Entry point for each received write. Each call is treated as one whole frame: the first four
	 * bytes are the head and the rest is content.
	 */
	public void dataReceived(byte[] data) {
		String hexString = GibikeUtils.bytesToHexString(data);
		LogUtil.d(TAG, "dataReceived");
		LogUtil.d(TAG, "dataReceived result：" + hexString);
		if (hexString == null) return;

		// Traced: a frame 0x3c 0x02 0x0a 0x20 has set code RET_CODE and parameter SEGMENT_CODE
		// with no content. commandDataReceived therefore hands readSegmentList an empty array and
		// reports an empty list.
		if (data.length >= 3 && data[1] == 0x01 && data[2] == 0x0a) {
			data = new byte[]{0x3c, 0x02, 0x0a, 0x20};    //单字节返回按空的分段列表处理
		}

		if (data.length < PackgeHeadLength) {
			LogUtil.w(TAG, "package too short: " + data.length);
			return;
		}

		PackageHead head = buildHead(data);
		// An invalid head is only logged; the frame is still routed below.
		if (head.isPackageValid(data.length) == false) {
			LogUtil.w(TAG, "check package head invalid!!!");
		}


		// Frames with any other set code are ignored without changing workingStatus.
		switch (head.setCode) {

			case COMMAND_CODE.ACK_CODE: {
				// The result byte is the last byte of the frame, whatever its length.
				commandAckReceived(data[data.length - 1], head.paramCode);

			}
			break;

			case COMMAND_CODE.RET_CODE: {
				int contentLen = data.length - 4;
				byte[] content = new byte[contentLen];
				System.arraycopy(data, 4, content, 0, content.length);
				commandDataReceived(content, head.paramCode);
			}
			break;

			case COMMAND_CODE.RET_DATA_CODE: {
				int contentLen = data.length - 4;
				byte[] content = new byte[contentLen];
				System.arraycopy(data, 4, content, 0, content.length);
				recordDataReceived(content, head.paramCode);
			}
			break;
			case COMMAND_CODE.DEL_CODE: {
				deleteResultReceived(data[data.length - 1], head.paramCode);
			}
			break;
		}
	}


	/**
	 * resultCode is the unsigned value passed to the listener, while success compares the signed
	 * byte with 0. Only segment deletion is reported; workingStatus is not changed here.
	 */
	private void deleteResultReceived(byte result, int paramCode) {
		int resultCode = result & 0xFF;
		boolean success = result == COMMAND_PARAM_CODE.RET_CODE_OK;
		switch (commandType) {
			case COMMAND_TYPE_DEL_SEGMENT:
				if (commandListener != null) {
					commandListener.onDeleteSegmentResult(success, resultCode);
				}
				break;
		}
	}


	/**
	 * The ACK is matched to the pending request by commandType, not by its own parameter code. The
	 * segment branch is the exception, since it also uses paramCode to tell the info ACK from a
	 * data-chunk ACK.
	 */
	private void commandAckReceived(byte result, int paramCode) {
		boolean success = result == COMMAND_PARAM_CODE.RET_CODE_OK;
		switch (commandType) {
			case COMMAND_TYPE_SET_WHEEL_SIZE:
				if (commandListener != null) {
					commandListener.onWriteWheelSize(success);
				}
				break;

			case COMMAND_TYPE_SET_UI_PAGE:
				if (commandListener != null) {
					commandListener.onWritePage(success);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_TYPE_SET_HR_WARN:
				success = (result & 0xFF) >= 0;
				if (commandListener != null) {
					commandListener.onWriteHeartWarnValue(success);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;


			case COMMAND_TYPE_SET_AUTO_PAUSE:
				if (commandListener != null) {
					commandListener.onWriteDeviceSettings(success, DeviceSettings.DeviceSettingAutoPause);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_TYPE_SET_AUTO_RECORD:
				if (commandListener != null) {
					commandListener.onWriteDeviceSettings(success, DeviceSettings.DeviceSettingAutoRecord);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_TYPE_SET_AUTO_SLEEP:
				if (commandListener != null) {
					commandListener.onWriteDeviceSettings(success, DeviceSettings.DeviceSettingAutoSleep);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_TYPE_FACTORY:
				if (commandListener != null) {
					commandListener.onRestoreFactory(success);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_TYPE_FORMAT:
				if (commandListener != null) {
					commandListener.onFormatData(success);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			// SEGMENT_CODE acknowledges the info frame from sendSegmentInfo, and SET_SEGMENT_CODE
			// acknowledges one data chunk. Both failure paths clear the holder and report which
			// stage failed.
			case COMMAND_TYPE_SET_SEGMENT:
				int resultCode = result & 0xFF;
				if (paramCode == COMMAND_PARAM_CODE.SEGMENT_CODE) {
					if (success) {
						// The next chunk is sent from a new thread after a 25 ms pause, so this
						// handler returns before the chunk goes out.
						new Thread(()-> {
							try {
								Thread.sleep(25);
							} catch (InterruptedException exception) {
								exception.printStackTrace();
							}

							sendSegmentNext();
						}).start();
					} else {
						LogUtil.e(TAG, "error in response code:" + resultCode);
						if (commandListener != null) {
							commandListener.onSendSegmentFail(sendSegmentHolder.getFileId(), "sendInfo", resultCode);
						}
						sendSegmentHolder = null;
						workingStatus = COMMAND_STATUS_IDLE;
					}
				} else if (paramCode == COMMAND_PARAM_CODE.SET_SEGMENT_CODE) {
					if (success) {
						if (commandListener != null) {
							commandListener.onSendSegmentProgress(sendSegmentHolder.getFileId(), sendSegmentHolder.getProgress());
						}

						// hasNext is checked after progress is reported. With 481 bytes, progress
						// is reported at 49, 99 and 100, and success follows the third ACK.
						if (sendSegmentHolder.hasNext()) {

							new Thread(()-> {
								try {
									Thread.sleep(25);
								} catch (InterruptedException exception) {
									exception.printStackTrace();
								}

								sendSegmentNext();
							}).start();


						} else {
							if (commandListener != null) {
								commandListener.onSendSegmentSuccess(sendSegmentHolder.getFileId());
							}
							sendSegmentHolder = null;
							workingStatus = COMMAND_STATUS_IDLE;
						}
					} else {

						LogUtil.e(TAG, "error in response code:" + resultCode);

						if (commandListener != null) {
							commandListener.onSendSegmentFail(sendSegmentHolder.getFileId(), "sendFile", resultCode);
						}
						sendSegmentHolder = null;
						workingStatus = COMMAND_STATUS_IDLE;
					}
				}
				break;


			default:
				break;
		}
		// Reached after every branch, so canSendCommand reports idle between segment chunks while
		// the next chunk is pending on its thread.
		workingStatus = COMMAND_STATUS_IDLE;
	}


	/**
	 * Dispatches RET_CODE replies by parameter code. A reply that is too short is logged and
	 * leaves workingStatus unchanged, and an unknown parameter code is ignored.
	 */
	private void commandDataReceived(byte[] content, int paramCode) {

		switch (paramCode) {

			case COMMAND_PARAM_CODE.GET_VERSION_CODE:
				if (content.length < 3) {
					LogUtil.e(TAG, "version content too short: " + content.length);
					break;
				}
				// Each of the first three bytes is read unsigned; for example, bytes 1, 2, 10 give
				// "1.2.10".
				String versionString = (content[0] & 0xFF) + "." + (content[1] & 0xFF) + "." + (content[2] & 0xFF);
				if (commandListener != null) {
					commandListener.onReadFirmwareVersion(versionString);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_PARAM_CODE.GET_SN_CODE:
				if (content.length < 4) {
					LogUtil.e(TAG, "sn content too short: " + content.length);
					break;
				}
				// The first four bytes are read through bytesToLong and stored as a decimal
				// string; hex 0001E240 gives "123456".
				deviceSn = String.valueOf(bytesToLong(content, 0, 4));
				if (commandListener != null) {
					commandListener.onReadSerialNumber(deviceSn);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_PARAM_CODE.WHEEL_SIZE_CODE:
				if (content.length < 2) {
					LogUtil.e(TAG, "wheel size content too short: " + content.length);
					break;
				}
				int wheelSize = bytesToInt(content, 0, 2) ;
				if (commandListener != null) {
					commandListener.onReadWheelSize(wheelSize);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_PARAM_CODE.PAGE_CODE:
				List<DeviceUIPage> pages = readDevicePageData(content);
				if (commandListener != null) {
					commandListener.onReadPage(pages);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_PARAM_CODE.AUTO_PAUSE_CODE:
			case COMMAND_PARAM_CODE.AUTO_RECORD_CODE:
			case COMMAND_PARAM_CODE.AUTO_SLEEP_CODE:
				// Without a settings read in progress the reply is dropped, because
				// receivedDeviceSettingsData needs the holder's step counter.
				if (content.length < 1 || readDeviceSettingsHolder == null) {
					LogUtil.e(TAG, "settings content invalid: " + content.length);
					break;
				}
				// Each reply sends the next request from inside receivedDeviceSettingsData. The
				// listener is called only after the third reply.
				if (receivedDeviceSettingsData(content)) {
					if (commandListener != null) {
						commandListener.onReadDeviceSettings(readDeviceSettingsHolder.deviceSettings);
					}
					workingStatus = COMMAND_STATUS_IDLE;
				}
				break;

			case COMMAND_PARAM_CODE.HR_WARN_CODE:
				if (content.length < 1) {
					LogUtil.e(TAG, "heart warn content too short: " + content.length);
					break;
				}
				int hrWarnValue = content[0] & 0xFF;
				if (commandListener != null) {
					commandListener.onReadHeartWarnValue(hrWarnValue);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_PARAM_CODE.SEGMENT_CODE:
				List<Long> segments = readSegmentList(content);
				if (commandListener != null) {
					commandListener.onReadSegmentList(segments);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;
		}

	}


	/**
	 * Handles RET_DATA_CODE replies: the record count, record-list pages and both kinds of
	 * record-file chunks.
	 */
	private void recordDataReceived(byte[] content, int paramCode) {
		String contentString = GibikeUtils.bytesToHexString(content);
		LogUtil.d(TAG, "recordDataReceived");
		LogUtil.d(TAG, contentString);
		switch (paramCode) {
			case COMMAND_PARAM_CODE.RECORD_NUMBER_CODE:
				if (content.length < 2) {
					LogUtil.e(TAG, "record number content too short: " + content.length);
					break;
				}
				// The first two bytes form the count. Because bytesToLong parses hex, two bytes
				// give 0 to 65535.
				long numb = bytesToLong(content, 0, 2);
				recordNumber = (int) numb;
				if (commandListener != null) {
					commandListener.onGetRecordNumber(recordNumber);
				}
				workingStatus = COMMAND_STATUS_IDLE;
				break;

			case COMMAND_PARAM_CODE.RECORD_LIST_CODE:
				if (recordListHolder == null) {
					LogUtil.e(TAG, "record list not requested");
					break;
				}
				// Parsing advances itemIndex by the number of items actually present, which
				// decides whether another page is requested.
				recordListHolder.parsingPacketToItem(content);
				if (recordListHolder.hasNext()) {

					// The next page request goes out from a new thread after 30 ms, so the
					// listener sees only the final complete list.
					new Thread(()-> {
						try {
							Thread.sleep(30);
						} catch (InterruptedException exception) {
							exception.printStackTrace();
						}
						sendGetRecordListNext();
					}).start();

				} else {
					if (commandListener != null) {
						commandListener.onGetRecordList(recordListHolder.recordLists);
					}
					workingStatus = COMMAND_STATUS_IDLE;
				}
				break;

			case COMMAND_PARAM_CODE.RECORD_CODE:
				// The first 6 content bytes are skipped before the file data; a reply with 6 or
				// fewer bytes adds nothing and the same offset is requested again.
				int recvedLen = Math.max(0, content.length - 6);
				byte[] realContent = new byte[recvedLen];
				System.arraycopy(content, content.length - recvedLen, realContent, 0, realContent.length);
				currentGetRecordFileLengthRecved += realContent.length;

				LogUtil.d(TAG, GibikeUtils.bytesToHexString(realContent));

				try {
					mBytesStorage.write(realContent);
				} catch (IOException e) {
					LogUtil.e(TAG, e.getMessage());
				}

				// More bytes are expected, so progress is reported on one new thread and the next
				// request is sent from another.
				if (currentGetRecordFileLengthRecved < currentGetRecordFileLength) {
					//get next
					new Thread(()-> {
						if (commandListener != null) {
							commandListener.onReadRecordSingleProgress("" + currentRecordFileId, currentGetRecordFileLengthRecved);
						}
					}).start();


					new Thread(()-> {
						// The offset is set inside the thread before the pause, so
						// sendGetRecordNext asks for the byte right after the data received so
						// far.
						currentGetRecordFileNo = currentGetRecordFileLengthRecved;
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendGetRecordNext();
					}).start();


				} else {
					// The save runs on a new thread that reads mBytesStorage when it runs.
					workingStatus = COMMAND_STATUS_IDLE;

					new Thread(()-> {
						saveFitToDevice(currentFitFileId, currentSaveFilePath, mBytesStorage.toByteArray());
						try {
							mBytesStorage.flush();
							mBytesStorage.reset();
							mBytesStorage.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}).start();


				}
				break;

			case COMMAND_PARAM_CODE.RECORD_CODE_WHOLE:
				// Whole-record replies must at least contain the 8-byte head; shorter ones are
				// logged and skipped.
				if (content.length < RecordWholeHeadSize) {
					LogUtil.e(TAG, "record content too short: " + content.length);
					break;
				}
				// The parsed head is only logged. Its start offset is not used to place the data,
				// so replies are appended in arrival order.
				LogUtil.e(TAG, new RecordWholeHead(content).toString());
				recvedLen = content.length - RecordWholeHeadSize;
				realContent = new byte[recvedLen];
				System.arraycopy(content, RecordWholeHeadSize, realContent, 0, realContent.length);

				LogUtil.e(TAG, "receivedSize="+recvedLen+",requestFileId="+currentRecordFileId+",computedStart:"+currentGetRecordFileLengthRecved);
				currentGetRecordFileLengthRecved += realContent.length;
				LogUtil.d(TAG, GibikeUtils.bytesToHexString(realContent));

				try {
					mBytesStorage.write(realContent);
				} catch (IOException e) {
					LogUtil.e(TAG, e.getMessage());
				}

				// No request follows here, since whole-record mode expects the device to keep
				// sending until currentGetRecordFileLength bytes have arrived.
				if (currentGetRecordFileLengthRecved < currentGetRecordFileLength) {
					new Thread(()-> {
						if (commandListener != null) {
							commandListener.onReadRecordSingleProgress("" + currentRecordFileId, currentGetRecordFileLengthRecved);
						}
					}).start();

				} else {
					workingStatus = COMMAND_STATUS_IDLE;

					new Thread(()-> {
						saveFitToDevice(currentFitFileId, currentSaveFilePath, mBytesStorage.toByteArray());

						try {
							mBytesStorage.flush();
							mBytesStorage.reset();
							mBytesStorage.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}).start();

				}
				break;

			default:
				break;
		}
	}

	/**
	 * Deletes any existing file at destFile, then writes content in one call. On any write failure
	 * destFile is set to null and onReadRecordSingleComplete is not called, so the listener gets
	 * no completion and no error for that case.
	 */
	private void saveFitToDevice(String fitFileName, String destFile, byte[] content) {
		LogUtil.e(TAG, "开始存储fit " + destFile);
		File file = new File(destFile);
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			destFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			destFile = null;
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}


		}

		LogUtil.e(TAG, "存储fit完毕");
		if (destFile != null) {
			if (commandListener != null) {
				commandListener.onReadRecordSingleComplete(fitFileName, destFile);
			}
		}
	}

	/**
	 * Formats with a new SimpleDateFormat on each call, using the default locale and time zone, as
	 * a 14-digit yyyyMMddHHmmss string.
	 */
	public static String getConvertTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// 设备时间以1989-12-31 00:00 UTC起算的秒数，再减去8小时时差
		Date date = new Date((time) * 1000 + 631065600000L - 28800000);
		String fileTime;
		synchronized (formatter) {
			fileTime = formatter.format(date);
		}
		return fileTime;
	}

	/**
	 * Copies len bytes starting at start; start + len must not exceed all.length or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private byte[] getBytesSince(byte[] all, int start, int len) {
		byte[] result = new byte[len];
		for (int i = start; i < start + len; i++) {
			result[i - start] = all[i];
		}
		return result;
	}

	/**
	 * Largest write handed to the sender in one call; the file-transfer chunks are sized so their
	 * frames stay below it.
	 */
	private static final int BLUETOOTH_PACKAGE_SIZE = 250;

	private void splitPackageSend(byte[] all, ISendPackage sender) {

		// Number of writes = ceil(length / 250). A 300-byte frame goes out as 250 then 50 bytes;
		// an empty array sends nothing.
		int segment = (int) Math.ceil((double) all.length / (double) BLUETOOTH_PACKAGE_SIZE);

		for (int i = 0; i < segment; i++) {
			if (i == segment - 1) {
				byte[] bytes = getBytesSince(all, i * BLUETOOTH_PACKAGE_SIZE, all.length - i * BLUETOOTH_PACKAGE_SIZE);
				if (sender != null) {
					sender.send(bytes);
				}
			} else {
				byte[] bytes = getBytesSince(all, i * BLUETOOTH_PACKAGE_SIZE, BLUETOOTH_PACKAGE_SIZE);
				if (sender != null) {
					sender.send(bytes);
				}
			}
		}
	}


	/**
	 * Fields are unsigned byte values, so paramCode compares directly with the positive constants
	 * in COMMAND_PARAM_CODE.
	 */
	private class PackageHead {
		public int headCode;
		public int len;
		public int setCode;
		public int paramCode;

		public PackageHead(byte[] bytes) {
			headCode = bytes[0] & 0xFF;
			len = bytes[1] & 0xFF;
			setCode = bytes[2] & 0xFF;
			paramCode = bytes[3] & 0xFF;
		}

		/**
		 * Valid when the head byte is 0x3C and the whole frame is two bytes longer than its length
		 * byte; for example, a 6-byte frame must carry length 4.
		 */
		public boolean isPackageValid(int payloadLen) {
			return headCode == 0x3C && payloadLen == len + 2;
		}


	}

	/**
	 * Parses the 8-byte head of a whole-record reply: packet length and file id as signed 2-byte
	 * values, and the start offset as an unsigned 4-byte value.
	 */
	private class RecordWholeHead {
		public int packetLen;
		public int recordFileId;
		public long recordDataStart;

		public RecordWholeHead(byte[] data) {

			packetLen = bytesToInt(data, 0, 2);
			recordFileId = bytesToInt(data, 2, 2);
			recordDataStart = bytesToLong(data, 4, 4);
		}

		@Override
		public String toString() {
			return "packetLen=" + packetLen + ",recordFileId=" + recordFileId + ",recordDataStart=" + recordDataStart;
		}
	}

	/**
	 * Pages through the device's record list, requesting up to numbersPerPack items per request,
	 * and accumulates the parsed items in recordLists.
	 */
	private class GetRecordListHolder {

		public long fileId = -1;
		public int totalNumber;
		public int itemIndex;
		public int numbersPerPack = 50;
		public List<DeviceRecordListItem> recordLists;

		public GetRecordListHolder(int totalNumber) {

			this.totalNumber = totalNumber;
			// Record items are numbered from 1, and hasNext() stops once itemIndex passes
			// totalNumber.
			itemIndex = 1;
			recordLists = new ArrayList<>();
		}

		public boolean hasNext() {
			return itemIndex <= totalNumber;
		}

		/**
		 * Byte 0 carries only the low eight bits of itemIndex, and byte 1 the number still wanted,
		 * capped at 50. For 120 records the requests are (1, 50), (51, 50) and (101, 20); after
		 * the third reply itemIndex is 121 and hasNext() is false.
		 */
		public byte[] getNextItemBytes() {
			byte[] data = new byte[2];
			data[0] = (byte) (itemIndex & 0xFF);
			data[1] = (byte) (Math.min((totalNumber - itemIndex + 1), numbersPerPack) & 0xFF);
			return data;
		}

		/**
		 * Byte 0 is the item count, followed by 9-byte items: type, 4-byte start and 4-byte
		 * duration. The count is clamped to 0..available; for example, 19 bytes with a count of 3
		 * yield only 2 items. A count of 0 leaves itemIndex unchanged, so the same page is
		 * requested again.
		 */
		public void parsingPacketToItem(byte[] data) {

			int count = data.length > 0 ? data[0] : 0;
			int available = data.length > 0 ? (data.length - 1) / 9 : 0;
			if (count < 0) {
				count = 0;
			} else if (count > available) {
				count = available;
			}
			itemIndex = itemIndex + count;
			for (int i = 0; i < count; i++) {
				byte[] itemBytes = new byte[9];
				System.arraycopy(data, 1 + i * 9, itemBytes, 0, itemBytes.length);
				byte type = itemBytes[0];
				long startSec = bytesToLong(itemBytes, 1, 4);
				long durationSeconds = bytesToLong(itemBytes, 5, 4) + 2;

				// 开始时间以1989-12-31 00:00 UTC起算，转换为毫秒
				DeviceRecordListItem item = new DeviceRecordListItem("" + (int) type, (startSec + 631065600L) * 1000L, durationSeconds);
				recordLists.add(item);
			}
		}

	}

	/**
	 * Loads a whole file and hands it out in chunks of at most 240 bytes. mSendingIndex is the
	 * offset of the next unsent byte.
	 */
	private class SendFileHolder {
		String mFileId;
		String mFilePath;

		/**
		 * 240 data bytes plus the segment chunk's 6 header bytes and the 2 frame bytes make 248,
		 * just under the 250-byte write size.
		 */
		static final int MaxSentOnePacketSize = 240;

		byte[] mBytes = null;
		public int mTotalByteSize = -1;
		public int mSendingIndex = -1;

		/**
		 * For an unreadable or empty file both counters stay at -1. getNextPacketBytes then sees 0
		 * bytes remaining and returns null, and hasNext() is false.
		 */
		public SendFileHolder(String mFileId, String mFilePath) {
			this.mFileId = mFileId;
			this.mFilePath = mFilePath;
			mBytes = getBytes();
			if (mBytes != null && mBytes.length > 0) {
				mTotalByteSize = mBytes.length;
				mSendingIndex = 0;
			}
		}

		public String getFileId() {
			return mFileId;
		}

		/**
		 * mFileId must parse as a decimal int, or NumberFormatException is thrown while building
		 * the info frame.
		 */
		public byte[] getFileIdBytes() {
			return GibikeUtils.intToBytesReverse(Integer.parseInt(mFileId), 4);
		}

		/**
		 * The size is encoded in three bytes, so only sizes below 16,777,216 bytes are represented
		 * in full.
		 */
		public byte[] getFileSizeBytes() {
			return GibikeUtils.intToBytesReverse(mTotalByteSize, 3);
		}

		public boolean hasNext() {
			// True while at least one byte remains unsent. Example: for 481 bytes sent in
			// 240-byte packets the index goes 0, 240, 480, 481, and hasNext() is then false.
			return mSendingIndex < mTotalByteSize;
		}

		/**
		 * Percentage of bytes already handed out, rounded down; with 240 of 481 bytes sent it
		 * returns 49.
		 */
		public int getProgress() {
			return (int) (mSendingIndex * 100f / mTotalByteSize);
		}


		/**
		 * Returns the next min(remaining, 240) bytes and advances mSendingIndex by that amount, or
		 * returns null when nothing remains.
		 */
		public byte[] getNextPacketBytes() {
			int nextSendByteLength = (mTotalByteSize - mSendingIndex);

			if (nextSendByteLength>0) {
				if (nextSendByteLength > MaxSentOnePacketSize) {
					nextSendByteLength = MaxSentOnePacketSize;
				}

				byte[] data = new byte[nextSendByteLength];
				System.arraycopy(mBytes, mSendingIndex, data, 0, nextSendByteLength);
				mSendingIndex += nextSendByteLength;
				LogUtil.e(TAG, "getNextPacketBytes next size:" + nextSendByteLength);
				return data;
			} else {
				LogUtil.e(TAG, "getNextPacketBytes error, no more byte left");
				return null;
			}

		}

		/**
		 * Reads the file byte by byte into memory. A missing file returns null, while an
		 * IOException part way through returns the bytes read before the failure.
		 */
		private byte[] getBytes() {
			InputStream is = null;
			ByteArrayOutputStream bytestream = null;
			int ch;
			try {
				is = new FileInputStream(mFilePath);
				bytestream = new ByteArrayOutputStream();
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bytestream == null) {
				return null;
			}
			byte result[] = bytestream.toByteArray();
			try {
				bytestream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}


	}

	/**
	 * Tracks the three-step settings read. getDeviceSettingNext runs from 0 to 3, and
	 * deviceSettings collects the values handed to onReadDeviceSettings.
	 */
	private class ReadDeviceSettingsHolder {
		int getDeviceSettingNext = 0;
		DeviceSettings deviceSettings;

		public ReadDeviceSettingsHolder() {
			getDeviceSettingNext = 0;
			deviceSettings = new DeviceSettings();
		}
	}

}
