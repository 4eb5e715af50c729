/*
 * Receives load progress: completion flag, percent done, bytes read and total bytes.
 */
package cn.cydavex.sdk.component.image.progress;

public interface OnProgressListener {
    void onProgress(boolean isComplete, int percentage, long bytesRead, long totalBytes);
}
