/*
 * Parses a KTX 1.1 stream into public fields. The fixed 64-byte header gives the GL type, format,
 * internal format and base size. Each mip level follows as a 4-byte size, then its bytes, then
 * padding up to a multiple of four. Every level is copied into its own native-order direct buffer
 * at position 0, limited to its size, ready for glTexImage2D. The fields are only meaningful after
 * load returns normally, and a short stream makes readFully throw EOFException.
 */
package image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads a KTX 1.1 texture: its GL type, format, size and every mipmap level. */
public final class ImageDecoder {
	private static final byte[] IDENTIFIER = { (byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n' };

	public int glType;
	public int glFormat;
	public int glInternalFormat;
	public int width;
	public int height;
	public ByteBuffer[] levels;

	/** Throws an IOException when the stream does not start with the KTX identifier. */
	public void load(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		byte[] bytes = new byte[64];
		in.readFully(bytes);
		for (int i = 0; i < IDENTIFIER.length; i++) {
			if (bytes[i] != IDENTIFIER[i]) throw new IOException("not a KTX 1.1 file");
		}
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// Header ints are read little-endian unless the int at offset 12 then differs from
		// 0x04030201. In that case the big-endian order is used for the remaining fields and for
		// every level size.
		if (header.getInt(12) != 0x04030201) header.order(ByteOrder.BIG_ENDIAN);
		glType = header.getInt(16);
		glFormat = header.getInt(24);
		glInternalFormat = header.getInt(28);
		width = header.getInt(36);
		height = header.getInt(40);
		// A level count of 0 is read as one level.
		levels = new ByteBuffer[Math.max(1, header.getInt(56))];
		// The key/value metadata block is read and discarded.
		in.readFully(new byte[header.getInt(60)]);
		byte[] sizeBytes = new byte[4];
		for (int level = 0; level < levels.length; level++) {
			in.readFully(sizeBytes);
			byte[] data = new byte[ByteBuffer.wrap(sizeBytes).order(header.order()).getInt()];
			in.readFully(data);
			// Pads to a four-byte boundary: a 6-byte level skips 2 bytes and an 8-byte level skips
			// none.
			in.readFully(new byte[(4 - data.length % 4) % 4]);
			levels[level] = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder()).put(data);
			levels[level].flip();
		}
	}
}
