/*
 * Converts an uncompressed two-colour, 1-bit BMP read from a stream into a WBMP byte array.
 * convert parses the little-endian BMP headers through readByte, readWord and readDWord, and
 * checks the palette, sizes and compression. It then allocates an output buffer of exactly the
 * computed size and writes the WBMP header with multi-byte width and height, after which
 * setWbmpData copies the pixel rows. The stream, output buffer, write index and header values are
 * all instance fields, so convert is synchronized and resets the index through init before
 * anything else.
 */
package com.caltarex.wspagent.image;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BmpToWbmpConverter {
	private static final int COMPRESSION_NONE = 0;

	public BmpToWbmpConverter() {
		super();
	}

	private void init()
	{
            index = 0;
	}

	/**
	 * Header fields must be read in exactly this order, since each read consumes stream bytes. A
	 * stream that ends early raises EOFException, and the stream is left open for the caller.
	 */
	public synchronized byte[] convert(InputStream is) throws IOException, ImageException
	{
            init();
            in = is;
            // read image info
            int type1 = readByte();
            int type2 = readByte();
            fileSize = readDWord();
            readDWord(); // reserved
            dataOffset = readDWord();
            headerSize = readDWord();
            width = readDWord();
            height = readDWord();
            planes = readWord();
            bitsPerPixel = readWord();
            compression = readDWord();
            dataSize = readDWord();
            h_resolution = readDWord();
            v_resolution = readDWord();
            colors = readDWord();
            i_colors = readDWord();
            // read palette, after the rest of a longer info header (108 or 124 bytes)
            for (int i = 40; i < headerSize; i++)
                readByte();
            // Palette bytes lie between the 14-byte file header plus the info header and the pixel
            // data; for example, dataOffset 62 with headerSize 40 leaves 8 bytes, which is two
            // 4-byte entries.
            int paletteSize = dataOffset - 14 - headerSize;
            if ((paletteSize % 4) != 0)
            {
                throw new ImageException("Invalid bmp file: bad Palette size");
            }
            if (((paletteSize/4) != 2) || (bitsPerPixel != 1)) {
                throw new ImageException("Cannot convert to wbmp: image has more than 2 colors");
            }
            palette[0] = readDWord();
            palette[1] = readDWord();
            // The fourth byte of each entry lands in the high byte of the dword and must be zero.
            if ((getFiller(palette[0]) != 0)
                || (getFiller(palette[1]) != 0))
            {
                throw new ImageException("Invalid bmp file: bad Palette");
            }
            // special case where data size is not specified
            if (dataSize != 0)
            {
                // A declared data size must reach exactly to the end of the file; zero means
                // undeclared, and the size is then derived from the file size.
                if( dataOffset + dataSize != fileSize)
                {
                    throw new ImageException("Invalid bmp file: bad data size");
                }
            }
            else
            {
                dataSize = fileSize - dataOffset;
            }
            // no compression ?
            if (compression != COMPRESSION_NONE) {
                throw new ImageException("Cannot convert to wbmp: " + "unsupported compression value");
            }
            // black and white ?
            if (bitsPerPixel != 1) {
                throw new ImageException("Cannot convert to wbmp: " + "unsupported bitsPerPixel value");
            }
            if ((width <= 0) || (height <= 0))
            {
                throw new ImageException("Invalid bmp file: bad image size");
            }
            // the image data must match the declared dimensions
            if ((((width + 31L) / 32) * 4) * height != dataSize)
            {
                throw new ImageException("Invalid bmp file: bad data size");
            }
            // write data
            long wbmpSize = 2L + getMultiByteLen(width)
                + getMultiByteLen(height) + (((width + 7L) / 8) * height);
            // Computed in long so large dimensions cannot overflow int; for example, width 100 and
            // height 50 gives 2 + 1 + 1 + 13 * 50 = 654 bytes.
            if (wbmpSize > Integer.MAX_VALUE)
            {
                throw new ImageException("Invalid bmp file: bad image size");
            }
            int size = (int) wbmpSize;
            wbmp = new byte[size];
            // These two single bytes are the 2 counted in wbmpSize ahead of the multi-byte
            // dimensions.
            write(TYPE_FIELD);
            write(FIX_HEADER_FIELD);
            writeMultiByte(width);
            writeMultiByte(height);
            // index now points just past the header; setWbmpData writes relative to it without
            // advancing it.
            setWbmpData();
            return wbmp;
	}

	private void setWbmpData() throws IOException, ImageException
	{
            // each line is multiple of 4 bytes
            int line = (((width + 31 ) / 32) * 4);
            // length of data on a line
            int lineDataLen = (((width + 7) / 8));
            if ((line * height) != dataSize)
            {
                throw new ImageException("Invalid bmp file: bad data size");
            }
            // padding bytes at the end of each bmp line
            int bmpFillLen = line - lineDataLen;

            // a wbmp bit is 1 for white: invert when the palette lists the brighter colour first
            int invert = brightness(palette[0]) > brightness(palette[1]) ? 0xFF : 0;

            // bmp lines are stored bottom-up, wbmp lines top-down
            int offset;
            // The first row in the stream is the bottom one, so it goes to the last WBMP row at
            // offset (height - 1) * lineDataLen.
            for (int i = height - 1; i >= 0; i--)
            {
                offset = i * lineDataLen;
                for (int currBytes = 0; currBytes < lineDataLen; currBytes++)
                {
                    // XOR with 0xFF flips all eight bits, including the unused trailing bits of a
                    // row's last byte.
                    write(index + offset++, readByte() ^ invert);
                }
                for (int currBytes = 0; currBytes < bmpFillLen; currBytes++)
                {
                    readByte();
                }
            }
	}

	// sum of the blue, green and red of a palette entry
	private static int brightness(int rgb)
	{
            // readDWord puts a palette entry's first byte (blue) in the low byte, then green, then
            // red.
            return (rgb & 0xff) + ((rgb >> 8) & 0xff) + ((rgb >> 16) & 0xff);
	}

	/*
     * methods for input
     */

	private int readByte() throws IOException
	{
            int ch;
            // A return of -1 becomes EOFException, so truncated input fails instead of yielding -1
            // as data.
            ch = in.read();
            if (ch == -1)
            {
                throw new EOFException();
            }
            return ch;
	}

	private int readInt() throws IOException
	{
            return (0x000000ff & (readByte()));
	}

	private int readWord() throws IOException
	{
            return  (readInt()
                | (readInt() << 8));
	}

	private int readDWord() throws IOException
	{
            // Bytes are little-endian, first byte lowest: 3E 00 00 00 gives 62. A fourth byte of
            // 0x80 or more makes the result negative.
            return (readInt()
                | (readInt() << 8)
                | (readInt() << 16)
                | (readInt() << 24));
        }

	/*
	 * methods for writing
	 */

	private void write(int offset, int i)
	{
            wbmp[offset] = (byte)i;
	}

	private void write(byte i)
	{
            // Advances index; callers must stay within the length allocated in convert.
            wbmp[index++] = i;
	}

	private void write(int i)
	{
		wbmp[index++] = (byte)i;
	}

	// multi-byte integer: 7 bits per byte, high bit set on all but the last byte
	private void writeMultiByte(int param) {
		// Higher 7-bit groups are written first by recursion, and then the continuation bit is set
		// on the byte just written; for example, 300 becomes 0x82 0x2C. Expects a non-negative
		// value, which the positive width and height checks ensure.
		int tmp = (0x7F & param);
		if (param > tmp) {
			writeMultiByte(param >> 7);
			wbmp[index - 1] = (byte) (wbmp[index - 1] | 0x80);
		}
		write(tmp);
	}

	private int getMultiByteLen(int param) {
		int len = 1;
		// Uses the same test as writeMultiByte, so the counted length matches the bytes written;
		// 300 gives 2.
		if (param > (0x7F & param))
			len += getMultiByteLen(param >> 7);
		return len;
	}

	// const fields
	private static final byte TYPE_FIELD = 0x00;

	private static final byte FIX_HEADER_FIELD = 0x00;

	// instance attributes
	private InputStream in;

	private byte[] wbmp;

	// offset
	private int index;

        // header infos
	private int fileSize;
	private int dataOffset;
	private int headerSize;
	private int width;
	private int height;
	private int planes;
	private int bitsPerPixel;
	private int compression;
	private int dataSize;
	private int h_resolution;
	private int v_resolution;

	private int colors;
	private int i_colors;

	private int[] palette = new int[2];

	private int getFiller(int color) {
		return ((color >> 24) & 0xFF);
	}
	private int getR(int color) {
		return ((color >> 16) & 0xFF);
	}
	private int getG(int color) {
		return ((color >> 8) & 0xFF);
	}
	private int getB(int color) {
		return (color & 0xFF);
	}

	// test
	public static void main(String[] args) throws Exception
	{
		// args[0] is the BMP path and args[1] the output path; the streams are closed only when no
		// exception occurs.
		FileInputStream fis = new FileInputStream(args[0]);
		BmpToWbmpConverter test = new BmpToWbmpConverter();
		byte[] result = test.convert(fis);
		fis.close();
		FileOutputStream fos = new FileOutputStream(args[1]);
		fos.write(result);
		fos.close();
	}
}
