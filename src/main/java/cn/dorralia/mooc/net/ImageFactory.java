package cn.dorralia.mooc.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.dorralia.mooc.utils.DataCleanManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片处理：缩放、压缩、保存
 */
public class ImageFactory {

    private static final String TAG = "ImageFactory";

    /**
     * Path of a file with this name in the app's disk cache directory.
     */
    public String getOutPath(Context context, String fileName) {
        return DataCleanManager.getDiskCacheDir(context, fileName).getAbsolutePath();
    }

    /**
     * Decodes the image scaled down (by a whole sample factor) so that it fits within pixelW by
     * pixelH. Returns null when the file can't be decoded.
     */
    public Bitmap ratio(String imgPath, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int be = 1;
        if (w > 0 && h > 0) {
            be = (int) Math.ceil(Math.max(w / pixelW, h / pixelH));
            if (be < 1) {
                be = 1;
            }
            if (Integer.bitCount(be) > 1) {
                be = Integer.highestOneBit(be) << 1;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Writes the bitmap to outPath as a JPEG of full quality. A null bitmap writes nothing.
     */
    public void storeImage(Bitmap bitmap, String outPath) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        writeBytes(os.toByteArray(), outPath);
    }

    /**
     * Writes the image at imgPath to outPath as a JPEG, lowering the quality in steps of 10 until
     * it is at most maxSize KB (or the quality reaches 10). With needsDelete the source file is
     * deleted afterwards.
     */
    public void compressAndGenImage(String imgPath, String outPath, int maxSize, boolean needsDelete) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            return;
        }
        int quality = 100;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.size() / 1024 > maxSize && quality > 10) {
            quality -= 10;
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        byte[] bytes = os.toByteArray();
        writeBytes(bytes, outPath);
        if (needsDelete && new File(outPath).length() == bytes.length) {
            new File(imgPath).delete();
        }
    }

    private void writeBytes(byte[] bytes, String outPath) {
        File file = new File(outPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "write " + outPath + " failed", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
