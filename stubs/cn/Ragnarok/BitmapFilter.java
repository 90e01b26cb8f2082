// Replacement for the third-party filter library cn.Ragnarok.BitmapFilter, which is not served
// here: only changeStyle, for the two styles this app passes, written from what the effects are.
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

public class BitmapFilter {

    private static final int OLD_TV_STYLE = 7;
    private static final int SKETCH_STYLE = 17;

    /** Returns a new bitmap in the given style; other styles return src unchanged. */
    public static Bitmap changeStyle(Bitmap src, int style) {
        if (style != OLD_TV_STYLE && style != SKETCH_STYLE) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = style == OLD_TV_STYLE ? oldTv(pixels, width) : sketch(pixels, width, height);
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    // Grey picture with noise, every other line darkened like a television's scan lines.
    private static int[] oldTv(int[] pixels, int width) {
        Random random = new Random(7);
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int grey = grey(pixels[i]) + random.nextInt(61) - 30;
            if ((i / width) % 2 == 1) {
                grey = grey * 2 / 3;
            }
            grey = Math.max(0, Math.min(255, grey));
            out[i] = Color.argb(Color.alpha(pixels[i]), grey, grey, grey);
        }
        return out;
    }

    // Pencil sketch: the grey picture colour-dodged with its blurred negative, so only edges stay dark.
    private static int[] sketch(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        int radius = 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0, n = 0;
                for (int py = Math.max(0, y - radius); py <= Math.min(height - 1, y + radius); py++) {
                    for (int px = Math.max(0, x - radius); px <= Math.min(width - 1, x + radius); px++) {
                        sum += 255 - grey(pixels[py * width + px]);
                        n++;
                    }
                }
                int base = grey(pixels[y * width + x]);
                int blend = sum / n;
                int value = blend == 255 ? 255 : Math.min(255, base * 255 / (255 - blend));
                out[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]), value, value, value);
            }
        }
        return out;
    }

    private static int grey(int color) {
        return (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }
}
