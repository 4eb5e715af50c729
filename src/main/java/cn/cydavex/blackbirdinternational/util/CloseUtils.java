/*
 * Closes any number of streams in one call and skips nulls, so a single finally block can close
 * whatever was opened.
 */
package cn.cydavex.blackbirdinternational.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流的工具
 */
public class CloseUtils {

    /**
     * 依次关闭每个不为 null 的流；某个关闭失败只打印异常，不影响关闭其余的。
     */
    public static void closeIO(Closeable... closeables) {
        // Only an explicit null array lands here; calling with no arguments passes an empty array
        // and the loop runs zero times.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
