/*
 * Checks ImageFilters against hand-worked pixel values on small solid bitmaps, where every input
 * pixel is equal, so one sampled pixel stands for the whole result. The first test covers
 * per-pixel colour arithmetic, the second 3x3 convolutions including their edge pixels, and the
 * third effects that draw on a canvas. The same source bitmap feeds many filters in turn, so a
 * filter that altered its input would break the expectations after it.
 */
package com.dortaria.wallpaper.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {
	final ImageFilters filters = new ImageFilters();

	static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void pixelEffectsComputeEachPixel() {
		Bitmap src = solid(Color.rgb(200, 100, 50), 2, 2);
		// Invert is 255 minus each channel: 255-200=55, 255-100=155, 255-50=205.
		assertEquals(Color.rgb(55, 155, 205), filters.applyInvertEffect(src).getPixel(1, 1));
		// 124 matches 0.299*200 + 0.587*100 + 0.114*50 = 124.2, truncated.
		assertEquals(Color.rgb(124, 124, 124), filters.applyGreyscaleEffect(src).getPixel(1, 1));
		// Adds 80 to each channel and clamps: 200+80 caps at 255, 100+80=180, 50+80=130.
		assertEquals(Color.rgb(255, 180, 130), filters.applyBrightnessEffect(src, 80).getPixel(1, 1));
		assertEquals(Color.rgb(200, 0, 0), filters.applyColorFilterEffect(src, 255, 0, 0).getPixel(1, 1));
		// Each channel drops to a multiple of 64: 200 becomes 192, 100 becomes 64, 50 becomes 0.
		assertEquals(Color.rgb(192, 64, 0), filters.applyDecreaseColorDepthEffect(src, 64).getPixel(1, 1));
		// Type 2 raises green by 30 percent, 100 to 130, and leaves red and blue as they are.
		assertEquals(Color.rgb(200, 130, 50), filters.applyBoostEffect(src, 2, 30).getPixel(1, 1));
		// Consistent with a bitwise AND against cyan: red is cleared, while green and blue keep
		// 100 and 50.
		assertEquals(Color.rgb(0, 100, 50), filters.applyShadingFilter(src, Color.CYAN).getPixel(1, 1));
		assertEquals(Color.rgb(139, 130, 125), filters.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12).getPixel(1, 1));
		assertEquals(Color.rgb(255, 48, 0), filters.applyContrastEffect(src, 70).getPixel(1, 1));
		assertEquals(Color.BLACK, filters.applyBlackFilter(src).getPixel(1, 1));
		// A light grey passes unchanged while the darker source turns black, so the result depends
		// on the pixel.
		assertEquals(Color.LTGRAY, filters.applyBlackFilter(solid(Color.LTGRAY, 1, 1)).getPixel(0, 0));
		int gamma = filters.applyGammaEffect(src, 1.8, 1.8, 1.8).getPixel(1, 1);
		assertTrue(Color.red(gamma) > 200 && Color.green(gamma) > 100 && Color.blue(gamma) > 50);
		Bitmap flea = filters.applyFleaEffect(src);
		for (int x = 0; x < 2; x++)
			assertEquals(src.getPixel(x, 0), flea.getPixel(x, 0) & src.getPixel(x, 0));
		// Tint 120 and hue level 2 each move a pure colour one third of the way round the hue
		// circle.
		assertEquals(Color.GREEN, filters.applyTintEffect(solid(Color.RED, 1, 1), 120).getPixel(0, 0));
		assertEquals(Color.BLUE, filters.applyHueFilter(solid(Color.GREEN, 1, 1), 2).getPixel(0, 0));
		int saturated = filters.applySaturationFilter(src, 2).getPixel(1, 1);
		// Saturation 2 leaves the strongest channel at 200 and drives the weakest down to 0.
		assertEquals(200, Color.red(saturated));
		assertEquals(0, Color.blue(saturated));
	}

	@Test
	public void convolutionsWeighNeighboursAndRepeatEdges() {
		Bitmap uniform = solid(Color.rgb(90, 60, 30), 3, 3);
		// A uniform image must come out unchanged from kernels whose weights sum to their divisor;
		// checking row 0 shows edges repeat their own pixels instead of reading black.
		for (Bitmap same : new Bitmap[] { filters.applyGaussianBlurEffect(uniform), filters.applySmoothEffect(uniform, 100),
				filters.applyMeanRemovalEffect(uniform) })
			for (int x = 0; x < 3; x++)
				assertEquals(uniform.getPixel(x, 0), same.getPixel(x, 0));
		// A uniform image has no edges, so emboss and engrave give a flat grey whatever the input
		// colour: 127 and 95 here.
		assertEquals(Color.rgb(127, 127, 127), filters.applyEmbossEffect(uniform).getPixel(0, 0));
		assertEquals(Color.rgb(95, 95, 95), filters.applyEngraveEffect(uniform).getPixel(2, 2));

		Bitmap dot = solid(Color.BLACK, 3, 3);
		dot.setPixel(1, 1, Color.WHITE);
		Bitmap blurred = filters.applyGaussianBlurEffect(dot);
		// Consistent with a 1-2-1 kernel over 16: the centre is 255*4/16 = 63.75, rounded to 64,
		// and the corner sees the white pixel only at weight 1, 255/16 = 15.9, rounded to 16.
		assertEquals(Color.rgb(64, 64, 64), blurred.getPixel(1, 1));
		assertEquals(Color.rgb(16, 16, 16), blurred.getPixel(0, 0));
	}

	@Test
	public void roundCornersAndWatermarkDrawOnACopy() {
		Bitmap src = solid(Color.BLACK, 100, 100);
		Bitmap round = filters.applyRoundCornerEffect(src, 45);
		// Radius 45 on a 100x100 image clears the corner pixel to transparent while the centre
		// stays opaque black.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.BLACK, round.getPixel(50, 50));

		Bitmap marked = filters.applyWaterMarkEffect(src, "MyApp", 10, 60, Color.GREEN, 80, 24, false);
		// The scanned band, y from 30 to 70, surrounds the text drawn at y 60 in 24-pixel type.
		int green = 0;
		for (int x = 0; x < 100; x++)
			for (int y = 30; y < 70; y++)
				if (Color.green(marked.getPixel(x, y)) > 0)
					green++;
		assertTrue(green > 0);
		// A pixel inside the text area is still black in the source, which shows the watermark
		// went onto a copy.
		assertEquals(Color.BLACK, src.getPixel(20, 55));
	}
}
