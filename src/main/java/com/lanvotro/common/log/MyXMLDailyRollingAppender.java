package com.lanvotro.common.log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.FileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * File appender that rolls when the day changes or the file passes Log.maxSize. Rolling writes the
 * layout footer, closes the file, renames it to "file.yyyy-MM-dd_HHmmss" and backs it up after
 * Log.backupDir and Log.zip, then opens a new file, which gets the header again.
 */
public class MyXMLDailyRollingAppender extends FileAppender {
	// 下个自然日开始时间
	private long nextDayStartTime;

	/**
	 * A non-empty file left by an earlier run is rolled first, so the new file starts with the
	 * header and stays one well-formed document.
	 */
	@Override
	public void activateOptions() {
		// MyXMLLayout declares UTF-8, so that is the default instead of the platform encoding.
		if (encoding == null) {
			encoding = "UTF-8";
		}
		if (fileName != null) {
			File file = new File(fileName);
			if (file.isFile() && file.length() > 0) {
				backup(file);
			}
		}
		super.activateOptions();
		// This is computed after the file opens, so the first day roll falls at the next local
		// midnight.
		nextDayStartTime = getNextDayStartTime();
	}

	/**
	 * The day is checked before the event is written, so it goes to the new day's file; the size
	 * after, so the file is rolled as soon as it passes maxSize.
	 */
	@Override
	protected void subAppend(LoggingEvent event) {
		if (System.currentTimeMillis() >= nextDayStartTime) {
			// The roll happens on the first event after midnight; if no event arrives, the file
			// does not roll.
			rollOver();
		}
		// A failed reopen leaves no writer; the event is dropped and the error already logged.
		if (qw == null) {
			return;
		}
		super.subAppend(event);
		// File.length counts only bytes already on disk, so with bufferedIO the file can pass
		// maxSize by up to a buffer before it rolls.
		if (new File(fileName).length() > Log.maxSize) {
			rollOver();
		}
	}

	private void rollOver() {
		// The footer goes in before closing so the rolled file ends as a complete document. The
		// file is closed before it is renamed.
		writeFooter();
		closeFile();
		backup(new File(fileName));
		try {
			// The old file was renamed away, so this opens a new one and writes the header.
			setFile(fileName, true, bufferedIO, bufferSize);
		} catch (IOException e) {
			LogLog.error("setFile(" + fileName + ", true) call failed.", e);
		}
		// This is also recomputed after a size roll, which leaves the deadline unchanged within
		// the same day.
		nextDayStartTime = getNextDayStartTime();
	}

	/**
	 * The rolled name carries the file's last write time, so it names the period the file covers.
	 * Without backupDir the rolled file stays beside the log, zipped or not.
	 */
	private void backup(File file) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		File rolled = new File(file.getPath() + "." + format.format(new Date(file.lastModified())));
		try {
			// A file rolled in the same second is replaced.
			Files.move(file.toPath(), rolled.toPath(), StandardCopyOption.REPLACE_EXISTING);
			LogLog.debug(file + " -> " + rolled);
		} catch (IOException e) {
			// The old file is deleted so the new one does not start after a footer or stay over size.
			file.delete();
			LogLog.error("Failed to rename [" + file + "] to [" + rolled + "].", e);
			return;
		}
		// getAbsoluteFile is needed because a bare relative name has no parent and would give
		// null.
		File dir = (Log.backupDir == null) ? rolled.getAbsoluteFile().getParentFile() : new File(Log.backupDir);
		if (Log.zip) {
			zip(rolled, new File(dir, rolled.getName() + ".zip"));
		} else if (Log.backupDir != null) {
			File target = new File(dir, rolled.getName());
			try {
				Files.createDirectories(dir.toPath());
				Files.move(rolled.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				LogLog.debug(rolled + " -> " + target);
			} catch (IOException e) {
				LogLog.error("Failed to move [" + rolled + "] to [" + target + "].", e);
			}
		}
	}

	/**
	 * Writes the file as the only entry of the zip and deletes it; on failure the file is kept and
	 * the partial zip removed.
	 */
	private void zip(File source, File target) {
		// An older zip of the same name is replaced. A parent that cannot be created shows up as
		// the IOException below.
		if (target.exists()) {
			target.delete();
		} else if (!target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		try (InputStream in = new BufferedInputStream(new FileInputStream(source));
				ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
			zos.putNextEntry(new ZipEntry(source.getName()));
			byte[] buf = new byte[2048];
			int len;
			while ((len = in.read(buf)) != -1) {
				zos.write(buf, 0, len);
			}
			zos.closeEntry();
		} catch (IOException e) {
			target.delete();
			LogLog.error("Failed to zip [" + source + "] to [" + target + "].", e);
			return;
		}
		// The source is deleted only after the zip stream has closed successfully.
		if (source.delete()) {
			LogLog.debug(source + " -> " + target);
		} else {
			LogLog.error("Failed to delete [" + source + "].");
		}
	}

	private static long getNextDayStartTime() {
		// Uses the default time zone, so "day" means local calendar days.
		Calendar cal = Calendar.getInstance();
		// HOUR_OF_DAY 24 rolls the lenient Calendar over to 00:00 of the next day.
		cal.set(Calendar.HOUR_OF_DAY, 24);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
