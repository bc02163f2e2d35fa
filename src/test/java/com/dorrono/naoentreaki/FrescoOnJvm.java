package com.dorrono.naoentreaki;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.facebook.common.references.ResourceReleaser;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Lets Fresco fetch and decode the feed's images on the JVM, which has none of its Android native
 * code: Java memory chunks, a plain BitmapFactory decode (Robolectric reuses no bitmaps), GIFs read
 * by ImageIO into Fresco's animated images, and the bitmap copy of its postprocessors done on a Canvas. Test classes that need decoded images use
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
                .setImageDecoder((image, length, quality, options) -> image.getImageFormat() == DefaultImageFormats.GIF
                        ? new CloseableAnimatedImage(AnimatedImageResult.forAnimatedImage(new Gif(image.getInputStream())))
                        : new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream()), releaser, quality, 0))
                .experiment().setNativeCodeDisabled(true)
                .build());
    }

    /** A GIF as Fresco's animated drawables play it: its size and frame count, 100 ms a frame, drawn by none. */
    private static final class Gif implements AnimatedImage, AnimatedImageFrame {
        private final int width;
        private final int height;
        private final int frames;

        Gif(InputStream in) {
            try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
                ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
                reader.setInput(stream);
                width = reader.getWidth(0);
                height = reader.getHeight(0);
                frames = reader.getNumImages(true);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override public void dispose() { }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getFrameCount() { return frames; }
        @Override public int getDuration() { return 100 * frames; }
        @Override public int[] getFrameDurations() { int[] d = new int[frames]; Arrays.fill(d, 100); return d; }
        @Override public int getLoopCount() { return LOOP_COUNT_INFINITE; }
        @Override public AnimatedImageFrame getFrame(int index) { return this; }
        @Override public boolean doesRenderSupportScaling() { return false; }
        @Override public int getSizeInBytes() { return width * height * 4; }
        @Override public AnimatedDrawableFrameInfo getFrameInfo(int index) {
            return new AnimatedDrawableFrameInfo(index, 0, 0, width, height, AnimatedDrawableFrameInfo.BlendOperation.NO_BLEND,
                    AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
        }
        @Override public void renderFrame(int w, int h, Bitmap bitmap) { }
        @Override public int getDurationMs() { return 100; }
        @Override public int getXOffset() { return 0; }
        @Override public int getYOffset() { return 0; }
    }
}
