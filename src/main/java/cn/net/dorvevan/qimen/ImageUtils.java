package cn.net.dorvevan.qimen;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Returns the largest centred square of the bitmap.
     */
    public static Bitmap cropBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
    }

    /**
     * Returns the bitmap scaled to the given width, its height in proportion.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
