/*
 * Copies, creates, saves, deletes and renames files and directories on the local file system,
 * logging most failures through Log instead of throwing. Directory copies recurse:
 * copyFileToDir(String, String...) takes each child path from listFile, copies plain files through
 * copyFileToDir(String, File, String) into copyFile, and recurses into subdirectories under a
 * matching target folder. copyFile and smallFileCopy use createFile to make missing targets and
 * their parents. saveFile and renameFile run paths through parseFilePath to normalise separators
 * first. string2File writes text in SystemConfig.DEFAULT_ENCODING through string2OutputStream.
 */
package com.lanvotro.common.util;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	/**
	 * Copies the entries of sourcePath, not the folder itself, into targetDir, which is first
	 * created with mkdirs; for example source "/x/y" holding "f" gives "targetDir/f". A source
	 * that is not a directory copies nothing.
	 */
	public static void copyFileFromDir(String targetDir,String sourcePath){
		File file = new File(sourcePath);
		FileUtil.createFile(targetDir,false);
		if(file.isDirectory()){
			FileUtil.copyFileToDir(targetDir,FileUtil.listFile(file));
		}
	}
	/**
	 * Copies only the direct regular files of sourcePath and skips subdirectories; targetDir need
	 * not exist, since copyFile creates each target with its parents.
	 */
	public static void copyFileOnly(String targetDir,String sourcePath){
		File file = new File(sourcePath);
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(File subFile : files){
				if(subFile.isFile()){
					FileUtil.copyFileToDir(targetDir, subFile, "");
				}
			}
		}
	}
	/**
	 * <p>拷贝目录</p>
	 * @param targetDir 目标路径
	 * @param sourcePath 源路径
	 */
	public static void copyDir(String targetDir,String sourcePath){
		File targetFile = new File(targetDir);
		FileUtil.createFile(targetFile,false);
		File file = new File(sourcePath);
		if(targetFile.isDirectory()&&file.isDirectory()){
			// The source folder is nested under the target by its own name: target "/a" and source
			// "/x/y" copy into "/a/y".
			FileUtil.copyFileToDir(targetFile.getAbsolutePath()+File.separatorChar+file.getName(), FileUtil.listFile(file));
		}
	}
	/**
	 * Plain files keep their names in targetDir and directories recurse into targetDir/name, so
	 * the whole tree is copied. An empty or null targetDir, or one that is an existing file, is
	 * only logged.
	 */
	public static void copyFileToDir(String targetDir,String... sourcePaths){
		if((targetDir == null)||("".equals(targetDir))){
			Log.error(FileUtil.class,"Parameter error, Target path can not be empty!");
			return;
		}
		File targetFile = new File(targetDir);
		if(!targetFile.exists()){
			// mkdir creates one level only, so the parent of targetDir must already exist;
			// recursive calls satisfy this because each level is made before its children.
			targetFile.mkdir();
		}else if(!targetFile.isDirectory()){
			Log.error(FileUtil.class,"Parameter error, Target path does not point to a directory!");
			return;
		}
		for(String path : sourcePaths){
			File file = new File(path);
			if(file.isDirectory()){
				FileUtil.copyFileToDir(targetDir+File.separatorChar+file.getName(), FileUtil.listFile(file));
			}else{
				FileUtil.copyFileToDir(targetDir,file,"");
			}
		}
	}
	/**
	 * <p>拷贝文件到文件夹</p>
	 * @param targetDir 目标路径
	 * @param sourceFile 源文件
	 * @param newName 新文件名
	 */
	public static void copyFileToDir(String targetDir,File sourceFile,String newName){
		String newFile = "";
		// With target "/t" and source "/s/f.txt", a null or empty newName writes "/t/f.txt" and
		// newName "g.txt" writes "/t/g.txt".
		if((newName == null)||("".equals(newName))){
			newFile = targetDir+File.separatorChar+sourceFile.getName();
        }else{
        	newFile = targetDir+File.separatorChar+newName;
        }
		FileUtil.copyFile(new File(newFile), sourceFile);
	}
	
	/**
	 * <p>文件拷贝,如果目标文件以及存在,则替换</p>
	 * @param targetFile 目标文件
	 * @param sourceFile 源文件
	 */
	public static void copyFile(File targetFile,File sourceFile){
		// Existing targets are overwritten by default.
		FileUtil.copyFile(targetFile,sourceFile,true);
	}
	
	/**
	 * <p>文件拷贝</p>
	 * @param targetFile 目标文件
	 * @param sourceFile 源文件
	 * @param isReplace 是否替换已存在的同名文件
	 */
	public static void copyFile(File targetFile,File sourceFile,boolean isReplace){
		// An existing target is only logged and, when isReplace is false, left untouched; a
		// missing target is created with its parent directories only when the source exists.
		if(targetFile.exists()){
			if(Log.isWarnEnabled()){
				Log.warn(FileUtil.class,"文件"+targetFile.getAbsolutePath()+"已经存在，"+(isReplace?"替换":"跳过")+"该文件！");
			}
			if(!isReplace){
				return;
			}
		}else if(sourceFile.exists()){
			FileUtil.createFile(targetFile,true);
		}
		if(!sourceFile.exists()){
			if(Log.isWarnEnabled()){
				Log.warn(FileUtil.class,"file:"+sourceFile.getAbsolutePath()+" Can not find");
			}
			return;
		}
		if(Log.isInfoEnabled()){
			Log.info(FileUtil.class,"copyFile "+sourceFile.getAbsolutePath()+" to "+targetFile.getAbsolutePath());
		}
		//在调用read或write方法出现的异常需要统一处理
		FileOutputStream fileOutput = null;
		FileInputStream fileInput = null;
		// Each read asks for at most 1024 bytes, so only that much of the array is used per pass.
		byte[] bytes = new byte[32768];
		int length = 0;
        try {
            // The outer loop runs once and is left by the break after the copy; an exception ends
            // it through the catch instead.
            while (true) {
                fileInput = new FileInputStream(sourceFile);
                fileOutput = new FileOutputStream(targetFile);
                // length starts at 0, so the loop is entered, and it stops once read returns -1 at
                // end of file.
                while (length >= 0) {
                    length = fileInput.read(bytes, 0, 1024);
                    if (length >= 0){
                        fileOutput.write(bytes, 0, length);
                    }
                }
                break;
            }
        } catch (Exception e) {
        	Log.error(FileUtil.class,e,"copyFile error "+
                "sourceFile:"+sourceFile+" targetFile:"+targetFile);
         }finally{
             try{if(fileInput != null)fileInput.close(); if(fileOutput != null){fileOutput.flush(); fileOutput.close();}}catch (IOException e){
                 Log.error(FileUtil.class,e);
             }
         }
	}
	
	/**
	 * Follows copyFile's existing-target and missing-source checks, but holds the whole input in
	 * one array sized by available(), read with a single call and written with a single call.
	 */
	public static void smallFileCopy(File targetFile,File sourceFile,boolean isReplace) {
		if(targetFile.exists()){
			if(Log.isWarnEnabled()){
				Log.warn(FileUtil.class,"文件"+targetFile.getAbsolutePath()+"已经存在，跳过该文件！");
			}
			if(!isReplace){
				return;
			}
		}else if(sourceFile.exists()){
			FileUtil.createFile(targetFile,true);
		}
		if(!sourceFile.exists()){
			if(Log.isWarnEnabled()){
				Log.warn(FileUtil.class,"file:"+sourceFile.getAbsolutePath()+" Can not find");
			}
			return;
		}
		if(Log.isInfoEnabled()){
			Log.info(FileUtil.class,"copyFile "+sourceFile.getAbsolutePath()+" to "+targetFile.getAbsolutePath());
		}
		FileOutputStream fileOutput = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(sourceFile);
            fileOutput = new FileOutputStream(targetFile);
            byte[] bytes = new byte[fileInput.available()];
            fileInput.read(bytes);
            fileOutput.write(bytes);
        } catch (Exception e) {
        	Log.error(FileUtil.class,e,"copyFile error "+
                "sourceFile:"+sourceFile+" targetFile:"+targetFile);
         }finally{
             try{if(fileInput != null)fileInput.close(); if(fileOutput != null){fileOutput.flush(); fileOutput.close();}}catch (IOException e){
                 Log.error(FileUtil.class,e);
             }
         }
	}
	
	/**
	 * <p>返回目录下所有文件</p>
	 * @param dir 目录
	 * @return
	 */
	public static String[] listFile(File dir){
		// dir must be a directory that can be listed; only its direct children are returned, each
		// as an absolute path such as "/x/y/f".
		String absolutPath=dir.getAbsolutePath();
		String[] paths=dir.list();
		String[] files = new String[paths.length];
		for(int i=0;i<paths.length;i++){
			files[i]=absolutPath+File.separatorChar+paths[i];
		}
		return files;
	}
	
	/**
	 * <p>地址生成文件夹</p>
	 * @param path 路径
	 * @param isFile 是否是文件
	 */
	public static void createFile(String path,boolean isFile) {
		createFile(new File(path),isFile);
	}
	/**
	 * <p>创建文件,相关上级目录创建</p>
	 * @param file 文件
	 * @param isFile 是否是文件
	 */
	public static void createFile(File file,boolean isFile) {
		// An existing path is left as it is, whether or not it is of the requested kind.
		if(!file.exists()){
			if(!isFile){
				file.mkdirs(); 
				return;
			}
			File pf = file.getAbsoluteFile().getParentFile();
			// mkdirs is tried once; a parent that cannot be created makes createNewFile fail below.
			if(!pf.exists()){
				pf.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.error(FileUtil.class,file.getAbsolutePath()+" create error:"+e.getMessage());
			}
		}
	}
	/**
	 * <p>保存文件</p>
	 * @param fileName 文件名
	 * @param ins 输入流
	 * @return 执行状态标识
	 */
	public static boolean saveFile(String fileName,InputStream ins) {
		// Returns false when ins is null or any step throws; true means the stream was written to
		// its end.
		boolean errorCode = true;
		if (ins == null){
			return false;
		} 		
		fileName = parseFilePath(fileName);
		File DBFFile = new File(fileName);
        FileOutputStream fileOutput = null;        
        byte[] bytes = new byte[4096];
        int length = 0;
        try{ 
            while(true){
            	// Repeats parent creation and createNewFile until the file exists.
            	while(!DBFFile.exists()){
            		File parentFile=DBFFile.getAbsoluteFile().getParentFile();
            		if(!parentFile.exists()){
            			parentFile.mkdirs();
            		}
            		DBFFile.createNewFile();
            	}
                // FileOutputStream truncates, so an existing file is overwritten.
                fileOutput = new FileOutputStream(DBFFile);  
	            while(length >= 0){
	                length = ins.read(bytes, 0, 1024);
	                if(length >= 0)
	                    fileOutput.write(bytes, 0, length);
            	} 
            	break;
            }
            // The input stream is closed here on success, and in the catch on an exception, which
            // returns false.
            ins.close();
            fileOutput.flush();
            fileOutput.close();
        }catch (Exception e) { 
        	Log.error(FileUtil.class,e);
        	try{
        		ins.close();
        		if(fileOutput != null)
        			fileOutput.close();
        	}catch (IOException e1){
        		Log.error(FileUtil.class,e1);
        	}
            errorCode = false;
        }
        return errorCode;
    }
	
	/**
	 * Streams the file in 4096-byte chunks into out; the only IOException that reaches the caller
	 * comes from closing the file input.
	 */
	public static boolean fileOutput(String filePath,OutputStream out) throws IOException{
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
	    try {
	      
	      bis = new BufferedInputStream(new FileInputStream(filePath));
	      bos = new BufferedOutputStream(out);
	      int bytesRead = 0;
	      byte[] buff = new byte[4096];
	      while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
	        bos.write(buff, 0, bytesRead);
	      }
	      bos.flush();
	    } catch (FileNotFoundException e) {
	    	Log.error(FileUtil.class,e);
	        return false;
	    } catch (IOException e1) {
	    	Log.error(FileUtil.class,e1, "filePath:"+filePath);
	      // A read or write failure after opening the file returns false, as a missing file does.
	      return false;
	    }finally{
	    	// Closing bos also closes the caller's out stream, since the buffered wrapper passes
	    	// close through; a failed stream's close error is only logged.
	    	if (bis != null)
	    		bis.close();
	    	if (bos != null)
	    		try { bos.close(); } catch (IOException e2) { Log.error(FileUtil.class, e2); }
        }
	    return true;
	  }
	/**
	 * <p>删除文件或文件夹(如果文件夹含有子文件夹或文件则删除)</p>
	 * @param file 需要删除的文件
	 * @return 执行状态标识
	 */
	public static boolean deleteFile(File file){
		boolean errorCode = true;
		// A plain file, or a path that does not exist, goes through a single delete call; the
		// result is false when the file, or the directory after its entries, was not deleted.
		if(!file.isDirectory()){
			errorCode = file.delete();
		}else{
			File[] entries = file.listFiles();
			int sz = entries.length;		
			// Subdirectories are emptied recursively, and each child's delete result is ignored; a
			// child left behind makes the final delete of this directory return false.
			for(int i = 0; i < sz; i++){
				if(entries[i].isDirectory())
					FileUtil.deleteFile(entries[i]);
				else
					entries[i].delete();
			}
			errorCode = file.delete();
		}
		return errorCode;
	}
	
	/**
	 * <p>重命名(支持单个文件名字修改)</p>
	 * @param oldPath 源文件路径
	 * @param newPath 新文件路径
	 * @return 执行状态标识
	 */
	public static boolean renameFile(String oldPath,String newPath){
		// Both paths are normalised first, so mixed separators are accepted.
		oldPath = FileUtil.parseFilePath(oldPath);
		newPath = FileUtil.parseFilePath(newPath);
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		// An existing target is replaced by the one atomic move, so a move that fails leaves it as it
		// was; if there is no target, its parent directories are created.
		if(!newFile.exists()){
			newFile.getAbsoluteFile().getParentFile().mkdirs();
		}
		try {
			// ATOMIC_MOVE throws an IOException where the move cannot be atomic, such as across
			// file stores, and that case also returns false.
			Files.move(oldFile.toPath(), newFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
    
    /**
     * Returns true when file already exists as a regular file or has just been created with its
     * parents; returns false when a creation step reports failure, and throws
     * IllegalStateException when the path exists but is not a regular file.
     */
    public static boolean isValidateOrMakeNewFile(File file) throws Exception{
    	if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    return false;
                }
            }
            if (!file.createNewFile()) {
                return false;
            }
        }else if(!file.isFile()){
            throw new IllegalStateException(file.getAbsolutePath() + " is not file");
        }
        return true;

    }
    /**
	 * <p>格式处理(//是两个,因为字符串的转义)</p>
	 * @param filePath 文件路径
	 * @return
	 */
	public static String parseFilePath(String filePath){
		if(filePath == null){
			return null;
		}
		char[] pathCharArray = filePath.toCharArray();
		StringBuffer pathBuffer = new StringBuffer();
		Character backslash = new Character('\\');
		Character slash =  new Character('/');
		for(int i=0; i<pathCharArray.length;i++){
			// Both backslash and slash become File.separator: "a\b/c" gives "a/b/c" where the
			// separator is "/".
			if(backslash.equals(new Character(pathCharArray[i])) || slash.equals(new Character(pathCharArray[i]))){
				pathBuffer.append(File.separator);
			}else{
				pathBuffer.append(pathCharArray[i]);
			}
		}
		return pathBuffer.toString();
	}
	
	
    public static boolean string2File(String string,String filePath) throws Exception{
    	return string2File(string, new File(filePath));
    }
    
    
    
    
    /**
     * Null arguments throw NullPointerException; false is returned only when the file cannot be
     * made, and otherwise the file is truncated and holds just the string.
     */
    public static boolean string2File(String string, File file) throws Exception{
    	boolean ret=false;
    	
    	if(string==null || file==null){
    		throw new NullPointerException("string or file is null");
    	}
    	
    	if(!isValidateOrMakeNewFile(file)){
			return ret;	
		}
		ret = string2OutputStream(string,new FileOutputStream(file));
		
		return ret;
    }
    
    public static boolean string2OutputStream(String string,OutputStream out) throws Exception{
    	boolean ret=false;
    	
    	// Writes the string in SystemConfig.DEFAULT_ENCODING and returns true, or rethrows the
    	// failure.
    	if(string==null || out==null){
    		throw new NullPointerException("string or outputStream is null");
    	}
		OutputStreamWriter osw = null;
		
		try{	
			osw = new OutputStreamWriter(out,Charset.forName(SystemConfig.DEFAULT_ENCODING));
			osw.write(string);
			osw.flush();
			ret = true;
		}catch(Exception e){
			throw e;
		}finally{
			// out is closed on success and on failure, so the caller's stream cannot be used
			// afterwards.
			if(out!=null){
				out.close();
			}
			if(osw != null){
				osw.close();
			}
		}
		
		return ret;
    }
}
