/*
 * Debug logging front end whose public level methods (v, d, i, w, e) have empty bodies, so every
 * call does nothing. The private helpers format a stack frame as "[Class#method:line]", print a
 * throwable and its trace to Logcat, and append timestamped lines to an app-private file through
 * OneLineWriter. File output needs a context stored by setContext first and is skipped silently
 * without one.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.velbemex.android.elefit_fujitsu.common.AppConfig;

/**
 ************************************************************
 * <li>DEBUGログ設定 </li> <br>
 * ************************************************************
 */
public class LogUtil {
	/** class name */
	private static final String TAG = LogUtil.class.getSimpleName();

	/** application context */
	private static Context _context = null;

	public static void v() {}

	public static void v(final String detail) {}

	public static void d() {}

	public static void d(final String detail) {}

	public static void i() {}

	public static void i(final String detail) {}

	public static void w(final String detail) {}

	public static void w(final String detail, final Throwable tr) {}

	public static void e(final String detail) {}

	public static void e(final String detail, final Throwable tr) {}

	public static void e(final Throwable tr) {}


	/**
	 *
	 * @param str
	 * @return 空の場合「(null)」を返す。
	 */
	private static String null2str(final String str) {
		// Lets a null message appear visibly in the output instead of as the bare word null.
		return (str == null) ? "(null)" : str;
	}

	/**
	 * 例外とそのスタックトレースを出力する。
	 * @param tr
	 */
	private static void printThrowable(final Throwable tr) {
		// Writes one Logcat line for the exception type and message, then one line for each frame,
		// formatted by getMetaInfo.
		Log.e(TAG, tr.getClass().getName() + ": " + tr.getMessage());
		for (StackTraceElement stackElm : tr.getStackTrace()) {
			Log.e(TAG, "  at " + getMetaInfo(stackElm));
		}
	}


	/**
	 *
	 * @return ロガー自身を排除したメタ情報を返す。
	 */
	private static String getMetaInfo() {
		// Index 4 is a fixed depth counted from Thread.getStackTrace. Adding or removing a call
		// layer between the logging caller and this method changes which frame is reported.
		final int logicLayer = 4;
		StackTraceElement self = Thread.currentThread().getStackTrace()[logicLayer];
		return getMetaInfo(self);
	}


	/**
	 *
	 * @param stackElm
	 * @return メタ情報を返す。
	 */
	public static String getMetaInfo(StackTraceElement stackElm) {
		String className = stackElm.getClassName();
		//クラス名はパッケージ名を除去。
		int pos = className.lastIndexOf(".");
		// With no dot, lastIndexOf returns -1 and substring(0) keeps the whole name. "a.b.C" gives
		// "C", and a nested class keeps its "$" part, as in "Outer$Inner".
		className = className.substring(pos + 1);
		String method = stackElm.getMethodName();
		// getLineNumber is negative when the line is unknown, for example -2 for native methods.
		int line = stackElm.getLineNumber();
		return "[" + className + "#" + method + ":" + line + "]";
	}

	/**
	 * アプリケーションのコンテキストを格納する。
	 * @param _c コンテキスト
	 */
	public static void setContext(Context _c) {
		// The stored reference stays for as long as the class is loaded and is shared by every log
		// call.
		_context = _c;
	}


	/**
	 * ログ文字列をファイルへ出力する。(タイムスタンプ付き)
	 * @param sLog ログ文字列
	 */
	private static void outputLog(String sLog) {
		if (_context != null) {
			Calendar calendar = Calendar.getInstance();
			// A new SimpleDateFormat is built on each call, so concurrent calls share no
			// formatter.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			OneLineWriter writer = null;
			try {
				// A new writer opens and closes the file for every line, so each entry is written
				// out before the method returns.
				writer = new OneLineWriter(_context);
				writer.output("[" + sdf.format(calendar.getTime()) + "]" + sLog);
				writer.close();
				// Setting the writer to null after a successful close stops finally from closing
				// it again. When an exception occurs, finally closes the writer that is still
				// open.
				writer = null;
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally {
				if (writer != null) {
					try {
						writer.close();
					}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/** 1行書き込みクラス */
	private static class OneLineWriter{

		/** 抽象化されてない改行コード */
		private final String CRLF = "\r\n";

		/** ファイル出力ストリームオブジェクト */
		private FileOutputStream _outputStream;

		/** アウトプットライター */
		private PrintWriter _printWriter;


		/**
		 * コンストラクタ
		 * @param _context コンテキスト
		 * @exception FileNotFoundException
		 * @exception UnsupportedEncodingException
		 */
		public OneLineWriter(Context _context) throws FileNotFoundException, UnsupportedEncodingException {
			// MODE_APPEND adds to the existing file in the app's private files directory instead
			// of truncating it.
			_outputStream = _context.openFileOutput(AppConfig.DEBUG_LOG_FILE_NAME, Context.MODE_APPEND);
			// Encodes explicitly as UTF-8, so the file's encoding does not depend on the device
			// default.
			_printWriter = new PrintWriter(new OutputStreamWriter(_outputStream, "UTF-8"));
		}


		/**
		 * 文字列をファイルに出力する。
		 * @param sData 文字列
		 * @throws IOException
		 */
		public void output(String sData) throws IOException {

			if (_outputStream == null || _printWriter == null) return;
			// Every line ends with CRLF on every platform.
			_printWriter.append(sData + CRLF);
		}


		/**
		 * 出力完了
		 * @throws IOException
		 */
		public void close() throws IOException {

			if (_outputStream == null || _printWriter == null) return;
			// Flushes buffered text before the streams are closed, so the last line is not lost.
			_printWriter.flush();
			_printWriter.close();
			_outputStream.close();
		}
	}
}
