/*
 * Static logging front end over log4j, configured through instance setters and started by build.
 * build prepares the directory file/<local IP> and hands log4j a generated Properties
 * configuration. When queuing is on, it also starts a low-priority thread that drains a shared
 * LinkedList. Static calls such as error and info all reach writeLog, which filters by the static
 * logLevel and either enqueues a LogVO or passes it straight to execute. Setters must run before
 * build, since build reads useQueue and the configuration fields.
 */
package com.lanvotro.common.log;

import com.lanvotro.common.util.IPUtil;
import com.lanvotro.common.util.StringUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log {
	/**
	 * Rotation size in bytes; setMaxSize takes megabytes, so 20 gives 20971520.
	 */
	static int maxSize = 20 * 1024 * 1024;
	static boolean zip = true;
	static String backupDir;
	/**
	 * Guarded by its own monitor; it stays null unless build ran with useQueue true.
	 */
	private static LinkedList<LogVO> queue;
	/**
	 * writeLog turns this off when the queue passes maxQueueNum, and getQueue turns it back on
	 * once the queue is empty.
	 */
	private static boolean useQueue = true;
	private static int maxQueueNum = 100000;
	private static boolean isStackTrace = true;
	private static byte logLevel = LogLevel.INFO;
	public static final String separator = "@@"; //分隔符
	
	private String header = "D1XN"; //包路径前缀
	private String file = "logs"; //日志保存路径
	private String level = "INFO";
	private String console = null;
	
	/**
	 * Whatever non-directory sits at the log directory path is deleted before mkdirs. The second
	 * delete only clears an empty directory named log4j.xml, since File.delete does not remove
	 * non-empty ones.
	 */
	public void build() {
		File logFile = new File(file 
					+ File.separator + IPUtil.getLocalIP() + File.separator + "log4j.xml");
		File logDir = logFile.getParentFile();
		if(!logDir.exists() || !logDir.isDirectory()) {
			logDir.delete();
			logDir.mkdirs();
		}
		if(logFile.isDirectory()) {
			try {
				logFile.delete(); //如果文件名存在一个同名dir，先删除
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		PropertyConfigurator.configure(this.getLogConfig());
		if(useQueue) {
			queue = new LinkedList<LogVO>();
			new LogThread("log-thread").start();
		}
	}

	public static boolean isDebugEnabled() {
		return LogLevel.isDebugEnabled(logLevel);
	}
	
	public static boolean isInfoEnabled() {
		return LogLevel.isInfoEnabled(logLevel);
	}
	
	public static boolean isWarnEnabled() {
		return LogLevel.isWarnEnabled(logLevel);
	}
	
	/**
	 * 系统Exception级别错误
	 */
	public static void fatal(Class<?> clazz, Exception e, String msg) {
		writeLog(clazz, LogLevel.FATAL, msg, e);
	}
	
	/**
	 * 错误日志，代级别系统
	 * 只取type和simpleMsg记录
	 */
	public static void error(Class<?> clazz, Throwable e) {
		if(e != null) {
			String msg = StringUtil.getExceptionSimpleInfo(e);
			writeLog(clazz, LogLevel.ERROR, msg, e); //记录Exception
		}
	}
	
	/**
	 * 错误日志，代级别系统
	 */
	public static void error(Class<?> clazz, Exception e) {
		if(e != null) {
			String msg = StringUtil.getExceptionSimpleInfo(e); //默认type和simpleMsg
			writeLog(clazz, LogLevel.ERROR, msg, e); //记录Exception
		}
	}
	
	public static void error(Class<?> clazz, Exception e, String msg) {
		if(e != null) {
			if(msg == null) {
				msg = StringUtil.getExceptionSimpleInfo(e); //默认type和simpleMsg
			} else {
				//格式 type + separator + msg + " msg:" + 异常信息
				msg = e.getClass().getSimpleName() + separator + msg + " msg:" + e.getMessage();
			}
		}
		if(msg != null) writeLog(clazz, LogLevel.ERROR, msg, e); //记录Exception
	}
	
	/**
	 * 错误日志，代级别系统
	 */
	public static void error(Class<?> clazz, String msg) {
		writeLog(clazz, LogLevel.ERROR, msg, null);
	}
	
	/**
	 * 错误日志，代级别系统
	 */
	public static void error(Class<?> clazz, String msg, String errorType) {
		// Gives "type@@msg"; with a null errorType the message passes unchanged.
		if(errorType != null) {
			msg = errorType + separator + msg;
		}
		writeLog(clazz, LogLevel.ERROR, msg, null);
	}
	
	public static void warn(Class<?> clazz, String msg) {
		writeLog(clazz, LogLevel.WARN, msg, null);
	}
	
	public static void info(Class<?> clazz, String msg) {
		writeLog(clazz, LogLevel.INFO, msg, null);
	}
	
	public static void debug(Class<?> clazz, String msg) {
		writeLog(clazz, LogLevel.DEBUG, msg, null);
	}
	
	public void setConsole(String console) {
		this.console = console;
	}
	
	public void setFile(String file) {
		this.file = file;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * Keeps the string for the log4j configuration and also updates the static filter in writeLog,
	 * so the filter changes even after build.
	 */
	public void setLevel(String level) {
		this.level = level;
		Log.logLevel = LogLevel.getLevel(level);
	}
	
	public void setStackTrace(Boolean stackTrace) {
		Log.isStackTrace = stackTrace;
	}
	
	public void setMaxSize(int maxSize) {
		Log.maxSize = maxSize * 1024 * 1024;
	}
	
	public void setZip(boolean zip) {
		Log.zip = zip;
	}
	
	public void setBackupDir(String backupDir) {
		Log.backupDir = backupDir + File.separator + IPUtil.getLocalIP();
	}
	
	public void setUseQueue(boolean useQueue) {
		Log.useQueue = useQueue;
	}
	
	public void setMaxQueueNum(int maxQueueNum) {
		Log.maxQueueNum = maxQueueNum;
	}
	
	private Properties getLogConfig() {
		// With level "INFO" and console "stdout", the root logger becomes "INFO, xml,stdout", and
		// the console string doubles as the appender name. The xml appender path is the same file
		// build checks.
		boolean cons = (console != null);
		Properties props = new Properties();
		props.setProperty("log4j.rootLogger", level 
				+ ", xml" + (cons ? "," + console : ""));
		props.setProperty("log4j.logger." + header, level);
		//xml文件记录
		props.setProperty("log4j.appender.xml", "com.lanvotro.common.log.MyXMLDailyRollingAppender");
		props.setProperty("log4j.appender.xml.File", file 
				+ File.separator + IPUtil.getLocalIP() + File.separator + "log4j.xml");
		props.setProperty("log4j.appender.xml.layout", "com.lanvotro.common.log.MyXMLLayout");
		//输出到Console
		if(cons) {
			props.setProperty("log4j.appender." + console,
					"org.apache.log4j.ConsoleAppender");
			props.setProperty("log4j.appender." + console + ".layout", "org.apache.log4j.PatternLayout");
			props.setProperty("log4j.appender." + console + ".layout.ConversionPattern",
					"|><| %c - %p |><| %m [%-d{yyyy-MM-dd HH:mm:ss}]%n");
		}

		return props;
	}
	
	/**
	 * clazz must be non-null. Anonymous classes use getName because their simple name is empty.
	 */
	private static void writeLog(Class<?> clazz, byte level, String msg, Throwable e) {
		if(!LogLevel.isEnabled(level, logLevel)) return;
		if(!isStackTrace) e = null;
		String className = null;
		if(clazz.isAnonymousClass()) {
			className = clazz.getName();
		} else {
			className = clazz.getSimpleName();
		}
		if(useQueue && queue != null) {
			synchronized(queue) {
				//队列超出上限时停用队列，改为直接输出
				if(maxQueueNum != -1) {
					// The entry is still added when the limit is passed, but later calls log on
					// the caller's thread until the consumer empties the queue. A maxQueueNum of
					// -1 disables the limit.
					if(queue.size() > maxQueueNum) {
						useQueue = false;
					}
				}
				queue.add(new LogVO(className, level, msg, e));
				queue.notifyAll();
			}
		} else {
			execute(new LogVO(className, level, msg, e));
		}
	}
	
	private static void execute(LogVO vo) {
		if(vo == null) return;
		switch(vo.getLevel()) {
			case LogLevel.DEBUG:
				Logger.getLogger(vo.getClassName()).debug(vo.getMessage(), vo.getThrowable());
				break;
			case LogLevel.INFO:
				Logger.getLogger(vo.getClassName()).info(vo.getMessage(), vo.getThrowable());
				break;
			case LogLevel.WARN:
				Logger.getLogger(vo.getClassName()).warn(vo.getMessage(), vo.getThrowable());
				break;
			case LogLevel.ERROR:
				Logger.getLogger(vo.getClassName()).error(vo.getMessage(), vo.getThrowable());
				break;
			case LogLevel.FATAL:
				Logger.getLogger(vo.getClassName()).fatal(vo.getMessage(), vo.getThrowable());
				break;
		}
	}
	
	/**
	 * After waiting on an empty queue this returns null instead of polling, so execute returns at
	 * once and the next loop round polls. If queuing had been switched off, reaching empty
	 * requests a GC and switches it back on.
	 */
	private static LogVO getQueue() {
		synchronized(queue) {
			if(queue.size() == 0) {
				try {
					if(!useQueue) {
						System.gc();
						useQueue = true;
					}
					queue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			return queue.poll();
		}
	}
	
	/**
	 * An inner class, created from the Log instance in build. It catches per-entry exceptions, so
	 * one failure does not stop the draining.
	 */
	private class LogThread extends Thread {
		public LogThread(String name) {
			super(name);
			this.setPriority(MIN_PRIORITY);
		}
		@Override
		public void run() {
			while(!isInterrupted()) {
				try {
					execute(getQueue());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
