// Stand-in for Aliyun libheif com.aliyun.libheif.HeifSize (native library, not served by Maven
// Central): the pixel size of one HEIF frame.
package com.aliyun.libheif;

public class HeifSize {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
