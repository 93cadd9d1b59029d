/*
 * Checks that Util.getResizedBitmap scales a bitmap so its longer side becomes the given size
 * while the other side keeps the ratio.
 */
package com.soltarex.angloindianassociation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Resizes a blank bitmap of the given size to a limit of 100 and compares the result's
     * dimensions.
     */
    private static void assertResized(int width, int height, int expectedWidth, int expectedHeight) {
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap resized = Util.getResizedBitmap(source, 100);
        assertEquals(expectedWidth, resized.getWidth());
        assertEquals(expectedHeight, resized.getHeight());
    }

    @Test
    public void resizedBitmapKeepsRatioWithLongerSideAtGivenSize() {
        // For 400x200 the ratio is 2, so the width becomes 100 and the height 50. A square source
        // gives 100x100.
        assertResized(400, 200, 100, 50);
        assertResized(200, 400, 50, 100);
        assertResized(300, 300, 100, 100);
    }
}
