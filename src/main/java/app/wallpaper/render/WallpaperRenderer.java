/*
 * Bridges the wallpaper host to a PlanetWallpaper scene and loads that scene's assets from one
 * packed data file. Lifecycle, draw, resize and input callbacks go to the current PlanetWallpaper
 * once create has built it, and each is skipped while it is null. The static loaders find a chunk
 * by summing chunkSizes from byte 25, read its bytes through readChunkBytes and turn them into a
 * gzip stream, a texture or a mesh, retrying after any exception until an attempt succeeds.
 * Rendering is not continuous: setFrameRate schedules a RefreshTask on the timer that create
 * makes.
 */
package app.wallpaper.render;

import android.annotation.SuppressLint;
import android.app.WallpaperColors;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import app.AppCallbacks;
import app.AppListener;
import core.Engine;
import graphics.GlTexture;
import graphics.VertexMesh;
import graphics.VertexAttr;
import image.ImageDecoder;
import render.ImageData;
import input.InputListener;
import app.planet.PlanetWallpaper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.zip.GZIPInputStream;

public final class WallpaperRenderer implements AppListener, SharedPreferences.OnSharedPreferenceChangeListener, AppCallbacks, InputListener, ColorSource {
	/**
	 * Byte lengths of the chunks in file order. Chunk n starts at 25 plus the sizes of chunks 0 to
	 * n-1, so chunk 2 starts at 25 + 699172 + 699172 = 1398369.
	 */
	private static final int[] chunkSizes = {699172,699172,216,198,5787,699172,699172,699172,699172,246,470,12987,5211,43804,43804,43804,43804,43804,11032,11032,11032,11032,198,241,157,154,699172,699172,699172,699172,699172,699172,699172,699172,699172,282,438,260,407,190491,244,422,6171,278,236,174880,174912,18459,10947,11032,11032,11032,699172,699172,699172,174880,699172,699172,699172,699172};
	/**
	 * All three loaders use this one static field as their retry flag, so every load sets and
	 * clears the same field.
	 */
	private static boolean loading;
	public static int coreCount;
	public static int maxCpuFrequency;
	private PlanetWallpaper renderer = null;
	private SharedPreferences prefs;

	
	/** TIMER **/
	private static Timer timer = null;
	private static RefreshTask refreshTask = null;

	static {
		// Stays 1 if listing fails, for example when the directory is missing, listFiles returns
		// null and reading .length throws.
		int cores = 1;
        try { cores = new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length; }
        catch(Exception ignored) {}
		coreCount = cores;

        // Stays 0 if the file can't be read or its first line is not an integer.
        int maxFreq = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")), 20);
            String line = reader.readLine();
            reader.close();
            maxFreq = Integer.parseInt(line);
        } catch (Exception ignored) {}
		maxCpuFrequency = maxFreq;
	}
	
	/**
	 * The chunk is copied into memory first, so the returned stream does not depend on the data
	 * file's stream. GZIPInputStream reads the gzip header in its constructor, so bytes without
	 * that header throw there and the attempt is retried after 500 ms.
	 */
	public static GZIPInputStream openGzipChunk(final int chunkIndex){
		// chunks lie one after another, the first one starting at byte 25
		int offset = 25;
		for(int i = 0; i < chunkIndex; i++) offset += chunkSizes[i];
		final int length = chunkSizes[chunkIndex];
		loading = true;
		GZIPInputStream gzipInputStream = null;
		while (loading) {
			try {
				byte[] byteArray = readChunkBytes(offset, length, Engine.files.dataFile().read());
				gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(byteArray));
				loading = false;
			} catch (Exception e) {
				try { Thread.sleep(500); }
				catch (InterruptedException exception) {}
				loading = true;
			}	
		}
		return gzipInputStream;
	}	

	/**
	 * Decodes a chunk into a GlTexture. It retries every 400 ms until decoding succeeds.
	 */
	public static GlTexture loadTexture(int chunkIndex) {
		int offset = 25;
		for(int i = 0; i < chunkIndex; i++) offset += chunkSizes[i];
		final int length = chunkSizes[chunkIndex];
		loading = true;
		GlTexture texture = null;
		while (loading) {
			try {
				byte[] byteArray = readChunkBytes(offset, length, Engine.files.dataFile().read());					
				ImageDecoder reader = new ImageDecoder();
				reader.load(new ByteArrayInputStream(byteArray));
				texture = new GlTexture(new ImageData(reader));
				loading = false;
			} catch (Exception e) {
				try { Thread.sleep(400); }
				catch (InterruptedException exception) {}
				loading = true;
			}	
		}
		return texture;
	}

	/**
	 * Reads a chunk holding one serialized float[] of interleaved vertex data and wraps it in a
	 * VertexMesh. The attribute list follows the flags: position, then an optional normal, then
	 * texture coordinates, then an optional weight. Any exception, including a cast failure when
	 * the object is not a float[], is retried after 500 ms.
	 */
	public static VertexMesh loadMesh(int chunkIndex, boolean hasNormals, boolean hasWeights) {
		int offset = 25;
		for(int i = 0; i < chunkIndex; i++) offset += chunkSizes[i];
		final int length = chunkSizes[chunkIndex];
		loading = true;
		ObjectInputStream objectStream = null;
		float[] obj = null;
		while (loading) {
			try {
				byte[] byteArray = readChunkBytes(offset, length, Engine.files.dataFile().read());					
				objectStream = new ObjectInputStream(new ByteArrayInputStream(byteArray));  
				obj = (float[]) objectStream.readObject();
				objectStream.close();
				loading = false;
			} catch (Exception e) {
				try { Thread.sleep(500); obj = null; }
				catch (InterruptedException exception) {}
				loading = true;
			}	
		}
		// The attributes are added in the same order as the floats inside each vertex.
		ArrayList<VertexAttr> attributes = new ArrayList<VertexAttr>();
		int vertexSize = 3;
		attributes.add(new VertexAttr(1, 3, "a_position"));
		if (hasNormals){
			attributes.add(new VertexAttr(8, 3, "a_normal"));
			vertexSize+=3;
		}
		attributes.add(new VertexAttr(16, 2, "a_texCoord0"));
		vertexSize+=2;
		if (hasWeights){
			attributes.add(new VertexAttr(32, 1, "a_weight"));
			vertexSize+=1;
		}
		final VertexAttr[] array = new VertexAttr[attributes.size()];
		// Floats per vertex are 3 for position, plus 3 with normals, plus 2 for texture
		// coordinates, plus 1 with weights. With both flags set that is 9, so 900 floats make 100
		// vertices.
		VertexMesh mesh = new VertexMesh(obj.length/vertexSize, attributes.toArray(array));
		mesh.setVertices(obj);
		return mesh;
	}

	/**
	 * The same SharedPreferences object is passed to every PlanetWallpaper that create builds.
	 */
	public WallpaperRenderer(SharedPreferences sharedPreferences) {
		prefs = sharedPreferences;
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void create() {
		Engine.input.setListener(this);
		Engine.graphics.setContinuousRendering(false);
		// A timer from an earlier create is cancelled with its task, so only one thread asks for frames.
		if (timer != null) timer.cancel();
		timer = new Timer();

		if (renderer != null) {
			renderer.dispose();
			renderer = null;
		}
		renderer = new PlanetWallpaper(prefs);
		renderer.create();		
	}

	/**
	 * Reads the whole stream as text in the platform default charset and ends every line, the last
	 * one included, with the system line separator. An IOException stops reading, and the text
	 * read so far is returned. The finally block closes the stream.
	 */
	public static String readText(GZIPInputStream inputStream) {
        StringBuilder returnString = new StringBuilder();
        InputStream input = null;
        try {
            input = inputStream;
            BufferedReader     in   = new BufferedReader(new InputStreamReader(input));
            String             line = null;
            String seperator = System.getProperty("line.separator");
            while (( line = in.readLine()) != null) {
                returnString.append(line + seperator);
            }
        }
        catch (IOException e) {
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
            }
            catch (IOException e) {
            }
        }
        return returnString.toString();
	}


	/**
	 * A read succeeds only when the skip returns its full count and the whole chunk is read, over
	 * as many reads as the stream needs. A short skip loops again with no delay; an exception
	 * waits 400 ms before retrying.
	 */
	public static byte[] readChunkBytes(int offset, int size, InputStream inputStream){
		byte[] byteArray = new byte[size];
		boolean reading = true;
		while (reading) {
			try {
				// The buffer is exactly the chunk's size, so readFully throws EOFException if the
				// stream ends early, and that case is retried like any other exception.
				DataInputStream dis = new DataInputStream(new BufferedInputStream(inputStream));
				final long check = dis.skipBytes(offset);
				dis.readFully(byteArray, 0, size);
				dis.close();
				if (check == offset) reading = false;
			} catch (Exception e) {
				try { Thread.sleep(400); }
				catch (InterruptedException exception) {}
			}	 
		}		
		return byteArray;
	}
	
	/**
	 * Returns three fixed colours as the primary, secondary and tertiary colours on API 27 and
	 * above, where WallpaperColors exists. Below API 27 it returns null.
	 */
	@SuppressLint("NewApi")
	@Override
	public WallpaperColors getColors() {
		System.out.println("-- GET COLORS");
		if (Build.VERSION.SDK_INT >= 27) {
			final Color blue = Color.valueOf(Color.parseColor("#049DD9"));
			final Color blue2 = Color.valueOf(Color.parseColor("#1B4C8C"));
			final Color blueD = Color.valueOf(Color.parseColor("#082640"));
			return new WallpaperColors(blue, blue2, blueD);
		} else return null;
	}
	
	@Override
	public final void pause() {}

	@Override
	public final void resume() {
		// Calls updateRandomSettings on the scene each time the wallpaper resumes.
		if (renderer != null) renderer.updateRandomSettings();
	}

	@Override
	public final void dispose() {
		if (renderer != null) renderer.dispose();
	}

	@Override
	public final void onShowEmpty() {}

	@Override
	public final void onHideEmpty() {}

	@Override
	public final void onPauseEmpty() {}

	@Override
	public final void onDrawFrame() {
		if ((renderer != null) )  renderer.render(); 
	}

	@Override
	public final void onResize(int width, int height) {
		if (renderer != null) renderer.onViewportChanged(width, height);
	}

	@Override
	public final void onTouch(int x, int y, int pointer, int button) {
		if (renderer != null) renderer.onTouchDown(x, y, pointer, button);				
	}

	@Override
	public final void onSurfaceLost() {}

	@Override
	public final void onDrag(int screenX, int screenY, int pointer) {
		if (renderer != null) renderer.onDrag(screenX, screenY, pointer);
	}

	@Override
	public final void onBackground() {}

	@Override
	public final void onDispose() {}

	@Override
	public final void onDestroyEmpty() {}

	@Override
	public final void onRecreate() {}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	
	/**
	 * Cancels any running RefreshTask and schedules a new one that fires at once and then every
	 * (int)(1000 / fps) ms, so 30 fps gives 33 ms. It uses the timer made in create, so create
	 * must run first. fps must be positive, because a negative period makes scheduleAtFixedRate
	 * throw.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setFrameRate(float fps){
		frameTime = 1f/fps;
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		Engine.graphics.setContinuousRendering(false);
		refreshTask = new RefreshTask();
		timer.scheduleAtFixedRate(refreshTask, 0, (int)(1000f * frameTime));
		// purge drops the cancelled task from the timer's queue.
		timer.purge();
	}
    /**
     * Seconds per frame, starting at 1/60 and reset by setFrameRate.
     */
    private static float frameTime = 1f/60f;
}
