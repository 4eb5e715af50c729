/*
 * Appends one text line per Android Location fix to a timestamped file and manages the finished
 * log files in a directory. The constructor builds the file name and creates the file, and
 * writeLocation reopens it in append mode for every fix. close renames the file with a second
 * timestamp, which is the naming that getLogFiles matches, and clearLocationLog deletes every
 * location file in a directory, whether or not it has been closed.
 */
package cn.cydavex.blackbirdinternational.module.ride.helper;

import android.location.Location;

import cn.cydavex.blackbirdinternational.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 位置日志文件管理
 */

public class LocLogFile {
    private static final String TAG = "LocLogFile";
    String filename = null;
    /**
     * One formatter supplies both the creation timestamp in the file name and the suffix added by
     * close.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    DecimalFormat df = new DecimalFormat("#.00000");
    DecimalFormat df1 = new DecimalFormat("#.0");

    public LocLogFile(String path) {
        // The path is concatenated as given, so it must already end with a separator, for example
        // ".../logs/location_20240101120000.txt".
        filename = path + "location_" + sdf.format(new Date()) + ".txt";
        boolean rt = createFile(null);
        if (rt) {
            LogUtil.i(TAG, "createFile");
        }
    }

    /**
     * Returns true only when it has just created the file. It returns false if the file already
     * exists or creation throws. A null argument keeps the current filename.
     */
    public boolean createFile(String f) {
        if (f != null) {
            filename = f;
        }
        File file = new File(filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
                return true;
            } catch (IOException e) {
                LogUtil.e(TAG, "create file error", e);
            }
            return false;
        } else {
            return false;
        }
    }

    public void writeLocation(Location location) {
        FileOutputStream fos = null;
        try {
            // 打开文件输出流
            fos = new FileOutputStream(filename, true);
            StringBuilder content = new StringBuilder();
            content.append(new Date().toLocaleString()).append(",");
            content.append("lat:").append(df.format(location.getLatitude())).append(",");
            content.append("lng:").append(df.format(location.getLongitude())).append(",");
            content.append("alt:").append(df1.format(location.getAltitude())).append(",");
            content.append("acc:").append(df1.format(location.getAccuracy())).append(",");
            // Each record reads as local date, latitude and longitude to five decimals, altitude
            // and accuracy to one decimal, and the fix time in milliseconds, ending with ";" and
            // CRLF.
            content.append("time:").append(location.getTime()).append(";");
            content.append("\r\n");
            // 调用文件输出流对象的write方法写入数据
            fos.write(content.toString().getBytes());
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "FileNotFound:", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "IO error:", e);
        } finally {
            try {
                if (fos != null) {
                    // 将输出流关闭掉
                    fos.flush();
                    fos.close();

                }
            } catch (IOException e) {
                LogUtil.e(TAG, "IO error:", e);
            }
        }
    }

    /**
     * The renamed file becomes "location_<t1>.txt_<t2>.txt", which splits on "_" into three parts.
     * A later writeLocation would create a fresh file at the old name.
     */
    public void close() {
        File file = new File(filename);
        if (file.exists()) {
            file.renameTo(new File(filename + "_" + sdf.format(new Date()) + ".txt"));
        }
    }

    public List<File> getLogFiles(String path) {
        File basePath = new File(path);
        File[] files = basePath.listFiles((dir, name) -> {

            // An unclosed log "location_<t>.txt" splits into two parts, so only renamed logs are
            // listed.
            return name.contains("location") && name.split("_").length == 3;
        });
        // listFiles returns null when the path is missing or is not a directory; that case becomes
        // an empty list.
        return Arrays.asList(files != null ? files : new File[0]);
    }

    public void clearLocationLog(String path) {
        File basePath = new File(path);
        // Matches any name containing "location", so open logs are deleted as well as closed ones.
        // The delete results are ignored.
        File[] files = basePath.listFiles((dir, name) -> {

            if (name.contains("location")) {
                return true;
            }
            return false;
        });
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
