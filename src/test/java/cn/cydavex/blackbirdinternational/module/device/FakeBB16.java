package cn.cydavex.blackbirdinternational.module.device;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmd;
import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBleTransType;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for a BB16 bike computer (which can't be had): a FakePeripheral with the device information
 * service (serial number, firmware) and the three frame channels (get, post, push). It answers the
 * file frames the app writes from the files it holds: the transfer status, whether a file exists, the
 * file itself (its info, then its content in numbered packets), and deletes. Its file list
 * ("filelist.txt") lists the files it holds as "name size" lines.
 */
public final class FakeBB16 {

    static final UUID FRAMES = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Entries are chosen by OBKBleCmdType ordinal in send, so this order must follow that enum.
     */
    static final UUID[] CHANNELS = {UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")};
    /**
     * 0x180a is the standard Device Information service; 0x2a25 and 0x2a26 are its serial number
     * and firmware revision strings.
     */
    static final UUID INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public final FakePeripheral radio;
    /** The ride files kept on the device, by name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /**
     * Holds bytes of a frame split across several writes until it is complete.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int sid;
    /**
     * This is never reset, so packet numbers continue across files and wrap at 256 through the
     * byte cast.
     */
    private int packet;

    public FakeBB16(String mac, String name, String serial, String firmware) {
        radio = new FakePeripheral(mac, name).service(FRAMES, CHANNELS).service(INFO, SERIAL, FIRMWARE)
                .value(SERIAL, serial.getBytes(StandardCharsets.US_ASCII))
                .value(FIRMWARE, firmware.getBytes(StandardCharsets.US_ASCII))
                .onWrite(this::received);
    }

    /** Collects written packets into whole frames (0x7e ... 0x7f) and answers each. */
    private void received(byte[] written) {
        incoming.write(written, 0, written.length);
        List<byte[]> pieces = OBKBleTools.cutValueByte(incoming.toByteArray());
        // The last piece may be an incomplete frame, so fewer than two pieces means nothing is
        // complete yet.
        if (pieces.size() < 2) {
            return;
        }
        // The unfinished tail is kept for the next write; every earlier piece is a whole frame.
        incoming.reset();
        byte[] tail = pieces.get(pieces.size() - 1);
        incoming.write(tail, 0, tail.length);
        for (byte[] frame : pieces.subList(0, pieces.size() - 1)) {
            byte[] plain = OBKBleTools.translationData(OBKBleTools.baleCmdData(frame, false), false);
            OBKAnalyValues request = OBKBleTools.getValueData(plain);
            // Unparsable frames and anything that is not a request, such as the app's own replies,
            // get no answer.
            if (request != null && request.getTransType() == OBKBleTransType.BleTransTypeRequest) {
                answer(request);
            }
        }
    }

    private void answer(OBKAnalyValues request) {
        int oid = request.getOidNumber();
        // A missing body parses as an empty message, so every field reads as its default.
        byte[] body = request.getValueData() == null ? new byte[0] : request.getValueData();
        try {
            if (oid == OBKBikeComputerCmd.OidForGetFileStatus) {
                // The transfer status is always reported as idle.
                send(request.getCmdType(), request.getSidNumber(), oid, FitcareBle.FileTransStatusGetRsp.newBuilder()
                        .setFileTransStatus(FitcareBle.FileTransStatus.FILE_TRANS_STATUS_IDLE).build().toByteArray());
            } else if (oid == OBKBikeComputerCmd.OidForGetFile) {
                String name = FitcareBle.FileGetReq.parseFrom(body).getFileName();
                byte[] file = "filelist.txt".equals(name) ? fileList() : files.get(name);
                send(request.getCmdType(), request.getSidNumber(), oid,
                        FitcareBle.FileGetRsp.newBuilder().setIsExist(file != null).build().toByteArray());
                // The exists reply goes out before the file, and a missing file sends nothing
                // more.
                if (file != null) {
                    sendFile(name, file);
                }
            } else if (oid == OBKBikeComputerCmd.OidForPostDeleteFile) {
                // Deleting a name that is not held changes nothing but is still answered.
                files.remove(FitcareBle.FileDeleteReq.parseFrom(body).getFileName());
                send(request.getCmdType(), request.getSidNumber(), oid, new byte[0]);
            }
        } catch (InvalidProtocolBufferException e) {
            throw new AssertionError(e);
        }
    }

    private byte[] fileList() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            // Each line is "name size", for example "a.fit 300\r\n", in insertion order.
            list.append(file.getKey()).append(' ').append(file.getValue().length).append("\r\n");
        }
        return list.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The file's info, then its content in packets of 128 bytes: number, place (0 first, 1 middle, 2 last, 3 only), data. */
    private void sendFile(String name, byte[] file) {
        // Info and packets each take a new sid rather than the request's.
        send(OBKBleCmdType.BleCmdTypeGet, nextSid(), OBKBikeComputerCmd.OidForPostFileInfo,
                FitcareBle.FileInfo.newBuilder().setFileName(name).setFileSize(file.length).build().toByteArray());
        // "from == 0" makes an empty file still send one packet, marked only (3) with no data. A
        // 300-byte file sends 128 bytes (0), 128 bytes (1), then 44 bytes (2).
        for (int from = 0; from < file.length || from == 0; from += 128) {
            int to = Math.min(file.length, from + 128);
            boolean first = from == 0;
            boolean last = to == file.length;
            // The two extra bytes hold the packet number and place.
            byte[] data = new byte[to - from + 2];
            data[0] = (byte) (packet++);
            data[1] = (byte) (first && last ? 3 : first ? 0 : last ? 2 : 1);
            System.arraycopy(file, from, data, 2, to - from);
            send(OBKBleCmdType.BleCmdTypeGet, nextSid(), OBKBikeComputerCmd.OidForReceiveFile, data);
        }
    }

    private int nextSid() {
        // The sid cycles 1 to 15, then 0, because (15 + 1) & 0x0f is 0.
        sid = (sid + 1) & 0x0f;
        return sid;
    }

    /** A request frame on the command type's channel. */
    private void send(OBKBleCmdType type, int sid, int oid, byte[] body) {
        byte[] data = new byte[body.length + 2];
        // The oid goes first as two big-endian bytes, keeping only its low 16 bits.
        data[0] = (byte) (oid >> 8);
        data[1] = (byte) oid;
        System.arraycopy(body, 0, data, 2, body.length);
        radio.notify(CHANNELS[type.ordinal()], OBKBleTools.stitchingData(type, OBKBleTransType.BleTransTypeRequest, sid, data));
    }
}
