// Stand-in for the app's backend on this machine: the media work of the stub server (multipart
// bodies, reading image sizes, GIF thumbnails and generated avatars), done with JDK classes only.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Media {

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String type;
        byte[] data;
    }

    /** What an uploaded image is: its MIME type, file extension and size of the first frame. */
    static final class Img {
        String type;
        String ext;
        int width;
        int height;
    }

    private Media() {
    }

    /** Splits a multipart/form-data body on the boundary named in its Content-Type. */
    static List<Part> parts(String contentType, byte[] body) {
        List<Part> out = new ArrayList<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return out;
        }
        // ISO-8859-1 maps every byte to one char and back, so binary file data survives the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] chunks = text.split(Pattern.quote("--" + boundary.group(1)), -1);
        for (int i = 1; i < chunks.length - 1; i++) {
            String chunk = chunks[i].startsWith("\r\n") ? chunks[i].substring(2) : chunks[i];
            chunk = chunk.endsWith("\r\n") ? chunk.substring(0, chunk.length() - 2) : chunk;
            int blank = chunk.indexOf("\r\n\r\n");
            if (blank < 0) {
                continue;
            }
            Part part = new Part();
            String headers = new String(chunk.substring(0, blank).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:.*?[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$").matcher(headers);
            part.name = name.find() ? name.group(1) : null;
            part.type = type.find() ? type.group(1) : null;
            part.data = chunk.substring(blank + 4).getBytes(StandardCharsets.ISO_8859_1);
            out.add(part);
        }
        return out;
    }

    /** Reads format and size of a GIF, PNG or JPEG; anything else gives null. */
    static Img inspect(byte[] data) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                String format = reader.getFormatName().toLowerCase(Locale.ROOT);
                if (!format.equals("gif") && !format.equals("png") && !format.equals("jpeg") && !format.equals("jpg")) {
                    return null;
                }
                reader.setInput(in);
                Img img = new Img();
                img.width = reader.getWidth(0);
                img.height = reader.getHeight(0);
                img.ext = format.equals("gif") ? "gif" : format.equals("png") ? "png" : "jpg";
                img.type = "image/" + (img.ext.equals("jpg") ? "jpeg" : img.ext);
                return img;
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The first frame of an image as a PNG, or null when it cannot be read. */
    static byte[] firstFramePng(byte[] data) {
        try {
            BufferedImage frame = ImageIO.read(new ByteArrayInputStream(data));
            return frame == null ? null : png(frame);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A plain avatar: one filled circle whose colour comes from the seed, on a clear square. */
    static byte[] avatar(String seed, boolean grey) {
        int size = 96;
        int rgb = grey ? 0xFF9E9E9E : Color.HSBtoRGB((seed.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        double r = size / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double dx = x + 0.5 - r;
                double dy = y + 0.5 - r;
                img.setRGB(x, y, dx * dx + dy * dy <= r * r ? rgb : 0);
            }
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
