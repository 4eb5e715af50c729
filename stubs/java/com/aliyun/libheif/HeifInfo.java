// Stand-in for Aliyun libheif com.aliyun.libheif.HeifInfo (native library, not served by Maven
// Central): the frames HeifNative.getInfo found in an image.
package com.aliyun.libheif;

import java.util.ArrayList;
import java.util.List;

public class HeifInfo {
    private final List<HeifSize> frameList = new ArrayList<>();

    public List<HeifSize> getFrameList() {
        return frameList;
    }
}
