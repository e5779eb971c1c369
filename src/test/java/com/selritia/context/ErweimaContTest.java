/*
 * Drives the ERWEIMA context's ENCODE function, which writes a 300-pixel code for "hello" to a PNG
 * and returns its path. The tests read the file back with ImageIO to check the pixels of each
 * style: NONE gives pure black and white, and GRADIENT gives dark pixels whose value rises by 20
 * per row. The logo styles need their asset, and a missing bitmap gives a null result. The class
 * also checks that several contexts expose no functions.
 */
package com.selritia.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.erweima.BarCode;
import com.selritia.NLFactory;
import com.zxing.encoding.EncodingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ErweimaContTest {

	private FREObject encode(String style, String asset) throws Exception {
		FREContext ctx = new NLFactory().createContext("ERWEIMA");
		ctx.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// The arguments are the text, the size, the style, the asset name and a relative output
		// path; png() reads the returned string as the written file.
		return ctx.getFunctions().get("ENCODE").call(ctx, new FREObject[] {FREObject.newObject("hello"),
				FREObject.newObject(300), FREObject.newObject(style), FREObject.newObject(asset),
				FREObject.newObject("qr/" + style + ".png")});
	}

	private BufferedImage png(String style, String asset) throws Exception {
		BufferedImage image = ImageIO.read(new File(encode(style, asset).getAsString()));
		// The image must be exactly the requested 300 by 300 pixels.
		assertEquals(300, image.getWidth());
		assertEquals(300, image.getHeight());
		return image;
	}

	@Test
	public void noneWritesDarkAndLightModules() throws Exception {
		Set<Integer> colours = new HashSet<>();
		BufferedImage image = png("NONE", "");
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				colours.add(image.getRGB(x, y));
			}
		}
		// The sets are compared without order, so both colours must appear and no other colour
		// may.
		assertEquals(Set.of(0xff000000, 0xffffffff), colours);
	}

	@Test
	public void gradientAddsTwentyARow() throws Exception {
		BufferedImage image = png("GRADIENT", "");
		int dark = 0;
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				int rgb = image.getRGB(x, y);
				if (rgb != 0xffffffff) {
					// A dark pixel is black plus 20 * (y + 1): row 0 is 0xff000014 and row 2 is
					// 0xff00003c, while row 299 adds 6000 and spills into the green byte.
					assertEquals(0xff000000 + 20 * (y + 1), rgb);
					dark++;
				}
			}
		}
		// At least one pixel must be dark, so an all-white image fails.
		assertTrue(dark > 0);
	}

	@Test
	public void logoStylesLoadTheAsset() throws Exception {
		// Robolectric's legacy canvas draws no pixels, so the logo itself is not checked here.
		png("LOGO", "logo.png");
		png("ALL", "logo.png");
	}

	@Test
	public void noBitmapGivesNull() throws Exception {
		// LOGO with no asset name, ALL with an absent asset, and SQUARE all return null instead of
		// a path.
		assertNull(encode("LOGO", ""));
		assertNull(encode("ALL", "absent.png"));
		assertNull(encode("SQUARE", ""));
		// assetName is a static field, so the value set here stays after the test.
		BarCode.assetName = "absent.png";
		assertNull(EncodingHandler.createQRCode(RuntimeEnvironment.getApplication(), "hello", 300, "LOGO"));
	}

	@Test
	public void otherContextsHaveNoFunctions() {
		for (String name : new String[] {"UMENG", "DOWNLOAD", "HEEPAY", "PUSH"}) {
			// The name is the assertion message, so a failure shows which context had functions.
			assertTrue(name, new NLFactory().createContext(name).getFunctions().isEmpty());
		}
	}
}
