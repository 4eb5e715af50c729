/*
 * Byte-array helpers: an uppercase hex encoder, and a splitter that hands fixed-size chunks to a
 * callback in order.
 */
package com.melnevel.tools;

import java.util.Arrays;

public class BytesTool {

    final static char[] hexDigits = { '0', '1', '2', '3',
                                      '4', '5', '6', '7',
                                      '8', '9', 'A', 'B',
                                      'C', 'D', 'E', 'F', };

    public static String bytes2HexString(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        int length = bytes.length;
        // An empty array yields null, the same as a null array, not an empty string.
        if (length <= 0)
        {
            return null;
        }

        char[] out = new char[length << 1];//每个字节转成两个十六进制字符
        for (int i = 0, j = 0; i < length; i++)
        {
            // The byte is sign-extended to int, so the mask is needed: 0xA5 becomes 0xFFFFFFA5,
            // >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA; with the low nibble this gives "A5".
            out[j++] = hexDigits[(bytes[i] >>> 4) & 0xf];
            out[j++] = hexDigits[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public interface BytesSplitCallback{
        void onSplited(byte[] bytes);
    }
    public static void splitBytes(byte[] source, int spliteSize, BytesSplitCallback spliteCallback){
        if (null == source) return;
        if (spliteSize <= 0) return;
        if (source.length < 1) return;

        // When the whole array fits in one chunk the original array itself is passed; larger
        // inputs deliver copies.
        if (source.length <= spliteSize){
            spliteCallback.onSplited(source);
        } else {
            // The chunk count rounds up: 10 bytes with size 4 give 3 chunks of 4, 4 and 2 bytes,
            // the last one taken by the shorter branch.
            double dc = Math.ceil(((double)source.length / (double)spliteSize));
            for (int i = 0; i < dc; i++){
                if ((source.length - i * spliteSize) < spliteSize) {
                    byte[] arr = Arrays.copyOfRange(source, i * spliteSize, i * spliteSize + (source.length - i * spliteSize));
                    spliteCallback.onSplited(arr);
                } else {
                    byte[] arr = Arrays.copyOfRange(source, i * spliteSize, i * spliteSize + spliteSize);
                    spliteCallback.onSplited(arr);
                }
            }
        }

    }
}
