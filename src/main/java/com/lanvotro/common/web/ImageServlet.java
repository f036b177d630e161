/*
 * Serves a captcha image on GET. A four-digit code is drawn with SecureRandom and stored in the
 * session under the paramName request parameter, or "RandomImage" when that is absent or empty. If
 * the cookieExpiry init parameter is set, a cookie under the same name holds a value that
 * SecretCodeUtil.getMD5ofStr derives from the code, using the cookieDomain init parameter. The
 * code is then drawn as a 54x20 JPEG over random dots and written to the response.
 */
package com.lanvotro.common.web;

import com.lanvotro.common.log.Log;
import com.lanvotro.common.util.SecretCodeUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 生成验证码的 Image
 *
 */
public class ImageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public static final String CONTENT_TYPE = "image/jpeg; charset=UTF-8";
	public static final String IMAGEINFO_ECHO = "RandomImage";
	public static final String COOKIE_EXPIRY="cookieExpiry";				
	public static final String COOKIE_DOMAIN="cookieDomain";
	/**
	 * Sized for four digits 11 px apart starting at x 6, so the last one starts at x 39.
	 */
	private static final int width = 54;
	private static final int height = 20;
	
	/**Initialize global variables*/
	public void init() throws ServletException {}

	/**Process the HTTP Get request*/
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  	try {
			response.setContentType(CONTENT_TYPE);
			// No caching, so each request shows the image for the code just stored, not a stale
			// one.
			response.setHeader("Cache-Control", "no-store");
	  	response.setHeader("Pragma", "no-cache");
	  	response.setDateHeader("Expires", 0);

			HttpSession session = request.getSession();

			// A caller-chosen attribute name lets several captchas live in one session side by
			// side.
			String paramName = request.getParameter("paramName"); //字符串校验
				if(paramName==null||paramName.length()<=0){
					paramName=IMAGEINFO_ECHO;
				}
			//获取验证码
			// 获得4个随机数字
			Random rand = new SecureRandom();
		  // Each digit is 0 to 9, giving 10,000 possible codes.
		  StringBuffer verifyCode = new StringBuffer();
		  // 随机声称4位数字验证码
		  for (int i = 0; i < 4; i++) {
		   verifyCode.append(String.valueOf(rand.nextInt(10)));
		  }
		  // 将随机生成的验证码写入session
		  session.setAttribute(paramName, verifyCode.toString());
		  
			//将验证码写入Cookie
			String cookieExpiry=this.getInitParameter(COOKIE_EXPIRY);
	  	if(cookieExpiry!=null){
	  		// A non-numeric cookieExpiry throws NumberFormatException, which the IOException catch
	  		// does not handle.
	  		int expiry = Integer.parseInt(cookieExpiry);
	  		CookieManager.saveCookie(response, paramName,SecretCodeUtil.getMD5ofStr(verifyCode.toString()),this.getInitParameter(COOKIE_DOMAIN),expiry);
	  		// Commits status and headers, including the Set-Cookie, before the image bytes follow.
	  		response.flushBuffer();    
	  	}
	  	
	  	this.outputImage(response.getOutputStream(), verifyCode.toString());
		} catch (IOException ioex) {
			Log.error(this.getClass(), ioex);
		}
  }
  
  public void destroy(){};

  // 输出图片
  public void outputImage(OutputStream os, String verifyCode) throws IOException {
	  
	  // Noise and colors use plain Random; only the code digits come from SecureRandom.
	  Random rand = new Random();
    // 定义输出图片大小对象，存放预定义参数值
    Dimension size = new Dimension(ImageServlet.width, ImageServlet.height);
    // 在内存中创建图象
    BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);

    // 定义图象基本画笔（即获得在内存中画图的对象）
    Graphics imageG2D = image.getGraphics();

    // 设置图象背景色
    imageG2D.setColor(new Color(255, 255, 255)); 

    // 填充矩形区域，模拟图象背景色
    imageG2D.fillRect(0, 0, size.width, size.height);

    // 设置字体
    imageG2D.setFont(new Font("Times New Roman", Font.PLAIN, 18));

    // 设置字体颜色
    imageG2D.setColor(randomRGBColor(160, 40));

    // 画100个点作为验证码干扰元素，每个验证码都不一样
    for (int i = 0; i < 100; i++) {
     int x = rand.nextInt(size.width);
     int y = rand.nextInt(size.height);
     
     // Sizes are 0 to 3 px; a zero width or height draws nothing.
     int w = rand.nextInt(4);
     int d = rand.nextInt(4);
     imageG2D.fillOval(x,y,w,d);
    }

    // 写出随机验证码
    char[] code = verifyCode.toCharArray();
    for (int i = 0; i < code.length; i++) {
     // set font color
     Color fontColor = randomRGBColor(20, 110);
     imageG2D.setColor(fontColor);
     // Digit i sits at x = 11i + 6 on baseline 16; e.g. i = 2 gives x 28.
     imageG2D.drawString(String.valueOf(code[i]), (11 * i) + 6, 16);
    }
    
    imageG2D.dispose();
    ImageIO.write(image, "JPEG", os);
  }

  // 得到一个随机颜色
  private Color randomRGBColor(int base, int step) {
   Random random = new Random(); // 创建一个随机数生成器类
   int r = base + random.nextInt(step);
   int g = base + random.nextInt(step);
   int b = base + random.nextInt(step);

   // The clamps only apply when base + step exceeds 256, which neither call here does.
   if (r > 255) {
    r = 255;
   }
   if (g > 255) {
    g = 255;
   }
   if (b > 255) {
    b = 255;
   }
   return new Color(r, g, b);
  }
}
