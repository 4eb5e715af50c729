/*
 * Turns text holding hexadecimal digits into bytes or numbers by scanning it character by
 * character. The methods skip the same things: non-hex characters, any text inside parentheses
 * with nesting counted, and a 0 directly followed by x or X. parse packs digit pairs into a
 * caller's byte array, while parseLong and parseInt shift every digit into one number. The
 * whole-text overloads return 0 for null or empty input.
 */
package com.ralmetro.ble.libcomx.util;

/**
 * 解析16进制字符串
 */
public class HexStringParser
{
    /**
     * 将普通的16进制字符串转为byte数组
     *
     * @param buffer     16进制字符串
     * @param bytes      存放转换结果的字节数组
     * @param offset     从字节数组的偏移地址开始存
     * @param byteLength 最多写入的字节个数
     * @return 返回转换完成的字节个数
     */
    public static int parse(CharSequence buffer, byte[] bytes,
                            int offset, int byteLength)
    {
        // Null text or array, a negative offset or a byteLength below 1 writes nothing and returns
        // 0.
        if ((buffer == null) || (bytes == null) || (offset < 0) || (byteLength < 1))
        {
            return 0;
        }

        final int length = buffer.length();
        // end is the exclusive write limit, clamped to the array: with 4 bytes, offset 1 and
        // byteLength 10, end is 4 and at most 3 bytes are written. An offset at or past the array
        // length stops the loop at once.
        final int end = (offset + byteLength) > bytes.length ? bytes.length : offset + byteLength;
        int i = 0;
        // value collects pending nibbles and byteCount their bits; two digits make a byte even
        // across skipped characters, so "1 (x) 2" yields 0x12.
        int byteCount = 0;
        int value = 0;
        int outCount = 0;
        char ch;

        for (i = 0; i < length; ++i)
        {
            if (offset >= end)
            {
                break;
            }

            ch = buffer.charAt(i);
            // Skips a parenthesized section, counting nesting so "(a(b)c)" is skipped whole; the
            // loop stops on the closing paren and the outer ++i steps past it. An unclosed paren
            // skips the rest of the text.
            if (ch == '(')
            {
                int level = 1;
                for (i += 1; i < length; ++i)
                {
                    ch = buffer.charAt(i);
                    if (ch == '(')
                    {
                        level += 1;
                    } else if (ch == ')')
                    {
                        level -= 1;
                        if (level <= 0)
                        {
                            break;
                        }
                    }
                }
            } else if (ch == '0')
            {
                // A 0 followed by x or X is a prefix, and both characters are skipped; any other 0
                // is an ordinary digit.
                if (i + 1 < length)
                {
                    char next = buffer.charAt(i + 1);
                    if (next == 'x' || next == 'X')
                    {
                        ++i;
                        continue;
                    }
                }
                if ((ch >= '0') && (ch <= '9'))
                {
                    value <<= 4;
                    value |= (ch - '0');
                    byteCount += 4;
                } else if ((ch >= 'A') && (ch <= 'F'))
                {
                    value <<= 4;
                    value |= (ch - 'A' + 10);
                    byteCount += 4;
                } else if ((ch >= 'a') && (ch <= 'f'))
                {
                    value <<= 4;
                    value |= (ch - 'a' + 10);
                    byteCount += 4;
                } else
                {
                    continue;
                }

                // A second nibble completes a byte, which is written before the accumulator is
                // cleared.
                if (byteCount >= 8)
                {
                    bytes[offset++] = (byte) (value & 0xFF);
                    ++outCount;
                    byteCount = 0;
                    value = 0;
                }
            } else if ((ch >= '0') && (ch <= '9'))
            {
                value <<= 4;
                value |= (ch - '0');
                byteCount += 4;
            } else if ((ch >= 'A') && (ch <= 'F'))
            {
                value <<= 4;
                value |= (ch - 'A' + 10);
                byteCount += 4;
            } else if ((ch >= 'a') && (ch <= 'f'))
            {
                value <<= 4;
                value |= (ch - 'a' + 10);
                byteCount += 4;
            } else
            {
                continue;
            }

            if (byteCount >= 8)
            {
                bytes[offset++] = (byte) (value & 0xFF);
                ++outCount;
                byteCount = 0;
                value = 0;
            }
        }

        // A leftover single digit becomes its own byte if room remains: "0x1A (ff) b" gives 0x1A,
        // then 0x0B, and returns 2.
        if (byteCount == 4)
        {
            if (offset < end)
            {
                bytes[offset++] = (byte) (value & 0x0F);
                ++outCount;
            }
        }

        return outCount;
    }

    /**
     * Reads length characters from offset as one hex number with the same skipping rules as parse.
     * Each digit shifts the result left by 4, so only the last 16 digits survive in a long. For
     * example, "12(34)5" reads 1, 2 and 5 and gives 0x125 = 293.
     */
    public static long parseLong(CharSequence buffer, int offset, int length)
    {
        long res = 0;
        if ((buffer == null) || (offset < 0) || (length < 1))
        {
            return res;
        }

        final int pos = offset;
        final int end = pos + length;
        final int len = buffer.length();
        char ch;

        // The range is clipped to the text, so an offset past the end yields an empty loop and 0;
        // from here on length holds the exclusive end index rather than a count.
        offset = pos > len ? len : pos;
        length = end > len ? len : end;

        for (int i = offset; i < length; ++i)
        {
            ch = buffer.charAt(i);
            // A skipped paren section ends at the range end even when its closing paren lies
            // beyond it.
            if (ch == '(')
            {
                int level = 1;
                for (i += 1; i < length; ++i)
                {
                    ch = buffer.charAt(i);
                    if (ch == '(')
                    {
                        level += 1;
                    } else if (ch == ')')
                    {
                        level -= 1;
                        if (level <= 0)
                        {
                            break;
                        }
                    }
                }
            } else if (ch == '0')
            {
                if (i + 1 < length)
                {
                    char next = buffer.charAt(i + 1);
                    if (next == 'x' || next == 'X')
                    {
                        ++i;
                        continue;
                    }
                }
                if ((ch >= '0') && (ch <= '9'))
                {
                    res <<= 4;
                    res |= (ch - '0');
                } else if ((ch >= 'A') && (ch <= 'F'))
                {
                    res <<= 4;
                    res |= (ch - 'A' + 10);
                } else if ((ch >= 'a') && (ch <= 'f'))
                {
                    res <<= 4;
                    res |= (ch - 'a' + 10);
                }
            } else if ((ch >= '0') && (ch <= '9'))
            {
                res <<= 4;
                res |= (ch - '0');
            } else if ((ch >= 'A') && (ch <= 'F'))
            {
                res <<= 4;
                res |= (ch - 'A' + 10);
            } else if ((ch >= 'a') && (ch <= 'f'))
            {
                res <<= 4;
                res |= (ch - 'a' + 10);
            }
        }

        return res;
    }

    /**
     * Reads the whole text; null or empty text gives 0.
     */
    public static long parseLong(CharSequence buffer)
    {
        if ((buffer == null) || (buffer.length() == 0))
        {
            return 0;
        }

        return parseLong(buffer, 0, buffer.length());
    }

    /**
     * Keeps only the low 32 bits of parseLong, so "FFFFFFFF" gives -1.
     */
    public static int parseInt(CharSequence buffer, int offset, int length)
    {
        return (int) parseLong(buffer, offset, length);
    }

    public static int parseInt(CharSequence buffer)
    {
        if ((buffer == null) || (buffer.length() == 0))
        {
            return 0;
        }

        return parseInt(buffer, 0, buffer.length());
    }
}
