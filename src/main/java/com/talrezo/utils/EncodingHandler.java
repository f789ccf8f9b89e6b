/*
 * Builds a QR-code Bitmap with ZXing. The text is encoded as UTF-8 into a bit matrix. The matrix
 * is cropped to the area its modules cover and given a fixed 20-cell border. It is then painted as
 * black modules on transparent pixels.
 */
package com.talrezo.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {

    private static final int BLACK = 0xff000000;

    /**
     * The result is not widthAndHeight square: its size is the enclosing rectangle plus 40 each
     * way, so a code spanning 250 pixels yields a 290x290 bitmap.
     */
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE
                , widthAndHeight, widthAndHeight, hints);
        matrix = setMargin(matrix,20);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Unset entries stay 0, which in ARGB_8888 is fully transparent, so only the dark modules
        // are drawn.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * getEnclosingRectangle returns left, top, width and height. Result cell (i, j) copies source
     * cell (i - margin + left, j - margin + top), so a cell at the rectangle's left edge lands at
     * column margin. Cells outside the copied area stay clear.
     */
    private static BitMatrix setMargin(BitMatrix oMatrix, int margin){
        int oWidth = oMatrix.getEnclosingRectangle()[2]+2*margin;
        int oHeight = oMatrix.getEnclosingRectangle()[3]+2*margin;
        BitMatrix resMatrix = new BitMatrix(oWidth, oHeight);
        resMatrix.clear();
        for (int i = margin; i < oWidth-margin; i++) {
            for (int j = margin; j < oHeight-margin; j++) {
                if (oMatrix.get(i-margin + oMatrix.getEnclosingRectangle()[0],
                        j-margin + oMatrix.getEnclosingRectangle()[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }
}
