/*
 * Renders text as a QR code bitmap with ZXing. The text is encoded into a BitMatrix of the
 * requested size. Each cell is mapped to a foreground or background ARGB colour in a row-major int
 * array, and the array is copied into an ARGB_8888 bitmap. The short methods fill in defaults:
 * 800x800, UTF-8, level "L", margin 1, black on white. createQRCodeBitmapForLog then draws a
 * resource image in the centre. createQRCodeBitmapForBg instead colours the dark modules with
 * pixels taken from a stretched resource image.
 */
package com.lanmerix.soft.route_new.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * QRCodeUtils
 */

public class QRCodeUtils {
    /**
     * The class has no instance state, so every instance behaves the same.
     */
    static QRCodeUtils instance;

    public static QRCodeUtils getInstance() {
        if (instance == null) {
            instance = new QRCodeUtils();
        }
        return instance;
    }

    /**
     * 创建二维码 默认纯黑色
     *
     * @param content 二维码内容
     * @return 二维码的Bitmap
     */
    public Bitmap createQRCodeBitmap(String content) {
        // Margin "1" asks for a quiet zone one module wide around the code.
        int width = 800;
        int height = 800;
        String character_set = "UTF-8";
        String error_correction = "L";
        String margin = "1";
        int codeColor = 0xFF000000;
        int codeBgColor = 0xFFFFFFFF;
        return createQRCodeBitmap(content, width, height, character_set, error_correction, margin, codeColor, codeBgColor);
    }

    /**
     * 创建二维码 默认纯黑色
     *
     * @param content 二维码内容
     * @return 二维码的Bitmap
     */
    public Bitmap createQRCodeBitmapForLog(Context context, String content,int logRes) {
        // The logo is scaled to 20% of the QR width and height. If the resource cannot be decoded,
        // BitmapFactory returns null and addLogo hands back the plain code.
        return addLogo(createQRCodeBitmap(content), BitmapFactory.decodeResource(context.getResources(), logRes), 0.20F);
    }

    public Bitmap createQRCodeBitmapForBg(Context context, String content,int bg) {
        int width = 800;
        int height = 800;
        String character_set = "UTF-8";
        String error_correction = "L";
        String margin = "1";
        int codeColor = 0xFF000000;
        int codeBgColor = 0xFFFFFFFF;
        // The decoded image supplies the module colours, not a backdrop. Light modules stay white.
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), bg);
        return createQRCodeBitmap(content, width, height, character_set, error_correction, margin, codeColor, codeBgColor, bgBitmap);
    }

    /**
     * 根据字符串生成二维码的图片形式bitmap对象
     *
     * @param content_str      生成二维码的字符串
     * @param desiredWidth     二维码宽度
     * @param desiredHeight    二维码高度
     * @param character_set    二维码的字符编码格式
     * @param error_correction 二维码的容错级别
     * @param margin           二维码的边距
     * @param codeColor        二维码编码内容的颜色
     * @param codeBgColor      二维码的背景颜色
     * @return 二维码的图片形式Bitmap
     */
    public Bitmap createQRCodeBitmap(String content_str, int desiredWidth, int desiredHeight, String
            character_set, String error_correction, String margin, int codeColor, int codeBgColor) {
        // 判断合法性
        if (TextUtils.isEmpty(content_str))
            return null;
        // Negative sizes return null, as does empty or null content. These cases cannot be told
        // apart from an encoding failure.
        if (desiredWidth < 0 || desiredHeight < 0)
            return null;
        Bitmap bitmap;
        try {
            // A hint is added only for a non-empty value; empty or null arguments leave ZXing's
            // own default.
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(error_correction)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            // 生成二维码
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix comes out at least the requested size, so the loops below, which stop at
            // that size, stay inside it.
            BitMatrix matrix = writer.encode(content_str, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hst);
            // Row-major layout: for a width of 800, pixel (3, 2) lands at index 2*800+3 = 1603.
            int[] pixels = new int[desiredWidth * desiredHeight];
            for (int y = 0; y < desiredHeight; y++) {
                for (int x = 0; x < desiredWidth; x++) {
                    if (matrix.get(x, y)) {// 记录黑块信息
                        pixels[y * desiredWidth + x] = codeColor;
                    } else {
                        pixels[y * desiredWidth + x] = codeBgColor;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight,
                    Bitmap.Config.ARGB_8888);
            // A stride equal to the width makes setPixels read the array as consecutive full rows
            // starting at (0, 0).
            bitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth,
                    desiredHeight);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据字符串生成二维码的图片形式bitmap对象
     *
     * @param content_str      生成二维码的字符串
     * @param desiredWidth     二维码宽度
     * @param desiredHeight    二维码高度
     * @param character_set    二维码的字符编码格式
     * @param error_correction 二维码的容错级别
     * @param margin           二维码的边距
     * @param codeColor        二维码编码内容的颜色
     * @param codeBgColor      二维码的背景颜色
     * @return 二维码的图片形式Bitmap
     */
    public static Bitmap createQRCodeBitmap(String content_str, int desiredWidth, int desiredHeight, String
            character_set, String error_correction, String margin, int codeColor, int codeBgColor, Bitmap zoomBitmap) {
        // 判断合法性
        if (TextUtils.isEmpty(content_str))
            return null;
        if (desiredWidth < 0 || desiredHeight < 0)
            return null;
        Bitmap bitmap;
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(error_correction)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            // 生成二维码
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content_str, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hst);
            // The image is stretched to exactly the QR size, without filtering, so getPixel(x, y)
            // below is in range for every pixel. The aspect ratio is not kept.
            if (zoomBitmap != null) {
                zoomBitmap = Bitmap.createScaledBitmap(zoomBitmap, desiredWidth, desiredHeight, false);
            }
            int[] pixels = new int[desiredWidth * desiredHeight];
            for (int y = 0; y < desiredHeight; y++) {
                for (int x = 0; x < desiredWidth; x++) {
                    if (matrix.get(x, y)) {// 记录黑块信息
                        // Dark modules take the image's pixel at the same position. With a null
                        // image they fall back to codeColor, which gives the same result as the
                        // eight-argument method.
                        if (zoomBitmap != null) {
                            pixels[y * desiredWidth + x] = zoomBitmap.getPixel(x, y);
                        } else {
                            pixels[y * desiredWidth + x] = codeColor;
                        }
                    } else {
                        pixels[y * desiredWidth + x] = codeBgColor;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth,
                    desiredHeight);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null QR gives null, and a null logo returns the QR unchanged. A ratio outside 0..1 becomes
     * 0.2. The QR is copied onto a new bitmap. The canvas is then scaled about the centre, and the
     * logo is drawn centred in unscaled coordinates. For example, an 800x800 QR with a 200x100
     * logo at 0.2 gives sx=0.8 and sy=1.6 and a draw at (300, 350). The logo ends up 160x160
     * centred at (400, 400), so its aspect ratio is not kept.
     */
    private Bitmap addLogo(Bitmap qr, Bitmap logo, float ratio) {
        if (qr == null) {
            return null;
        }
        if (logo == null) {
            return qr;
        }
        if (ratio < 0 || ratio > 1) {
            ratio = .2f;
        }
        int sWidth = qr.getWidth();
        int sHeight = qr.getHeight();
        int lWidth = logo.getWidth();
        int lHeight = logo.getHeight();

        Bitmap lBitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(lBitmap);
        canvas.drawBitmap(qr, 0, 0, null);
        float sx = sWidth * ratio / lWidth;
        float sy = sHeight * ratio / lHeight;
        int x = sWidth / 2;
        int y = sHeight / 2;
        canvas.scale(sx, sy, x, y);
        canvas.drawBitmap(logo, x - (lWidth / 2), y - (lHeight / 2), null);
        return lBitmap;
    }
}
