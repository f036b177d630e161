/*
 * Checks IM4JavaUtil's resize, crop, logo and text watermark helpers, which run ImageMagick
 * commands, by reading the output images back with ImageIO. Inputs are synthetic PNGs in a
 * TemporaryFolder, white on the left half and blue on the right. The sizes and the colours of
 * chosen pixels therefore show where crops and overlays landed. Output goes under a nested out/sub
 * directory that does not exist beforehand.
 */
package com.lanvotro.common.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import com.lanvotro.common.base.SystemInfo;
import org.im4java.core.CommandException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IM4JavaUtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private String src, dir;

	/**
	 * Columns left of w/2 get rgb and the rest get rightRgb; for the 200-wide source the split is
	 * at x = 100.
	 */
	private File png(String name, int w, int h, int rgb, int rightRgb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x < w / 2 ? rgb : rightRgb);
		File f = tmp.newFile(name);
		ImageIO.write(img, "png", f);
		return f;
	}

	@Before
	public void setUp() throws Exception {
		src = png("src.png", 200, 100, 0xFFFFFF, 0x0000FF).getPath();
		dir = tmp.getRoot() + "/out/sub/";
	}

	private static BufferedImage read(String path, int w, int h) throws Exception {
		BufferedImage img = ImageIO.read(new File(path));
		assertEquals(path, w + "x" + h, img.getWidth() + "x" + img.getHeight());
		return img;
	}

	private static int reds(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) {
			int c = img.getRGB(x, y);
			// Counts pixels with red above 200 and green and blue below 80, so slightly shifted
			// colours still count as red.
			if ((c >> 16 & 255) > 200 && (c >> 8 & 255) < 80 && (c & 255) < 80) n++;
		}
		return n;
	}

	private static boolean half(int c) { // the red logo dissolved 50% over blue
		return Math.abs((c >> 16 & 255) - 127) < 16 && Math.abs((c & 255) - 127) < 16 && (c >> 8 & 255) < 16;
	}

	@Test
	public void resizeAndCut() throws Exception {
		IM4JavaUtil.resize(src, dir + "fit.png", 50, 50);
		// Fitting 200x100 into 50x50 keeps the 2:1 ratio, giving 50x25.
		read(dir + "fit.png", 50, 25);
		// With false the box is filled exactly, giving 50x50.
		IM4JavaUtil.resize(src, dir + "exact.jpg", 50, 50, false);
		read(dir + "exact.jpg", 50, 50);
		// A zero width leaves the image at its original 200x100.
		IM4JavaUtil.resize(src, dir + "same.png", 0, 50);
		read(dir + "same.png", 200, 100);
		// The 20x30 crop spans x 90 to 109 and straddles the split at x = 100, so its top-left
		// pixel is white and its bottom-right one blue.
		IM4JavaUtil.cutImage(src, dir + "cut.png", 90, 10, 20, 30);
		BufferedImage cut = read(dir + "cut.png", 20, 30);
		assertEquals(0xFFFFFF, cut.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x0000FF, cut.getRGB(19, 29) & 0xFFFFFF);
	}

	@Test
	public void watermarks() throws Exception {
		String logo = png("logo.png", 20, 10, 0xFF0000, 0xFF0000).getPath();
		IM4JavaUtil.initLogoImage(src, dir + "logo.png", logo);
		BufferedImage out = read(dir + "logo.png", 200, 100);
		// The 20x10 logo sits in the bottom-right corner at half strength, while (170,80) lies
		// outside it and stays blue.
		assertTrue(half(out.getRGB(199, 99)));
		assertEquals(0x0000FF, out.getRGB(170, 80) & 0xFFFFFF);
		// The extra 100 scales the output to width 100 with the ratio kept, so the corner logo is
		// checked at (99,49).
		IM4JavaUtil.initLogoImage(src, dir + "logo2.png", logo, 100);
		out = read(dir + "logo2.png", 100, 50);
		assertTrue(half(out.getRGB(99, 49)));
		assertEquals(0x0000FF, out.getRGB(70, 30) & 0xFFFFFF);
		IM4JavaUtil.initTextToImage(src, dir + "text.png", "a b中");
		// More than 100 strongly red pixels show that the text was drawn.
		assertTrue(reds(read(dir + "text.png", 200, 100)) > 100);
		IM4JavaUtil.initTextToImage(src, dir + "text2.jpg", "ab", 400);
		assertTrue(reds(read(dir + "text2.jpg", 400, 200)) > 100);
	}

	@Test
	public void compositeUsesSearchPathOffUnix() throws Exception {
		boolean unix = SystemInfo.isUnix;
		SystemInfo.isUnix = false; // the shipped imageMagickPath is empty, so no command is found there
		try {
			IM4JavaUtil.initLogoImage(src, dir + "logo.png", src);
			fail();
		} catch (CommandException e) {
			// The failure message must name the composite command as not found.
			assertTrue(e.getMessage(), e.getMessage().contains("FileNotFoundException: composite"));
		} finally {
			SystemInfo.isUnix = unix;
		}
	}
}
