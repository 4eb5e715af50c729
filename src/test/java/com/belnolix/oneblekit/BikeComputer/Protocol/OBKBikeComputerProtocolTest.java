/*
 * Drives OBKBikeComputerProtocol through its callback and checks what it writes and reports.
 * writeCmdData piles every write into one buffer, while setMaxMtu and analyticalBleData record
 * their values. sent() splits that buffer into frames, parses each one and clears the buffer, and
 * reply feeds a device frame back as a UUID_COMMON_GET notification. The tests check that a reply
 * is acknowledged with its sid, that the device's MTU is applied, that a second command waits for
 * the first one's reply, and that a download starts with a status query.
 */
package com.belnolix.oneblekit.BikeComputer.Protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.BikeComputerResultId;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmd;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmdId;
import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerProtocol;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBase;
import com.belnolix.oneblekit.Common.Protocol.OBKProtocolBaseCallBack;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The bike computer protocol: one command in flight, every device frame acknowledged, MTU and transfers driven by replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OBKBikeComputerProtocolTest {

    /**
     * Collects the bytes of every write whatever its UUID or write flag, so frames cut to the MTU
     * join up again here.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final List<Integer> mtus = new ArrayList<>();
    /**
     * Receives the id analyticalBleData passes, which the tests compare with BikeComputerResultId
     * ordinals.
     */
    private final List<Integer> resultIds = new ArrayList<>();
    /**
     * JUnit builds a new test instance per test, so each test starts with a fresh protocol and
     * empty recorders.
     */
    private final OBKBikeComputerProtocol protocol = new OBKBikeComputerProtocol(new OBKProtocolBaseCallBack() {
        @Override
        public void writeCmdData(byte[] value, String uuid, boolean write, int size, OBKProtocolBase protocolBase) {
            written.write(value, 0, value.length);
        }

        @Override
        public void setMaxMtu(int maxLength, OBKProtocolBase protocolBase) {
            mtus.add(maxLength);
        }

        @Override
        public void synchronizationStatus(OBKBleDeviceStatus type, OBKProtocolBase protocolBase) {
        }

        @Override
        public void analyticalBleData(Object obj, int oidNumber, OBKProtocolBase protocolBase) {
            resultIds.add(oidNumber);
        }

        @Override
        public void analyticalBaseData(Object obj, int oidNumber, OBKProtocolBase protocolBase) {
        }
    });

    /** The frames written since the last call, parsed. */
    private List<OBKAnalyValues> sent() {
        List<OBKAnalyValues> frames = new ArrayList<>();
        // Splits the collected bytes into individual frames; zero-length pieces are skipped
        // instead of being parsed.
        for (byte[] part : OBKBleTools.cutValueByte(written.toByteArray())) {
            if (part.length > 0) {
                frames.add(OBKBleTools.getValueData(OBKBikeComputerCmdTest.unframe(part)));
            }
        }
        // Clearing the buffer makes the next call see only the frames written after this one.
        written.reset();
        return frames;
    }

    /**
     * The sid must match the request's sid for the reply to be paired with it.
     */
    private void reply(int sid, int oid, byte[] body) {
        protocol.receiveBleData(OBKBikeComputerAnalyticalTest.notification(OBKBleUuids.UUID_COMMON_GET,
                OBKBikeComputerAnalyticalTest.deviceFrame(sid, oid, body)));
    }

    @Test
    public void deviceInfoReplyIsAcknowledgedAndSetsTheMtu() {
        // Commands are named by the ordinal of their OBKBikeComputerCmdId; device information
        // takes no argument.
        protocol.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetDeviceInfo.ordinal(), null);
        List<OBKAnalyValues> request = sent();
        assertEquals(1, request.size());
        assertEquals(OBKBikeComputerCmd.OidForGetDeviceInfo, request.get(0).getOidNumber());

        int sid = request.get(0).getSidNumber();
        // The device reports an MTU of 247.
        reply(sid, OBKBikeComputerCmd.OidForGetDeviceInfo, FitcareBle.DeviceInfo.newBuilder().setBleMtu(247).build().toByteArray());
        List<OBKAnalyValues> ack = sent();
        // The only write is the acknowledgement, which echoes the reply's sid.
        assertEquals(1, ack.size());
        assertEquals(OBKBleTransType.BleTransTypeAck, ack.get(0).getTransType());
        assertEquals(sid, ack.get(0).getSidNumber());
        // one below the device's MTU, asked for once a connection
        assertEquals(List.of(246), mtus);
        assertEquals(List.of(BikeComputerResultId.BikeResultDeviceInfo.ordinal()), resultIds);
    }

    @Test
    public void theNextCommandWaitsForTheAnswerToTheCurrentOne() {
        // Two commands are queued back to back, but only the first goes out.
        protocol.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetStorage.ordinal(), null);
        protocol.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFunction.ordinal(), null);
        List<OBKAnalyValues> first = sent();
        assertEquals(1, first.size());
        assertEquals(OBKBikeComputerCmd.OidForGetStorage, first.get(0).getOidNumber());

        // An empty body is enough to complete the storage request and release the queued command.
        reply(first.get(0).getSidNumber(), OBKBikeComputerCmd.OidForGetStorage, new byte[0]);
        List<OBKAnalyValues> next = sent();
        // The acknowledgement of the reply is written before the queued function request.
        assertEquals(2, next.size());
        assertEquals(OBKBleTransType.BleTransTypeAck, next.get(0).getTransType());
        assertEquals(OBKBikeComputerCmd.OidForGetFunction, next.get(1).getOidNumber());
    }

    @Test
    public void aDownloadAsksForTheFileOnceTheDeviceIsIdle() throws Exception {
        FitcareBle.FileGetReq req = FitcareBle.FileGetReq.newBuilder().setFileName("20240101080000.fit").build();
        protocol.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(), req);
        // A download starts by asking for the transfer status, not for the file.
        List<OBKAnalyValues> status = sent();
        assertEquals(OBKBikeComputerCmd.OidForGetFileStatus, status.get(0).getOidNumber());

        // a second transfer while this one runs is refused
        protocol.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(), req);
        // After the second call, exactly one result has been reported, a BikeResultFileStatus.
        assertEquals(List.of(BikeComputerResultId.BikeResultFileStatus.ordinal()), resultIds);

        // An idle status lets the download proceed.
        reply(status.get(0).getSidNumber(), OBKBikeComputerCmd.OidForGetFileStatus,
                FitcareBle.FileTransStatusGetRsp.newBuilder().setFileTransStatus(FitcareBle.FileTransStatus.FILE_TRANS_STATUS_IDLE).build().toByteArray());
        List<OBKAnalyValues> next = sent();
        // The file request is the last frame, written after the acknowledgement of the status
        // reply.
        OBKAnalyValues ask = next.get(next.size() - 1);
        assertEquals(OBKBikeComputerCmd.OidForGetFile, ask.getOidNumber());
        assertEquals(req, FitcareBle.FileGetReq.parseFrom(ask.getValueData()));
        // The status reply adds no result of its own.
        assertTrue(resultIds.size() == 1);
    }
}
