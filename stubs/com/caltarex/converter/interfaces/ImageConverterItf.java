// Stand-in for the Caltarex content converter library: converts images between formats.
package com.caltarex.converter.interfaces;

import java.util.List;

public interface ImageConverterItf {
  /** The MIME types it reads and writes (a Vector). */
  public List getSupportedFormats();

  /** The MIME types an image of that type (MIME type or short name) converts to. */
  public List getSupportedTransformation(String from);

  /** Whether to convert to black and white. */
  public void setBwColor(boolean bw);

  /** The image converted (types as MIME types or short names: jpeg, gif, png, bmp, wbmp). */
  public byte[] convert(byte[] image, String from, String to);
}
