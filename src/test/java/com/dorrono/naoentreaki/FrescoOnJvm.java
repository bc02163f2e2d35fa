package com.dorrono.naoentreaki;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.facebook.common.references.ResourceReleaser;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Fresco fetch and decode the feed's images on the JVM, which has none of its Android native
 * code: Java memory chunks, a plain BitmapFactory decode (Robolectric reuses no bitmaps), and the
 * bitmap copy of its postprocessors done on a Canvas. Test classes that need decoded images use
 * {@code @Config(shadows = FrescoOnJvm.ShadowBitmaps.class, instrumentedPackages = FrescoOnJvm.NATIVE_CODE)},
 * call {@link #initialize()} after the app has started and {@link #show} on the activity.
 */
public final class FrescoOnJvm {

    public static final String NATIVE_CODE = "com.facebook.imagepipeline.nativecode";

    private FrescoOnJvm() {
    }

    @Implements(className = NATIVE_CODE + ".Bitmaps")
    public static class ShadowBitmaps {
        @Implementation
        protected static void copyBitmap(Bitmap dest, Bitmap src) {
            new Canvas(dest).drawBitmap(src, 0, 0, null);
        }
    }

    /**
     * Drawees load only in a shown window, and Robolectric never tells the activity's window that
     * the system shows it; this does, as the window manager would.
     */
    public static void show(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    public static void initialize() {
        Context context = NaoEntreAkiApplication.getContext();
        ResourceReleaser<Bitmap> releaser = Bitmap::recycle;
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) ->
                        new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream()), releaser, quality, 0))
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
