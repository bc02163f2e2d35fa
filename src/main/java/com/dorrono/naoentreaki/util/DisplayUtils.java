package com.dorrono.naoentreaki.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen and image sizing helpers.
 */
public class DisplayUtils {

    /**
     * The screen's width in pixels.
     */
    public static final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * The largest bitmap side, in pixels, that a hardware-accelerated view draws.
     */
    public static final int MAX_TEXTURE_SIZE = 4096;

    /**
     * Neither side of a compressed image goes past this many pixels.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 85;

    /**
     * Reads the image at a path (a "file://" prefix is allowed), scales it down so neither side
     * passes MAX_SIDE and writes it as a JPEG into the cache folder.
     *
     * @return the path of the JPEG written
     */
    public static String compressImage(String imagePath) throws IOException {
        String path = imagePath.replaceFirst("^file://", "");

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + imagePath);
        }

        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }

        File file = File.createTempFile("neaki", ".jpg", NaoEntreAkiApplication.getContext().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
