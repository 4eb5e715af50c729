/*
 * Tests that OBKBikeComputerCmd builds well-formed command frames. Each test joins a command's
 * writes with join, strips the markers and escapes with unframe, then parses the result with
 * OBKBleTools.getValueData and checks the header fields, the CRC and the payload. The tests cover
 * a plain request, payload bytes that collide with the markers, cutting a frame to a small MTU,
 * and splitting file data into numbered packets.
 */
package com.belnolix.oneblekit.BikeComputer.Protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmd;
import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Protocol.OBKCmdValues;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** Command frames of the bike computer: 0x7e, escaped header + oid + payload + CRC16, 0x7f, cut into MTU-sized writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OBKBikeComputerCmdTest {

    /**
     * Concatenates the writes in list order, so a command cut into several writes is rebuilt as
     * the single frame the device would assemble.
     */
    static byte[] join(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    /** The frame between its markers, unescaped: header, oid, payload and CRC. */
    static byte[] unframe(byte[] frame) {
        // Also used by OBKBikeComputerProtocolTest.sent to parse each frame it splits out of the
        // written bytes.
        return OBKBleTools.translationData(OBKBleTools.baleCmdData(frame, false), false);
    }

    @Test
    public void requestFrameCarriesTypeSidLengthOidAndCrc() {
        // The argument 3 is the sid, which reappears in the low bits of the first header byte and
        // in the parsed sid.
        OBKCmdValues cmd = new OBKBikeComputerCmd().getDeviceInformation(3);
        byte[] frame = join(cmd.getCmdArray());
        assertEquals(0x7e, frame[0] & 0xff);
        assertEquals(0x7f, frame[frame.length - 1] & 0xff);

        byte[] raw = unframe(frame);
        // get (0) << 6 | request (0) << 4 | sid 3, total length 7 (with the CRC), oid 0x0001
        assertArrayEquals(new byte[]{0x03, 0x00, 0x07, 0x00, 0x01}, Arrays.copyOf(raw, 5));
        // Seven bytes are five header bytes plus a two-byte CRC, which means no payload; this
        // agrees with the length byte 0x07.
        assertEquals(7, raw.length);
        assertTrue(OBKBleTools.isCRCCheckSucceed(raw));

        OBKAnalyValues parsed = OBKBleTools.getValueData(raw);
        assertEquals(OBKBikeComputerCmd.OidForGetDeviceInfo, parsed.getOidNumber());
        assertEquals(3, parsed.getSidNumber());
        assertEquals(OBKBleCmdType.BleCmdTypeGet, parsed.getCmdType());
        assertEquals(OBKBleTransType.BleTransTypeRequest, parsed.getTransType());
        // A device-information request carries no body, so the parsed value data is empty.
        assertEquals(0, parsed.getValueData().length);
        assertEquals(OBKBleUuids.UUID_COMMON_GET, cmd.getSendUuid());
    }

    @Test
    public void markerBytesInsideAFrameAreEscapedAndRestored() throws Exception {
        // The name is ASCII, so protobuf stores it byte for byte and the payload holds the raw
        // bytes 0x7e, 0x7d and 0x7f.
        FitcareBle.FileGetReq req = FitcareBle.FileGetReq.newBuilder().setFileName("~}\u007f.fit").build();
        byte[] frame = join(new OBKBikeComputerCmd().getFileIsExist(req, 5).getCmdArray());
        // Only the first and last bytes may be markers; every byte between them must have been
        // escaped.
        for (int i = 1; i < frame.length - 1; i++) {
            int b = frame[i] & 0xff;
            assertTrue("marker inside the frame at " + i, b != 0x7e && b != 0x7f);
        }
        byte[] raw = unframe(frame);
        assertTrue(OBKBleTools.isCRCCheckSucceed(raw));
        OBKAnalyValues parsed = OBKBleTools.getValueData(raw);
        assertEquals(OBKBikeComputerCmd.OidForGetFile, parsed.getOidNumber());
        // Parsing the unescaped payload back into an equal request shows that the escaping was
        // undone exactly.
        assertEquals(req, FitcareBle.FileGetReq.parseFrom(parsed.getValueData()));
    }

    @Test
    public void framesAreCutIntoWritesOfTheBluetoothMtu() {
        OBKBikeComputerCmd cmd = new OBKBikeComputerCmd();
        // An MTU of 8 forces even this short request to span several writes.
        cmd.setBluetoothMTU(8);
        FitcareBle.FileGetReq req = FitcareBle.FileGetReq.newBuilder().setFileName("20240101080000.fit").build();
        List<byte[]> writes = cmd.getFileIsExist(req, 1).getCmdArray();
        byte[] whole = join(writes);
        // The write count is the ceiling of frame length over 8; for example, a 30-byte frame
        // needs (30 + 7) / 8 = 4 writes.
        assertEquals((whole.length + 7) / 8, writes.size());
        // Every write except the last is full; the last holds the remainder.
        for (int i = 0; i < writes.size() - 1; i++) {
            assertEquals(8, writes.get(i).length);
        }
        // The end marker comes last in the joined bytes, so the writes were cut in order.
        assertEquals(0x7f, whole[whole.length - 1] & 0xff);
    }

    @Test
    public void fileDataGoesOutInNumberedPacketsWithRunningSids() {
        // Byte i holds i mod 256, so each packet's slice can be checked against its exact position
        // in the file.
        byte[] file = new byte[300];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        // The first packet takes sid 14 as given.
        List<OBKCmdValues> packets = new OBKBikeComputerCmd().postFileData(file, 14);
        // 300 bytes split as 128 + 128 + 44, which makes three packets.
        assertEquals(3, packets.size());
        // The sid fills the low four bits of the header byte, so after 15 it wraps to 0.
        int[] sids = {14, 15, 0};
        int[] marks = {0, 2, 1};
        int[] flags = {0x00, 0x01, 0x02};
        int[] sizes = {128, 128, 44};
        for (int i = 0; i < 3; i++) {
            OBKCmdValues packet = packets.get(i);
            assertTrue(packet.isFile());
            assertEquals(sids[i], packet.getSidNumber());
            assertEquals(marks[i], packet.getMarkNumber());
            // Progress counts whole packets of 128, so the last packet reports 384 even though the
            // file is 300 bytes long.
            assertEquals((i + 1) * 128, packet.getProgressNo());
            OBKAnalyValues parsed = OBKBleTools.getValueData(unframe(join(packet.getCmdArray())));
            assertEquals(OBKBikeComputerCmd.OidForReceiveFile, parsed.getOidNumber());
            assertEquals(OBKBleCmdType.BleCmdTypePost, parsed.getCmdType());
            byte[] payload = parsed.getValueData();
            // The first payload byte is the packet's index (0, 1, 2), and the second is the flag
            // checked next.
            assertEquals(i, payload[0]);
            assertEquals(flags[i], payload[1]);
            // After the two-byte prefix comes the file slice; for the third packet that is bytes
            // 256 to 299.
            assertArrayEquals(Arrays.copyOfRange(file, i * 128, i * 128 + sizes[i]), Arrays.copyOfRange(payload, 2, payload.length));
        }
    }
}
