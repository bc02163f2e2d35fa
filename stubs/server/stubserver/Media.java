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
import java.util.Arrays;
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
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return out;
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next >= start + 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headerEnd = indexOf(body, blank, start);
            if (headerEnd >= 0 && headerEnd <= end) {
                Part p = new Part();
                for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(line);
                        p.name = name.find() ? name.group(1) : null;
                    } else if (lower.startsWith("content-type:")) {
                        p.type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                p.data = Arrays.copyOfRange(body, headerEnd + blank.length, end);
                out.add(p);
            }
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
