/*
 * Implements the editor's pixel effects on four helpers. map reads every pixel into an int array,
 * applies a per-pixel function and builds a new ARGB_8888 bitmap; channels and hsv adapt map to a
 * per-channel or HSV function; convolve applies a 3x3 kernel. Every computed channel passes
 * through argb, which rounds and clamps it to 0..255, so out-of-range sums saturate instead of
 * spilling into the next channel. Round corners and watermark draw with a Canvas instead.
 */
package com.dortaria.wallpaper.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Random;
import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;
import java.util.function.IntUnaryOperator;

/** The editor's effects: each returns a new Bitmap computed from the source's pixels. */
public class ImageFilters {

	/** Pixels darker than mid-grey become black. */
	public Bitmap applyBlackFilter(Bitmap src) {
		// Example: (100, 100, 100) sums to 300, below 384, so only the alpha byte is kept and the
		// pixel turns black.
		return map(src, p -> Color.red(p) + Color.green(p) + Color.blue(p) < 384 ? p & 0xFF000000 : p);
	}

	/** Raises one channel, type 1 red, 2 green or 3 blue, by a percent. */
	public Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
		// Example: type 1 with percent 50 gives f = 1.5, so red 200 becomes 300 and clamps to 255.
		// Any other type value changes nothing.
		double f = 1 + percent / 100;
		return map(src, p -> argb(Color.alpha(p), Color.red(p) * (type == 1 ? f : 1),
				Color.green(p) * (type == 2 ? f : 1), Color.blue(p) * (type == 3 ? f : 1)));
	}

	public Bitmap applyBrightnessEffect(Bitmap src, int value) {
		return channels(src, c -> c + value);
	}

	/** Scales each channel by its value out of 255. */
	public Bitmap applyColorFilterEffect(Bitmap src, double red, double green, double blue) {
		return map(src, p -> argb(Color.alpha(p), Color.red(p) * red / 255, Color.green(p) * green / 255,
				Color.blue(p) * blue / 255));
	}

	/** Rounds each channel down to a multiple of bitOffset. */
	public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
		// Example: bitOffset 64 maps 200 to 192 and 63 to 0.
		return channels(src, c -> c - c % bitOffset);
	}

	/** Spreads each channel away from mid-grey; value is a percent. */
	public Bitmap applyContrastEffect(Bitmap src, double value) {
		// Value 0 gives contrast 1, the identity. Value 100 gives 4, so 160 becomes ((0.627 - 0.5)
		// * 4 + 0.5) * 255, about 258, which clamps to 255.
		double contrast = Math.pow((100 + value) / 100, 2);
		return channels(src, c -> ((c / 255 - 0.5) * contrast + 0.5) * 255);
	}

	public Bitmap applyEmbossEffect(Bitmap src) {
		// The weights sum to 0, so a flat area gives 0 and the offset 127 turns it mid-grey; edges
		// stand out against that.
		return convolve(src, new double[] { -1, 0, -1, 0, 4, 0, -1, 0, -1 }, 1, 127);
	}

	public Bitmap applyEngraveEffect(Bitmap src) {
		// These weights also sum to 0, so flat areas become a grey of 95.
		return convolve(src, new double[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 95);
	}

	/** Adds a random grey noise to every pixel. */
	public Bitmap applyFleaEffect(Bitmap src) {
		Random random = new Random();
		// nextInt(256) * 0x010101 repeats one random byte in red, green and blue. OR only sets
		// bits, so no channel ever decreases.
		return map(src, p -> p | random.nextInt(256) * 0x010101);
	}

	public Bitmap applyGaussianBlurEffect(Bitmap src) {
		// Dividing by 16, the sum of the weights, keeps a flat area's colour.
		return convolve(src, new double[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, 16, 0);
	}

	/** Each channel c becomes 255 * (c / 255) ^ (1 / gamma), with a gamma per channel. */
	public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
		return map(src, p -> argb(Color.alpha(p), gamma(Color.red(p), red), gamma(Color.green(p), green),
				gamma(Color.blue(p), blue)));
	}

	public Bitmap applyGreyscaleEffect(Bitmap src) {
		return map(src, p -> {
			double grey = grey(p);
			return argb(Color.alpha(p), grey, grey, grey);
		});
	}

	/** Multiplies each pixel's hue by level. */
	public Bitmap applyHueFilter(Bitmap src, int level) {
		// Example: level 2 turns hue 200 into 400 % 360 = 40.
		return hsv(src, hsv -> hsv[0] = hsv[0] * level % 360);
	}

	public Bitmap applyInvertEffect(Bitmap src) {
		return channels(src, c -> 255 - c);
	}

	public Bitmap applyMeanRemovalEffect(Bitmap src) {
		// The weights sum to 1, so flat areas keep their colour while differences from the
		// neighbours are amplified.
		return convolve(src, new double[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1, 0);
	}

	/** Cuts the corners round, with the given radius; they become transparent. */
	public Bitmap applyRoundCornerEffect(Bitmap src, float round) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The new bitmap starts fully transparent, and only the rounded rectangle is painted, with
		// the shader sampling src at the same coordinates.
		new Canvas(result).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), round, round, paint);
		return result;
	}

	/** Multiplies each pixel's saturation by level. */
	public Bitmap applySaturationFilter(Bitmap src, int level) {
		return hsv(src, hsv -> hsv[1] = Math.min(1, hsv[1] * level));
	}

	/** Greyscale, then each channel raised by depth times its factor. */
	public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		return map(src, p -> {
			double grey = grey(p);
			return argb(Color.alpha(p), grey + depth * red, grey + depth * green, grey + depth * blue);
		});
	}

	/** Blurs with the centre weighted by value. */
	public Bitmap applySmoothEffect(Bitmap src, double value) {
		// value + 8 is the sum of the weights, which keeps flat areas unchanged.
		return convolve(src, new double[] { 1, 1, 1, 1, value, 1, 1, 1, 1 }, value + 8, 0);
	}

	/** Keeps only the bits of each pixel that the shading colour has. */
	public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		// Alpha is masked too, so a shading colour with alpha byte 0 gives fully transparent
		// pixels. Example: 0xFFFF0000 keeps alpha and red only.
		return map(src, p -> p & shadingColor);
	}

	/** Turns each pixel's hue by degree. */
	public Bitmap applyTintEffect(Bitmap src, int degree) {
		return hsv(src, hsv -> hsv[0] = (hsv[0] + degree) % 360);
	}

	/** Writes the text at x, y with its colour, alpha, size and, if asked, underline. */
	public Bitmap applyWaterMarkEffect(Bitmap src, String watermark, int x, int y, int color, int alpha, int size,
			boolean underline) {
		// A mutable copy, because the Canvas draws into it; src itself stays unchanged.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		// Must come after setColor, which also sets the alpha from the colour's own, so this call
		// overrides it.
		paint.setAlpha(alpha);
		paint.setTextSize(size);
		paint.setUnderlineText(underline);
		new Canvas(result).drawText(watermark, x, y, paint);
		return result;
	}

	private static Bitmap map(Bitmap src, IntUnaryOperator effect) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = effect.applyAsInt(pixels[i]);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** The same function on the red, green and blue of each pixel. */
	private static Bitmap channels(Bitmap src, DoubleUnaryOperator effect) {
		return map(src, p -> argb(Color.alpha(p), effect.applyAsDouble(Color.red(p)),
				effect.applyAsDouble(Color.green(p)), effect.applyAsDouble(Color.blue(p))));
	}

	private static Bitmap hsv(Bitmap src, Consumer<float[]> effect) {
		return map(src, p -> {
			float[] hsv = new float[3];
			Color.colorToHSV(p, hsv);
			effect.accept(hsv);
			return Color.HSVToColor(Color.alpha(p), hsv);
		});
	}

	/** The 3x3 convolution: each channel is the kernel's weighted sum of its neighbours, / factor + offset. */
	private static Bitmap convolve(Bitmap src, double[] kernel, double factor, double offset) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = new int[width * height];
		int[] result = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				double red = 0, green = 0, blue = 0;
				// k / 3 - 1 is the row offset and k % 3 - 1 the column offset. So k = 0 is
				// top-left, 4 is the pixel itself and 8 is bottom-right.
				for (int k = 0; k < 9; k++) {
					// Neighbours beyond the edge repeat the edge pixel
					int p = pixels[Math.max(0, Math.min(height - 1, y + k / 3 - 1)) * width
							+ Math.max(0, Math.min(width - 1, x + k % 3 - 1))];
					red += Color.red(p) * kernel[k];
					green += Color.green(p) * kernel[k];
					blue += Color.blue(p) * kernel[k];
				}
				// Alpha comes from the centre pixel, unfiltered.
				result[y * width + x] = argb(Color.alpha(pixels[y * width + x]), red / factor + offset,
						green / factor + offset, blue / factor + offset);
			}
		return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
	}

	private static double gamma(int channel, double gamma) {
		// Example: gamma 2 and channel 64 give 255 * sqrt(0.251), about 128. Gamma 1 leaves
		// channels unchanged.
		return 255 * Math.pow(channel / 255.0, 1 / gamma);
	}

	private static double grey(int p) {
		// The weights sum to 1, so white stays 255 and black stays 0.
		return 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
	}

	private static int argb(int alpha, double red, double green, double blue) {
		return Color.argb(alpha, clamp(red), clamp(green), clamp(blue));
	}

	private static int clamp(double value) {
		// Example: 257.5 rounds to 258 and clamps to 255; -3 becomes 0.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
