package cn.cydavex.blackbirdinternational.module.device.inbike.utils;

/**
 * CRC-8 of the bike computer's 20-byte command frames (byte 19 over bytes 0-18): polynomial
 * x^8 + x^2 + x + 1 (0x07), initial value 0, MSB first, no final xor.
 */
public class CRC8 {

    public static byte calcCrc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // Masked to 0-255 so that a negative byte is not sign-extended into the upper bits of
            // crc.
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) != 0) {
                    // The top bit shifts out, and the polynomial's low byte is xored in. The &
                    // 0xff keeps crc at 8 bits.
                    crc = ((crc << 1) ^ 0x07) & 0xff;
                } else {
                    crc = (crc << 1) & 0xff;
                }
            }
        }
        // An empty array gives 0. The single byte 0x01 gives 0x07, after seven plain shifts and
        // one xor.
        return (byte) crc;
    }
}
