/*
 * Turns API command codes for a sweat device into encoded frames and sends them, and turns the
 * device's incoming data back into results for the caller. Each command is built by m_cmdClass
 * with the current number from m_cmdSender.getSidNumber() and queued on m_cmdSender, which hands
 * frames back through sendBleCmdData to be written via the base callback. Incoming characteristic
 * data is parsed by m_analyClass, whose callback acks the frame, marks the matching queued command
 * as done and passes the parsed result upward. A device-info result also sets the packet size and,
 * once per connection, the MTU; bleErrorReconnect re-arms that MTU step.
 */
package com.belnolix.oneblekit.Sweat.Protocol.Protocol;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdSender;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdSenderCallBack;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdValues;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBase;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBaseCallBack;
import com.belnolix.oneblekit.Sweat.Class.SW200;
import com.belnolix.oneblekit.Sweat.Protocol.Analytical.OBKSweatAnalytical;
import com.belnolix.oneblekit.Sweat.Protocol.Analytical.OBKSweatAnalyticalCallback;
import com.belnolix.oneblekit.Sweat.Protocol.Command.OBKSweatCmd;

public class OBKSweatProtocol extends OBKProtocolBase {

    private static final String TAG = "OBKSweatProtocol";

    private OBKSweatCmd m_cmdClass = new OBKSweatCmd();
    private OBKSweatAnalytical m_analyClass;
    private OBKCmdSender m_cmdSender;

    /**
     * True until the first device-info result applies an MTU, then false so later results do not
     * change it; bleErrorReconnect sets it back to true.
     */
    private boolean m_isCanSetMtu = true;
    /**
     * Fallback MTU, used only when the device reports an MTU of 0; it stays 512 unless
     * setAppMaxMtu changes it.
     */
    private int m_appMaxMtu = 512;

    private OBKSweatAnalyticalCallback m_sweatAnalyticalCallback;
    private OBKCmdSenderCallBack m_cmdSenderCallBack;

    /**
     * Both callbacks are built before the parser and the sender because those objects receive them
     * at construction; the callbacks reach this protocol through OBKSweatProtocol.this.
     */
    public OBKSweatProtocol(OBKProtocolBaseCallBack delegate) {
        this.m_protocolBaseCallBack = delegate;

        m_sweatAnalyticalCallback = initSweatAnalyticalCallback();
        m_cmdSenderCallBack = initCmdSenderCallBack();

        m_analyClass = new OBKSweatAnalytical(m_sweatAnalyticalCallback);
        m_cmdSender = new OBKCmdSender(m_cmdSenderCallBack);
    }

    @Override
    public void receiveApiCmd(int apiCmd, Object object) {
        super.receiveApiCmd(apiCmd, object);

        // Every branch follows the same steps: build the frame with the sender's current number,
        // then queue it. A code that matches no branch queues nothing. Only the SnNO, Param,
        // CheckPair and WritePair branches cast object, and a wrong type there throws
        // ClassCastException.
        OBKCmdValues cmdValues;
        if (apiCmd == OBKSweatCmd.SweatCmdGetDeviceInfo) {
            cmdValues = m_cmdClass.getDeviceInformation(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdPostReFactory) {
            cmdValues = m_cmdClass.postPostReFactory(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdPostReset) {
            cmdValues = m_cmdClass.postReset(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdPostSnNO) {

            SW200.SetSnReq setSnReq = (SW200.SetSnReq) object;
            cmdValues = m_cmdClass.postSNNumber(setSnReq, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdTurnOff) {
            cmdValues = m_cmdClass.postTurnOffDevice(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdDFUMode) {
            cmdValues = m_cmdClass.postDFUMode(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdFactoryMode) {
            cmdValues = m_cmdClass.postFactoryMode(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdShipMode) {
            cmdValues = m_cmdClass.postShipMode(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        }  else if (apiCmd == OBKSweatCmd.SweatCmdHardStatus) {
            cmdValues = m_cmdClass.getHardStatus(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdPostParam) {
            SW200.SetParaReq setParaReq = (SW200.SetParaReq) object;
            cmdValues = m_cmdClass.postParam(setParaReq, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdCheckPair) {
            SW200.PairCodeMatchReq matchPairReq = (SW200.PairCodeMatchReq) object;
            cmdValues = m_cmdClass.getCheckPair(matchPairReq, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdWritePair) {
            SW200.WritePairCodeReq writePairCodeReq = (SW200.WritePairCodeReq) object;
            cmdValues = m_cmdClass.postWritePair(writePairCodeReq, m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdDeviceStatus) {
            cmdValues = m_cmdClass.getDeviceStatus(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdStartMove) {
            cmdValues = m_cmdClass.postStartMove(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdStopMove) {
            cmdValues = m_cmdClass.postStopMove(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdGetRecord) {
            cmdValues = m_cmdClass.getRecord(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);

        } else if (apiCmd == OBKSweatCmd.SweatCmdDeleteRecord) {
            cmdValues = m_cmdClass.postDeleteRecord(m_cmdSender.getSidNumber());
            m_cmdSender.insertQueueData(cmdValues);
        }
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        // The parser gets the data only after the base class has handled it.
        m_analyClass.receiveBleData(characteristic);
    }

    @Override
    public void setAppMaxMtu(int maxMtu) {
        // This matters only for a device-info result that arrives while m_isCanSetMtu is still
        // true.
        this.m_appMaxMtu = maxMtu;
    }

    @Override
    public void setSendMaxByte(int maxByte) {
        // The value goes to the command builder and is kept apart from m_appMaxMtu, which is used
        // only for MTU negotiation.
        m_cmdClass.setBluetoothMTU(maxByte);
    }

    @Override
    public void bleErrorReconnect() {
        // The pending command is reported as failed first. The MTU flag is then reset so the next
        // device-info result negotiates the MTU again.
        m_cmdSender.sendError();
        m_isCanSetMtu = true;
    }

    private OBKSweatAnalyticalCallback initSweatAnalyticalCallback() {

        OBKSweatAnalyticalCallback callback = new OBKSweatAnalyticalCallback() {
            @Override
            public void receiveDataAck(OBKAnalyValues values) {

                // Ack进行回调
                if (values.getTransType() != OBKBleTransType.BleTransTypeAck) {
                    // Frames that are themselves acks get no reply, so two sides never ack each
                    // other's acks. Any other frame is answered with an ack that echoes its sid,
                    // oid and command type, written chunk by chunk with false passed for file
                    // frames and true otherwise.
                    OBKCmdValues ackValues = m_cmdClass.ackCommond(values.getSidNumber(), values.getOidNumber(), values.getCmdType());
                    for (int i = 0; i < ackValues.getCmdArray().size(); i++) {
                        if (ackValues.isFile()) {
                            m_protocolBaseCallBack.writeCmdData(ackValues.getCmdArray().get(i), ackValues.getSendUuid(), false, ackValues.getTime(), OBKSweatProtocol.this);
                        } else {
                            m_protocolBaseCallBack.writeCmdData(ackValues.getCmdArray().get(i), ackValues.getSendUuid(), true, ackValues.getTime(), OBKSweatProtocol.this );
                        }
                    }
                }
                // This runs for every received frame, acks included, and marks done the queued
                // command whose number matches.
                m_cmdSender.sendCmdSuseed(values.getSidNumber());
            }

            @Override
            public void analyticalResult(Object data, int type) {

                // This extra setup runs only for device-info results. Every result type is still
                // forwarded at the end.
                if (type == OBKSweatAnalytical.SweatResultDeviceInfo) {

                    FitcareBle.DeviceInfo deviceInfo = (FitcareBle.DeviceInfo) data;
                    // The reported file transfer size sets the packet size to 256, 512 or 1024.
                    // Any other value, including an unrecognised one, falls back to 128.
                    if (deviceInfo.getFileTransSize() == FitcareBle.FileTransSize.FILE_TRANS_SIZE_256) {
                        m_cmdClass.setMaxPacket(256);
                    } else if (deviceInfo.getFileTransSize() == FitcareBle.FileTransSize.FILE_TRANS_SIZE_512) {
                        m_cmdClass.setMaxPacket(512);
                    } else if (deviceInfo.getFileTransSize() == FitcareBle.FileTransSize.FILE_TRANS_SIZE_1024) {
                        m_cmdClass.setMaxPacket(1024);
                    } else {
                        m_cmdClass.setMaxPacket(128);
                    }

                    if (m_isCanSetMtu) {
                        int maxMtu = deviceInfo.getBleMtu();
                        // Worked values: a reported 0 uses m_appMaxMtu (512 by default); 20 or 23
                        // becomes 23, the BLE default ATT MTU; 185 becomes 184.
                        if (maxMtu == 0) {
                            maxMtu = m_appMaxMtu;
                        } else {
                            if (maxMtu <= 23) {
                                maxMtu = 23;
                            } else {
                                maxMtu = maxMtu - 1;
                            }
                        }
                        m_protocolBaseCallBack.setMaxMtu(maxMtu,OBKSweatProtocol.this);
                        // Cleared here so later device-info results on the same connection do not
                        // request a new MTU.
                        m_isCanSetMtu = false;
                    }
                }

                // The result is forwarded after the packet-size and MTU setup, so by the time the
                // caller sees device info those settings already apply.
                m_protocolBaseCallBack.analyticalBleData(data, type,OBKSweatProtocol.this);
            }
        };
        return callback;
    }

    private OBKCmdSenderCallBack initCmdSenderCallBack() {
        OBKCmdSenderCallBack callBack = new OBKCmdSenderCallBack() {
            @Override
            public void sendBleCmdData(OBKCmdValues values) {
                // The chunks are written in array order, and every chunk of a command uses the
                // same UUID, time and file flag.
                for (int i = 0; i < values.getCmdArray().size(); i++) {
                    if (values.isFile()) {
                        m_protocolBaseCallBack.writeCmdData(values.getCmdArray().get(i), values.getSendUuid(), false, values.getTime(), OBKSweatProtocol.this);
                    } else {
                        m_protocolBaseCallBack.writeCmdData(values.getCmdArray().get(i), values.getSendUuid(), true, values.getTime(), OBKSweatProtocol.this);
                    }
                }

            }

            @Override
            public void sendBleCmdOK(OBKCmdValues values) {

            }
        };
        return callBack;
    }

}
