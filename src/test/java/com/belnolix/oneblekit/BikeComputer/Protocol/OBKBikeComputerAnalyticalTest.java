/*
 * Feeds notification bytes into OBKBikeComputerAnalytical and records what it reports through its
 * callback: acknowledgements in acks, and parsed results with their ids in parallel lists.
 * deviceFrame builds a device frame with OBKBleTools.stitchingData, notification wraps bytes in a
 * characteristic on the common-get UUID, and receive pushes packets one at a time, so tests can
 * split or chain frames. The tests cover reassembly, a corrupted frame, a two-chunk file transfer
 * and the file list.
 */
package com.belnolix.oneblekit.BikeComputer.Protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.BikeComputerResultId;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.OBKBikeAnalyCallBack;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.OBKBikeComputerAnalytical;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmd;
import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Frames the device notifies are gathered per channel, checked, acknowledged and parsed by oid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OBKBikeComputerAnalyticalTest {

    private final List<OBKAnalyValues> acks = new ArrayList<>();
    /**
     * Results and ids are appended together, so index i in both lists belongs to one callback.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<BikeComputerResultId> ids = new ArrayList<>();
    private final OBKBikeComputerAnalytical analytical = new OBKBikeComputerAnalytical(new OBKBikeAnalyCallBack() {
        @Override
        public void receiveDataAck(OBKAnalyValues value) {
            acks.add(value);
        }

        @Override
        public void analyticalResult(Object resultValues, BikeComputerResultId resultId) {
            results.add(resultValues);
            ids.add(resultId);
        }
    });

    static byte[] deviceFrame(int sid, int oid, byte[] body) {
        byte[] data = new byte[body.length + 2];
        // The body is prefixed with the oid as two big-endian bytes, then framed by stitchingData
        // as a get request with the given sid.
        data[0] = (byte) (oid >> 8);
        data[1] = (byte) oid;
        System.arraycopy(body, 0, data, 2, body.length);
        return OBKBleTools.stitchingData(OBKBleCmdType.BleCmdTypeGet, OBKBleTransType.BleTransTypeRequest, sid, data);
    }

    static BluetoothGattCharacteristic notification(String uuid, byte[] value) {
        // Carries only a UUID and a value; properties and permissions are left 0.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), 0, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    private void receive(byte[]... packets) {
        for (byte[] packet : packets) {
            analytical.receiveBleData(notification(OBKBleUuids.UUID_COMMON_GET, packet));
        }
    }

    private Object result(BikeComputerResultId id) {
        // Takes the most recent result with the id, since an id such as file progress can repeat.
        return results.get(ids.lastIndexOf(id));
    }

    @Test
    public void aFrameSplitOverNotificationsIsAcknowledgedAndParsed() {
        FitcareBle.DeviceInfo info = FitcareBle.DeviceInfo.newBuilder().setBleMtu(247)
                .setFileTransSize(FitcareBle.FileTransSize.FILE_TRANS_SIZE_512).build();
        byte[] frame = deviceFrame(5, OBKBikeComputerCmd.OidForGetDeviceInfo, info.toByteArray());
        // The first 4 bytes alone are not a whole frame, so nothing is acknowledged until the rest
        // arrives.
        receive(Arrays.copyOfRange(frame, 0, 4));
        assertTrue(acks.isEmpty());
        receive(Arrays.copyOfRange(frame, 4, frame.length));

        assertEquals(1, acks.size());
        // The acknowledgement echoes the frame's sid of 5.
        assertEquals(5, acks.get(0).getSidNumber());
        assertEquals(Arrays.asList(BikeComputerResultId.BikeResultDeviceInfo), ids);
        assertEquals(info, results.get(0));
    }

    @Test
    public void aFrameFailingItsCrcIsReportedAndNotAcknowledged() {
        byte[] frame = deviceFrame(2, OBKBikeComputerCmd.OidForGetDeviceInfo,
                FitcareBle.DeviceInfo.newBuilder().setBleMtu(100).build().toByteArray());
        frame[4] ^= 0x01; // the low oid byte
        receive(frame);
        assertTrue(acks.isEmpty());
        // A CRC failure yields only the check-error id, with no parsed result.
        assertEquals(Arrays.asList(BikeComputerResultId.BikeResultCheckNoError), ids);
    }

    @Test
    public void aFileArrivesInPacketsAndIsReportedWhole() {
        FitcareBle.FileInfo info = FitcareBle.FileInfo.newBuilder().setFileName("20240101080000.fit").setFileSize(5).build();
        // An info frame announces 5 bytes, then two chunks follow whose first two body bytes
        // precede the file data: 3 + 2 = 5 bytes, after which the file is reported as over and
        // then whole.
        receive(deviceFrame(0, OBKBikeComputerCmd.OidForPostFileInfo, info.toByteArray()),
                deviceFrame(1, OBKBikeComputerCmd.OidForReceiveFile, new byte[]{0, 0, 1, 2, 3}),
                deviceFrame(2, OBKBikeComputerCmd.OidForReceiveFile, new byte[]{1, 2, 4, 5}));

        assertEquals(Arrays.asList(BikeComputerResultId.BikeResultFileInfo, BikeComputerResultId.BikeResultFitDataProgress,
                BikeComputerResultId.BikeResultFitDataProgress, BikeComputerResultId.BikeResultGetFileOver,
                BikeComputerResultId.BikeResultFitData), ids);
        // A progress result holds only that chunk's data, 3 bytes.
        assertEquals(3, ((OBKBikeComputerFile) results.get(1)).getFileData().length);
        OBKBikeComputerFile file = (OBKBikeComputerFile) result(BikeComputerResultId.BikeResultFitData);
        assertEquals("20240101080000.fit", file.getFileName());
        assertEquals(5, file.getSize());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, file.getFileData());
    }

    @Test
    public void theFileListIsReadAsNamesAndSizes() {
        // The list is text with one name and decimal size per line, separated by a space and ended
        // by CRLF.
        byte[] list = "20240101080000.fit 2048\r\n20240102090000.fit 512\r\n".getBytes(StandardCharsets.US_ASCII);
        FitcareBle.FileInfo info = FitcareBle.FileInfo.newBuilder().setFileName("filelist.txt").setFileSize(list.length).build();
        // Two header bytes come before the text, as in file chunks; byte 0 stays 0.
        byte[] packet = new byte[list.length + 2];
        packet[1] = 3; // the only packet
        System.arraycopy(list, 0, packet, 2, list.length);
        receive(deviceFrame(0, OBKBikeComputerCmd.OidForPostFileInfo, info.toByteArray()),
                deviceFrame(1, OBKBikeComputerCmd.OidForReceiveFile, packet));

        // With the announced file named filelist.txt, the received text is reported under
        // BikeResultFitList as parsed entries.
        List<OBKBikeComputerFile> files = (List<OBKBikeComputerFile>) result(BikeComputerResultId.BikeResultFitList);
        assertEquals(2, files.size());
        assertEquals("20240102090000.fit", files.get(1).getFileName());
        assertEquals(512, files.get(1).getSize());
    }
}
