/*
 * Parses a multipart/form-data request body by hand. Each uploaded file is written under a chosen
 * directory, and form fields and query-string pairs are gathered into a map of value lists. Each
 * constructor runs init, which prepares the directory, removes stale files in it and settles the
 * charset. It then calls uploadFile, which reads the body line by line and treats the first line
 * as the boundary marker. All parsing finishes inside the constructor, so the getters only read
 * state that is already filled; clear empties the map and file list but keeps fileNames.
 */
package com.lanvotro.common.base;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * 文件上传类
 */
public class FileUpload {
	private String saveDir = ".";
	private String charset = SystemConfig.DEFAULT_ENCODING;
	private List<File> files = new ArrayList<File>();
	private String[] fileNames;
	private String firstFileName = "";
	/**
	 * Maps each field name to every value seen, in arrival order. A file field stores its position
	 * in files as a string, so the first file's field reads "0".
	 */
	private Map<String, List<String>> parameter = new HashMap<String, List<String>>();
	private String queryString;
	/**
	 * When true, each file is saved under a timestamp-based name, and fileNames keeps the client's
	 * names.
	 */
	private boolean tempFileName = false;

	// 临时文件超时时间，单位毫秒
	private int expireTime = 360000;

	/**
	   * 构造方法
	   * 
	   * @param request  HttpServletRequest
	   * @param strSaveDir 指定上传文件的存放目录
	   * @throws ServletException
	   * @throws IOException
	   */
	public FileUpload(HttpServletRequest request, String strSaveDir)
			throws ServletException, IOException {
		init(request, strSaveDir, null, false);
	}

	/**
	 * 构造方法
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param strSaveDir
	 *            指定上传文件的存放目录
	 * @param tempFileName
	 *            是否使用临时文件名
	 * @throws ServletException
	 * @throws IOException
	 */
	public FileUpload(HttpServletRequest request, String strSaveDir,
			boolean tempFileName) throws ServletException, IOException {
		init(request, strSaveDir, null, tempFileName);
	}

	 /**
	   * 构造方法
	   * 
	   * @param request HttpServletRequest
	   * @param strSaveDir 指定上传文件的存放目录
	   * @throws ServletException
	   * @throws IOException
	   */
	public FileUpload(HttpServletRequest request, String strSaveDir,
			String setFileName) throws ServletException, IOException {
		// setFileName renames only the first uploaded file; see uploadFile.
		init(request, strSaveDir, setFileName, false);
	}

	@SuppressWarnings("resource")
	private boolean init(HttpServletRequest request, String strSaveDir,
			String setFileName, boolean tempFileName) throws ServletException,
			IOException {
		boolean ok = true;
		this.firstFileName = setFileName;
		this.tempFileName = tempFileName;
		queryString = request.getQueryString();
		saveDir = strSaveDir;
		File tempdir = new File(strSaveDir);
		if (!tempdir.exists())
			ok = tempdir.mkdirs();
		else {
			File[] files = tempdir.listFiles();
			for (File file : files){
				// With expireTime at 360000 ms, any file last modified more than six minutes ago
				// is deleted; ok ends up holding the outcome of the last mkdirs or delete.
				if(file.lastModified() + expireTime < System.currentTimeMillis()){
					ok = file.delete();
				}
			}
		}
		// 请求未声明编码时保留默认编码
		String encoding = request.getCharacterEncoding();
		if (encoding != null)
			charset = encoding;
		uploadFile(request.getInputStream());
		return ok;
	}

	/**
	   * 获取参数
	   * 
	   * @param key 参数名称
	   * @return 参数值为空时返回null
	   */
	public String getParameter(String key) {
		if (parameter.isEmpty())
			return null;
		List<String> values = parameter.get(key);
		if (values == null || values.isEmpty())
			return null;
		// Only the first value is returned; getParameterValues returns all of them.
		return parameter.get(key).get(0);
	}

	/**
	 * 获取参数
	 * 
	 * @param key
	 *            参数名称
	 * @return 参数值为空时返回null
	 */
	public String[] getParameterValues(String key) {
		if (parameter.isEmpty())
			return null;
		List<String> values = parameter.get(key);
		if (values == null || values.isEmpty())
			return null;
		else
			return values.toArray(new String[values.size()]);
	}

	/**
	 * 获取上传文件
	 * 
	 * @return 上传文件列表
	 */
	public List<File> getUploadFiles() {
		return files;
	}

	/**
	 * 获取上传文件名
	 * 
	 * @return 上传文件名列表
	 */
	public String[] getFileNames() {
		return fileNames;
	}

	/**
	 * 清空
	 */
	public void clear() {
		for (Iterator<List<String>> p = parameter.values().iterator(); p.hasNext();)
			p.next().clear();
		parameter.clear();
		files.clear();
	}

	// 文件上传
	private void uploadFile(ServletInputStream in) throws ServletException,
			IOException {
		List<String> tmpFileName = new ArrayList<String>();
		int count = 0;
		BufferedInputStream bis = new BufferedInputStream(in);
		// firstLine is the boundary line, including its CRLF; later lines are compared against it
		// with isByteArraystartWith.
		byte[] firstLine = readStreamLine(bis);
		// The read in this loop test uses up one byte, the first letter of the next part header.
		// That is why the check below looks for "ontent-disposition" without its C.
		while (bis.read() != -1) {
			String content_disposition = new String(readStreamLine(bis),
					charset);
			if (content_disposition.toLowerCase().startsWith(
					"ontent-disposition: form-data;")) {
				if (content_disposition.indexOf("filename=") != -1) {
					String fName = getFileName(content_disposition);
					// Parts with an empty filename are skipped, and their following lines are then
					// read as headers and ignored unless one matches the disposition prefix.
					if (fName.trim().length() == 0)
						continue;
					readStreamLine(bis);// content-type
					readStreamLine(bis);// 空行
					String key = getKey(content_disposition);
					// The field name maps to this file's index, so getParameter on it yields "0",
					// "1" and so on.
					put(key.trim(), String.valueOf(count), parameter);
					if (!tempFileName) {
						// With setFileName "photo" and upload "x.jpg", the file is saved as
						// "photo.jpg"; a setFileName such as "photo.png" is used unchanged.
						if (count == 0 && firstFileName != null
								&& firstFileName.length() != 0) {
							if (firstFileName.indexOf(".") != -1)
								fName = firstFileName;
							else
								fName = firstFileName
										+ "."
										+ fName.substring(fName
												.lastIndexOf(".") + 1);
						}
						// A repeated name gets a counter before its extension. A second "a.txt"
						// becomes "a1.txt"; a third becomes "a12.txt", because the counter keeps
						// growing while the previous candidate is still taken.
						if (!tmpFileName.isEmpty()) {
							int temp = 1;
							while (tmpFileName.contains(fName)) {
								if (fName.indexOf(".") != -1)
									fName = fName.substring(0,
											fName.lastIndexOf("."))
											+ temp
											+ fName.substring(fName
													.lastIndexOf("."));
								else
									fName += temp;
								++temp;
							}
						}
						tmpFileName.add(fName);
					} else {
						// The client name goes to fileNames, while the disk name is the current
						// millis plus count, followed by the original extension, so files in one
						// request differ even within the same millisecond.
						tmpFileName.add(fName);
						int dot = fName.lastIndexOf(".");
						fName = (System.currentTimeMillis() + count)
								+ (dot != -1 ? fName.substring(dot) : "");
					}
					count++;
					File f = new File(saveDir, fName);
					FileOutputStream fos = new FileOutputStream(f);
					// Writing stays one line behind reading, so the line just before the boundary
					// can have its trailing CRLF dropped.
					byte[] lineData = readStreamLine(bis);
					byte[] nextLine;
					while ((nextLine = readStreamLine(bis)) != null
							&& !isByteArraystartWith(nextLine, firstLine)) {
						fos.write(lineData);
						lineData = nextLine;
					}
					// 最后的"\r\n"属于分隔行
					fos.write(lineData, 0, Math.max(0, lineData.length - 2));
					fos.flush();
					fos.close();
					files.add(f);
				} else {
					String key = getKey(content_disposition);
					readStreamLine(bis);// 空行
					if (!"".equals(key.trim())) {
						ByteArrayOutputStream value = new ByteArrayOutputStream();
						byte[] lineData;
						while ((lineData = readStreamLine(bis)) != null
								&& !isByteArraystartWith(lineData, firstLine))
							value.write(lineData);// 值可有多行，读到下一个分隔行
						lineData = value.toByteArray();
						// Drops the CRLF before the boundary: a value sent as "abc\r\n" becomes
						// "abc", and trim then removes surrounding spaces.
						byte[] paramArrays = new byte[lineData.length - 2];// 根据"\r\n"去除最后2位
						System.arraycopy(lineData, 0, paramArrays, 0,
								paramArrays.length);
						String param = new String(paramArrays, charset);
						put(key, param.trim(), parameter);
					}

					byte[] lineData = null;
					// Runs only for a part with an empty name, draining its content so the outer
					// loop resumes at a boundary.
					while ("".equals(key.trim()) && (lineData = readStreamLine(bis)) != null
							&& !isByteArraystartWith(lineData, firstLine)) {
						;// 跳过剩余内容直到下一个分隔行
					}
				}
			}
		}
		// Query pairs are added after body fields, so a name used in both lists the body values
		// first. Only tokens with exactly one name and one value count: "a=1" is kept, while "a="
		// and "a=1=2" are dropped. Both sides are URL-decoded with charset.
		if (queryString != null) {
			String[] each = split(queryString, "&");
			for (int k = 0; k < each.length; k++) {
				String[] nv = split(each[k], "=");
				if (nv.length == 2) {
					put(URLDecoder.decode(nv[0].trim(), charset), URLDecoder.decode(nv[1].trim(), charset), parameter);
				}
			}
		}
		// Holds one name per saved file in upload order, matching the order of files.
		fileNames = tmpFileName.toArray(new String[tmpFileName.size()]);
		tmpFileName.clear();
	}

	private void put(String key, String value, Map<String, List<String>> map) {
		List<String> values;
		if (map.containsKey(key))
			values = map.get(key);
		else
			values = new ArrayList<String>();
		values.add(value);
		map.put(key, values);
	}

	/**
	 * Returns one line including its LF byte (10), the remaining bytes if the stream ends without
	 * an LF, or null when nothing is left.
	 */
	private byte[] readStreamLine(BufferedInputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int ch = in.read();
		if (ch == -1)
			return null;
		while (ch != -1) {
			bos.write(ch);
			if (ch == 10) {
				break;
			}
			ch = in.read();
		}
		return bos.toByteArray();
	}

	/**
	 * Compares all but the last two bytes of pat, which is the boundary without its CRLF. So with
	 * boundary line "--b\r\n", both "--b\r\n" and the closing "--b--\r\n" match.
	 */
	private boolean isByteArraystartWith(byte[] arr, byte[] pat) {
		if ((arr == null) || (pat == null))
			return false;
		if (arr.length < pat.length)
			return false;
		for (int i = 0; i < pat.length - 2; i++)
			if (arr[i] != pat[i])
				return false;
		return true;
	}

	/**
	 * Keeps only what follows the last backslash or slash, so "C:\dir\a.txt" becomes "a.txt";
	 * returns "" when no quoted filename is present.
	 */
	private String getFileName(String line)
			throws UnsupportedEncodingException {
		Pattern p = Pattern.compile("filename=\"([^\"]*)\"");
		Matcher m = p.matcher(line);
		if (m.find()) {
			String name = m.group(1);
			int offset = name.lastIndexOf("\\");
			name = name.substring(offset + 1);
			offset = name.lastIndexOf("/");
			name = name.substring(offset + 1);
			return name;
		} else {
			return "";
		}
	}

	private String getKey(String line) {
		Pattern p = Pattern.compile("name=\"([^\"]*)\"");
		Matcher m = p.matcher(line);
		if (m.find()) {
			return m.group(1);
		} else {
			return "";
		}
	}

	/**
	 * StringTokenizer drops empty tokens, so "a&&b" gives two items.
	 */
	private static String[] split(String line, String mark) {
		if (line == null)
			return null;
		StringTokenizer st = new StringTokenizer(line, mark);
		List<String> tmp = new ArrayList<String>();
		while (st.hasMoreTokens())
			tmp.add(st.nextToken());
		String[] array = tmp.toArray(new String[tmp.size()]);
		tmp.clear();
		return array;
	}
}
