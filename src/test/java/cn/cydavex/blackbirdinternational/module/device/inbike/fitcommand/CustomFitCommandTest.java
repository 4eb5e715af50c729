/*
 * Fixes CRC8 to a known check value and its empty-input result, then captures what
 * CustomFitCommand hands its sender and checks the get-SID packet byte by byte.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.fitcommand;

import static org.junit.Assert.assertEquals;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.inbike.utils.CRC8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Control commands to the bike computer are one 20-byte packet: 0xaa, group, command, payload, CRC-8 of bytes 0-18. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class CustomFitCommandTest {

    @Test
    public void crc8IsPolynomial07FromZero() {
        // 0xf4 is the standard check value of CRC-8 with polynomial 0x07 and zero start for the
        // ASCII digits 1 to 9; empty input leaves the zero start.
        assertEquals((byte) 0xf4, CRC8.calcCrc8("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals((byte) 0x00, CRC8.calcCrc8(new byte[0]));
    }

    @Test
    public void getSidIsOnePacketEndingInTheCrcOfTheRest() {
        List<byte[]> sent = new ArrayList<>();
        // sent::add takes the place of the Bluetooth write, so the count shows the command is
        // never split into several packets.
        new CustomFitCommand(sent::add, CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_GET_SID).send();

        assertEquals(1, sent.size());
        byte[] packet = sent.get(0);
        assertEquals(20, packet.length);
        assertEquals(0xaa, packet[0] & 0xff);
        assertEquals(0xe8, packet[1] & 0xff);
        assertEquals(0x81, packet[2] & 0xff);
        // This command carries no payload, and bytes 3 to 18 are all filled with 0xff.
        for (int i = 3; i < 19; i++) {
            assertEquals(0xff, packet[i] & 0xff);
        }
        // The last byte must equal the CRC of the 19 bytes before it.
        assertEquals(CRC8.calcCrc8(Arrays.copyOf(packet, 19)), packet[19]);
    }
}
