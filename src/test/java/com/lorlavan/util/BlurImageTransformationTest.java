/*
 * Checks that BlurImageTransformation.transform returns a new 40×20 bitmap and recycles its
 * source. The columns far from the black-white edge must stay pure black and pure white, and the
 * columns next to the edge must become opaque greys whose red channel rises from left to right.
 */
package com.lorlavan.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorlavan.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class BlurImageTransformationTest extends AppTestBase {

    @Test
    public void transformReturnsBlurredCopyAndRecyclesSource() {
        // Black left half, white right half: the blur turns the edge into greys.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                source.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blurred = new BlurImageTransformation(RuntimeEnvironment.getApplication(), "blur").transform(source);

        assertNotSame(source, blurred);
        assertTrue(source.isRecycled());
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        // Columns 0 and 39 lie far enough from the edge at column 20 that the blur must leave them
        // unchanged.
        assertEquals(Color.BLACK, blurred.getPixel(0, 10));
        assertEquals(Color.WHITE, blurred.getPixel(39, 10));
        // Columns 18 and 21 straddle the edge; their red values must lie strictly between 0 and
        // 255, with the left one darker.
        int left = Color.red(blurred.getPixel(18, 10));
        int right = Color.red(blurred.getPixel(21, 10));
        assertTrue(left > 0 && left < right && right < 255);
        assertEquals(0xff, Color.alpha(blurred.getPixel(19, 10)));
    }
}
