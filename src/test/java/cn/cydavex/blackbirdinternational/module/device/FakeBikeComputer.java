/*
 * Simulates a bike computer on a FakePeripheral's UART service. Bytes the app writes to RX are
 * buffered by received until they form whole frames, and answer dispatches each frame on its code
 * and parameter bytes. Replies are built by send and notified on TX. Read requests are answered
 * from the public fields, write requests change those fields and get a one-byte result, and rides
 * and segments move through multi-frame exchanges. A segment upload needs its order: a 0x04/0x20
 * frame must register an id before 0x04/0x21 frames append data to it.
 */
package cn.cydavex.blackbirdinternational.module.device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for a BB18 bike computer (which can't be had): a FakePeripheral with the Nordic UART
 * service that answers the frames the app writes to RX (0x3C, length, code, parameter, data) from its
 * own state, as notifications on TX: serial number, firmware, settings, screens, wheel size, ride
 * records (their FIT files) and segments. Written from the frames BBXCommand sends and parses.
 */
public final class FakeBikeComputer {

    public static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /** Device times count seconds from 1989-12-31 00:00 UTC. */
    public static final long DEVICE_EPOCH_SECONDS = 631065600L;

    /** A ride kept on the device: when it started and its FIT file. */
    public static final class Ride {
        final long startSeconds;
        final byte[] fit;

        public Ride(long startMillis, byte[] fit) {
            // Stored relative to the device epoch: startMillis 631065660000 gives 631065660 -
            // 631065600 = 60 seconds, and any millisecond remainder is dropped by the integer
            // division.
            this.startSeconds = startMillis / 1000 - DEVICE_EPOCH_SECONDS;
            this.fit = fit;
        }
    }

    public final FakePeripheral radio;
    public long sn;
    /**
     * Sent as three bytes in this order, each cut to its low 8 bits.
     */
    public int[] firmware = {2, 1, 0};
    public int heartWarn = 170;
    public int wheel = 2096;
    public boolean autoPause = true;
    public boolean autoRecord;
    public boolean autoSleep = true;
    /** Five screens of 17 bytes: id, shown, main screen, seven 2-byte item codes (big-endian). */
    public final byte[] pages = new byte[85];
    public final List<Ride> rides = new ArrayList<>();
    /** Segment files sent to the device, by id. */
    public final Map<Long, ByteArrayOutputStream> segments = new LinkedHashMap<>();
    /**
     * Id named by the most recent 0x04/0x20 write; later 0x21 chunks are appended to that entry.
     */
    private long segmentId;

    /** Sets the item code of a screen's slot. */
    public void pageItem(int page, int item, int code) {
        // Slot offset is page*17 + 3 + item*2: page 1, item 2 puts the high byte at 17+3+4 = 24
        // and the low byte at 25; bits above 16 are lost.
        pages[page * 17 + 3 + item * 2] = (byte) (code >> 8);
        pages[page * 17 + 4 + item * 2] = (byte) code;
    }

    public int pageItem(int page, int item) {
        // Reads back the same two bytes as an unsigned big-endian number.
        return (int) number(pages, page * 17 + 3 + item * 2, 2);
    }

    /**
     * Keeps bytes of an incomplete frame between calls to received.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public FakeBikeComputer(String mac, String name, long sn) {
        this.sn = sn;
        // Initial screens: byte 0 is the screen index, byte 1 is 1, byte 2 is 1 only on screen 0,
        // and every item code starts at zero.
        for (int i = 0; i < 5; i++) {
            pages[i * 17] = (byte) i;
            pages[i * 17 + 1] = 1;
            pages[i * 17 + 2] = (byte) (i == 0 ? 1 : 0);
        }
        // Registering received as the write hook routes every packet the app writes to this
        // service here, posted on the main thread by FakePeripheral.
        radio = new FakePeripheral(mac, name).service(UART, RX, TX).onWrite(this::received);
    }

    /** Collects written packets into whole frames and answers each. */
    private void received(byte[] packet) {
        incoming.write(packet, 0, packet.length);
        byte[] all = incoming.toByteArray();
        // A frame is whole once the buffer holds its length byte (index 1) plus the two leading
        // bytes, so a length of 3 needs 5 bytes; the loop answers several frames from one packet
        // and leaves a partial tail buffered, and the start byte is not checked.
        while (all.length >= 2 && all.length >= (all[1] & 0xff) + 2) {
            int size = (all[1] & 0xff) + 2;
            byte[] frame = new byte[size];
            System.arraycopy(all, 0, frame, 0, size);
            byte[] rest = new byte[all.length - size];
            System.arraycopy(all, size, rest, 0, rest.length);
            // The buffer is rebuilt from the remainder before answer runs, so it never holds bytes
            // of a frame already taken.
            incoming.reset();
            incoming.write(rest, 0, rest.length);
            all = rest;
            answer(frame);
        }
    }

    private void answer(byte[] f) {
        // Code sits at index 2, parameter at 3 and data from index 4.
        int code = f[2] & 0xff;
        int param = f[3] & 0xff;
        // Code 0x08 asks for a value: each known parameter is answered with code 0x0a, the same
        // parameter and the current field, and an unknown one gets no reply.
        if (code == 0x08) {
            switch (param) {
                case 0x07:
                    send(0x0a, param, bigEndian(sn, 4));
                    break;
                case 0x05:
                    send(0x0a, param, new byte[]{(byte) firmware[0], (byte) firmware[1], (byte) firmware[2]});
                    break;
                case 0x13:
                    send(0x0a, param, new byte[]{(byte) heartWarn});
                    break;
                case 0x10:
                    // The default wheel of 2096 goes out as 0x08 0x30.
                    send(0x0a, param, bigEndian(wheel, 2));
                    break;
                case 0x09:
                    send(0x0a, param, new byte[]{(byte) (autoPause ? 1 : 0)});
                    break;
                case 0x12:
                    send(0x0a, param, new byte[]{(byte) (autoRecord ? 1 : 0)});
                    break;
                case 0x11:
                    send(0x0a, param, new byte[]{(byte) (autoSleep ? 1 : 0)});
                    break;
                case 0x0b:
                    // The whole 85-byte screen table is one reply with length byte 87.
                    send(0x0a, param, pages);
                    break;
                case 0x20: {
                    ByteArrayOutputStream ids = new ByteArrayOutputStream();
                    for (Long id : segments.keySet()) {
                        ids.write(bigEndian(id, 4), 0, 4);
                    }
                    // With no segments the reply is a bare three-byte frame whose length byte 1
                    // covers only the code, with no parameter; otherwise it lists 4-byte ids in
                    // insertion order.
                    if (segments.isEmpty()) {
                        radio.notify(TX, new byte[]{0x3c, 0x01, 0x0a});
                    } else {
                        send(0x0a, param, ids.toByteArray());
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (code == 0x04) {
            // Every write is acknowledged with code 0x05 and one result byte, which is 0 unless a
            // segment is refused; unknown parameters still get this acknowledgement.
            int result = 0;
            switch (param) {
                case 0x13:
                    heartWarn = f[4] & 0xff;
                    break;
                case 0x10:
                    wheel = ((f[4] & 0xff) << 8) | (f[5] & 0xff);
                    break;
                case 0x09:
                    // Only the byte value 1 turns the option on; any other value turns it off.
                    autoPause = f[4] == 1;
                    break;
                case 0x12:
                    autoRecord = f[4] == 1;
                    break;
                case 0x11:
                    autoSleep = f[4] == 1;
                    break;
                case 0x0b:
                    // The frame must carry all 85 screen bytes from index 4 onward.
                    System.arraycopy(f, 4, pages, 0, pages.length);
                    break;
                case 0x20:
                    segmentId = number(f, 4, 4);
                    // a segment it already holds is refused (1)
                    if (segments.containsKey(segmentId)) {
                        result = 1;
                    } else {
                        segments.put(segmentId, new ByteArrayOutputStream());
                    }
                    break;
                case 0x21:
                    // The chunk length is read at index 7 and its bytes from index 8; it goes to
                    // the segment named by the last 0x20 write, so that write must come first.
                    segments.get(segmentId).write(f, 8, f[7] & 0xff);
                    break;
                case 0x04:
                    rides.clear();
                    break;
                default:
                    break;
            }
            send(0x05, param, new byte[]{(byte) result});
        } else if (code == 0x0b && param == 0x20) {
            // Deletes a segment by its 4-byte id and replies 0 when it existed, 1 when it did not.
            boolean removed = segments.remove(number(f, 4, 4)) != null;
            send(0x0b, param, new byte[]{(byte) (removed ? 0 : 1)});
        } else if (code == 0x0e && param == 0x30) {
            send(0x0f, param, bigEndian(rides.size(), 2));
        } else if (code == 0x0e && param == 0x31) {
            // Rides are numbered from 1, so first 1 is rides.get(0); count is capped at the rides
            // left: 3 rides, first 2, 5 asked gives min(5, 3-2+1) = 2 entries of 9 bytes each.
            int first = f[4] & 0xff;
            int count = Math.min(f[5] & 0xff, rides.size() - first + 1);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(count);
            for (int i = 0; i < count; i++) {
                Ride r = rides.get(first - 1 + i);
                out.write(first + i);
                out.write(bigEndian(r.startSeconds, 4), 0, 4);
                // the file's size without its 2-byte CRC
                out.write(bigEndian(r.fit.length - 2, 4), 0, 4);
            }
            send(0x0f, param, out.toByteArray());
        } else if (code == 0x0e && param == 0x32) {
            // A chunk request holds a 2-byte ride number, a 3-byte offset and a 1-byte size; the
            // size is trimmed to the bytes left (a 100-byte file at offset 90 asked for 20 returns
            // 10), and the reply echoes number, offset and actual size before the bytes.
            int id = (int) number(f, 4, 2);
            int offset = (int) number(f, 6, 3);
            int size = f[9] & 0xff;
            byte[] fit = rides.get(id - 1).fit;
            size = Math.min(size, fit.length - offset);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(bigEndian(id, 2), 0, 2);
            out.write(bigEndian(offset, 3), 0, 3);
            out.write(size);
            out.write(fit, offset, size);
            send(0x0f, param, out.toByteArray());
        }
    }

    private void send(int code, int param, byte[] data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = 0x3c;
        // The length byte counts code and parameter plus data, so 85 data bytes give 87; the cast
        // keeps only the low 8 bits.
        frame[1] = (byte) (data.length + 2);
        frame[2] = (byte) code;
        frame[3] = (byte) param;
        System.arraycopy(data, 0, frame, 4, data.length);
        radio.notify(TX, frame);
    }

    /**
     * Writes the most significant byte first and drops bits beyond size bytes: 2096 in 2 bytes
     * gives 0x08, 0x30.
     */
    static byte[] bigEndian(long value, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[size - 1 - i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    static long number(byte[] b, int offset, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            // Each byte is taken as unsigned before shifting, so 0xff adds 255 rather than -1.
            v = (v << 8) | (b[offset + i] & 0xff);
        }
        return v;
    }
}
