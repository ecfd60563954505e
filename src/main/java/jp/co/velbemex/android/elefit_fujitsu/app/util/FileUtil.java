/*
 * Static helpers for file-system work: existence checks, directory and file creation, listing,
 * deletion, copying, moving, renaming by extension, whole-file text read and write, and external
 * storage checks. Most methods catch every exception and report failure through a false, empty or
 * null return instead of throwing, so callers must check the return value. getFilesByDirectory
 * supplies the list that deleteFiles works through, and it filters names with getExtension.
 * canUseExternalStorage gates getFreeByteSize. No state is kept between calls.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * ファイル操作ユーティリティ
 */
public class FileUtil {
	/* ************************************************************* */
	// #.# class fields
	/* ************************************************************* */
	private final static String TAG = FileUtil.class.getSimpleName();

	/* ************************************************************* */
	// #.# constructor
	/* ************************************************************* */

	/**
	 * デフォルトのコンストラクタ。
	 */
	private FileUtil() {
		// Private, so the class is used only through its static methods.
		super();
	}

	/* ************************************************************* */
	// #.# public methods
	/* ************************************************************* */
	/**
	 * ファイル存在チェック
	 *
	 * @param path
	 * @return 存在するかどうか
	 */
	public static boolean isExistFile(String path) {
		boolean result = false;
		try {
			File file = new File(path);
			// isFile is already false for a missing path, so a directory and an absent path both
			// give false. Any exception, such as the one a null path raises in the File
			// constructor, also gives false.
			if (file.isFile() && file.exists()) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * ディレクトリ生成（既に存在する場合は成功扱い）
	 *
	 * @param path
	 * @return 存在するかどうか
	 */
	public static boolean createDirectory(String path) {
		boolean result = false;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				// mkdir creates only the last path component and returns false when a parent is
				// missing. A path that already exists as a regular file also counts as success,
				// because only exists is tested.
				result = dir.mkdir();
			} else {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * ファイル生成
	 *
	 * @param path
	 * @return 生成成功かどうか
	 */
	public static boolean createFile(String path) {
		boolean result = false;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			// ディレクトリがない場合は作る
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// createNewFile returns false when the file already exists, so an existing file is
			// reported as a failure. The mkdirs result is ignored, and a failed directory creation
			// shows up here instead.
			result = file.createNewFile();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * ディレクトリ内のファイル削除
	 *
	 * @param path
	 * @return 削除成功かどうか
	 */
	public static boolean deleteFiles(String path) {
		boolean result = false;
		try {
			// Only plain files directly in the directory are listed, so subdirectories and their
			// contents stay. A null list from a failed listing makes the loop throw, and the catch
			// then returns false.
			List<File> files = getFilesByDirectory(path);
			for (File file : files) {
				// ファイルの場合のみ削除
				if (file.isFile()) {
					if (!file.delete()) {
						// Stops at the first failed delete, so files earlier in the listing are
						// already gone when false is returned.
						return false;
					}
				}
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * ディレクトリとその配下を一括削除
	 *
	 * @param f
	 * @throws Exception
	 */
	public static void deleteAll(File f) throws Exception {
		// Works depth-first: children are deleted before the directory itself, because File.delete
		// removes only empty directories. Delete results are ignored, so a file that remains is
		// not reported.
		if (f.exists()) {
			if (f.isFile()) {
				f.delete();
			}
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteAll(files[i]);
				}
				f.delete();
			}
		}
	}

	/**
	 * ディレクトリ内のファイルリストを取得する（拡張子指定なし）
	 *
	 * @param directory
	 *            ディレクトリ名
	 * @return ファイルリスト
	 */
	public static List<File> getFilesByDirectory(String directory) {
		// A null extension turns off filtering in the two-argument form.
		return getFilesByDirectory(directory, null);
	}

	/**
	 * ディレクトリ内のファイルリストを取得する（拡張子指定あり）
	 *
	 * @param directory
	 *            ディレクトリ名
	 * @param extension
	 *            対象拡張子
	 * @return ファイルリスト
	 */
	public static List<File> getFilesByDirectory(String directory,
			String extension) {
		boolean isExtension = false;
		// An empty extension is treated like null and returns every file.
		if (extension != null && extension.length() > 0) {
			isExtension = true;
		}
		List<File> list = null;
		try {
			list = new ArrayList<File>();
			File dir = new File(directory);
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						// ファイルが対象拡張子と合致するか先に判定
						if (isExtension) {
							// getExtension returns the whole name when there is no dot, so
							// "README" matches extension "README". The match is case-sensitive and
							// excludes the dot: "log" matches "a.log" but ".log" does not.
							String ex = getExtension(files[i].getName());
							if (!ex.equals(extension)) {
								continue;
							}
						}
						list.add(files[i]);
					}
				}
			}
		} catch (Exception e) {
			// On any exception the partial list is dropped and null is returned. A path that is
			// not a directory gives an empty list instead.
			list = null;
		}
		return list;
	}

	/**
	 * ディレクトリ内のサブディレクトリリストを取得する（再帰処理しない）
	 *
	 * @param directory
	 *            ディレクトリ名
	 * @return ファイルリスト
	 */
	public static List<File> getSubDirectoryByDirectory(String directory) {
		// Same contract as getFilesByDirectory: an empty list for a non-directory, and null on
		// exception.
		List<File> list = null;
		try {
			list = new ArrayList<File>();
			File dir = new File(directory);
			if (dir.isDirectory()) {
				File[] dirs = dir.listFiles();
				for (int i = 0; i < dirs.length; i++) {
					if (dirs[i].isDirectory()) {
						list.add(dirs[i]);
					}
				}
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * 文字列の前後をファイル区切り文字で囲んだものを返す
	 *
	 * @param str
	 * @return
	 */
	public static String getAppendSeparator(String str) {
		// For example, "tmp" becomes "/tmp/" with the "/" separator used on Android.
		return File.separator + str + File.separator;
	}

	/**
	 * ファイルのコピー。
	 *
	 * @param srcFilePath
	 * @param destFilePath
	 * @return 失敗したらfalse。
	 * @throws IOException
	 */
	public final static boolean copyFile(String srcFilePath, String destFilePath)
			throws IOException {
		boolean result = false;
		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		final int BUF_SIZE = 4096;
		FileInputStream fileInStream = null;
		FileOutputStream fileOutStream = null;
		File srcFile = null;
		File destFile = null;
		ByteBuffer buffer = null;
		try {
			srcFile = new File(srcFilePath);
			fileInStream = new FileInputStream(srcFile);
			srcChannel = fileInStream.getChannel();

			destFile = new File(destFilePath);
			// FileOutputStream creates or truncates the destination before any byte is copied, so
			// a failed copy can leave an empty or partly written file.
			fileOutStream = new FileOutputStream(destFile);
			destChannel = fileOutStream.getChannel();
			buffer = ByteBuffer.allocateDirect(BUF_SIZE);
			while (true) {
				buffer.clear();
				// read returns -1 only at end of file; a read of 0 bytes just loops again.
				int r = srcChannel.read(buffer);
				if (r < 0) {
					break;
				}
				// flip sets the limit to the bytes just read, so write sends only those. clear on
				// the next pass makes the whole buffer available for reading again.
				buffer.flip();
				destChannel.write(buffer);
			}
			// Exceptions while opening or copying are swallowed and give false, but a failure
			// while closing in finally propagates as IOException.
			result = true;
		} catch (Exception e) {
		} finally {
			if (srcChannel != null) {
				srcChannel.close();
				srcChannel = null;
			}
			if (fileInStream != null) {
				fileInStream.close();
				fileInStream = null;
			}
			if (destChannel != null) {
				destChannel.close();
				destChannel = null;
			}
			if (fileOutStream != null) {
				fileOutStream.close();
				fileOutStream = null;
			}
			if (buffer != null) {
				buffer.clear();
				buffer = null;
			}
		}
		return result;
	}

	/**
	 * ファイルの移動。ディレクトリの移動も可能。
	 *
	 * @param srcFilePath
	 *            移動するファイルパス
	 * @param destDir
	 *            移動先ディレクトリ
	 * @return 失敗したらfalse。
	 */
	public static boolean moveFile(String srcFilePath, String destDir) {
		boolean result = false;
		File inFile = new File(srcFilePath);
		File dir = new File(destDir);
		// The source keeps its own name under destDir. renameTo returns false instead of throwing
		// when the move fails.
		result = inFile.renameTo(new File(dir, inFile.getName()));
		return result;
	}

	/**
	 * ファイルの更新日時を変更する。（秒未満は切り捨て）
	 *
	 * @param file
	 * @param millis
	 */
	public static void changeModification(File file, long millis) {
		// Drops the sub-second part: for example, 1234567 ms becomes 1234000. A negative value
		// makes setLastModified throw IllegalArgumentException.
		file.setLastModified((millis / 1000) * 1000);
	}

	/**
	 * ファイルを読み込み、文字列で返す。
	 *
	 * @param filePath
	 * @return 文字列
	 */
	public static String readFile(String filePath) {
		// A missing, unreadable or failed file all give the empty string, so callers cannot tell
		// an empty file from a failure.
		String result = "";
		try {
			File file = new File(filePath);
			if (file.isFile() && file.canRead()) {
				BufferedReader br = null;
				try {
					// InputStreamReader uses the platform default charset, and the text is read
					// one char at a time.
					br = new BufferedReader(new InputStreamReader(
							new FileInputStream(file)));
					StringBuffer sb = new StringBuffer();
					while (true) {
						int ch = br.read();
						if (ch == -1) {
							break;
						}
						sb.append((char) ch);
					}
					br.close();
					result = sb.toString();
				} catch (Exception e) {
					br.close();
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 指定ファイルへ文字列を書き込む
	 *
	 * @param path
	 * @param data
	 * @return
	 */
	public static boolean writeFile(String path, String data) {
		boolean result = false;
		try {
			File file = new File(path);
			// Writes when the file is absent, creating it, or when it is writable. An existing
			// read-only file is skipped and false is returned. FileWriter truncates any earlier
			// content.
			if (!file.isFile() || file.canWrite()) {
				PrintWriter pw = new PrintWriter(new BufferedWriter(
						new FileWriter(file)));
				pw.write(data);
				pw.close();
				// PrintWriter keeps its I/O errors to itself
				result = !pw.checkError();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * ファイルの拡張子を変更する。<br>
	 * 入力ファイルのディレクトリも含めて出力されるので注意。
	 *
	 * @param filePath
	 *            入力ファイルのパス
	 * @param extension
	 *            新しい拡張子
	 * @return 変更後のファイルパス（変更できなかった場合はnull）
	 */
	public static String changeExtension(String filePath, String extension)
			throws Exception {
		String returnVal = null;
		if (filePath == null || extension == null) {
			return returnVal;
		}
		File in = new File(filePath);
		// Only the name is tested for a dot, so a path such as "dir.v1/file" gets the extension
		// appended. The new extension is used as given and must include its own dot: "a/b.txt"
		// with ".csv" gives "a/b.csv", and with "csv" gives "a/bcsv".
		if (in.getName().lastIndexOf(".") == -1) {
			returnVal = filePath + extension;
		} else {
			// Cutting at the last dot of the full path hits the dot in the name, because the name
			// contains a dot and comes last in the path.
			int positionOfFullPath = filePath.lastIndexOf(".");
			String pathWithoutExt = filePath.substring(0, positionOfFullPath);
			returnVal = pathWithoutExt + extension;
		}
		// Renames the file on disk as well as building the string, and returns null when the
		// rename fails.
		if (!in.renameTo(new File(returnVal))) {
			returnVal = null;
		}
		return returnVal;
	}

	/**
	 * ファイル名から拡張子を抽出する。<br>
	 * 拡張子がない場合はファイル名をそのまま返す。
	 *
	 * @param fileName
	 * @return ファイル拡張子
	 */
	public static String getExtension(String fileName) throws Exception {
		String returnVal = null;
		if (fileName == null) {
			return returnVal;
		}
		returnVal = fileName;
		// "a.tar.gz" gives "gz", "name." gives an empty string, and a name with no dot is returned
		// unchanged.
		int point = fileName.lastIndexOf(".");
		if (point != -1) {
			returnVal = fileName.substring(point + 1);
			return returnVal;
		}
		return returnVal;
	}

	/**
	 * 外部ストレージが利用可能か判定する。
	 *
	 * @return Readable or Writable
	 */
	public final static boolean canUseExternalStorage() {
		String state = Environment.getExternalStorageState();
		// Read-only media counts as usable, so a caller that writes must check for a writable
		// state itself.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * 外部ストレージの空き容量を返す。
	 *
	 * @return 空き容量（byte）。利用不可の場合は-1。
	 */
	public final static long getFreeByteSize() {
		if (canUseExternalStorage()) {
			// getFreeSpace gives the free bytes on the external storage partition. -1 marks
			// storage that cannot be used.
			return Environment.getExternalStorageDirectory().getFreeSpace();
		}
		return -1;
	}

}
