// Stand-in for the Caltarex content converter library: the converters, here an image converter on javax.imageio.
package com.caltarex.converter;

import com.caltarex.converter.interfaces.ImageConverterItf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

public class ConverterImplementations {
  private static final String[] TYPES = { "image/gif", "image/jpeg", "image/png", "image/bmp", "image/vnd.wap.wbmp" };
  private static final String[] NAMES = { "gif", "jpeg", "png", "bmp", "wbmp" };
  private static final ImageConverterItf imageConverter = new ImageConverter();

  public static ImageConverterItf getImageConverter() {
    return imageConverter;
  }

  /** The ImageIO format name of a MIME type, its subtype, or a short name, or null. */
  static String format(String type) {
    String t = type.trim().toLowerCase();
    for (int i = 0; i < TYPES.length; i++)
      if (t.equals(TYPES[i]) || t.equals(TYPES[i].substring(6)) || t.equals(NAMES[i]) || (t.equals("jpg") && i == 1))
        return NAMES[i];
    return null;
  }

  private static class ImageConverter implements ImageConverterItf {
    private final ThreadLocal<Boolean> bw = ThreadLocal.withInitial(() -> Boolean.FALSE);

    public List getSupportedFormats() {
      Vector v = new Vector();
      for (String t : TYPES)
        v.add(t);
      return v;
    }

    public List getSupportedTransformation(String from) {
      Vector v = new Vector();
      String f = format(from);
      if (f != null)
        for (int i = 0; i < TYPES.length; i++)
          if (!NAMES[i].equals(f))
            v.add(TYPES[i]);
      return v;
    }

    public void setBwColor(boolean b) {
      bw.set(b);
    }

    public byte[] convert(byte[] image, String from, String to) {
      String out = format(to);
      if (format(from) == null || out == null)
        throw new IllegalArgumentException("unsupported conversion " + from + " to " + to);
      try {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
        if (src == null)
          throw new IllegalArgumentException("not an image of type " + from);
        // WBMP is one bit a pixel; JPEG and BMP take no alpha channel
        int type = bw.get() || out.equals("wbmp") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB;
        BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), type);
        Graphics2D g = dst.createGraphics();
        g.drawImage(src, 0, 0, java.awt.Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (!ImageIO.write(dst, out, b))
          throw new IllegalArgumentException("cannot write " + to);
        return b.toByteArray();
      } catch (IOException e) {
        throw new IllegalArgumentException("cannot convert " + from + " to " + to + ": " + e);
      }
    }
  }
}
