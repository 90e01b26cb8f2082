/*
 * Runs sixteen effects over a 16 by 16 gradient. Each result must keep the size and differ from
 * the input, and the same effect applied to a 1 by 1 bitmap must return width 1. Each effect's
 * name is its assertion message, so a failure names the effect.
 */
package com.selvinex.helpers.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import cn.Ragnarok.BitmapFilter;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    /** The effects with the arguments the editor passes them. */
    private static Map<String, UnaryOperator<Bitmap>> effects() {
        // Insertion order is kept, so effects run and fail in the order listed.
        Map<String, UnaryOperator<Bitmap>> effects = new LinkedHashMap<>();
        effects.put("gray", ImageFilters::changeToGray);
        effects.put("contrast", b -> ImageFilters.createContrast(b, 80));
        // changeStyle builds a new bitmap only for styles 7 and 17; for any other style it returns
        // src itself, which the sameAs check would reject.
        effects.put("sketch", b -> BitmapFilter.changeStyle(b, 17));
        effects.put("blur", ImageFilters::blurWithFilter);
        effects.put("old", ImageFilters::changeToOld);
        effects.put("color", b -> ImageFilters.doColorFilter(b, 0.5, 0.5, 0.5));
        effects.put("gamma", b -> ImageFilters.doGamma(b, 0.6, 0.6, 0.6));
        effects.put("fastblur", b -> ImageFilters.fastblur(b, 5));
        effects.put("shading", b -> ImageFilters.applyShadingFilter(b, Color.rgb(0xBD, 0xB7, 0x6B)));
        effects.put("boost green", b -> ImageFilters.boost(b, 2, 0.5f));
        effects.put("tint", b -> ImageFilters.tintImage(b, 50));
        effects.put("boost blue", b -> ImageFilters.boost(b, 3, 6.7f));
        effects.put("sepia", b -> ImageFilters.createSepiaToningEffect(b, 1, 100.0, 80.0, 200.0));
        effects.put("snow", ImageFilters::applySnowEffect);
        effects.put("black", ImageFilters::applyBlackFilter);
        effects.put("old tv", b -> BitmapFilter.changeStyle(b, 7));
        return effects;
    }

    @Test
    public void everyEffectChangesThePixelsAndKeepsTheSize() {
        Bitmap src = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                // Red and green run from 60 to 210 and blue from 90 to 149. For example, at x=3,
                // y=5 the pixel is rgb(90, 110, 105).
                src.setPixel(x, y, Color.rgb(60 + x * 10, 60 + y * 10, 90 + (x * y) % 60));
            }
        }
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        one.eraseColor(Color.rgb(90, 140, 200));
        for (Map.Entry<String, UnaryOperator<Bitmap>> effect : effects().entrySet()) {
            Bitmap out = effect.getValue().apply(src);
            assertEquals(effect.getKey(), 16, out.getWidth());
            assertEquals(effect.getKey(), 16, out.getHeight());
            // src is reused for every effect, so an effect that changed src in place and returned
            // it would match here and fail.
            assertFalse(effect.getKey(), out.sameAs(src));
            // A single pixel leaves neighbourhood effects such as the blurs with no neighbours;
            // only the width is checked.
            assertEquals(effect.getKey(), 1, effect.getValue().apply(one).getWidth());
        }
    }
}
