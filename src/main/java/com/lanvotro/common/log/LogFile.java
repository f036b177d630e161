/*
 * Writes lines to a log file under a per-host directory and rotates the file by size or by
 * calendar day. Each non-null line first runs checkSwitch, which tests size and date after more
 * than a minute since the last check, or on the first write past midnight. A switch closes the
 * writer, renames the live file to a timestamp name, hands that name to backup into
 * backupDir/<day>/ and reopens a fresh file through initFileWriter. Backups run inline, or on a
 * low-priority thread fed through a shared queue. Setters must run before init, and init must run
 * before any write.
 */
package com.lanvotro.common.log;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.util.DateUtil;
import com.lanvotro.common.util.IPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.helpers.LogLog;

public class LogFile {
	private OutputStreamWriter fw;
	private File file;

	// 当前时间的检测
	private long lastCheckTime;
	// 下个自然日都始时间
	private long nextDayStartTime;

	// 日志目录
	private String logDir;
	// 日志文件名
	private String fileName;
	// 备份目录
	private String backupDir;
	// 单个日志文件最大字节
	private int maxSize = 100 * 1024 * 1024;
	// 是否压缩备份
	private boolean zip = true;
	private String threadName;
	/**
	 * Created only when threadName is set; it holds the rotated names and is also the monitor the
	 * backup thread waits on.
	 */
	private Queue<String> queue;
	private LogThread logThread;

	/**
	 * Appends the local IP to logDir and to backupDir, and backupDir defaults to that per-IP
	 * logDir. An IOException here is only logged and can leave fw null, so later writes throw.
	 */
	public void init() {
		try {
			logDir = logDir + File.separator + IPUtil.getLocalIP();
			if (backupDir == null) {
				backupDir = logDir;
			} else {
				backupDir = backupDir + File.separator + IPUtil.getLocalIP();
			}
			if (threadName != null) {
				queue = new LinkedList<String>();
				logThread = new LogThread(threadName);
				logThread.start();
			}
			initFileWriter();
			lastCheckTime = System.currentTimeMillis();
		} catch (IOException e) {
			Log.error(getClass(), e);
		}
	}

	public void outLine(String line) {
		writeLine(line);
	}

	public void outLineWithTime(String line) {
		writeLine(new Timestamp(System.currentTimeMillis()) + " " + line);
	}

	public void destroy() {
		if (logThread != null)
			logThread.interrupt();
		if (fw != null) {
			try {
				fw.close();
			} catch (IOException e) {
				Log.error(getClass(), e);
			}
		}
	}

	/**
	 * Hook for subclasses: a non-null result becomes the first line of any file that is empty when
	 * opened, including each fresh file after rotation.
	 */
	protected String getHeader() {
		return null;
	}

	private void writeLine(String line) {
		if (line == null) {
			return;
		}
		// Thrown outside the try, so a write before a successful init reaches the caller instead
		// of being logged.
		if (fw == null) {
			throw new NullPointerException("FileWriter is null, plase invoke init method.");
		}
		try {
			checkSwitch();
			fw.write(line + "\r\n");
			fw.flush();
		} catch (Exception e) {
			Log.error(getClass(), e);
		}
	}

	private synchronized boolean checkSwitch() throws IOException {
		// 每60秒检查一次切换
		// 每次检测时间超过1分钟或者超过下一日的0点时
		boolean isNeedCheck = false;
		boolean isSwitch = false;
		long currTime = System.currentTimeMillis();
		// Within a minute of the last check only the midnight rule applies; nextDayStartTime
		// starts at zero, so the first call that reaches it just computes the coming midnight and
		// checks.
		if (currTime - lastCheckTime > 60000L) {
			isNeedCheck = true;
		} else if (currTime > nextDayStartTime) {
			Calendar cal = Calendar.getInstance();
			// Hour 24 on a lenient Calendar rolls over to 00:00 of the next day.
			cal.set(Calendar.HOUR_OF_DAY, 24);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			nextDayStartTime = cal.getTimeInMillis();
			isNeedCheck = true;
		}
		if (isNeedCheck) {
			// The default maxSize is 100*1024*1024 = 104857600 bytes; checks are spaced up to a
			// minute apart, so a file can pass it before rotating.
			boolean fileSizeSwitch = file.length() > maxSize;
			// A zero lastCheckTime means no check has happened yet, so it never causes a date
			// switch.
			boolean dateSwitch = lastCheckTime != 0 && !DateUtil.isSameDay(new Date(currTime), new Date(lastCheckTime));
			if (fileSizeSwitch || dateSwitch) {
				System.out.println("#### " + DateUtil.getNowTime() + " threadName:" + threadName + " switchFile:"
						+ file.getAbsolutePath() + " fileSizeSwitch:" + fileSizeSwitch + " file length:" + file.length()
						+ " maxSize:" + maxSize + " dateSwitch:" + dateSwitch + " currTime:" + currTime
						+ " lastCheckTime:" + lastCheckTime + " curr Time:" + DateUtil.timeFormat(new Date(currTime))
						+ " lastCheckTime:" + DateUtil.timeFormat(new Date(lastCheckTime)));
				switchFile();
				isSwitch = true;
			}
			lastCheckTime = currTime;
		}
		return isSwitch;
	}

	/**
	 * Names the rotated file after the previous check time, formatted as yyyy-MM-dd_HHmmss in
	 * logDir, and backupFile later splits that name at the underscore. If the rename fails, the
	 * live file is deleted instead of being kept.
	 */
	private synchronized void switchFile() throws IOException {
		if (fw != null) {
			fw.close();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		String newFileName = format.format(new Date(lastCheckTime));
		File target = new File(logDir + File.separator + newFileName);
		boolean result = file.renameTo(target);
		if (result) {
			LogLog.debug(fileName + " -> " + target.getAbsolutePath());
		} else {
			if (file.exists()) {
				file.delete();
			}
			LogLog.error("Failed to rename [" + fileName + "] to [" + target.getAbsolutePath() + "].");
		}
		// Without a backup thread, the backup runs here while this object's lock is held, so
		// writers wait for it.
		if (threadName != null && queue != null) {
			synchronized (queue) {
				queue.add(newFileName);
				queue.notifyAll();
			}
		} else {
			backupFile(newFileName);
		}
		initFileWriter();
	}

	/**
	 * Moves a rotated file to backupDir/<date part>/, either as <time>.zip holding one entry
	 * <time>.log or renamed to <time>.log. A null name, which the backup thread gets after each
	 * wait, is skipped. An existing target is deleted first, so a repeated name replaces the older
	 * backup. If zipping fails, the source stays in logDir.
	 */
	private synchronized void backupFile(String fileName) {
		if (fileName == null) {
			return;
		}
		String filePath = logDir + File.separator + fileName;
		System.out.println("#### backup file:" + filePath);
		String[] name = fileName.split("_");
		File sourceFile = new File(filePath);
		if (!sourceFile.exists()) {
			Log.error(getClass(), sourceFile.getAbsolutePath() + " file is not exist");
			return;
		}
		if (zip) {
			String zipName = name[1] + ".log";
			File target = new File(backupDir + File.separator + name[0] + File.separator + name[1] + ".zip");
			if (target.exists()) {
				target.delete();
			} else {
				if (!target.getParentFile().exists()) {
					target.getParentFile().mkdirs();
				}
			}
			try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile))) {
				zos.putNextEntry(new ZipEntry(zipName));
				byte[] buf = new byte[2048];
				int len;
				while ((len = bis.read(buf)) != -1) {
					zos.write(buf, 0, len);
					zos.flush();
				}
				bis.close();
				zos.close();
				boolean result = sourceFile.delete();
				if (result) {
					LogLog.debug(fileName + " -> " + target.getAbsolutePath());
				} else {
					LogLog.error("Failed to delete [" + fileName + "].");
				}
			} catch (Exception e) {
				LogLog.error("Failed to zip [" + fileName + "] to [" + zipName + "] msg:" + e.getMessage());
			}
		} else {
			File target = new File(backupDir + File.separator + name[0] + File.separator + name[1] + ".log");
			if (target.exists()) {
				target.delete();
			} else {
				if (!target.getParentFile().exists()) {
					target.getParentFile().mkdirs();
				}
			}
			boolean result = sourceFile.renameTo(target);
			if (result) {
				LogLog.debug(fileName + " -> " + target.getAbsolutePath());
			} else {
				LogLog.error("Failed to rename [" + fileName + "] to [" + target.getAbsolutePath() + "].");
			}
		}

	}

	/**
	 * For an existing file it seeds lastCheckTime from the file's modification time while that
	 * field is still zero, then runs checkSwitch, so a leftover file from an earlier day or over
	 * the limit rotates at startup. That switch reenters here through switchFile, which opens the
	 * writer, so this call opens one only when no switch happened.
	 */
	private void initFileWriter() throws IOException {
		boolean isSwitch = false;
		file = new File(logDir + File.separator + fileName);
		if (file.exists()) {
			if (lastCheckTime == 0) {
				lastCheckTime = file.lastModified();
			}
			isSwitch = checkSwitch();
		} else {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}
		System.out.println("#### " + DateUtil.getNowTime() + " initFileWriter isSwitch:" + isSwitch + " file:"
				+ file.getAbsolutePath());
		if (!isSwitch) {
			fw = new OutputStreamWriter(new FileOutputStream(file, true), SystemConfig.DEFAULT_ENCODING);
			if (file.length() == 0) {
				String header = getHeader();
				if (header != null) {
					fw.write(header + "\r\n");
					fw.flush();
				}
			}
		}
	}

	private class LogThread extends Thread {
		public LogThread(String name) {
			super(name);
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			// destroy interrupts this thread, which ends once the queued backups are done.
			while (!isInterrupted() || !queue.isEmpty()) {
				try {
					backupFile(getLogFileName());
				} catch (Exception e) {
					Log.error(LogFile.class, e);
				}
			}
		}
	}

	/**
	 * After waiting on an empty queue it returns null instead of polling, so the caller's next
	 * loop turn takes the name; a non-empty queue yields its oldest name.
	 */
	private String getLogFileName() {
		synchronized (queue) {
			if (queue.size() == 0) {
				try {
					queue.wait();
				} catch (InterruptedException e) {
					// destroy's interrupt: kept set so run ends once the queue is empty.
					Thread.currentThread().interrupt();
				}
				return null;
			} else {
				return queue.poll();
			}
		}

	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setBackupDir(String backupDir) {
		this.backupDir = backupDir;
	}

	public void setZip(boolean zip) {
		this.zip = zip;
	}

	/**
	 * A non-null name set before init enables the backup thread; null makes rotation back up
	 * inline.
	 */
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
}
