/*
 * Gathers host and JVM statistics through static methods. CPU, memory and load come from one run
 * of top, disk usage comes from df -hl, and heap and thread figures come from Runtime and
 * ThreadMXBean. Connection counts are delegated to an IConnectManager held in a static field, and
 * read as 0 until one is set.
 */
package com.lanvotro.common.base;

import com.lanvotro.common.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * 获取系统信息工具类
 */

public class SystemInfo {

	private static IConnectManager connectManager;

	private static Runtime rt = Runtime.getRuntime();
	
	private static ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

	/**
	 * 是否unix系统
	 */
	public static boolean isUnix = true;

	static {
		// Computed once at class load: isUnix is false when os.name contains "Windows".
		String os = System.getProperty("os.name");
		if (os.contains("Windows")) {
			isUnix = false;
		}
	}

	/**
	 * linux命令提取cpu和内存使用率
	 */
	public static Object[] getCpuUsage() {
		// Returns CPU percent (Double), memory used in MB (Short) and the load-average text. Any
		// failure is logged, and whatever was not filled yet stays null or empty.
		Double cpuUsed = null;
		Short menUsed = null;
		String average = "";

		BufferedReader in = null;
		try {
			Process process = rt.exec("top -b -n 1");
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = null;
			while ((line = in.readLine()) != null) {
				if (line.contains("load average")) {
					// The offset 14 skips "load average:" together with the space after it.
					average = line.substring(line.indexOf("load average:") + 14);
				}
				if (line.indexOf("Cpu(s)") != -1) {// 获取 CPU 的使用情况
					line = line.substring(line.indexOf(":") + 1);
					String[] cpus = line.split(",");
					// Fields 0, 1 and 4 are summed; in "1.0%us, 0.5%sy, 0.0%ni, 98.0%id, 0.5%wa"
					// that is 1.0 + 0.5 + 0.5 = 2.0.
					String us = cpus[0].split("%")[0].trim();
					String sy = cpus[1].split("%")[0].trim();
					String wa = cpus[4].split("%")[0].trim();
					cpuUsed = Double.valueOf(us) + Double.valueOf(sy) + Double.valueOf(wa);
				}
				if (line.indexOf("Mem") != -1) {// 获取 Mem 的使用情况
					// From "8000000k total, 6000000k used, 2000000k free, 300000k buffers" this
					// takes 6000000 and 300000, giving (6000000 - 300000) / 1024 = 5566 MB.
					String userString = line.substring(line.indexOf(",") + 1, line.indexOf("k used")).trim(); // 已使用的内存，单位为 K
					String buffer = line.substring(line.lastIndexOf(",") + 1, line.indexOf("k buffers")).trim();// buffer 大小
					menUsed = (short) ((Integer.parseInt(userString) - Integer.parseInt(buffer)) / 1024);
				}
			}
		} catch (Exception e) {
			Log.error(SystemInfo.class, e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				Log.error(SystemInfo.class, e);
			}
		}
		return new Object[] { cpuUsed, menUsed, average };
	}

	/**
	 * 服务器磁盘利用百分率
	 * 
	 * @throws Exception
	 */
	public static double getDeskUsage() throws Exception {
		double totalHD = 0;
		double usedHD = 0;
		Process p = rt.exec("df -hl");
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String str = null;
			String[] strArray = null;
			while ((str = in.readLine()) != null) {
				// m counts size tokens in the line: the first is the size and the second the used
				// amount. A bare "0" also advances m, so a zero used column keeps the count
				// aligned. Sizes are converted to MB: G×1024, T×1024×1024, K÷1024.
				int m = 0;
				strArray = str.split(" ");
				for (String tmpss : strArray) {
					tmpss = tmpss.trim();
					if (tmpss.length() == 0) {
						continue;
					}
					if (tmpss.endsWith("G")) {
						if (++m == 1) {
							totalHD += Double.parseDouble(tmpss.substring(0, tmpss.length() - 1)) * 1024;
						}
						if (m == 2) {
							usedHD += Double.parseDouble(tmpss.substring(0, tmpss.length() - 1)) * 1024;
						}
						continue;

					} else if (tmpss.endsWith("M")) {
						if (++m == 1) {
							totalHD += Double.parseDouble(tmpss.substring(0, tmpss.length() - 1));
						}
						if (m == 2) {
							usedHD += Double.parseDouble(tmpss.substring(0, tmpss.length() - 1));
						}
						continue;
					} else if (tmpss.endsWith("T") || tmpss.endsWith("K")) {
						double mb = Double.parseDouble(tmpss.substring(0, tmpss.length() - 1)) * (tmpss.endsWith("T") ? 1024 * 1024 : 1.0 / 1024);
						if (++m == 1) {
							totalHD += mb;
						}
						if (m == 2) {
							usedHD += mb;
						}
						continue;
					} else if (tmpss.equals("0")) {
						m++;
						continue;
					}
				}

			}
		} catch (Exception e) {
			Log.error(SystemInfo.class, e);
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		if (totalHD == 0) {
			throw new IOException("df -hl gave no disk size");
		}
		// "/dev/sda1 50G 20G 28G 42% /" adds 51200 to the total and 20480 to used, giving 40.0;
		// lines without suffixed tokens, such as the header, add nothing.
		return usedHD / totalHD * 100;
	}

	/**
	 * 空闲内存
	 */
	public static double getFreeMem() {
		// Unlike the JVM getters, this returns bytes, not MB.
		return rt.freeMemory();
	}

	/**
	 * JVM最大内存
	 */
	public static Short getJVMMaxMem() {
		// Divides by 1048576 (1024×1024) to get MB, then narrows to short.
		return (short) (rt.maxMemory() / 1048576);
	}

	/**
	 * JVM当前总内存
	 */
	public static Short getJVMTotalMem() {
		return (short) (rt.totalMemory() / 1048576);
	}

	/**
	 * JVM空闲内存
	 */
	public static Short getJVMFreeMem() {
		return (short) (rt.freeMemory() / 1048576);
	}

	/**
	 * 当前活动请求
	 */
	public static Short getBusyConn() {
		if (connectManager == null) {
			return 0;
		} else {
			return connectManager.getBusyConn();
		}

	}

	/**
	 * 获取总请求
	 */
	public static Short getConnNum() {
		if (connectManager == null) {
			return 0;
		} else {
			return connectManager.getConnNum();
		}
	}
	
	/**
	 * 获得jvm当前线程数
	 */
	public static Short getJVMThreadCount() {
		return (short)threadMXBean.getThreadCount();
	}
	
	/**
	 * setter方法 
	 */
	public void setConnectManager(IConnectManager connectManager) {
		// An instance method writing the static field, so a manager set through any instance
		// serves all static callers.
		SystemInfo.connectManager = connectManager;
	}

}
