/*
 * Draws a string as a QR code bitmap with ZXing's QRCodeWriter, using one bitmap pixel for each
 * matrix cell.
 */
package com.dorvivex.utils.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ImageUtils {
    private static final int QR_CODE_SIZE = 400;

    /**
     * Draws the text as a black-on-white QR code, QR_CODE_SIZE pixels square. Returns null when the
     * text cannot be encoded.
     */
    public static Bitmap encode(String content) {
        BitMatrix matrix;
        try {
            // Only WriterException is caught. An empty string makes QRCodeWriter throw
            // IllegalArgumentException, and that reaches the caller.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The size is read back from the matrix, because it may be larger than QR_CODE_SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Cells are stored row by row. In a 400-wide matrix, cell x=3, y=2 lands at index
                // 2*400+3 = 803.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
