package cn.dorralia.mooc.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊（账户页头部背景）
 *
 * The blur is computed in Java on the bitmap's pixels (three box-blur passes, close to a Gaussian
 * blur), so it gives the same result on every host, including a JVM host that has no native
 * RenderScript. Radii above 25 are done on a scaled-down copy, which is then scaled back up to the
 * source size.
 */
public class RenderScriptHelper {

    private static final float MAX_RADIUS = 25f;

    /**
     * Returns a new blurred bitmap of the same size as the source; the source is not changed. A
     * null bitmap gives null.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (radius <= 0 || width == 0 || height == 0) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        float scale = radius > MAX_RADIUS ? MAX_RADIUS / radius : 1f;
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int r = Math.max(1, Math.round(radius * scale / 2f));

        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        if (w == width && h == height) {
            return blurred;
        }
        return Bitmap.createScaledBitmap(blurred, width, height, true);
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with the edge pixels repeated.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int k = -r; k <= r; k++) {
                int c = in[index(line, clamp(k, length), w, horizontal)];
                sumA += (c >>> 24);
                sumR += (c >> 16) & 0xff;
                sumG += (c >> 8) & 0xff;
                sumB += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                int cOut = in[index(line, clamp(i - r, length), w, horizontal)];
                int cIn = in[index(line, clamp(i + r + 1, length), w, horizontal)];
                sumA += (cIn >>> 24) - (cOut >>> 24);
                sumR += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                sumG += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                sumB += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
