/*
 * Checks how the renderer loads from the packed data file and what it sends to the recording GL.
 * That covers where chunks sit, gzip'd shader text, KTX mip levels, reading a chunk across split
 * reads, vertex layouts per mesh, the pedantic uniform switch, and extension lookups. Each test
 * starts the service and issues glClear(0) on the recording GL. calls() then filters the last
 * frame by prefix.
 */
package app.wallpaper.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradavex.planetspacklivewallpaper.Host;
import com.bradavex.planetspacklivewallpaper.WallpaperService;

import graphics.VertexMesh;
import image.ImageDecoder;
import shader.GlShader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
	@Before
	public void startTheApp() {
		Robolectric.setupService(WallpaperService.class);
		Host.gl().glClear(0);
	}

	static List<String> calls(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String line : Host.gl().lastFrame()) if (line.startsWith(prefix)) found.add(line);
		return found;
	}

	@Test
	public void chunksAreFoundAtTheirOffsetsAndTexturesDecode() throws Exception {
		// Chunks 2 and 37 must decompress to their shaders' text, recognised by the leading
		// comment line.
		assertTrue(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(2)).startsWith("//sky"));
		assertTrue(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(37)).startsWith("//planet night"));
		WallpaperRenderer.loadTexture(59); // the last chunk
		// Chunk 59 is the last sky texture. Its three levels are 4, 2 and 1 pixels wide with 32, 8
		// and 2 bytes, as PackData.ktx writes them.
		assertEquals(List.of("glTexImage2D(3553, 0, 4, 4, 32)", "glTexImage2D(3553, 1, 2, 2, 8)", "glTexImage2D(3553, 2, 1, 1, 2)"),
				calls("glTexImage2D"));
		try {
			// 64 zero bytes lack the KTX identifier, so load must throw IOException.
			new ImageDecoder().load(new ByteArrayInputStream(new byte[64]));
			fail("a stream without the KTX identifier loaded");
		} catch (IOException expected) {
		}
		// a stream that hands a chunk out in two reads
		byte[] file = new byte[300];
		for (int i = 0; i < file.length; i++) file[i] = (byte) i;
		assertArrayEquals(Arrays.copyOfRange(file, 100, 250), Executors.newSingleThreadExecutor().submit(() -> WallpaperRenderer.readChunkBytes(100, 150,
				new SequenceInputStream(new ByteArrayInputStream(file, 0, 200), new ByteArrayInputStream(file, 200, 100)))).get(10, TimeUnit.SECONDS));
	}

	@Test
	public void meshesBindTheirVertexLayout() {
		// The shader declares all four attributes so that every layout's pointers can be recorded.
		GlShader shader = new GlShader("attribute vec4 a_position;\nattribute vec3 a_normal;\nattribute vec2 a_texCoord0;\n"
				+ "attribute float a_weight;\nvoid main(){}", "void main(){}");
		shader.begin();
		// The strides follow the float counts: sky 5 = 20 bytes, planet 8 = 32, storm 9 = 36. The
		// vertex counts 288, 3072 and 96 come from 6·8·6, 16·32·6 and 16·6.
		WallpaperRenderer.loadMesh(4, false, false).render(shader, 4);
		WallpaperRenderer.loadMesh(39, true, false).render(shader, 4);
		VertexMesh storm = WallpaperRenderer.loadMesh(11, true, true);
		storm.render(shader, 4);
		assertEquals(List.of("glVertexAttribPointer(a_position, 3, 20)", "glVertexAttribPointer(a_texCoord0, 2, 20)",
				"glVertexAttribPointer(a_position, 3, 32)", "glVertexAttribPointer(a_normal, 3, 32)",
				"glVertexAttribPointer(a_texCoord0, 2, 32)", "glVertexAttribPointer(a_position, 3, 36)",
				"glVertexAttribPointer(a_normal, 3, 36)", "glVertexAttribPointer(a_texCoord0, 2, 36)",
				"glVertexAttribPointer(a_weight, 1, 36)"), calls("glVertexAttribPointer"));
		assertEquals(List.of("glDrawArrays(4, 0, 288)", "glDrawArrays(4, 0, 3072)", "glDrawArrays(4, 0, 96)"), calls("glDrawArrays"));
	}

	@Test
	public void pedanticDecidesWhatAMissingUniformDoes() {
		GlShader shader = new GlShader("uniform mat4 u_mvpMatrix;\nvoid main(){}", "void main(){}");
		shader.begin();
		try {
			// pedantic is static, so the finally block resets it for every later call. With it
			// off, the same missing uniform is ignored and no glUniform call is recorded.
			GlShader.pedantic = true;
			shader.setUniformf("u_time", 1.0f);
			fail("a missing uniform was set");
		} catch (IllegalArgumentException expected) {
		} finally {
			GlShader.pedantic = false;
		}
		shader.setUniformf("u_time", 1.0f);
		assertEquals(List.of(), calls("glUniform"));
	}

	@Test
	public void extensionsComeFromTheFormatsTheGlReports() {
		// With argument 0, ETC1 is found but PVRTC is not. With argument 1, PVRTC is found.
		assertTrue(GlExtensions.supportsExtension(0, 36196)); // ETC1
		assertFalse(GlExtensions.supportsExtension(0, 35840)); // PVRTC
		assertTrue(GlExtensions.supportsExtension(1, 35840));
	}
}
