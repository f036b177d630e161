package com.lanvotro.common.util;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.base.SystemInfo;

import java.io.File;

import org.im4java.core.CompositeCmd;
import org.im4java.core.ConvertCmd;
import org.im4java.core.IMOperation;

public class IM4JavaUtil {

	/**
	 * <p>图片大小变化/p>
	 * @param filePath 图片路径
	 * @param toPath 新的输出位置
	 * @param width 新的图片宽度
	 * @param height	新的图片的高度
	 * @throws Exception
	 */
	public static void resize(String filePath, String toPath,int width,int height) throws Exception {
		resize(filePath, toPath, width, height, true);
	}
	
	
	/**
	 * <p>图片大小变化/p>
	 * @param filePath 图片路径
	 * @param toPath 新的输出位置
	 * @param width 新的图片宽度
	 * @param height	新的图片的高度
	 * @param isProportionChanged 是否按比例缩放
	 * @throws Exception
	 */
	public static void resize(String filePath, String toPath,int width,int height,boolean isProportionChanged) throws Exception {
		IMOperation op = new IMOperation();
		op.addImage(filePath);
		if(width > 0 && height > 0){
			// When true, the resize keeps the aspect ratio and fits within width x height; the '!'
			// flag forces the exact size. If either dimension is not positive, no resize is
			// applied and the image is only converted.
			if(isProportionChanged){
				op.resize(width, height);
			}else{
				op.resize(width, height, '!');
			}
		}
		createDir(toPath);
		op.addImage(toPath);
		ConvertCmd convert = new ConvertCmd();
		
		// On systems that are not Unix, the ImageMagick binaries are looked up under the
		// configured path rather than the system PATH.
		if(!SystemInfo.isUnix){
			convert.setSearchPath(SystemConfig.IMAGE_MAGICK_PATH);
		}
		
		// 执行图片缩放
		convert.run(op);
	}
	
	/**
	 * <p>图片裁剪，只能裁剪自定义大小裁剪位置</p>
	 * @param srcPath
	 * @param toPath
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @throws Exception
	 */
	public static void cutImage(String srcPath, String toPath, int x,int y,int w,int h) throws Exception {
		IMOperation op = new IMOperation(); 
		op.addImage(srcPath);
		// The crop takes width and height first, then the x and y offset from the top-left corner.
		op.crop(w,h,x,y);
		createDir(toPath);
		op.addImage(toPath);
		ConvertCmd convert = new ConvertCmd();
		
		if(!SystemInfo.isUnix){
			convert.setSearchPath(SystemConfig.IMAGE_MAGICK_PATH);
		}
		
		// 执行图片裁剪
		convert.run(op);
	}
	
	
	/**
	 * <p>初始化logo(水印)，水印为图片</p>
	 * @param srcImagePath
	 * @param destImagePath
	 * @param waterImagePath
	 * @throws Exception
	 */
	public static void initLogoImage(String srcImagePath,String destImagePath,String waterImagePath)throws Exception{
		IMOperation op = new IMOperation(); 
		
		// The watermark is placed at the bottom-right corner and blended at 50%; it must be added
		// before the source image because composite treats the first image as the overlay.
		op.gravity("southeast").dissolve(50);
		op.addImage(waterImagePath);  
		op.addImage(srcImagePath); 
		createDir(destImagePath);
		op.addImage(destImagePath); 
		
		CompositeCmd cmd = new CompositeCmd();  

		if(!SystemInfo.isUnix){
			cmd.setSearchPath(SystemConfig.IMAGE_MAGICK_PATH);
		}

		// 执行水印合成
		cmd.run(op);
	}
	/**
	 * <p>初始化logo(水印),水印为图片</p>
	 * @param srcImagePath
	 * @param destImagePath
	 * @param waterImagePath
	 * @param toWidth
	 * @throws Exception
	 */
	public static void initLogoImage(String srcImagePath,String destImagePath,String waterImagePath,Integer toWidth) throws Exception{
		if(toWidth != null && toWidth > 0){
			zoomImage(srcImagePath, destImagePath, toWidth);
			// The resized file then becomes the input, so the watermark is drawn on the output
			// file in place.
			srcImagePath = destImagePath;
		}
		initLogoImage(srcImagePath,destImagePath,waterImagePath);
	}
	/**
	 * <p>初始化logo(水印)，水印为文字</p>
	 * @param filePath
	 * @param toPath
	 * @param text
	 * @throws Exception
	 */
	public static void initTextToImage(String filePath,String toPath,String text) throws Exception{
		// The text offset is estimated at 12 units for each CJK ideograph and 6 for any other
		// character, starting from 4; for example, "ab中" gives 4+6+6+12 = 28.
		int w = 4;
		// Splitting on the empty string yields one element per char, so a character outside the
		// BMP counts as two entries.
		String[] chars = text.split("");
		for (String string : chars) {
			if(string.matches("[\u4E00-\u9FA5]")){
				w+=12;
			}else{
				w+=6;
			}
		}
		IMOperation op = new IMOperation();
		op.gravity("southeast").pointsize(60).fill("red").draw("text "+w+",5 '"+text+"'");
		op.addImage(filePath);
		createDir(toPath);
		op.addImage(toPath);
		
		ConvertCmd convert = new ConvertCmd();
		
		if(!SystemInfo.isUnix){
			convert.setSearchPath(SystemConfig.IMAGE_MAGICK_PATH);
		}
		
		// 执行文字水印绘制
		convert.run(op);
	};
	/**
	 * <p>初始化logo(水印)，水印为文字</p>
	 * @param filePath
	 * @param toPath
	 * @param text
	 * @param toWidth
	 * @throws Exception
	 */
	public static void initTextToImage(String filePath,String toPath,String text,Integer toWidth) throws Exception{
		if(toWidth != null && toWidth > 0){
			zoomImage(filePath, toPath, toWidth);
			filePath = toPath;
		}
		initTextToImage(filePath,toPath,text);
	}
	
	/**
	 * <p>缩放图片</p>
	 * @param filePath
	 * @param toPath
	 * @param toWidth
	 * @throws Exception
	 */
	private static void zoomImage(String filePath, String toPath,Integer toWidth) throws Exception {
		IMOperation op = new IMOperation();
		op.addImage(filePath);
		// A null height lets ImageMagick compute the height from the width so that the aspect
		// ratio is kept.
		op.resize(toWidth, null);
		createDir(toPath);
		op.addImage(toPath);
		ConvertCmd convert = new ConvertCmd();
		
		if(!SystemInfo.isUnix){
			convert.setSearchPath(SystemConfig.IMAGE_MAGICK_PATH);
		}
		
		// 执行图片缩放
		convert.run(op);
	}
	
	/**
	 * <p>如果文件夹不存在,创建文件夹</p>
	 * @param filePath
	 */
	private static boolean createDir(String filePath){
		File f = new File(filePath).getAbsoluteFile();
		// The absolute form gives a bare file name its working directory as parent.
		if(!f.getParentFile().exists()){
			 f.getParentFile().mkdirs();
			 // Returns true only when the parent directory was missing, whether or not mkdirs
			 // succeeded.
			 return true;
		}
		return false;
	}
}
