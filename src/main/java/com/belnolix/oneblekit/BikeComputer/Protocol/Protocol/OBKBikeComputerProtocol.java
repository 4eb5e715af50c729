/*
 * Bridges app-level bike computer requests and BLE traffic: receiveApiCmd turns each command id
 * into an encoded command, queued on an OBKCmdSender, while incoming characteristics go to
 * OBKBikeComputerAnalytical, whose callbacks ack packets and either handle results here or forward
 * them through the inherited m_protocolBaseCallBack. File download and upload share one
 * in-progress state (m_isFileIdea, m_isFileGet, m_fileTimestamp), so only one transfer runs at a
 * time. A transfer always starts by asking the device for its transfer status; only an idle reply
 * advances to existence checks, resume-offset lookups and data packets. Device info replies fix
 * the packet size and, once per connection, the MTU.
 */
package com.belnolix.oneblekit.BikeComputer.Protocol.Protocol;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.BikeComputerResultId;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.OBKBikeAnalyCallBack;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.OBKBikeComputerAnalytical;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmd;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmdId;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdSender;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdSenderCallBack;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdValues;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBase;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBaseCallBack;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Results for file transfers are reported as OBKBikeComputerFile values whose start byte doubles
 * as an outcome code: 0 when stopped early, 1 when finished, 2 when an upload had nothing left to
 * send and 3 when a download target is missing.
 */
public class OBKBikeComputerProtocol extends OBKProtocolBase {

    private static final String TAG = OBKBikeComputerProtocol.class.getSimpleName();


    /******************************************************
     *                      Analytical                    *
     ******************************************************/
    private OBKBikeAnalyCallBack m_bikeAnalyCallBack;


    /******************************************************
     *                      Protocol                      *
     ******************************************************/
    private OBKCmdSenderCallBack m_cmdSenderCallBack;
    /**
     * Parses raw characteristics and reports through m_bikeAnalyCallBack.
     */
    private OBKBikeComputerAnalytical m_analyClass;
    /**
     * Encodes every outgoing command; also holds the negotiated MTU and the file packet size.
     */
    private OBKBikeComputerCmd m_cmdClass;
    /**
     * Queues commands, hands out sequence numbers and reports sends and acks through
     * m_cmdSenderCallBack.
     */
    private OBKCmdSender m_cmdSender;

    /**
     * Request of the current or last download; read when the idle status, not-exist and finished
     * results arrive.
     */
    private FitcareBle.FileGetReq m_getFileInfo;
    /**
     * File of the current or last upload, kept from the PostFileInfo command and used by every
     * upload step.
     */
    private OBKBikeComputerFile m_postFile;

    /**
     * True when no transfer is running; a new get or post is only started while it is true.
     */
    private boolean m_isFileIdea;
    /**
     * Direction of the current transfer: true for download, false for upload.
     */
    private boolean m_isFileGet;

    /**
     * Offset the current upload resumed from, added to packet progress so reports count bytes of
     * the whole file.
     */
    private int m_postStartByte;
    /**
     * Seconds since the epoch of the last transfer activity; refreshFileStatus uses it to free a
     * stalled transfer.
     */
    private long m_fileTimestamp;

    /**
     * Lets a device info reply set the MTU once; bleErrorReconnect re-enables it.
     */
    private boolean m_isCanSetMtu;
    /**
     * MTU used when the device reports 0; setAppMaxMtu replaces the 500 default.
     */
    private int m_appMaxMtu;


    /**
     * Both callbacks are built before the analytical and sender objects because those constructors
     * take them.
     */
    public OBKBikeComputerProtocol(OBKProtocolBaseCallBack protocolBaseCallBack) {
        m_cmdClass = new OBKBikeComputerCmd();
        m_getFileInfo = null;
        m_postFile = null;

        m_isFileIdea = true;
        m_isFileGet = true;

        m_postStartByte = 0;
        m_fileTimestamp = 0;

        m_isCanSetMtu = true;
        m_appMaxMtu = 500;

        m_bikeAnalyCallBack = initBikeAnalyCallBack();
        m_cmdSenderCallBack = initCmdSenderCallBack();
        m_protocolBaseCallBack = protocolBaseCallBack;


        m_analyClass = new OBKBikeComputerAnalytical(m_bikeAnalyCallBack);
        m_cmdSender = new OBKCmdSender(m_cmdSenderCallBack);
    }

    /**
     * Returns whole seconds since the epoch, by integer division of the millisecond clock.
     */
    public long getNowTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long timestamp = System.currentTimeMillis() / 1000;

        return timestamp;
    }

    /**
     * Treats a transfer as abandoned after more than 5 seconds without activity: with
     * m_fileTimestamp 100, a call at 106 frees it, one at 105 does not.
     */
    public void refreshFileStatus() {
        long nowTime = getNowTimestamp();
        if (nowTime - m_fileTimestamp > 5) {
            m_isFileIdea = true;
        }
    }

    /**
     * Reports the end of an interrupted transfer; callers must call it before setting
     * m_isFileIdea, since it does nothing once the flag is already true.
     */
    public void fileErrorStop() {
        if (!m_isFileIdea) {
            if (m_isFileGet) {
                if (m_getFileInfo != null)
                {
                    // Download ends are reported with size 0 and start byte 0.
                    OBKBikeComputerFile value = new OBKBikeComputerFile();
                    value.setFileName(m_getFileInfo.getFileName());
                    value.setSize(0);
                    value.setStartByte(0);

                    m_protocolBaseCallBack.analyticalBleData(value, BikeComputerResultId.BikeResultDownFileOK.ordinal(), this);
                }

            } else {
                if (m_postFile != null) {
                    // Upload ends keep the file size so the receiver can tell how much was
                    // expected.
                    OBKBikeComputerFile value = new OBKBikeComputerFile();
                    value.setFileName(m_postFile.getFileName());
                    value.setSize(m_postFile.getSize());
                    value.setStartByte(0);

                    m_protocolBaseCallBack.analyticalBleData(value, BikeComputerResultId.BikeResultUpFileOK.ordinal(), this);
                }
            }
        }
    }

    @Override
    public void receiveApiCmd(int cmdId, Object value) {
        super.receiveApiCmd(cmdId, value);

        // The id is an ordinal of OBKBikeComputerCmdId, and value must already be the type the
        // matching branch casts to.
        OBKBikeComputerCmdId cmdIdObject = OBKBikeComputerCmdId.values()[cmdId];
        if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerStartRunning) {
            FitcareBle.Running_Control_Info info = (FitcareBle.Running_Control_Info) value;
            // Each command takes the next sequence number from the sender at build time and is
            // then queued, not written directly.
            OBKCmdValues cmdValue = m_cmdClass.startRunning(info, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerGetDeviceInfo) {
            OBKCmdValues cmdValue = m_cmdClass.getDeviceInformation(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerPostUtcInfo) {
            FitcareBle.UtcInfo info = (FitcareBle.UtcInfo) value;
            OBKCmdValues cmdValue = m_cmdClass.postUtcInfo(info, m_cmdSender.getSidNumber());

            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerPostReset) {
            OBKCmdValues cmdValue = m_cmdClass.postResetDevice(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerGetHistory) {
            OBKCmdValues cmdValue = m_cmdClass.getHistory(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerGetFile) {
            // A stale transfer older than 5 seconds is released first so it cannot block this
            // request forever.
            refreshFileStatus();

            if (m_isFileIdea) {
                m_fileTimestamp = getNowTimestamp();
                m_isFileIdea = false;
                m_isFileGet = true;
                // The request is stored through its builder so later steps read this snapshot of
                // it.
                m_getFileInfo = FitcareBle.FileGetReq.newBuilder((FitcareBle.FileGetReq) value).build();

                // Only the status query is sent now; the existence check follows in
                // analyticalResult once the device reports idle.
                OBKCmdValues cmdValue = m_cmdClass.getSendFileStatus(m_cmdSender.getSidNumber());
                m_cmdSender.insertQueueData(cmdValue);
            } else {
                // A busy transfer is reported as a file status result with no payload.
                m_protocolBaseCallBack.analyticalBleData(null, BikeComputerResultId.BikeResultFileStatus.ordinal(), this);
            }
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerPostDeleteFile) {
            FitcareBle.FileDeleteReq req = (FitcareBle.FileDeleteReq) value;
            OBKCmdValues cmdValue = m_cmdClass.postDeleteFile(req, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerPostStopFile) {
            // Runs before the flag reset so the interrupted transfer is still reported.
            fileErrorStop();

            m_isFileIdea = true;
            // Drops queued file packets before the stop command is queued behind them.
            m_cmdSender.clearFileSender();
            OBKCmdValues cmdValue = m_cmdClass.postStopSendFile(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerGetFileStatus) {
            OBKCmdValues cmdValue = m_cmdClass.getSendFileStatus(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerGetStorage) {
            OBKCmdValues cmdValue = m_cmdClass.getAvailableStorage(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerGetFunction) {
            OBKCmdValues cmdValue = m_cmdClass.getFunction(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerGetCustomer) {
            OBKCmdValues cmdValue = m_cmdClass.getCustomer(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerScanDevice) {
            FitcareBle.SensorSearchReq req = (FitcareBle.SensorSearchReq) value;
            OBKCmdValues cmdValue = m_cmdClass.postScanSensor(req, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerSaveDevice) {
            FitcareBle.SensorSaveReq req = (FitcareBle.SensorSaveReq) value;
            OBKCmdValues cmdValue = m_cmdClass.postSaveSensor(req, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerOffDevice) {
            FitcareBle.SensorUsedReq req = (FitcareBle.SensorUsedReq) value;
            OBKCmdValues cmdValue = m_cmdClass.postManagerDevice(req, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerCheckPower) {
            FitcareBle.SensorPowerCalibReq req = (FitcareBle.SensorPowerCalibReq) value;
            OBKCmdValues cmdValue = m_cmdClass.postCheckPower(req, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerResultPower) {
            OBKCmdValues cmdValue = m_cmdClass.getPowerResult(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValue);
        } else if (cmdIdObject == OBKBikeComputerCmdId.BikeComputerPostFileInfo) {
            refreshFileStatus();

            if (m_isFileIdea) {
                m_fileTimestamp = getNowTimestamp();
                m_postStartByte = 0;
                m_isFileIdea = false;
                m_isFileGet = false;
                // Stores the given file object itself; startPostFile later reads its name, size
                // and data from it.
                m_postFile = (OBKBikeComputerFile) value;

                // As with downloads, the status query comes first and the upload starts from the
                // idle reply.
                OBKCmdValues cmdValue = m_cmdClass.getSendFileStatus(m_cmdSender.getSidNumber());
                m_cmdSender.insertQueueData(cmdValue);
            } else {
                m_protocolBaseCallBack.analyticalBleData(null, BikeComputerResultId.BikeResultFileStatus.ordinal(), this);
            }
        }
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);

        // Parsed results come back through m_bikeAnalyCallBack.
        m_analyClass.receiveBleData(characteristic);
    }


    /******************************************************
     *                   Private Function                 *
     ******************************************************/




    @Override
    public void setAppMaxMtu(int maxMtu) {
        m_appMaxMtu = maxMtu;
    }

    @Override
    public void setSendMaxByte(int value) {
        // Older BC26 devices get a device info request right after MTU negotiation; their reply
        // then skips the MTU step in analyticalResult.
        if (isDeviceBC26Older()) {
            Log.e(TAG, "是BC26老设备，协商的MTU为：" + value);
            receiveApiCmd(com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmdId.BikeComputerGetDeviceInfo.ordinal(), null);
        }

        // Runs for every device, after the optional device info request has been queued.
        m_cmdClass.setBluetoothMTU(value);
    }

    @Override
    public void bleErrorReconnect() {
        // Reports any interrupted transfer before the flags are reset, then lets the sender handle
        // its pending commands.
        fileErrorStop();
        m_cmdSender.sendError();

        m_isFileIdea = true;
        m_isFileGet = true;
        // Lets the next device info reply set the MTU again on the new connection.
        m_isCanSetMtu = true;
        m_postStartByte = 0;
    }

    /**
     * True only for names starting with "BC26-" or "LIMER-", case-insensitive, together with an
     * inherited softVersion starting with "V1"; for example "bc26-01" with "V1.3" gives true, with
     * "V2.0" false.
     */
    private boolean isDeviceBC26Older() {
        boolean value = false;

        String deviceType = "";
        String softVersion = this.softVersion;

        if (bleDevice != null && bleDevice.getName() != null)
        {
            String name = bleDevice.getName().toUpperCase();
            if (name.startsWith("BC26-")) {
                deviceType = "BC26";
            } else if (name.startsWith("LIMER-")) {
                deviceType = "BC26";
            }

            if (deviceType.equals("BC26") && softVersion.startsWith("V1")) {
                value = true;
            }
        }

        return value;
    }


    private OBKBikeAnalyCallBack initBikeAnalyCallBack() {
        OBKBikeAnalyCallBack callBack = new OBKBikeAnalyCallBack() {
            @Override
            public void receiveDataAck(OBKAnalyValues value) {
                // Every incoming packet that is not itself an ack is answered with an ack carrying
                // its sid, oid and command type.
                if (value.getTransType() != OBKBleTransType.BleTransTypeAck) {
                    OBKCmdValues cmdValue = m_cmdClass.ackCommond(value.getSidNumber(), value.getOidNumber(), value.getCmdType());

                    for (int i = 0; i < cmdValue.getCmdArray().size(); i ++) {
                        if (cmdValue.isFile()) {
                            // Ack packets are written directly, bypassing the queue; the third
                            // argument is false for file commands and true otherwise, as in
                            // sendBleCmdData.
                            m_protocolBaseCallBack.writeCmdData(cmdValue.getCmdArray().get(i), cmdValue.getSendUuid(), false, cmdValue.getTime(), OBKBikeComputerProtocol.this);
                        } else {
                            m_protocolBaseCallBack.writeCmdData(cmdValue.getCmdArray().get(i), cmdValue.getSendUuid(), true, cmdValue.getTime(), OBKBikeComputerProtocol.this);
                        }
                    }


                }

                // The sender is told the sid was answered for acks as well as data packets, so it
                // can settle the matching queued command.
                m_cmdSender.sendCmdSuseed(value.getSidNumber());
            }

            @Override
            public void analyticalResult(Object resultValues, BikeComputerResultId resultId) {
                if (resultId == BikeComputerResultId.BikeResultFileStatus) {
                    FitcareBle.FileTransStatusGetRsp getRsp = (FitcareBle.FileTransStatusGetRsp) resultValues;
                    // Any status other than idle means the device is busy and is reported as a
                    // null file status.
                    if (getRsp.getFileTransStatus() == FitcareBle.FileTransStatus.FILE_TRANS_STATUS_IDLE) {
                        // With no transfer pending, the idle status is a plain answer to
                        // GetFileStatus and is passed on.
                        if (m_isFileIdea) {
                            m_protocolBaseCallBack.analyticalBleData(resultValues, resultId.ordinal(), OBKBikeComputerProtocol.this);
                        } else if (m_isFileGet) {
                            OBKCmdValues cmdValue = m_cmdClass.getFileIsExist(m_getFileInfo, m_cmdSender.getSidNumber());
                            m_cmdSender.insertQueueData(cmdValue);
                        } else {
                            // Big files first ask the device for the existing file info so a
                            // partial upload can resume; others restart from byte 0.
                            if (m_postFile.isBigFile()) {
                                FitcareBle.FileGetReq.Builder req = FitcareBle.FileGetReq.newBuilder();
                                req.setFileName(m_postFile.getFileName());
                                req.setIsJustFileInfo(true);
                                OBKCmdValues cmdValue = m_cmdClass.getFileIsExist(req.build(), m_cmdSender.getSidNumber());
                                m_cmdSender.insertQueueData(cmdValue);
                            } else {
                                startPostFile(0);
                            }
                        }
                    } else {

                        m_protocolBaseCallBack.analyticalBleData(null, resultId.ordinal(), OBKBikeComputerProtocol.this);
                    }
                    // File status handling returns early so the result is not forwarded again at
                    // the end.
                    return;
                }
                else if (resultId == BikeComputerResultId.BikeResultCheckNoError) {
                    // Treated as the end of the current transfer: it is reported as stopped and
                    // the transfer slot is freed.
                    fileErrorStop();
                    m_isFileIdea = true;
                    return;
                }
                else if (resultId == BikeComputerResultId.BikeResultFileNotExist) {
                    if (m_isFileGet) {
                        if (m_getFileInfo != null)
                        {
                            OBKBikeComputerFile value = new OBKBikeComputerFile();
                            value.setFileName(m_getFileInfo.getFileName());
                            value.setSize(0);
                            // Start byte 3 marks a download target that does not exist; the raw
                            // result is still passed on afterwards.
                            value.setStartByte(3);

                            m_protocolBaseCallBack.analyticalBleData(value, BikeComputerResultId.BikeResultDownFileOK.ordinal(), OBKBikeComputerProtocol.this);
                        }

                        m_protocolBaseCallBack.analyticalBleData(resultValues, resultId.ordinal(), OBKBikeComputerProtocol.this);
                    } else {
                        // No partial copy exists on the device, so the upload restarts from byte 0
                        // before the app hears of it.
                        startPostFile(0);

                        // For uploads the not-exist result carries the upload file's name.
                        m_protocolBaseCallBack.analyticalBleData(m_postFile.getFileName(), resultId.ordinal(), OBKBikeComputerProtocol.this);
                    }
                    return;
                }
                else if (resultId == BikeComputerResultId.BikeResultGetFileOver) {
                    // Only downloads complete here; uploads finish in sendBleCmdOK.
                    if (m_isFileGet) {
                        m_isFileIdea = true;

                        if (m_getFileInfo != null)
                        {
                            OBKBikeComputerFile value = new OBKBikeComputerFile();
                            value.setFileName(m_getFileInfo.getFileName());
                            value.setSize(0);
                            value.setStartByte(1);
                            m_protocolBaseCallBack.analyticalBleData(value, BikeComputerResultId.BikeResultDownFileOK.ordinal(), OBKBikeComputerProtocol.this);
                        }
                    }
                    return;
                }
                else if (resultId == BikeComputerResultId.BikeResultDeviceInfo) {
                    FitcareBle.DeviceInfo value = (FitcareBle.DeviceInfo) resultValues;

                    // The device's transfer size picks the file packet size; any unlisted value
                    // falls back to 128.
                    if (value.getFileTransSize() == FitcareBle.FileTransSize.FILE_TRANS_SIZE_256) {
                        m_cmdClass.setMaxPacket(256);
                    } else if (value.getFileTransSize() == FitcareBle.FileTransSize.FILE_TRANS_SIZE_512) {
                        m_cmdClass.setMaxPacket(512);
                    } else if (value.getFileTransSize() == FitcareBle.FileTransSize.FILE_TRANS_SIZE_1024) {
                        m_cmdClass.setMaxPacket(1024);
                    } else {
                        m_cmdClass.setMaxPacket(128);
                    }

                    if (!isDeviceBC26Older()) {
                        if (m_isCanSetMtu) {
                            int MTU = value.getBleMtu();
                            Log.e(TAG, "Device MTU ------- " + MTU);
                            // A reported MTU of 0 uses the app maximum, values up to 23 are raised
                            // to 23, and larger ones are reduced by one: 247 becomes 246, 10
                            // becomes 23.
                            if (MTU == 0) {
                                MTU = m_appMaxMtu;
                            } else if (MTU <= 23) {
                                MTU = 23;
                            } else {
                                MTU --;
                            }
                            Log.e(TAG, "不是BC26老设备，设置MTU：" + MTU);
                            m_protocolBaseCallBack.setMaxMtu(MTU, OBKBikeComputerProtocol.this);
                            // This branch does not return, so the device info also reaches the
                            // generic forwarding at the end.
                            m_isCanSetMtu = false;
                        }
                    }
                }
                else if (resultId == BikeComputerResultId.BikeResultStopFile) {
                    // The device stopped the transfer, so queued file packets are dropped and
                    // nothing is forwarded.
                    m_cmdSender.clearFileSender();
                    return;
                }
                else if (resultId == BikeComputerResultId.BikeResultFileInfo) {
                    FitcareBle.FileInfo value = (FitcareBle.FileInfo) resultValues;
                    // Only upload resumes use this reply, and only when the name matches the file
                    // being sent.
                    if (!m_isFileGet) {
                        if (value.getFileName().equals(m_postFile.getFileName())) {
                            // The device's current size is the resume offset: a 10000-byte file
                            // with 4096 bytes stored resumes at 4096.
                            startPostFile(value.getFileSize());
                        }
                    }
                    return;
                }
                else if (resultId == BikeComputerResultId.BikeResultFitDataProgress) {
                    // Download progress counts as activity, keeping refreshFileStatus from freeing
                    // the transfer mid-download.
                    m_fileTimestamp = getNowTimestamp();
                    m_protocolBaseCallBack.analyticalBleData(resultValues, resultId.ordinal(), OBKBikeComputerProtocol.this);
                    return;
                }

                // All results not handled above reach the app unchanged.
                m_protocolBaseCallBack.analyticalBleData(resultValues, resultId.ordinal(), OBKBikeComputerProtocol.this);
            }
        };

        return callBack;
    }

    private OBKCmdSenderCallBack initCmdSenderCallBack() {
        OBKCmdSenderCallBack callBack = new OBKCmdSenderCallBack() {
            @Override
            public void sendBleCmdData(OBKCmdValues value) {

                // Each command may be split into several packets, written in order.
                for (int i = 0; i < value.getCmdArray().size(); i ++)
                {
                    if (value.isFile()) {
                        m_protocolBaseCallBack.writeCmdData(value.getCmdArray().get(i), value.getSendUuid(), false, value.getTime(), OBKBikeComputerProtocol.this);
                    } else {
                        m_protocolBaseCallBack.writeCmdData(value.getCmdArray().get(i), value.getSendUuid(), true, value.getTime(), OBKBikeComputerProtocol.this);
                    }
                }
            }

            @Override
            public void sendBleCmdOK(OBKCmdValues value) {
                // Only file data packets count as upload progress.
                if (value.getOidNumber() == OBKBikeComputerCmd.OidForReceiveFile) {
                    m_fileTimestamp = getNowTimestamp();
                    if (m_postFile != null) {
                        OBKBikeComputerFile file = new OBKBikeComputerFile();
                        file.setFileName(m_postFile.getFileName());
                        file.setSize(m_postFile.getSize());
                        // Progress is the resume offset plus the packets' own progress: resumed at
                        // 4096 with progress 512 reports 4608.
                        file.setStartByte(m_postStartByte + value.getProgressNo());
                        m_protocolBaseCallBack.analyticalBleData(file, BikeComputerResultId.BikeResultUpFileProgress.ordinal(), OBKBikeComputerProtocol.this);
                    }

                    // A mark number of 1 on a file packet ends the upload and frees the transfer
                    // slot.
                    if (value.getMarkNumber() == 1) {
                        m_isFileIdea = true;
                        if (m_postFile != null) {
                            OBKBikeComputerFile file = new OBKBikeComputerFile();
                            file.setFileName(m_postFile.getFileName());
                            file.setSize(m_postFile.getSize());
                            file.setStartByte(1);
                            m_protocolBaseCallBack.analyticalBleData(file, BikeComputerResultId.BikeResultUpFileOK.ordinal(), OBKBikeComputerProtocol.this);
                        }
                    }
                }

            }
        };

        return callBack;
    }

    /**
     * Sends the upload from startByte onward: a file info command with the start address, then the
     * remaining bytes split into data commands.
     */
    private void startPostFile(int startByte) {
        if (m_postFile == null) {
            return;
        }

        m_postStartByte = startByte;

        // An offset at or past the size means the device already has the whole file, reported with
        // start byte 2.
        if (startByte >= m_postFile.getSize()) {
            m_isFileIdea = true;
            OBKBikeComputerFile value = new OBKBikeComputerFile();
            value.setFileName(m_postFile.getFileName());
            value.setSize(m_postFile.getSize());
            value.setStartByte(2);

            m_protocolBaseCallBack.analyticalBleData(value, BikeComputerResultId.BikeResultUpFileOK.ordinal(), OBKBikeComputerProtocol.this);

        } else {
            FitcareBle.FileInfo.Builder fileInfoBuilder = FitcareBle.FileInfo.newBuilder();
            fileInfoBuilder.setFileName(m_postFile.getFileName());
            fileInfoBuilder.setFileSize(m_postFile.getSize());
            fileInfoBuilder.setFileStartAddr(startByte);

            OBKCmdValues infoValue = m_cmdClass.postSendFileInfo(fileInfoBuilder.build(), m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(infoValue);

            // Copies only the unsent tail: 10000 bytes resumed at 4096 leaves 5904 to send.
            byte[] postData = new byte[m_postFile.getFileData().length - startByte];

            int dataIndex = 0;
            for (int fileData = startByte; fileData < m_postFile.getFileData().length; fileData ++) {
                postData[dataIndex] = m_postFile.getFileData()[fileData];
                dataIndex ++;
            }

            // All data commands are built with one sequence number taken here.
            List<OBKCmdValues> cmdArray = m_cmdClass.postFileData(postData, m_cmdSender.getSidNumber());

            for (int i = 0; i < cmdArray.size(); i ++) {
                m_cmdSender.insertQueueData(cmdArray.get(i));
                // Advance the sequence number for every packet except the last
                if (i != cmdArray.size() - 1) {
                    // For 3 packets this makes 2 extra calls, besides the number passed to
                    // postFileData.
                    m_cmdSender.getSidNumber();
                }
            }
        }
    }




}
