/*
 * Reads, writes, copies, zips, serializes and converts local files, and posts a FIT file to the
 * Strava uploads endpoint. Each method is a stateless static helper; the only shared member is the
 * log tag. Most methods report failure by logging and returning null, false or an empty string
 * instead of throwing, though a few declare IOException or Exception. The zip methods use
 * getFileNameFromFullPath to name entries, and convertHeic2Jpg uses getFileName to build its
 * output name.
 */
package cn.cydavex.blackbirdinternational.util;

import android.graphics.Bitmap;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.sdk.util.ToastUtil;

import com.aliyun.libheif.HeifInfo;
import com.aliyun.libheif.HeifNative;
import com.aliyun.libheif.HeifSize;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具类
 *
 */
public class FileUtil {

	/**
	 * Log tag for most LogUtil calls here; the zip, copy and stream methods log under their own
	 * literal tags instead.
	 */
	private static String TAG = "FileUtil";

	/**
	 * 文件转换为字节数组
	 * 
	 * @param file
	 * @return
	 */
	public static byte[] getBytesFromFile(File file) {
		// A null file and a read error both give null, so the caller gets the same result for
		// either case.
		if (file == null) {
			return null;
		}
		try {
			FileInputStream stream = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			// Copies in 1000-byte chunks; the ByteArrayOutputStream grows as needed, so files of
			// any size that fit in memory work.
			byte[] b = new byte[1000];
			int n = 0;
			while ((n = stream.read(b)) != -1) {
				out.write(b, 0, n);
			}
			stream.close();
			out.close();
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
			// contents.
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 将byte[]转换为文件，文件已存在时覆盖其内容
	 * 
	 * @param bfile
	 * @param filePath
	 * @return
	 */
	public static File getFileFromBytes(byte[] bfile, String filePath) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			// A null filePath throws here and leaves file null; any later failure still returns
			// the File object, so a non-null result does not prove the bytes were written.
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening without append truncates the file, which is what replaces an existing file's
			// contents.
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 将一个序列化对象转换为字节数组
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public static byte[] getBytesFromObject(Serializable obj) throws Exception {
		if (obj == null) {
			return null;
		}
		// Uses Java serialization; the bytes can be turned back into an object with
		// getObjectFromBytes.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);
		o.writeObject(obj);
		return b.toByteArray();
	}

	/**
	 * 将一个字节数组反序列化为对象
	 * 
	 * @param bytes
	 * @return
	 * @throws Exception
	 */
	public static Object getObjectFromBytes(byte[] bytes) throws Exception {
		// Empty input returns null here; ObjectInputStream would otherwise throw when it finds no
		// stream header.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteArrayInputStream b = new ByteArrayInputStream(bytes);
		ObjectInputStream o = new ObjectInputStream(b);
		return o.readObject();
	}

	/**
	 * 读取文本文件
	 * 
	 * @param sourceFile
	 * @return
	 * @throws IOException
	 */
	public static String readTextFile(File sourceFile) throws IOException {
		if (sourceFile == null) {
			LogUtil.e(TAG, "cache file not found!");
			return "";
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
		String line = null;
		// readLine drops line terminators and lines are appended with no separator, so a file
		// holding "a\nb" reads back as "ab".
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * 写文本文件
	 * 
	 * @param sourceFile
	 * @throws IOException
	 */
	public static void writeTextFile(File sourceFile, String str, boolean append) throws IOException {
		// A null file is logged and ignored rather than reported to the caller.
		if (sourceFile == null) {
			LogUtil.e(TAG, "cache file not found when writing!");
			return;
		}
		if (!sourceFile.exists()) {
			sourceFile.createNewFile();
		}
		FileOutputStream fos = null;
		try {
			// With append true the text goes after the existing content; with false the file is
			// truncated first. Open and write errors are only logged, but flush and close below
			// can still throw IOException.
			fos = new FileOutputStream(sourceFile, append);
			fos.write(str.getBytes("UTF-8"));
		} catch (Exception e) {
			LogUtil.e(TAG, "写入失败：" + e.toString());
		}
		if (fos != null) {
			fos.flush();
			fos.close();
		}
	}

	/**
	 * Overwrites: delegates with append set to false.
	 */
	public static void writeTextFile(File sourceFile, String str) throws IOException {
		FileUtil.writeTextFile(sourceFile, str, false);
	}

	/**
	 * 从全路径中取出文件名
	 *
	 * @param fullPath
	 * @return
	 */
	public static String getFileNameFromFullPath(String fullPath) {
		String targetName = fullPath;
		// For "/sdcard/a/b.txt" the last separator is at index 9, giving "b.txt"; a separator only
		// at index 0, as in "/b.txt", is not > 0, so the path comes back unchanged.
		int index = fullPath.lastIndexOf(File.separator);
		if (index > 0) {
			targetName = fullPath.substring(index + 1);
		}
		return targetName;
	}

	/**
	 * 根据全路径删除文件
	 * 
	 * @param fullPath
	 */
	public static void deleteFileByPath(String fullPath) {
		// Gives no indication of whether a file existed or whether deletion succeeded.
		File file = new File(fullPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 压缩文件
	 * 
	 * @param srcFileName
	 * @param zipedFileName
	 * @return
	 */
	public static boolean zipOneFile(String srcFileName, String zipedFileName) {
		boolean result = false;
		try {
			File zipFile = new File(zipedFileName);
			// An existing archive is deleted; otherwise an empty file is created. Either way the
			// FileOutputStream below creates or truncates it.
			if (zipFile.exists()) {
				zipFile.delete();
			} else {
				try {
					zipFile.createNewFile();
				} catch (IOException e) {
					return false;
				}
			}
			BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(zipFile));
			ZipOutputStream zStream = new ZipOutputStream(buf);
			File srcFile = null;
			srcFile = new File(srcFileName);
			String tempFilePath = srcFileName;
			String targetName = getFileNameFromFullPath(tempFilePath);
			// The entry is named by the last path segment, so the archive stores no directory
			// structure.
			zStream.putNextEntry(new ZipEntry(targetName));
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile.getPath()), 1024);
			int len = -1;
			byte[] buffer = new byte[1024];
			// With a non-empty buffer read returns a positive count or -1, so this loop stops only
			// at end of file.
			while ((len = bis.read(buffer)) > 0) {
				zStream.write(buffer, 0, len);
			}
			bis.close();
			zStream.closeEntry();
			zStream.flush();
			zStream.close();
			result = true;
		} catch (Exception ex) {
			LogUtil.e("File", "zip file error");
			result = false;
		}
		// true only when every step above finished; any exception along the way yields false.
		return result;
	}

	/**
	 * 压缩文件
	 * 
	 * @param filePaths
	 * @param zipedFileName
	 * @return
	 */
	public static boolean zipFiles(String[] filePaths, String zipedFileName) {
		boolean result = false;
		try {
			File zipFile = new File(zipedFileName);
			if (zipFile.exists()) {
				zipFile.delete();
			} else {
				try {
					zipFile.createNewFile();
				} catch (IOException e) {
					return false;
				}
			}
			BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(zipFile));
			ZipOutputStream zStream = new ZipOutputStream(buf);
			File srcFile = null;
			String tempFilePath;
			String targetName;
			BufferedInputStream bis;
			int len;
			byte[] buffer;
			// Each path becomes a top-level entry named by its file name; two paths with the same
			// name make putNextEntry throw, and the method returns false.
			for (int i = 0; i < filePaths.length; i++) {
				tempFilePath = filePaths[i];
				srcFile = new File(tempFilePath);
				targetName = getFileNameFromFullPath(tempFilePath);
				zStream.putNextEntry(new ZipEntry(targetName));
				bis = new BufferedInputStream(new FileInputStream(srcFile.getPath()), 1024);
				len = -1;
				buffer = new byte[1024];
				while ((len = bis.read(buffer)) > 0) {
					zStream.write(buffer, 0, len);
				}
				bis.close();
				zStream.flush();
			}
			// putNextEntry closes the previous entry itself, so only the last entry is closed
			// here.
			zStream.closeEntry();
			zStream.flush();
			zStream.close();
			result = true;
		} catch (Exception ex) {
			LogUtil.e("File", "zip file error");
			result = false;
		}
		return result;
	}

	/**
	 * 根据URL获取文件名
	 * 
	 * @param urlPath
	 * @return
	 */
	public static String getFileName(String urlPath) {
		int start = urlPath.lastIndexOf("/");
		return (start != -1) ? urlPath.substring(start + 1, urlPath.length()) : null;
	}

	/** 判断文件是否存在 */
	public static boolean checkExists(String fileName) {
		File newPath = new File(fileName);
		return newPath.exists();
	}

	/** copy 文件 */
	public static boolean copyFile(File src, File dest, Boolean replacedIfExist) {
		if (src.exists() == false) {
			return false;
		}
		if (src.isFile() == false) {
			return false;
		}
		if (src.canRead() == false) {
			return false;
		}
		// Creates missing parent directories so the FileOutputStream below can open dest.
		if (dest.getParentFile().exists() == false) {
			dest.getParentFile().mkdirs();
		}
		// When replacedIfExist is false or null an existing dest is left untouched.
		if (dest.exists()) {
			if (!Boolean.TRUE.equals(replacedIfExist)) {
				return false;
			}
			// An existing dest is replaced by deleting it and writing a fresh copy.
			dest.delete();
		}

		try {
			InputStream instream = new FileInputStream(src);
			OutputStream outstream = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = instream.read(buffer)) > 0) {
				outstream.write(buffer, 0, length);
			}
			instream.close();
			outstream.close();
		} catch (Exception ex) {
			LogUtil.e("readfile", ex.getMessage());
			return false;
		}

		return true;
	}

	/** 将文件内容保存为磁盘文件 */
	public static boolean saveFile(File target, byte[] filecontent) {
		if (filecontent == null) {
			return false;
		}
		if (target == null) {
			return false;
		}
		FileOutputStream streamout;
		try {

			// The file is truncated or created, but parent directories are not; a missing parent
			// makes this throw, and the method returns false.
			streamout = new FileOutputStream(target);
			BufferedOutputStream bufout = new BufferedOutputStream(streamout);
			bufout.write(filecontent);
			bufout.close();
			streamout.close();

		} catch (Exception e) {
			LogUtil.e(TAG, "saveFile");
			return false;
		}
		return true;
	}

	/**
	 * Streams a readable regular file into a caller-supplied stream. The caller owns outstream: it
	 * is neither flushed nor closed here.
	 */
	public static boolean saveFileToOutStream(File src, OutputStream outstream) {
		if (src.exists() == false) {
			return false;
		}
		if (src.isFile() == false) {
			return false;
		}
		if (src.canRead() == false) {
			return false;
		}
		try {
			InputStream instream = new FileInputStream(src);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = instream.read(buffer)) > 0) {
				outstream.write(buffer, 0, length);
			}
			instream.close();
		} catch (Exception ex) {
			LogUtil.e("savefile", ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 将heic格式转换为jpg，不是heic时返回原路径
	 * 
	 * @param heicPath
	 * @return
	 */
	public static String convertHeic2Jpg(String heicPath) {
		// Converted files are written to the app's GLIDE directory from Constants, with the output
		// name built by plain string concatenation.
		String jpgDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.GLIDE);
		String filePath = heicPath;
		InputStream fis = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		FileOutputStream fos = null;
		byte[] encoded;
		try {
			// For "/dcim/IMG_1.heic" the name becomes "IMG_1" and the target is jpgDir +
			// "IMG_1.jpg". A path with no "/" or a name with no "." throws here, and the method
			// returns "".
			String tempName = getFileName(heicPath);;
			tempName = tempName.substring(0, tempName.lastIndexOf("."));
			filePath = jpgDir + tempName + ".jpg";
			// The jpg file is created only after the input has been read and found to be HEIC.
			fis = new FileInputStream(heicPath);
			byte[] buffer = new byte[8192];
			int len;
			byteArrayOutputStream = new ByteArrayOutputStream();
			while ((len = fis.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			HeifInfo heifInfo = new HeifInfo();
			encoded = byteArrayOutputStream.toByteArray();
			// The whole file is read into memory before the check; if it is not HEIC the original
			// path is returned and nothing is written.
			if (HeifNative.isHeic(encoded.length, encoded)) {
				HeifNative.getInfo(heifInfo, encoded.length, encoded);
				// Only the first frame is decoded; ARGB_8888 needs 4 bytes per pixel for the
				// bitmap.
				HeifSize heifSize = heifInfo.getFrameList().get(0);
				Bitmap bitmap = Bitmap.createBitmap(heifSize.getWidth(), heifSize.getHeight(), Bitmap.Config.ARGB_8888);
				HeifNative.toRgba(encoded.length, encoded, bitmap);
				fos = new FileOutputStream(filePath);
				// JPEG at quality 100. The stream is flushed and closed in the finally block after
				// this return value is chosen.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				return filePath;
			}
			return heicPath;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when an exception was caught above.
		return "";
	}

	/**
	 * Posts the file at recordFitName as multipart form data with data_type "fit" and a bearer
	 * token from ShareUtil. When there is no token nothing is sent. The result arrives
	 * asynchronously: success is only logged, and an error shows a toast.
	 */
	public static void uploadStrava(String recordFitName) {
		final String accessToken = ShareUtil.getAccessToken(AppApplication.getContext());
		if (accessToken != null) {
			File file = new File(recordFitName);
			LogUtil.e(TAG, "recordFItName：" + recordFitName);
			EasyHttp.post("https://www.strava.com/api/v3/uploads")
					.headers("Content-Type", "multipart/form-data")
					.headers("Authorization", "Bearer " + accessToken)
					.params("file", file, file.getName(), null)
					.params("data_type", "fit")
					.execute(new SimpleCallBack<String>() {
						@Override
						public void onSuccess(String identify) {
							LogUtil.e(TAG, "上传成功" + identify);

						}

						@Override
						public void onError(ApiException e) {
							ToastUtil.showToast(AppApplication.getContext().getString(R.string.strava_file_upload_faild) + ":" + e.toString());
							LogUtil.e(TAG, "上传失败" + e.toString());
						}
					});
		}

	}

}
