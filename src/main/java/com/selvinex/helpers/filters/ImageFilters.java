package com.selvinex.helpers.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The editor's effects. Each returns a new bitmap computed from the source's pixels.
 */
public class ImageFilters {

    private interface PixelFilter {
        int apply(int a, int r, int g, int b);
    }

    private static Bitmap map(Bitmap src, PixelFilter filter) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = filter.apply(Color.alpha(p), Color.red(p), Color.green(p), Color.blue(p));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    private static int luminance(int r, int g, int b) {
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);
    }

    public static Bitmap changeToGray(Bitmap src) {
        return map(src, (a, r, g, b) -> {
            int grey = luminance(r, g, b);
            return Color.argb(a, grey, grey, grey);
        });
    }

    /** value is the contrast in percent added, e.g. 80 stretches the tones by (180/100)^2. */
    public static Bitmap createContrast(Bitmap src, double value) {
        double contrast = Math.pow((100 + value) / 100, 2);
        return map(src, (a, r, g, b) -> Color.argb(a, clamp((r - 128) * contrast + 128),
                clamp((g - 128) * contrast + 128), clamp((b - 128) * contrast + 128)));
    }

    /** A 3x3 weighted blur (1 2 1 / 2 4 2 / 1 2 1). */
    public static Bitmap blurWithFilter(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        int[] kernel = {1, 2, 1, 2, 4, 2, 1, 2, 1};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0, sum = 0;
                for (int k = 0; k < 9; k++) {
                    int px = x + k % 3 - 1;
                    int py = y + k / 3 - 1;
                    if (px >= 0 && px < width && py >= 0 && py < height) {
                        int p = in[py * width + px];
                        r += Color.red(p) * kernel[k];
                        g += Color.green(p) * kernel[k];
                        b += Color.blue(p) * kernel[k];
                        sum += kernel[k];
                    }
                }
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]), r / sum, g / sum, b / sum);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /** An old photo: faded warm tones with a little grain. */
    public static Bitmap changeToOld(Bitmap src) {
        Random random = new Random(1);
        return map(src, (a, r, g, b) -> {
            int grey = luminance(r, g, b);
            int grain = random.nextInt(21) - 10;
            return Color.argb(a, clamp(grey * 0.9 + 60 + grain), clamp(grey * 0.8 + 40 + grain), clamp(grey * 0.6 + 20 + grain));
        });
    }

    /** Scales each channel by its factor. */
    public static Bitmap doColorFilter(Bitmap src, double red, double green, double blue) {
        return map(src, (a, r, g, b) -> Color.argb(a, clamp(r * red), clamp(g * green), clamp(b * blue)));
    }

    /** Applies the gamma of each channel: out = 255 * (in / 255)^(1 / gamma). */
    public static Bitmap doGamma(Bitmap src, double red, double green, double blue) {
        int[][] tables = new int[3][256];
        double[] gammas = {red, green, blue};
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 256; i++) {
                tables[c][i] = clamp(255 * Math.pow(i / 255.0, 1 / gammas[c]) + 0.5);
            }
        }
        return map(src, (a, r, g, b) -> Color.argb(a, tables[0][r], tables[1][g], tables[2][b]));
    }

    /** A box blur of the given radius, run along the rows and then the columns. */
    public static Bitmap fastblur(Bitmap src, int radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rows = boxBlur(pixels, width, height, 1, width, radius);
        int[] both = boxBlur(rows, height, width, width, 1, radius);
        return Bitmap.createBitmap(both, width, height, Bitmap.Config.ARGB_8888);
    }

    // Blurs each of `lines` lines of `length` pixels; step moves along a line, stride to the next.
    private static int[] boxBlur(int[] in, int length, int lines, int step, int stride, int radius) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < length; i++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                    int p = in[base + j * step];
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
                out[base + i * step] = Color.argb(Color.alpha(in[base + i * step]), r / n, g / n, b / n);
            }
        }
        return out;
    }

    /** Keeps of each pixel only what the shading colour has (a bitwise AND). */
    public static Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
        return map(src, (a, r, g, b) -> Color.argb(a, r & Color.red(shadingColor), g & Color.green(shadingColor),
                b & Color.blue(shadingColor)));
    }

    /** Multiplies one channel (1 red, 2 green, 3 blue) by percent. */
    public static Bitmap boost(Bitmap src, int type, float percent) {
        return map(src, (a, r, g, b) -> Color.argb(a, type == 1 ? clamp(r * percent) : r,
                type == 2 ? clamp(g * percent) : g, type == 3 ? clamp(b * percent) : b));
    }

    /** Turns the hue by degree degrees, keeping brightness and saturation. */
    public static Bitmap tintImage(Bitmap src, int degree) {
        float[] hsv = new float[3];
        return map(src, (a, r, g, b) -> {
            Color.RGBToHSV(r, g, b, hsv);
            hsv[0] = (hsv[0] + degree) % 360;
            return Color.HSVToColor(a, hsv);
        });
    }

    /** Grey scale toned by adding depth times each channel's value. */
    public static Bitmap createSepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        return map(src, (a, r, g, b) -> {
            int grey = luminance(r, g, b);
            return Color.argb(a, clamp(grey + depth * red), clamp(grey + depth * green), clamp(grey + depth * blue));
        });
    }

    /** Turns random bright pixels white, like snow. */
    public static Bitmap applySnowEffect(Bitmap src) {
        Random random = new Random(2);
        return map(src, (a, r, g, b) -> random.nextInt(10) == 0 && r > 50 && g > 50 && b > 50
                ? Color.argb(a, 255, 255, 255) : Color.argb(a, r, g, b));
    }

    /** Turns random dark pixels black. */
    public static Bitmap applyBlackFilter(Bitmap src) {
        Random random = new Random(3);
        return map(src, (a, r, g, b) -> random.nextInt(10) == 0 && r + g + b < 600
                ? Color.argb(a, 0, 0, 0) : Color.argb(a, r, g, b));
    }
}
