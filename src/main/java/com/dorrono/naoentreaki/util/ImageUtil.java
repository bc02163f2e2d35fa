package com.dorrono.naoentreaki.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the app keeps the media it saves, and saving a view as an image there.
 */
public class ImageUtil {

    private static final String MEDIA_FOLDER = "NaoEntreAki";

    /**
     * The app's folder inside the device's pictures folder.
     */
    public static String getMediaFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MEDIA_FOLDER).getAbsolutePath();
    }

    /**
     * Draws the view into a bitmap of its size, writes it as a JPEG into the media folder and hands
     * the file to the media scanner so that the gallery lists it.
     *
     * @return the path of the file written, or null when it could not be written
     */
    public static String saveBitMap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File folder = new File(getMediaFolder());
        folder.mkdirs();
        File file = new File(folder, "meme_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            MediaScannerConnection.scanFile(view.getContext(), new String[] { file.getAbsolutePath() }, null, null);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
