/*
 * Loads a whole file into a byte array, and reports the free space on the file system holding a
 * path.
 */
package app.net;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;

public class FileUtils {
	public static byte[] readBytes(File file) {
		if (file.exists() && file.isFile()) {
			// A missing path, a directory, or any error while opening or reading gives null.
			byte[] data = new byte[(int) file.length()];

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				fis.read(data);
				return data;
			} catch (Throwable e) {
				if (ServerConfig.debug) {
					e.printStackTrace();
				}
			} finally {
				IoUtils.close(fis);
			}
		}

		return null;
	}

	public static byte[] readBytes(String path) {
		return readBytes(new File(path));
	}

	public static long getAvailableBytes(File path) {
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// For example, 1000 free blocks of 4096 bytes give 4,096,000 bytes.
		return availableBlocks * blockSize;
	}
}
