/*
 * Checks a round trip for QRCodeUtils. A link is rendered into a Bitmap, and its ARGB pixels are
 * read out and binarised with ZXing's HybridBinarizer. QRCodeReader must then decode exactly the
 * same text.
 */
package com.lanmerix.soft.route_new.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilsTest {

    /** The share sheet shows this bitmap; a scanner must read the link back from it. */
    @Test
    public void bitmapDecodesBackToItsText() throws Exception {
        // A link with a port and a path, so the code carries more than a bare host name.
        String link = "https://cloud.router.example:7443/v1/shared/abc123";
        Bitmap bitmap = QRCodeUtils.getInstance().createQRCodeBitmap(link);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // With stride w the array is filled row by row, the layout RGBLuminanceSource reads for a
        // w by h image.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(link, new QRCodeReader().decode(image).getText());
    }
}
