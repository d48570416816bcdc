/*
 * Sends app logging to logcat under one shared tag and, when enabled, appends lines to files. Most
 * level methods pass through isShowLog, which is true when DEBUG is set or logcat allows that
 * level for TAG; the e methods always log. Logged text then goes to logcatTOSDCard, which writes
 * to error_log.log only when configLog turned file logging on or the entry comes from e(String).
 * configLog sets the mutable statics TAG, DEBUG, FILE_DEBUT and SHOW_STREAM, so it should run
 * before any logging that depends on them.
 */
package com.lanmenix.util;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Locale;

public class LogUtil {

	public static String TAG = "realme";
	public static boolean SHOW_STREAM = false;
	public final static boolean SHOW_BEAR_LOG = false;
	public final static boolean FILE_LOG = false;
	public static boolean DEBUG = false;
	private static boolean FILE_DEBUT = false;
	private static final int BYTE_BUFFER_SIZE = 1024;
	/**
	 * The most characters d(String) sends in one logcat entry before splitting.
	 */
	private static final int ONE_LOG_CAT_BUFFLENGTH = 2048;

	public static void printInfo(String tag, String info) {
		Log.i(TAG, "[" + tag + "]" + info);
	}

	public static void printWarn(String tag, String info) {
		Log.w(TAG, "[" + tag + "]" + info);
	}

	public static void printError(String tag, String info) {
		Log.e(TAG, "[" + tag + "]" + info);
	}

	public static void printError(String tag, String info, Throwable tr) {
		Log.e(TAG, "[" + tag + "]" + info, tr);
	}

	/**
	 * The tag is built by appending buquan to tag, so tag "app" with buquan 2 gives TAG "app2".
	 */
	public static void configLog(String tag, int buquan, boolean debug,
			boolean filelog, boolean showstream) {
		System.out.println("tag = " + tag);
		LogUtil.TAG = tag + buquan;
		LogUtil.DEBUG = debug;
		LogUtil.FILE_DEBUT = filelog;
		LogUtil.SHOW_STREAM = showstream;
	}

	public static void i(String info) {
		if (isShowLog(Log.INFO)) {
			Log.i(TAG, info);
		}
	}

	/**
	 * Only the message, without the tag prefix, reaches the file.
	 */
	public static void i(String tag, String info) {
		if (isShowLog(Log.INFO)) {
			Log.i(TAG, "[" + tag + "]" + info);
			logcatTOSDCard(info);
		}
	}

	public static void d(String info) {
		if (isShowLog(Log.DEBUG)) {
			// Splits the message into pieces of 2048 characters: 5000 characters give count 2 + 1
			// = 3, so the loop sends 0 to 2048 and 2048 to 4096, and the last call sends 4096 to
			// 5000. Each piece is at most 2048 long, so the recursive call takes the else branch.
			if (info.length() > ONE_LOG_CAT_BUFFLENGTH) {
				int length = info.length();
				int count = length / ONE_LOG_CAT_BUFFLENGTH
						+ (length % ONE_LOG_CAT_BUFFLENGTH > 0 ? 1 : 0);
				for (int i = 0; i < (count - 1); i++) {
					d(info.substring(i * ONE_LOG_CAT_BUFFLENGTH, (i + 1)
							* ONE_LOG_CAT_BUFFLENGTH));
				}
				d(info.substring((count - 1) * ONE_LOG_CAT_BUFFLENGTH, length));
			} else {
				Log.d(TAG, info);
				logcatTOSDCard(info);
			}
		}
	}

	public static void v(String s) {
		if (isShowLog(Log.VERBOSE)) {
			Log.v(TAG, s);
			logcatTOSDCard(s);
		}
	}

	public static void d(Object obj, String info) {
		if (isShowLog(Log.DEBUG)) {
			Log.d(TAG, obj.getClass().getName() + " : " + info);
			logcatTOSDCard(obj.getClass().getName() + " : " + info);
		}
	}

	public static void d(String tag, String info) {
		if (isShowLog(Log.DEBUG)) {
			Log.d(TAG, "[" + tag + "]" + info);
			logcatTOSDCard(info);
		}
	}

	public static void w(String info) {
		if (isShowLog(Log.WARN)) {
			Log.w(TAG, info);
			logcatTOSDCard(info);
		}
	}

	/**
	 * Each non-null argument is appended as " : value" and null arguments are skipped, so d("x",
	 * 1, null, 2) logs "===> x : 1 : 2".
	 */
	public static void d(String log, Object... objs) {
		if (isShowLog(Log.DEBUG)) {
			String all = new String();
			for (Object obj : objs) {
				if (obj != null) {
					all += " : " + obj.toString();
				}
			}
			all = "===> " + log + all;
			Log.d(TAG, all);
			logcatTOSDCard(all);
		}
	}

	/**
	 * The error methods skip isShowLog and always reach logcat.
	 */
	public static void e(Throwable info) {
		Log.e(TAG, "", info);
		logcatTOSDCard(info.getMessage());
	}

	/**
	 * Passes isException true, so this message is written to the file even when file logging is
	 * off.
	 */
	public static void e(String info) {
		Log.e(TAG, "error:" + info);
		logcatTOSDCard(info, true);
	}

	public static void e(String info, Throwable tr) {
		Log.e(TAG, info, tr);
		logcatTOSDCard(info + tr.getMessage());
	}

	public static void e(String tag, String info, Throwable tr) {
		Log.e(TAG, "[" + tag + "]" + info, tr);
		logcatTOSDCard(info + tr.getMessage());
	}

	/**
	 * Log.isLoggable checks the system log level for TAG, so logging can be switched on at runtime
	 * without setting DEBUG.
	 */
	public static boolean isShowLog(int type) {
		return DEBUG || Log.isLoggable(TAG, type);
	}


	public static void logcatTOSDCard(String log) {
		logcatTOSDCard(log, false);
	}

	public static void logcatTOSDCard(String log, boolean isException) {
		if (LogUtil.FILE_DEBUT || isException) {
			// Each entry gets a timestamp prefix here, and writeToSDCard writes a further
			// timestamp line before it.
			String filename = "error_log.log";
			writeToSDCard(filename, "[" + getDateTime() + "]" + "----->" + log
					+ "\n");
		}
	}

	private static String getDateTime() {
		return new Timestamp(DateUtil.currentTime()).toString();
	}

	public static void writeToSDCard(final String filePath,
			final String contents) {

		// Does nothing unless external storage is mounted. The contents are also echoed to logcat
		// at error level, the file is opened in append mode, and write failures are only logged.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream out = null;
			try {
				Log.e(TAG, contents);
				File file = FileUtil.newFileByName(filePath);
				out = new FileOutputStream(file, true);
				out.write(("[" + getDateTime() + "]\n").getBytes());
				out.write((contents).getBytes());
			} catch (Exception e) {
				Log.e(TAG, "writeToSDCard", e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(TAG, "writeToSDCard", e);
					}
				}
			}
		}
	}

	/**
	 * When logging is on and SHOW_STREAM is set, the whole stream is read into memory, logged
	 * through d and closed, and the caller gets a new stream over the same bytes so it can still
	 * read them. Otherwise the input is returned unchanged, and null input yields null.
	 */
	public static InputStream logStream(InputStream inputStream) {
		InputStream rtnInputStream = null;

		if (inputStream == null) {
			Log.d(TAG, "logStream inputStream is null");
		} else if (isShowLog(Log.INFO) && SHOW_STREAM) {
			ByteArrayOutputStream out = null;
			try {
				byte[] buff = new byte[BYTE_BUFFER_SIZE];
				out = new ByteArrayOutputStream();
				int i = 0;
				while ((i = inputStream.read(buff)) != -1) {
					out.write(buff, 0, i);
				}
			} catch (Exception e) {
				Log.e(TAG, "log write to file", e);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "log write to file", e);
				}
			}
			// If reading fails partway, the bytes read so far are still logged and returned.
			byte[] b = out.toByteArray();
			d("log Stream");
			d(new String(b));
			rtnInputStream = new ByteArrayInputStream(b);
		} else {
			rtnInputStream = inputStream;
		}
		return rtnInputStream;
	}

	public static void record(final String tag, final String msg) {
		// Uses one file per day, named by the yyyy-MM-dd date plus ".txt". Each call appends the
		// tag on one line and the timestamp and message on the next.
		String fileName = DateUtil.format("yyyy-MM-dd") + ".txt";
		File file = FileUtil.newFileByName(fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, true);
			String line = String.format(Locale.getDefault(), "%s\n %s %s \n",
					tag, DateUtil.format("yyyy-MM-dd HH:mm:ss:SSS"), msg);

			fos.write(line.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void print(String tag, String msg, boolean isWrite) {
		if (isShowLog(Log.INFO)) {
			Log.d(TAG, "[" + tag + "]" + msg);
		}
		// The file record is written whenever isWrite is set, whatever isShowLog returns.
		if (isWrite) {
			record(tag, msg);
		}
	}

	/**
	 * Collects the exception's text, its message and its frames, then walks the cause chain adding
	 * only each cause's frames, without the causes' own messages.
	 */
	public static String exceptionDetail(Throwable ex) {
		StringBuilder s = new StringBuilder();

		s.append(ex.toString() + "\n");
		s.append(ex.getLocalizedMessage() + "\n");

		StackTraceElement[] ste = ex.getStackTrace();
		for (StackTraceElement s1 : ste) {
			s.append(s1.toString() + "\n");
		}

		Throwable cause = ex.getCause();
		while (cause != null) {
			StackTraceElement[] ste1 = cause.getStackTrace();
			for (StackTraceElement s1 : ste1) {
				s.append(s1.toString() + "\n");
			}
			cause = cause.getCause();
		}

		return s.toString();
	}

}
