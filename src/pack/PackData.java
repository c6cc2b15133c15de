/*
 * Turns a source directory and the renderer's Java source into one packed binary file. main first
 * fills the COLOURS and MESHES tables, then scans the renderer source for its chunkSizes list and
 * writes one slot per listed size. chunk reads those tables to build each slot's content, so they
 * must be filled before the write loop starts. Each slot is filled from one source in a fixed
 * order: a GLSL file, then a colour table entry, then a mesh table entry. sphere and ring both
 * emit interleaved triangle vertices through vertex, and the per-vertex layout depends on the
 * flags they are given.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * Builds the packed data file that WallpaperRenderer reads: 25 header bytes, then one chunk per
 * entry of its chunkSizes, each padded with zeros to its size. Shader chunks are gzip'd GLSL from
 * shaders/N.glsl; texture chunks are solid-colour 4×4 KTX images with 16-bit (RGB 565) pixels and a
 * full mipmap chain; mesh chunks are a Java-serialized float[] holding one plain shape. The art is
 * a placeholder. Run: java PackData.java SRC_DIR WallpaperRenderer.java OUT_FILE
 */
public class PackData {
	/**
	 * Maps a chunk index to an 0xRRGGBB colour for the texture chunks. colour() fills it and chunk
	 * reads it. A later put for the same index replaces an earlier one.
	 */
	static final HashMap<Integer, Integer> COLOURS = new HashMap<>();
	/**
	 * Maps a chunk index to interleaved vertex floats. The number of floats per vertex, 5 to 9,
	 * depends on the normals and weight flags each array was built with.
	 */
	static final HashMap<Integer, float[]> MESHES = new HashMap<>();
	/** Vertex shaders that are the same as another's: the planet's without clouds, the glow's and the element's. */
	static final Map<Integer, Integer> SHARED_SHADERS = Map.of(38, 36, 23, 3, 44, 3);

	/**
	 * Gives every listed chunk index the same colour. With no indexes it does nothing.
	 */
	static void colour(int rgb, int... chunks) {
		for (int chunk : chunks) COLOURS.put(chunk, rgb);
	}

	/**
	 * The argument order is fixed: args[0] is the directory holding shaders/, args[1] is the
	 * renderer source to scan, and args[2] is the output file.
	 */
	public static void main(String[] args) throws Exception {
		// planets 0 to 11, in the order of PlanetWallpaper.setPlanet
		int[] planets = { 34, 31, 32, 26, 33, 27, 28, 29, 30, 0, 1, 5 };
		// This array runs parallel to planets: planetColours[i] colours chunk planets[i], so the
		// two arrays need the same length.
		int[] planetColours = { 0x2060D0, 0xC04020, 0x30A040, 0xD0A030, 0x8040C0, 0x40C0C0, 0xA06030, 0xE06090,
				0x607080, 0x90C040, 0x2030A0, 0xF0E0C0 };
		for (int i = 0; i < planets.length; i++) colour(planetColours[i], planets[i]);
		colour(0xFFFFFF, 8);
		colour(0xC0C0C0, 6);
		colour(0xE0E0F0, 7); // clouds
		int[] skies = { 52, 53, 54, 56, 57, 58, 59 };
		// Each sky steps from 0x000010 by 0x080408. For example, i = 2 (chunk 54) gets 0x000010 +
		// 0x100810 = 0x100820, and the last, i = 6, reaches 0x301840, so no channel carries into
		// the next.
		for (int i = 0; i < skies.length; i++) colour(0x000010 + 0x080408 * i, skies[i]);
		colour(0xFFF080, 17);
		colour(0xFFC040, 13);
		colour(0xFFA0A0, 14);
		colour(0xA0C0FF, 16);
		colour(0xFFFFC0, 15); // suns
		colour(0xFFE0A0, 19);
		colour(0xA0D0FF, 20);
		colour(0xFFB0E0, 18); // flares
		colour(0x80A0FF, 50); // ring
		colour(0xE0E0E0, 55); // storm
		colour(0xC0A080, 45);
		colour(0x808080, 46); // planet-rings element
		colour(0xB0B0B0, 49); // satellite

		// The sky sphere is built inward with texCoords only, 5 floats per vertex, and has 6·8·6 =
		// 288 vertices. The planet sphere adds normals, giving 8 floats and 16·32·6 = 3072
		// vertices. The satellite sphere is centred at (14, 6, 0).
		MESHES.put(4, sphere(100, 0, 0, 0, 6, 8, true, false, false)); // sky, seen from inside
		MESHES.put(39, sphere(10, 0, 0, 0, 16, 32, false, true, false)); // planet
		MESHES.put(48, sphere(0.8f, 14, 6, 0, 6, 8, false, false, false)); // satellite
		// Each storm disc has normals and a weight, 9 floats per vertex, and 16 segments × 6
		// vertices = 96 vertices.
		MESHES.put(11, ring(0, 4, 10.2f, 16, true, true)); // storm layers, facing +Z
		MESHES.put(12, ring(0, 5, 10.4f, 16, true, true));
		MESHES.put(42, ring(10, 11.5f, 0, 24, true, false)); // ring, facing +Z
		float[] rings = ring(13, 22, 0, 48, true, false); // planet rings, turned into the XZ plane
		// ring was called with normals and no weight, so each vertex is 8 floats and the loop
		// steps by 8. Swapping offsets 1 and 2 moves y into z, laying the ring in XZ. Setting
		// offsets 4 and 5 turns the normal from (0,0,1) into (0,1,0) to match.
		for (int i = 0; i < rings.length; i += 8) {
			float y = rings[i + 1];
			rings[i + 1] = rings[i + 2];
			rings[i + 2] = y;
			rings[i + 4] = 1;
			rings[i + 5] = 0;
		}
		MESHES.put(47, rings);

		// The regex takes the first brace-delimited list after "chunkSizes =", so the file's
		// layout follows whatever that source declares.
		Matcher m = Pattern.compile("chunkSizes\\s*=\\s*\\{([^}]*)\\}").matcher(Files.readString(Path.of(args[1])));
		if (!m.find()) throw new IllegalStateException("no chunkSizes in " + args[1]);
		// Every piece must be an integer once trimmed. Anything else stops the build with
		// NumberFormatException.
		String[] sizes = m.group(1).split(",");
		Path out = Path.of(args[2]);
		// getParent() is null for a bare file name, so OUT_FILE needs a directory part.
		Files.createDirectories(out.getParent());
		try (OutputStream file = new FileOutputStream(out.toFile())) {
			// The header bytes stay zero. Slot i then starts at 25 plus the sum of sizes 0..i-1;
			// for example, slot 2 starts at 25 + size0 + size1.
			file.write(new byte[25]);
			for (int i = 0; i < sizes.length; i++) {
				int size = Integer.parseInt(sizes[i].trim());
				byte[] chunk = chunk(Path.of(args[0]), i);
				// A chunk bigger than its slot aborts the build, because writing it would shift
				// every later offset. An index with no source gives an empty chunk, so its slot is
				// written as padding only.
				if (chunk.length > size) throw new IllegalStateException("chunk " + i + " needs " + chunk.length + " bytes, has " + size);
				file.write(chunk);
				file.write(new byte[size - chunk.length]);
			}
		}
	}

	/**
	 * A shader file wins over a colour, and a colour wins over a mesh. An index with none of these
	 * returns an empty array. SHARED_SHADERS redirects the file name, so chunk 38 reads
	 * shaders/36.glsl and holds the same text as chunk 36.
	 */
	static byte[] chunk(Path dir, int index) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Path shader = dir.resolve("shaders/" + SHARED_SHADERS.getOrDefault(index, index) + ".glsl");
		if (Files.exists(shader)) {
			// The anonymous subclass sets the inherited Deflater field def to best compression.
			// Closing the stream writes the gzip trailer into bytes, and that must happen before
			// toByteArray.
			try (OutputStream gzip = new GZIPOutputStream(bytes) { { def.setLevel(Deflater.BEST_COMPRESSION); } }) {
				gzip.write(Files.readAllBytes(shader));
			}
		} else if (COLOURS.containsKey(index)) {
			ktx(bytes, COLOURS.get(index));
		} else if (MESHES.containsKey(index)) {
			// Closing flushes the stream. The chunk is Java serialization of a float[] (a stream
			// header plus the array), not raw floats.
			try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
				objects.writeObject(MESHES.get(index));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Writes one KTX image: a 64-byte header, then three mip levels, each prefixed by its byte
	 * count and filled with the same colour.
	 */
	static void ktx(ByteArrayOutputStream out, int rgb) {
		// This keeps the top 5 bits of red, 6 of green and 5 of blue. For example, 0x2060D0 gives
		// red 0x20>>3 = 4, green 0x60>>2 = 24 and blue 0xD0>>3 = 26, so 4<<11 | 24<<5 | 26 =
		// 0x231A.
		short pixel = (short) (((rgb >> 19) & 0x1F) << 11 | ((rgb >> 10) & 0x3F) << 5 | ((rgb >> 3) & 0x1F));
		// Little-endian byte order matches the 0x04030201 endianness value written below. Only
		// bytes up to position() are copied out, so any unused capacity is dropped.
		ByteBuffer b = ByteBuffer.allocate(64 + 3 * 4 + (16 + 4 + 2 + 2) * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { (byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n' });
		// endianness, GL_UNSIGNED_SHORT_5_6_5, type size, GL_RGB ×3, 4×4, depth, array, faces, levels, key/value
		for (int value : new int[] { 0x04030201, 33635, 2, 6407, 6407, 6407, 4, 4, 0, 0, 1, 3, 0 }) b.putInt(value);
		// side runs 4, 2, 1 and then 0 ends the loop. Each level's size is side²·2 bytes: 32, 8
		// and 2.
		for (int side = 4; side >= 1; side /= 2) {
			b.putInt(side * side * 2);
			for (int i = 0; i < side * side; i++) b.putShort(pixel);
			if (side == 1) b.putShort((short) 0); // mip padding to 4 bytes
		}
		out.write(b.array(), 0, b.position());
	}

	/** A UV sphere as triangles: position, normal if asked, texCoord, weight 1 if asked. */
	static float[] sphere(float r, float cx, float cy, float cz, int stacks, int slices, boolean inward, boolean normals, boolean weight) {
		List<Float> v = new ArrayList<>();
		// Each (stack, slice) cell becomes two triangles, so the result holds stacks·slices·6
		// vertices.
		for (int i = 0; i < stacks; i++) {
			for (int j = 0; j < slices; j++) {
				int[][] quad = { { i, j }, { i, j + 1 }, { i + 1, j + 1 }, { i, j }, { i + 1, j + 1 }, { i + 1, j } };
				for (int k = 0; k < 6; k++) {
					// inward keeps the listed order, while outward walks it backwards (5-k).
					// Reversing the order flips each triangle's winding.
					int[] c = quad[inward ? k : 5 - k];
					// theta runs from 0 at stack 0 (+Y) to π at the last stack (−Y), and phi runs
					// once around. The unit direction is both the normal and the offset from the
					// centre. The texCoord is (slice/slices, stack/stacks), each in 0..1.
					double theta = Math.PI * c[0] / stacks, phi = 2 * Math.PI * c[1] / slices;
					float nx = (float) (Math.sin(theta) * Math.cos(phi)), ny = (float) Math.cos(theta), nz = (float) (-Math.sin(theta) * Math.sin(phi));
					vertex(v, cx + r * nx, cy + r * ny, cz + r * nz, normals, nx, ny, nz, (float) c[1] / slices, (float) c[0] / stacks, weight);
				}
			}
		}
		return toArray(v);
	}

	/** A flat ring (a disc when inner is 0) at height z, facing +Z, as triangles. */
	static float[] ring(float inner, float outer, float z, int segments, boolean normals, boolean weight) {
		List<Float> v = new ArrayList<>();
		// Each segment is a quad between angles s and s+1, from the inner radius to the outer one,
		// drawn as two triangles: segments·6 vertices. The second texCoord is 0 on the inner edge
		// and 1 on the outer. The normal is always (0,0,1).
		for (int s = 0; s < segments; s++) {
			float[][] quad = { { inner, s }, { outer, s }, { outer, s + 1 }, { inner, s }, { outer, s + 1 }, { inner, s + 1 } };
			for (float[] c : quad) {
				double angle = 2 * Math.PI * c[1] / segments;
				vertex(v, (float) (c[0] * Math.cos(angle)), (float) (c[0] * Math.sin(angle)), z, normals, 0, 0, 1,
						c[1] / segments, c[0] == inner ? 0 : 1, weight);
			}
		}
		return toArray(v);
	}

	/**
	 * Appends one vertex as position, optional normal, texCoord, optional weight. That is 5, 8 or
	 * 9 floats, which the loader binds as strides of 20, 32 or 36 bytes.
	 */
	static void vertex(List<Float> v, float x, float y, float z, boolean normals, float nx, float ny, float nz, float u,
			float t, boolean weight) {
		v.addAll(List.of(x, y, z));
		if (normals) v.addAll(List.of(nx, ny, nz));
		v.addAll(List.of(u, t));
		if (weight) v.add(1.0f);
	}

	/**
	 * Unboxes the list so the mesh is serialized as a primitive float[].
	 */
	static float[] toArray(List<Float> v) {
		float[] a = new float[v.size()];
		for (int i = 0; i < a.length; i++) a[i] = v.get(i);
		return a;
	}
}
