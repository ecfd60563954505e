/*
 * Unpacks every entry of a zip file into one flat destination directory, keeping only the last
 * path segment of each entry name as the file name. Entries are read in stream order, and each one
 * is copied in 1 KB chunks through its own buffered stream, which is closed before the next entry
 * starts.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	
	private static final String TAG = ZipUtil.class.getSimpleName();

	public static final void extract(String filePath, String destDir) throws IOException {

		ZipInputStream zis = null;
		BufferedOutputStream bos = null;

		try {
			int BUFFER_SIZE = 1024;

			zis = new ZipInputStream(new FileInputStream(filePath));
			
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {

				File newfile = new File(ze.getName());
				// destDir is joined by plain concatenation, so it must end with a separator: entry
				// "a/b.txt" with destDir "/x/" is written to "/x/b.txt".
				FileOutputStream fos = new FileOutputStream(destDir + newfile.getName());

				bos = new BufferedOutputStream(fos);

				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				while ((len = zis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}

				zis.closeEntry();

				bos.close();
				// Cleared so that the finally block only closes a stream that an exception left
				// open partway through an entry.
				bos = null;
			}
		} finally {
			if (zis != null) {
				zis.close();
			}
			if (bos != null) {
				bos.close();
			}
		}
	}
}
