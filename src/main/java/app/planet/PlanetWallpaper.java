/*
 * Draws an animated planet live wallpaper with OpenGL ES 2.0: a lit, spinning planet with optional
 * clouds, a background box with stars and a satellite, storm or element layers, a ring, and a sun
 * with lens flares. Preferences drive everything. onSharedPreferenceChanged turns stored choices
 * into flags, speeds and resource indices, and create() or the next render() loads the textures
 * and meshes those indices name, then resets the indices to -1. Each frame, render() advances
 * timers and the drag and tilt inertia, places the camera on an orbit around the scene, and draws
 * its passes in a fixed order, with the opaque planet first. Touch callbacks feed drag velocities,
 * updateRandomSettings re-rolls chosen options on a timer, and dispose releases the GL objects.
 */
package app.planet;

import android.content.SharedPreferences;
import android.opengl.GLES20;

import com.badlogic.gdx.math.Matrix4;

import core.Engine;
import geometry.BoundingSphere;
import geometry.ViewRay;
import graphics.GlApi;
import graphics.GlTexture;
import graphics.SceneCamera;
import graphics.VertexAttr;
import graphics.VertexMesh;
import math.Basis;
import math.NormalMatrix3;
import math.RandomUtil;
import math.ScreenSize;
import math.SmoothStep;
import math.Vec3;
import app.wallpaper.render.AppAdapter;
import render.ImageData;
import app.wallpaper.render.WallpaperRenderer;
import shader.GlShader;
import sprite.Billboard;
import sprite.BillboardBatch;
import texture.TextureRef;

import java.util.ArrayList;

public final class PlanetWallpaper extends AppAdapter {

	static ScreenSize touchPosition = new ScreenSize();
	/**
	 * tmpVector and tmpMatrix are static scratch objects shared by every instance; render()
	 * overwrites them each frame while it builds the camera position, so nothing may keep them
	 * across frames.
	 */
	static Vec3 tmpVector = new Vec3();
	static Matrix4 tmpMatrix = new Matrix4();
	static final Vec3 unitX = new Vec3(1.0f, 0.0f, 0.0f);
	static final Vec3 unitY = new Vec3(0.0f, 1.0f, 0.0f);

	// frame numbers handed to the storm shader as "u_nr" when lightning strikes
	private static final int[] flipTable;

	static {
		flipTable = new int[] { 0, 3, 4, 0, 6, 0, 10, 0, 12, 0, 15, 16, 0, 0, 19, 0, 21, 0, 23, 0, 25, 26, 0, 28,
				30, 31, 32, 33, 34, 35, 36, 0, 39, 0, 44, 0, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 0, 57, 58, 0,
				60, 61, 0, 63, 64, 65, 66, 0, 0, 70, 72, 0, 74, 75, 76, 77 };
	}

	private SharedPreferences prefs;

	/**
	 * render(), onTouchDown and onDrag do nothing while this is false; create() and
	 * updateRandomSettings() lower it while they swap resources and raise it again when done.
	 */
	private boolean ready = false;
	private boolean lowPower = false;

	private float fps;

	private boolean planetRandom;
	private boolean sunRandom;
	private boolean cloudsRandom;
	private boolean ringColorRandom;
	private boolean elementRandom;
	private boolean starsRandom;

	/**
	 * Milliseconds between re-rolls: the random_count_pref value in seconds times 1000, so the
	 * default 1800 gives 1,800,000 ms, thirty minutes. lastRandomTime is reset whenever the
	 * interval or any random flag changes, which restarts the wait.
	 */
	private int randomInterval;
	private long lastRandomTime;

	private boolean animUD = false;
	private boolean animLR = false;

	/**
	 * Clamped frame time of the current render() call, read again by the intro, inertia and
	 * thunder code later in the same frame; accumulator holds the intro's progress from 0 past 1.
	 */
	private float delta = 0.0f;
	private float accumulator = 0.0f;
	private float touchX;
	private float touchY;
	/**
	 * spinVelocity moves the field zoom, which render() uses as the angle about the Y axis, and
	 * rotVelocity moves rotation, the angle about the X axis; onDrag adds to both and render()
	 * damps them toward zero.
	 */
	private float spinVelocity;
	private float rotVelocity;

	private SceneCamera activeCamera;
	private SceneCamera cameraA;
	private SceneCamera cameraB;
	/**
	 * cameraPos is the unrotated camera offset for the current orientation, set from
	 * camPosPortrait or camPosLandscape; setCameraPosition fills both of those with the same
	 * distance.
	 */
	private Vec3 cameraPos = new Vec3();
	private Vec3 camPosPortrait = new Vec3();
	private Vec3 camPosLandscape = new Vec3();

	private VertexMesh backgroundMesh = null;
	private VertexMesh planetMesh = null;
	private VertexMesh ringMesh = null;
	private VertexMesh stormMesh = null;
	private VertexMesh stormMesh2 = null;
	private VertexMesh elementMesh = null;
	private VertexMesh starField = null;
	private VertexMesh satMesh = null;

	private GlTexture backgroundTexture = null;
	private GlTexture planetTexture = null;
	private GlTexture ringTexture = null;
	private GlTexture cloudTexture = null;
	private GlTexture stormTexture = null;
	private GlTexture elementTexture = null;
	private GlTexture sunTexture = null;
	private GlTexture flareTexture = null;
	private GlTexture elementTexture2;
	private GlTexture satTexture = null;

	float dragX = 0.0f;

	private GlShader activeShader = null;
	private GlShader backgroundShader = null;
	private GlShader ringShader = null;
	private GlShader cloudShaderDay = null;
	private GlShader cloudShaderNight = null;
	private GlShader stormShader = null;
	private GlShader elementShader = null;
	private GlShader pointShader = null;
	private GlShader glowShader = null;

	private float rotation = 0.0f;
	/**
	 * The starting 120 does not last: the intro in render() overwrites this from SmoothStep on the
	 * first frames, and after that it stays clamped between zoomMin and zoomMax.
	 */
	private float zoom = 120.0f;
	private float zoomMax;
	private float rotMax;
	private float zoomMin;
	private float rotMin;

	private boolean backBoxEnabled;
	private boolean ringBoxEnabled;
	private boolean cloudsEnabled;
	private boolean thundersEnabled;

	/**
	 * Pending texture indices. A value of 0 or more names a texture for rebuildTextures to load,
	 * and -1 means nothing is pending. The preference setters fill them, and create() or render()
	 * consumes them and resets them to -1.
	 */
	private int backgroundTextureIndex;
	private int planetTextureIndex;
	private int ringTextureIndex;
	private int cloudTextureIndex;
	private int stormTextureIndex;
	private int elementTextureIndex;
	private int sunTextureIndex;
	private int flareTextureIndex;

	/**
	 * Mesh indices are set only by the full preference reload and consumed only by create(), which
	 * then resets them to -1.
	 */
	private int backgroundMeshIndex;
	private int planetMeshIndex;
	private int ringMeshIndex;
	private int stormMeshIndex;
	private int stormMesh2Index;
	private int elementMeshIndex;

	private float windSpeed;
	private int element = 0;

	/**
	 * These matrices are reused every frame, and render() keeps references to their val arrays, so
	 * the fields must keep pointing at the same objects.
	 */
	private final Matrix4 modelViewMatrix = new Matrix4();
	private final Matrix4 mvpMatrix = new Matrix4();
	private final Matrix4 backgroundMvp = new Matrix4();
	private final Matrix4 ringMvp = new Matrix4();
	private final NormalMatrix3 normalMatrix = new NormalMatrix3();
	private final Matrix4 inverseMatrix = new Matrix4();
	private final NormalMatrix3 normalBuffer = new NormalMatrix3();
	private final Matrix4 rotMatrix = new Matrix4();

	final Vec3 ringOrigin = new Vec3(0.0f, 0.0f, 0.0f);
	final Vec3 ringTarget = new Vec3();
	final Vec3 lightPosition = new Vec3();
	final Vec3 colorMul = new Vec3();

	private boolean firstFrame = true;
	private float spinSpeed;
	private float spinAngle;
	private float specularLevel;
	private float uvTime;
	private float uvTimeAlt;
	private float rotationAngle;
	private float stormLightZ = -15.0f;
	private final Vec3 viewDir = new Vec3();
	private final Vec3 stormAxis = new Vec3();
	private float stormSpeedFactor = 1.0f;
	private float thunderPower = 1.0f;
	private int thunderIndex = 0;
	/**
	 * This holds plus or minus 67, taken from planetPosition_pref, and is set directly as both
	 * cameras' field of view; its sign also decides which way onDrag turns the planet.
	 */
	private int planetSide = 67;
	private float hurricaneRotationSpeed;
	private float hurricaneMoveSpeed;
	private float orbitAngle;
	private float animLRSpeed;
	private boolean elementBox;
	private float uvOffset;
	private float pointSize = 1.0f;

	private Billboard sunBillboard;
	private Billboard flareA;
	private Billboard flareB;
	private Billboard flareC;
	private Billboard flareD;
	private Billboard flareE;
	private BillboardBatch billboardBatch;
	private BoundingSphere sunBound;
	private ViewRay sunRay;
	private boolean sunBlocked;
	private Vec3 flarePosition = new Vec3();
	/**
	 * This matches the point the sun ray aims at in create(); render() tests this point against
	 * the view frustum to decide whether the flares are drawn.
	 */
	private Vec3 sunPosition = new Vec3(25.0f, 20.0f, -70.0f);
	private float time;
	private boolean sunBoxEnabled;
	private boolean satEnabled;

	private float accSpeed;
	private boolean accEnabled;
	private int sampleIndex = 0;
	/**
	 * Tilt samples go only into the first ten slots, because the write index wraps after 9;
	 * render() sums those ten.
	 */
	float[] accelXBuf = new float[20];
	float[] accelYBuf = new float[20];
	/**
	 * These are read-side aliases of the two sample buffers, chosen from the display rotation in
	 * create() and onViewportChanged.
	 */
	float[] accelXSrc;
	float[] accelYSrc;
	private float accelXRaw;
	private float sumAccelX;
	private float sumAccelY;

	/**
	 * The preference listener sets this when a texture choice changes; the next render() performs
	 * the reload, so the texture loading happens inside render rather than in the listener.
	 */
	private boolean needsRebuild = false;

	/**
	 * This points at the shared frameBasis returned by computeFrame, not at a separate object.
	 */
	private Basis ringFrame;
	final Vec3 frameX = new Vec3();
	final Vec3 frameY = new Vec3();
	final Vec3 frameZ = new Vec3();
	final Basis frameBasis = new Basis(1.0f);
	final Vec3 rayOffset = new Vec3();

	/**
	 * The object registers itself as the listener here, but settings are first read in create(),
	 * through onSharedPreferenceChanged(prefs, null).
	 */
	public PlanetWallpaper(SharedPreferences prefs) {
		this.prefs = prefs;
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	// Re-rolls the randomized scene options once the configured interval has passed.
	@Override
	public final void updateRandomSettings() {
		// The frame rate is pushed again on every call, even when no re-roll is due.
		ready = false;
		WallpaperRenderer.setFrameRate(this.fps);
		// Nothing is rolled unless at least one random flag is on and lastRandomTime plus
		// randomInterval has passed. For example, with the 30-minute default, a call 29 minutes
		// after the last roll leaves everything unchanged.
		if ((this.planetRandom || this.sunRandom
				|| this.cloudsRandom || this.ringColorRandom
				|| this.elementRandom || this.starsRandom)
				&& System.currentTimeMillis() >= lastRandomTime
						+ randomInterval) {
			SharedPreferences.Editor editor = prefs.edit();
			lastRandomTime = System.currentTimeMillis();
			int rand;
			if (planetRandom) {
				rand = RandomUtil.randomInt(11);
				setPlanet(rand);
				editor.putString("planet_pref", String.valueOf(rand));
			}
			if (sunRandom) {
				rand = RandomUtil.randomInt(4);
				setSun(rand);
				editor.putString("sun_pref",
						String.valueOf(rand));
			}
			if (cloudsRandom) {
				rand = RandomUtil.randomInt(2);
				setClouds(rand);
				editor.putString("clouds_pref", String.valueOf(rand));
			}
			if (ringColorRandom) {
				rand = RandomUtil.randomInt(5);
				setRingColor(rand);
				editor.putString("ringColor_pref",
						String.valueOf(rand));
			}
			if (elementRandom) {
				rand = RandomUtil.randomInt(1);
				switch (rand) {
				case 0:
					element = 0;
					break;
				case 1:
					element = 1;
					break;
				}
				editor.putString("element_pref", String.valueOf(rand));
			}

			if (starsRandom) {
				rand = RandomUtil.randomInt(6);
				setStars(rand);
				editor.putString("stars_pref", String.valueOf(rand));
			}
			// Committing the rolled values runs onSharedPreferenceChanged for each key whose
			// stored value changed. Those branches set needsRebuild, so the next render() loads
			// the new textures. The ring colour needs no reload because setRingColor only changes
			// colorMul.
			editor.commit();
		}
		ready = true;
	}

	/**
	 * One-time GL setup. It decides low power, builds shaders, reads all preferences, creates the
	 * two cameras, picks the tilt axis mapping, loads textures and meshes, generates the star
	 * points and sets up the sun billboards, and raises ready at the end.
	 */
	@Override
	public final void create() {
		int width = Engine.graphics.getWidth();
		// large screens count as low power unless the device has at least two fast cores
		if (width > 1000 || Engine.graphics.getHeight() > 1000) {
			lowPower = true;
			if (WallpaperRenderer.coreCount >= 2 && WallpaperRenderer.maxCpuFrequency > 1200000) {
				lowPower = false;
			}
		} else {
			lowPower = false;
		}
		GlShader.pedantic = false;

		// The shaders must exist before the preference read below, because that read picks
		// activeShader from the two cloud shaders.
		cloudShaderDay = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(36)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(35)));

		cloudShaderNight = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(38)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(37)));

		ringShader = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(41)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(40)));

		backgroundShader = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(3)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(2)));

		stormShader = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(10)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(9)));

		elementShader = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(44)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(43)));

		pointShader = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(25)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(24)));

		glowShader = new GlShader(WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(23)),
				WallpaperRenderer.readText(WallpaperRenderer.openGzipChunk(22)));

		// Passing a null key makes the listener read every setting, filling in the flags, speeds,
		// camera offsets and the pending texture and mesh indices that the rest of create() loads.
		onSharedPreferenceChanged(this.prefs, null);

		Engine.input.setInputProcessor(this);

		cameraA = new SceneCamera(planetSide, Engine.graphics.getWidth(), Engine.graphics.getHeight());
		cameraB = new SceneCamera(planetSide, Engine.graphics.getWidth(), Engine.graphics.getHeight());

		cameraA.position.set(0, 0, 20);
		cameraB.position.set(0, 0, 20);

		cameraA.fieldOfView = planetSide;
		cameraB.fieldOfView = planetSide;

		// near and far are set after this update, so they only shape the matrices computed by
		// later updateMatrices() calls in render().
		cameraA.updateMatrices();
		cameraB.updateMatrices();

		cameraA.near = 0.1f;
		cameraA.far = 1000;

		cameraB.near = 0.1f;
		cameraB.far = 1000;

		// Portrait uses cameraA and a wider lower limit for the Y angle (-18, against -10 in
		// landscape); both orientations keep the X angle within -30 to 20. onViewportChanged
		// repeats this same choice.
		if (Engine.graphics.getWidth() < Engine.graphics.getHeight()) {
			activeCamera = cameraA;
			cameraPos.setFrom(camPosPortrait);

			zoomMin = -18;
			zoomMax = 80.0f;
			rotMin = -30.0F;
			rotMax = 20.0F;
		} else {
			activeCamera = cameraB;
			cameraPos.setFrom(camPosLandscape);

			zoomMin = -10;
			zoomMax = 80.0f;
			rotMin = -30.0F;
			rotMax = 20.0F;
		}

		this.accelXSrc = this.accelXBuf;
		this.accelYSrc = this.accelYBuf;

		int orientation = Engine.input.getNativeOrientation();
		// This local shadows the field rotation, so the checks below use the display rotation, not
		// the camera angle.
		int rotation = Engine.input.getRotation();

		// The X and Y sample buffers trade roles in a landscape-native orientation (2) rotated 90
		// or 270, or a portrait-native one (1) rotated 0 or 180. Every other combination keeps the
		// pairing set just above. Writes always go to accelXBuf and accelYBuf, so only the reading side changes.
		if (orientation == 2) {
			if (rotation == 0) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			} else if (rotation == 180) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			} else if (rotation == 90) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			} else if (rotation == 270) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			}
		} else if (orientation == 1) {
			if (rotation == 0) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			} else if (rotation == 180) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			} else if (rotation == 90) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			} else if (rotation == 270) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			}
		}

		// This loads every texture whose index the preference read set. Afterwards all indices go
		// back to -1, so render() only reloads what later changes request.
		rebuildTextures(backgroundTextureIndex, planetTextureIndex, ringTextureIndex, cloudTextureIndex,
				stormTextureIndex, elementTextureIndex, sunTextureIndex, flareTextureIndex);

		this.backgroundTextureIndex = -1;
		this.planetTextureIndex = -1;
		this.ringTextureIndex = -1;
		this.cloudTextureIndex = -1;
		this.stormTextureIndex = -1;
		this.elementTextureIndex = -1;
		this.sunTextureIndex = -1;
		this.flareTextureIndex = -1;

		int localBackground = this.backgroundMeshIndex;
		int localPlanet = this.planetMeshIndex;
		int localRing = this.ringMeshIndex;
		int localStorm = this.stormMeshIndex;
		int localStorm2 = this.stormMesh2Index;
		int localElement = this.elementMeshIndex;

		ready = false;

		if (this.satMesh != null) {
			this.satMesh.dispose();
			this.satMesh = null;
		}
		// The satellite mesh is reloaded from a fixed index on every create(), whatever the
		// preferences say.
		this.satMesh = WallpaperRenderer.loadMesh(48, false, false);

		// Each mesh slot disposes its old mesh before loading a new one, and a negative index
		// keeps the current mesh.
		if (localBackground >= 0) {
			if (this.backgroundMesh != null) {
				this.backgroundMesh.dispose();
				this.backgroundMesh = null;
			}
			this.backgroundMesh = WallpaperRenderer.loadMesh(localBackground, false, false);
		}

		if (localRing >= 0) {
			if (ringMesh != null) {
				ringMesh.dispose();
				ringMesh = null;
			}
			ringMesh = WallpaperRenderer.loadMesh(localRing, true, false);
		}

		if (localPlanet >= 0) {
			if (this.planetMesh != null) {
				this.planetMesh.dispose();
				this.planetMesh = null;
			}
			this.planetMesh = WallpaperRenderer.loadMesh(localPlanet, true, false);
		}
		if (localStorm >= 0) {
			if (this.stormMesh != null) {
				this.stormMesh.dispose();
				this.stormMesh = null;
			}
			this.stormMesh = WallpaperRenderer.loadMesh(localStorm, true, true);
		}
		if (localStorm2 >= 0) {
			if (this.stormMesh2 != null) {
				this.stormMesh2.dispose();
				this.stormMesh2 = null;
			}
			this.stormMesh2 = WallpaperRenderer.loadMesh(localStorm2, true, true);
		}
		if (localElement >= 0) {
			if (elementMesh != null) {
				elementMesh.dispose();
				elementMesh = null;
			}
			elementMesh = WallpaperRenderer.loadMesh(localElement, true, false);
		}
		ready = true;

		this.backgroundMeshIndex = -1;
		this.planetMeshIndex = -1;
		this.ringMeshIndex = -1;
		this.stormMeshIndex = -1;
		this.stormMesh2Index = -1;
		this.elementMeshIndex = -1;

		// random points scattered in a flat disc around the planet
		float[] starPoints = new float[6000];
		// Each step writes one point as x, y, z, so 6000 floats hold 2000 points. x and z use
		// independent random radii from 10 to 60, centred on (-8, 2, 4), and heights spread 25
		// either side of y = 2. For example, angle 0 with distX 0 gives x = 10 - 8 = 2.
		for (int i = 0; i < 6000; i += 3) {
			double angle = (float) Math.random() * 360.0f;
			double cos = Math.cos(Math.toRadians(angle));
			double distX = Math.random() * 50.0;
			double sin = Math.sin(Math.toRadians(angle));
			double distZ = Math.random() * 50.0;
			float height = (float) ((0.5 - Math.random()) * 50.0);
			starPoints[i] = (float) (cos * (distX + 10.0)) - 8.0f;
			starPoints[i + 1] = height + 2.0f;
			starPoints[i + 2] = (float) ((distZ + 10.0) * sin) + 4.0f;
		}
		ArrayList<VertexAttr> list = new ArrayList<VertexAttr>();
		// Only a three-float position attribute is declared, which matches the x, y, z layout
		// written above.
		list.add(new VertexAttr(1, 3, "a_position"));
		starField = new VertexMesh(6000, list.toArray(new VertexAttr[list.size()]));
		starField.setVertices(starPoints);

		// u_psize becomes 2 when Engine.graphics.getPpiX() is above 290, else 1.
		if (Engine.graphics.getPpiX() > 290.0f) {
			this.pointSize = 2.0f;
		} else {
			this.pointSize = 1.0f;
		}

		// The billboards reach the current sunTexture and flareTexture through TextureRef
		// wrappers. When those textures are replaced, updateBillboards() must point the wrappers
		// at the new ones.
		sunBillboard = Billboard.create(85, 85, new TextureRef(sunTexture));
		// The sun and flares add light onto what is already drawn.
		sunBillboard.setBlending(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		sunBillboard.setPosition(25, 20, -65);

		// render() moves each flare along the sun direction every frame, so these starting
		// positions only last until the first sun pass.
		flareA = Billboard.create(0.5f, 0.5f, new TextureRef(flareTexture));
		flareA.setBlending(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		flareA.setPosition(0, 10, 13);

		flareB = Billboard.create(1, 1, new TextureRef(flareTexture));
		flareB.setBlending(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		flareB.setPosition(0, 10, 14);

		flareC = Billboard.create(2, 2, new TextureRef(flareTexture));
		flareC.setBlending(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		flareC.setPosition(0, 10, 15);

		flareD = Billboard.create(1.5f, 1.5f, new TextureRef(flareTexture));
		flareD.setBlending(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		flareD.setPosition(0, 10, 16);

		flareE = Billboard.create(1f, 1f, new TextureRef(flareTexture));
		flareE.setBlending(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		flareE.setPosition(0, 10, 17);

		// The batch is bound to the camera that is active at this moment and to the glow shader.
		billboardBatch = new BillboardBatch(new PlanetRenderable(activeCamera, glowShader));

		// The ray runs from the camera toward (25, 20, -70), the same point as sunPosition;
		// render() refreshes its origin each frame.
		sunRay = new ViewRay(activeCamera.position, new Vec3(25.0f, 20.0f, -70.0f));

		ready = true;
	}

	/**
	 * Returns true when the ray meets the sphere. With offset = origin - centre, d =
	 * offset·direction and c = |offset|² - r². An origin outside the sphere (c > 0) with the
	 * sphere behind it (d > 0) misses; otherwise it hits if d² - c ≥ 0, the discriminant for a
	 * unit direction. Example: origin (0,0,20), centre (0,0,0), radius 5 and direction (0,0,-1)
	 * give d = -20, c = 375 and d² - c = 25, a hit; direction (0,0,1) gives d = 20, a miss.
	 */
	public final boolean rayHitsSphere(final ViewRay ray, final BoundingSphere sphere) {
		Vec3 offset = this.rayOffset;
		offset.setFrom(ray.origin);
		Vec3 center = sphere.center;
		offset.sub(center.x, center.y, center.z);

		float d = offset.dot(ray.direction);
		float c = offset.dot(offset) - sphere.radius * sphere.radius;

		if (c > 0.0f && d > 0.0f) {
			return false;
		}

		return !(d * d - c < 0.0f);
	}

	/**
	 * Records the start point, so the first onDrag measures its distance from where the finger
	 * went down.
	 */
	@Override
	public final void onTouchDown(int x, int y, int pointer, int button) {
		if (ready) {
			touchX = x;
			touchY = y;
			touchPosition.x = touchX;
			touchPosition.y = touchY;
		}
	}

	/**
	 * Draws one frame. It loads pending textures, advances timers and inertia, positions the
	 * camera, then draws the planet, background, storm or element layer, ring and sun in that
	 * order. It returns at once until create() has set ready.
	 */
	@Override
	public final void render() {
		if (!ready) {
			return;
		}

		// Pending texture choices from the preference listener are loaded here, before any drawing
		// uses them.
		if (needsRebuild) {
			needsRebuild = false;
			rebuildTextures(backgroundTextureIndex, planetTextureIndex, ringTextureIndex, cloudTextureIndex,
					stormTextureIndex, elementTextureIndex, sunTextureIndex, flareTextureIndex);

			// The sun billboards refer to the sun and flare textures, which rebuildTextures has
			// just replaced, so they are repointed whenever the sun choice changed. This test must
			// run before the indices are reset below.
			if (sunTextureIndex >= 0) {
				updateBillboards();
			}

			this.backgroundTextureIndex = -1;
			this.planetTextureIndex = -1;
			this.ringTextureIndex = -1;
			this.cloudTextureIndex = -1;
			this.stormTextureIndex = -1;
			this.elementTextureIndex = -1;
			this.sunTextureIndex = -1;
			this.flareTextureIndex = -1;
		}

		GlApi glApi = Engine.graphics.getGl();
		glApi.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		glApi.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		glApi.glEnable(GLES20.GL_DEPTH_TEST);
		// The clear depth and depth function set after glClear stay in GL state, so they apply
		// from the next frame's clear onward.
		glApi.glClearDepthf(1.0f);
		glApi.glDepthFunc(GLES20.GL_LEQUAL);

		// Frame time is clamped to between 0.001 and 0.1 s, so a 0.5 s stall advances every
		// animation by only 0.1 s. time then grows by a tenth of that and wraps at 2π.
		float s = Math.min(Math.max(Engine.graphics.getDeltaTime(), 0.001f), 0.1f);
		delta = s;
		time = 0.1f * s + time;

		if (time > 6.2831855f) {
			time -= 6.2831855f;
		}

		// uvOffset moves 0.0125 per second and wraps at 1, an 80 s cycle. uvTime scales the same
		// step by windSpeed and wraps at 2, which takes 160 s at wind 1.0. uvTimeAlt advances
		// 0.025 per second times windSpeed and wraps at 1, which takes 40 s at wind 1.0.
		float uvStep = 0.0125f * s;
		uvOffset += uvStep;
		if (uvOffset > 1.0f) {
			uvOffset -= 1.0f;
		}
		uvTime = uvStep * windSpeed + uvTime;
		if (uvTime > 2.0f) {
			uvTime -= 2.0f;
		}
		uvTimeAlt = 0.025f * s * windSpeed + uvTimeAlt;
		if (uvTimeAlt > 1.0f) {
			uvTimeAlt -= 1.0f;
		}
		// spinAngle grows by spinSpeed per second. The storm's rotationAngle and orbitAngle are
		// driven by the same step scaled by their own speeds, with rotationAngle also multiplied
		// by stormSpeedFactor. Each angle is reset to 0 on reaching 360.
		float spinStep = spinSpeed * s;
		spinAngle += spinStep;
		if (spinAngle >= 360.0f) {
			spinAngle = 0.0f;
		}
		rotationAngle = stormSpeedFactor * spinStep * hurricaneMoveSpeed + rotationAngle;
		if (rotationAngle >= 360.0f) {
			rotationAngle = 0.0f;
		}
		orbitAngle = spinStep * hurricaneRotationSpeed + orbitAngle;
		if (orbitAngle >= 360.0f) {
			orbitAngle = 0.0f;
		}
		// With up-down animation off, the X-axis velocity is zeroed every frame, so vertical drags
		// have no effect; animLR does the same for horizontal drags.
		if (!animUD)
			rotVelocity = 0.0f;

		if (!animLR)
			spinVelocity = 0.0f;

		// The angle moves by velocity × s, then the velocity shrinks by (1 - s) × 0.95. At 60 fps
		// that factor is about 0.934 per frame, and once the velocity's size falls below 0.01 it
		// is set to zero. The angle is clamped to the current orientation's limits after each
		// step.
		if (spinVelocity != 0.0f) {
			zoom += spinVelocity * s;
			spinVelocity *= (1f - s) * 0.95f;
			if (zoom > zoomMax) {
				zoom = zoomMax;
			}
			if (zoom < zoomMin) {
				zoom = zoomMin;
			}
			if (Math.abs(spinVelocity) < 0.01f) {
				spinVelocity = 0.0f;
			}
		}
		// rotVelocity uses the same damping and clamping, with delta, which equals s in this
		// frame.
		if (rotVelocity != 0.0f) {
			rotation += rotVelocity * delta;
			rotVelocity *= (1f - delta) * 0.95f;
			if (rotation > rotMax) {
				rotation = rotMax;
			}
			if (rotation < rotMin) {
				rotation = rotMin;
			}
			if (Math.abs(rotVelocity) < 0.01f) {
				rotVelocity = 0.0f;
			}
		}
		// intro animation: ease the horizontal angle in over the first seconds
		if (firstFrame) {
			// accumulator grows by a fifth of the frame time, so the intro lasts about five
			// seconds. Vertical drag is cancelled while it runs, and any horizontal drag is lost
			// because zoom is overwritten each intro frame.
			rotVelocity = 0f;
			accumulator += delta * 0.2f;
			zoom = SmoothStep.DEFAULT.apply(accumulator);

			if (accumulator > 1.0f) {
				firstFrame = false;
				accumulator = 0.0f;
			}
		}

		// The camera starts at the unrotated offset (0, 0, 30 with the default camera choice) and
		// is turned about Y, then about X.
		tmpVector.setFrom(cameraPos);

		// Each frame stores one sample per axis at sampleIndex, which cycles from 0 to 9, then
		// sums ten slots through the orientation-chosen aliases. The sum, not the mean, is scaled
		// by accSpeed: a steady reading of 2 gives 20, which at the default 0.08 adds 1.6 to the
		// angle. Right after tilt is enabled, the sum still includes older or zero slots.
		if (accEnabled) {
			accelXRaw = Engine.input.getAccelerometerX();
			float accelYRaw = Engine.input.getAccelerometerY();
			accelXBuf[sampleIndex] = accelXRaw;
			accelYBuf[sampleIndex] = accelYRaw;
			sampleIndex++;
			if (sampleIndex > 9) {
				sampleIndex = 0;
			}
			sumAccelX = 0f;
			sumAccelY = 0f;
			for (int i = 0; i < 10; i++) {
				sumAccelX += accelXSrc[i];
				sumAccelY += accelYSrc[i];
			}
		} else {
			sumAccelX = 0f;
			sumAccelY = 0f;
		}

		tmpMatrix.setToRotation(unitY, zoom + (sumAccelX * accSpeed));
		tmpVector.mul(tmpMatrix);
		tmpMatrix.setToRotation(unitX, rotation + (sumAccelY * accSpeed));
		tmpVector.mul(tmpMatrix);

		// up is restored to Vec3.UP each frame before the matrices are rebuilt from the new
		// position.
		activeCamera.up.setFrom(Vec3.UP);
		activeCamera.position.setFrom(tmpVector);
		activeCamera.updateMatrices();
		activeCamera.updateFrustum();

		try {
			activeShader.begin();
			// The planet's model rotation comes from spinAngle. mvpMatrix and modelViewMatrix are
			// the camera matrices multiplied by it in place, and the normal matrix is derived from
			// the model-view.
			rotMatrix.setToRotationYZ(1.0f, 0.0f, spinAngle);
			// rotBase is the array behind rotMatrix, not a copy. Every later
			// rotMatrix.setToRotationYZ call changes what each Matrix4.mul(..., rotBase) below
			// applies, so each pass sets the rotation again before it multiplies.
			final float[] rotBase = rotMatrix.val;
			mvpMatrix.set(activeCamera.combined);
			final float[] mvpBase = mvpMatrix.val;
			Matrix4.mul(mvpBase, rotBase);
			modelViewMatrix.set(activeCamera.view);
			final float[] modelViewBase = modelViewMatrix.val;
			Matrix4.mul(modelViewBase, rotBase);
			// computeNormalMatrix returns a fresh array, so normalMatrix.values is replaced rather
			// than shared with normalBuffer.
			normalMatrix.values = computeNormalMatrix(modelViewMatrix);
			activeShader.setMatrix(mvpMatrix);
			activeShader.setUniform3f("u_lightPosition", lightPosition.x, lightPosition.y, lightPosition.z);
			// u_time and the second sampler are only set with clouds on, which is also the only
			// case where the day shader is active and the cloud texture gets bound.
			if (cloudsEnabled) {
				activeShader.setUniformf("u_time", uvTime);
			}
			activeShader.setSampler(0, "u_texture0");
			if (cloudsEnabled) {
				activeShader.setSampler(1, "u_texture1");
			}
			activeShader.setNormalMatrix(normalMatrix);
			activeShader.setUniformf("shiniess", 25.0f);
			activeShader.setUniformf("difuse", 0.8f);
			activeShader.setUniformf("ambient", 0.05f);
			activeShader.setUniformf("specular", 1.2f);

			// The planet is drawn opaque, with back faces culled and depth writes on, before every
			// blended pass.
			glApi.glFrontFace(GLES20.GL_CCW);
			glApi.glEnable(GLES20.GL_CULL_FACE);
			glApi.glEnable(GLES20.GL_DEPTH_TEST);
			glApi.glDisable(GLES20.GL_BLEND);
			glApi.glDepthMask(true);

			planetTexture.bind(0);
			if (cloudsEnabled) {
				cloudTexture.bind(1);
			}
			planetMesh.render(activeShader, GLES20.GL_TRIANGLES);
			GlShader.end();

			// The satellite and the background box share backgroundMvp, the camera matrix turned
			// by spinAngle, so they spin with the planet. The satellite is drawn with face culling
			// off and the box with it on.
			if (backBoxEnabled) {
				backgroundShader.begin();
				rotMatrix.setToRotationYZ(1.0f, 0.0f, spinAngle);
				backgroundMvp.set(activeCamera.combined);
				Matrix4.mul(backgroundMvp.val, rotBase);
				backgroundShader.setMatrix(backgroundMvp);
				backgroundShader.setSampler(0, "u_texture0");

				glApi.glDisable(GLES20.GL_BLEND);
				glApi.glEnable(GLES20.GL_DEPTH_TEST);
				glApi.glDisable(GLES20.GL_CULL_FACE);
				glApi.glDepthMask(true);

				if (satEnabled) {
					satTexture.bind(0);
					satMesh.render(backgroundShader, GLES20.GL_TRIANGLES);
				}

				glApi.glFrontFace(GLES20.GL_CCW);
				glApi.glEnable(GLES20.GL_CULL_FACE);
				backgroundTexture.bind(0);
				backgroundMesh.render(backgroundShader, GLES20.GL_TRIANGLES);
				GlShader.end();

				// The stars reuse backgroundMvp and are drawn as points of size u_psize without
				// writing depth, so the planet's depth can still hide them.
				pointShader.begin();
				pointShader.setMatrix(backgroundMvp);
				pointShader.setUniformf("u_psize", pointSize);

				glApi.glFrontFace(GLES20.GL_CCW);
				glApi.glEnable(GLES20.GL_CULL_FACE);
				glApi.glEnable(GLES20.GL_DEPTH_TEST);
				glApi.glDepthMask(false);
				starField.render(pointShader, GLES20.GL_POINTS);
				GlShader.end();
			}
			if (elementBox) {
				if (element == 0) {
					// viewDir points from (-8, 2, 4), the star field's centre, to the camera, and
					// stormAxis is the Z axis turned by rotationAngle. The storm is drawn only
					// when their dot product exceeds 0.2; for example, an axis 90° from the view
					// gives 0 and skips it.
					viewDir.setFrom(activeCamera.position);
					viewDir.sub(-8.0f, 2.0f, 4.0f);
					viewDir.normalize();
					rotMatrix.setToRotationYZ(1.0f, 0.0f, rotationAngle);
					stormAxis.set(0.0f, 0.0f, 1.0f);
					stormAxis.mul(rotMatrix);
					stormAxis.normalize();
					// while the storm faces away from the camera it advances ten times faster
					if (!(viewDir.dot(stormAxis) > 0.2f)) {
						stormSpeedFactor = 10.0f;
					} else {
						stormSpeedFactor = 1.0f;

						stormShader.begin();
						// The storm matrices restart from the camera. They first take rotBase,
						// which now holds the rotationAngle rotation set above, and then the orbit
						// rotation of -2 × orbitAngle.
						mvpMatrix.set(activeCamera.combined);
						modelViewMatrix.set(activeCamera.view);
						Matrix4.mul(mvpBase, rotBase);
						Matrix4.mul(modelViewBase, rotBase);
						rotMatrix.setToRotationYZ(0.0f, 1.0f, -orbitAngle * 2.0f);
						Matrix4.mul(mvpBase, rotBase);
						Matrix4.mul(modelViewBase, rotBase);
						normalMatrix.values = computeNormalMatrix(modelViewMatrix);

						if (thundersEnabled) {
							// The flash fades as its power shrinks by (1 - delta) × 0.65 each
							// frame. At 60 fps a power of 2 falls below 0.01 in about 12 frames.
							// Then a new flash starts at randomFloat() + 1, with a frame number
							// picked from flipTable.
							thunderPower = (1f - delta) * 0.65f * thunderPower;

							if (thunderPower < 0.01f) {
								thunderPower = RandomUtil.randomFloat() + 1.0f;
								thunderIndex = flipTable[RandomUtil.randomInt(flipTable.length - 1)];
							}
						} else {
							// With thunders off, only u_nr drops to 0; thunderPower keeps its last
							// value and is still sent as u_power.
							thunderIndex = 0;
						}
						stormShader.setMatrix(mvpMatrix);
						stormShader.setUniform3f("u_lightPosition", lightPosition.x, lightPosition.y, stormLightZ);
						stormShader.setNormalMatrix(normalMatrix);
						stormShader.setUniformf("u_power", thunderPower);
						stormShader.setUniformf("u_nr", thunderIndex);
						stormShader.setSampler(0, "u_texture0");
						glApi.glDisable(GLES20.GL_CULL_FACE);
						glApi.glFrontFace(GLES20.GL_CCW);
						// With depth writes off, the storm layers brighten what lies under them without
						// hiding later passes.
						glApi.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
						glApi.glEnable(GLES20.GL_BLEND);
						glApi.glDepthMask(false);
						stormTexture.bind(0);
						stormMesh.render(stormShader, GLES20.GL_TRIANGLES);
						// The second layer multiplies onto the first layer's matrices instead of
						// restarting from the camera, so its -3 × orbitAngle rotation adds to the
						// -2 × orbitAngle already applied.
						rotMatrix.setToRotationYZ(0.0f, 1.0f, -orbitAngle * 3.0f);
						Matrix4.mul(mvpBase, rotBase);
						Matrix4.mul(modelViewBase, rotBase);
						normalMatrix.values = computeNormalMatrix(modelViewMatrix);
						stormShader.setMatrix(mvpMatrix);
						stormShader.setNormalMatrix(normalMatrix);
						glApi.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
						stormMesh2.render(stormShader, GLES20.GL_TRIANGLES);
						GlShader.end();
					}
				} else if (element == 1) {
					elementShader.begin();
					// mvpMatrix still holds the planet matrix here, since the storm branch only runs
					// when element is 0.
					elementShader.setMatrix(mvpMatrix);
					elementShader.setSampler(0, "u_texture0");
					elementShader.setSampler(1, "u_texture1");

					// The element layer scrolls with uvOffset and blends by source alpha, without
					// writing depth.
					elementShader.setUniformf("u_time", uvOffset);

					glApi.glEnable(GLES20.GL_DEPTH_TEST);
					glApi.glDisable(GLES20.GL_CULL_FACE);
					glApi.glEnable(GLES20.GL_BLEND);
					glApi.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					glApi.glDepthMask(false);
					elementTexture.bind(0);
					elementTexture2.bind(1);
					elementMesh.render(elementShader, GLES20.GL_TRIANGLES);
					GlShader.end();
				}
			}
			if (ringBoxEnabled) {
				ringShader.begin();
				// The ring frame is built from the camera toward (2, 0, 0), which is ringOrigin
				// moved 2 along X. It is transposed before it is combined with the camera
				// matrices.
				this.ringTarget.setFrom(this.ringOrigin);
				this.ringTarget.x += 2.0f;
				ringFrame = computeFrame(activeCamera.position, this.ringTarget, activeCamera.up);
				ringFrame.transpose();

				ringMvp.set(activeCamera.combined);
				ringMvp.mul(ringFrame);

				modelViewMatrix.set(activeCamera.view);
				modelViewMatrix.mul(ringFrame);
				normalMatrix.values = computeNormalMatrix(modelViewMatrix);

				ringShader.setMatrix(ringMvp);
				ringShader.setUniform3f("u_lightPosition", lightPosition.x, lightPosition.y, lightPosition.z);
				ringShader.setUniformf("u_time", uvTimeAlt);
				ringShader.setSampler(0, "u_texture0");
				ringShader.setUniformf("difuse", 0.2f);
				ringShader.setUniformf("ambient", 0.01f);
				ringShader.setUniformf("specular", specularLevel);
				ringShader.setUniformf("shiniess", 20.0f);
				ringShader.setUniform3f("colMul", this.colorMul.x, this.colorMul.y, this.colorMul.z);

				glApi.glFrontFace(GLES20.GL_CCW);
				glApi.glEnable(GLES20.GL_CULL_FACE);
				glApi.glEnable(GLES20.GL_BLEND);
				// The ring is purely additive, and colMul tints it per ring colour choice.
				glApi.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
				glApi.glDepthMask(false);
				ringTexture.bind(0);
				ringMesh.render(ringShader, GLES20.GL_TRIANGLES);
				GlShader.end();
			}
			// If the ray from the camera to the sun passes through sunBound, depth testing stays
			// on so the planet can cover the sun; otherwise depth testing is off and the sun draws
			// over everything.
			if (sunBoxEnabled) {
				glowShader.begin();
				sunRay.origin.setFrom(activeCamera.position);
				sunBlocked = rayHitsSphere(sunRay, sunBound);

				if (!sunBlocked) {
					glApi.glDisable(GLES20.GL_DEPTH_TEST);
				} else {
					glApi.glEnable(GLES20.GL_DEPTH_TEST);
				}
				glApi.glDepthMask(false);
				glowShader.setMatrix(activeCamera.combined);
				glowShader.setUniformf("u_time", time);

				// Each billboard is turned toward the camera before the batch collects it.
				sunBillboard.lookAt(activeCamera.position, activeCamera.position);
				flareA.lookAt(activeCamera.position, activeCamera.position);
				flareB.lookAt(activeCamera.position, activeCamera.position);
				flareC.lookAt(activeCamera.position, activeCamera.position);
				flareD.lookAt(activeCamera.position, activeCamera.position);
				flareE.lookAt(activeCamera.position, activeCamera.position);

				billboardBatch.add(sunBillboard);
				if (!sunBlocked) {
					// from here on the flag tells whether the sun lies inside the view frustum
					sunBlocked = activeCamera.frustum.contains(this.sunPosition);

					// lens flares are spread along the sun direction
					flarePosition.setFrom(sunRay.direction);
					// The flares sit at -8, -5, 5, 7 and 20 units along the sun ray's direction,
					// measured from the world origin rather than the camera. They are queued only
					// while the sun point lies inside the frustum.
					flarePosition.scale(-8.0f);
					flareA.setPosition(flarePosition.x, flarePosition.y, flarePosition.z);

					flarePosition.setFrom(sunRay.direction);
					flarePosition.scale(-5.0f);
					flareB.setPosition(flarePosition.x, flarePosition.y, flarePosition.z);

					flarePosition.setFrom(sunRay.direction);
					flarePosition.scale(5.0f);
					flareC.setPosition(flarePosition.x, flarePosition.y, flarePosition.z);

					flarePosition.setFrom(sunRay.direction);
					flarePosition.scale(7.0f);
					flareD.setPosition(flarePosition.x, flarePosition.y, flarePosition.z);

					flarePosition.setFrom(sunRay.direction);
					flarePosition.scale(20.0f);
					flareE.setPosition(flarePosition.x, flarePosition.y, flarePosition.z);

					if (sunBlocked) {
						billboardBatch.add(flareA);
						billboardBatch.add(flareB);
						billboardBatch.add(flareC);
						billboardBatch.add(flareD);
						billboardBatch.add(flareE);
					}
				}
				// flush draws whatever was added this frame: either the sun alone, or the sun and
				// all five flares.
				billboardBatch.flush();
				GlShader.end();
			}
			// This restores depth writes so the next frame's glClear resets the depth buffer;
			// glClear does not write depth while the mask is false.
			glApi.glDepthMask(true);
		} catch (Exception e) {
		}
	}

	/**
	 * A non-null key updates just that one setting. A null key, as create() passes, reloads every
	 * setting and also sets the fixed mesh indices and the ring and storm texture indices.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences paramSharedPreferences, String key) {

		if (key != null) {

			if (key.equalsIgnoreCase("battery_pref")) {
				String timerValue = paramSharedPreferences.getString(key, "");
				if ("".equals(timerValue)) {
					timerValue = this.lowPower ? "40" : "1";
				}
				setFps(Long.parseLong(timerValue));
				return;
			}

			if (key.equalsIgnoreCase("animUD_pref")) {
				this.animUD = paramSharedPreferences.getBoolean(key, true);
				return;
			}
			if (key.equalsIgnoreCase("animLR_pref")) {
				this.animLR = paramSharedPreferences.getBoolean(key, true);
				return;
			}
			if (key.equalsIgnoreCase("backBox_pref")) {
				backBoxEnabled = paramSharedPreferences.getBoolean("backBox_pref", true);
				return;
			}
			if (key.equalsIgnoreCase("ringBox_pref")) {
				ringBoxEnabled = paramSharedPreferences.getBoolean("ringBox_pref", true);
				return;
			}
			else if (key.equalsIgnoreCase("cloudsBox_pref")) {
				cloudsEnabled = paramSharedPreferences.getBoolean("cloudsBox_pref", true);
				// Switching clouds swaps the planet shader at once, while the cloud texture stays
				// loaded either way.
				activeShader = cloudsEnabled ? cloudShaderDay : cloudShaderNight;
				return;
			}
			else if (key.equalsIgnoreCase("thundersBox_pref")) {
				thundersEnabled = paramSharedPreferences.getBoolean("thundersBox_pref", true);
				return;
			}
			if (key.equalsIgnoreCase("timerBox_pref")) {
				return;
			}
			if (key.equalsIgnoreCase("elementBox_pref")) {
				elementBox = paramSharedPreferences.getBoolean("elementBox_pref", true);
				return;
			}
			if (key.equalsIgnoreCase("sunBox_pref")) {
				sunBoxEnabled = paramSharedPreferences.getBoolean("sunBox_pref", true);
				return;
			}
			if (key.equalsIgnoreCase("satBox_pref")) {
				satEnabled = paramSharedPreferences.getBoolean("satBox_pref", true);
				return;
			}
			if (key.equalsIgnoreCase("random_count_pref")) {
				randomInterval = Integer.parseInt(paramSharedPreferences.getString("random_count_pref", "1800")) * 1000;
				lastRandomTime = System.currentTimeMillis();
			}
			else if (key.equalsIgnoreCase("planet_rand_box_pref")) {
				planetRandom = paramSharedPreferences.getBoolean("planet_rand_box_pref", false);
				lastRandomTime = System.currentTimeMillis();
			}
			else if (key.equalsIgnoreCase("sun_rand_box_pref")) {
				sunRandom = paramSharedPreferences.getBoolean("sun_rand_box_pref", false);
				lastRandomTime = System.currentTimeMillis();
			}
			else if (key.equalsIgnoreCase("clouds_box_pref")) {
				cloudsRandom = paramSharedPreferences.getBoolean("clouds_box_pref", false);
				lastRandomTime = System.currentTimeMillis();
			}
			else if (key.equalsIgnoreCase("ringColor_box_pref")) {
				ringColorRandom = paramSharedPreferences.getBoolean("ringColor_box_pref", false);
				lastRandomTime = System.currentTimeMillis();
			}
			else if (key.equalsIgnoreCase("element_box_pref")) {
				elementRandom = paramSharedPreferences
						.getBoolean("element_box_pref", false);
				lastRandomTime = System.currentTimeMillis();
			}
			else if (key.equalsIgnoreCase("stars_box_pref")) {
				starsRandom = paramSharedPreferences.getBoolean("stars_box_pref", false);
				lastRandomTime = System.currentTimeMillis();
			} else if (key.equalsIgnoreCase("element_pref")) {
				// Only 0 and 1 change the element; any other value keeps the current one, and the
				// rebuild flag is set either way.
				int command = Integer.parseInt(paramSharedPreferences.getString("element_pref", "0"));
				switch (command) {
				case 0:
					element = 0;
					break;
				case 1:
					element = 1;
					break;
				}
				needsRebuild = true;
			} else if (key.equalsIgnoreCase("rings_pref")) {
				// rings_pref only sets the element texture index and requests no rebuild, so that
				// texture loads with the next rebuild some other change triggers.
				final int rings = Integer.parseInt(paramSharedPreferences.getString("rings_pref", "0"));
				setRings(rings);
				return;
			} else if (key.equalsIgnoreCase("planet_pref")) {
				final int planetType = Integer.parseInt(paramSharedPreferences.getString("planet_pref", "0"));
				setPlanet(planetType);
				// Branches that change a texture choice set needsRebuild and reach the end of the
				// method; settings that only change numbers return at once.
				needsRebuild = true;
			} else if (key.equalsIgnoreCase("planetSpeed_pref")) {
				final int planetSpeed = Integer.parseInt(paramSharedPreferences
						.getString("planetSpeed_pref", "2"));
				setPlanetSpeed(planetSpeed);
				return;
			} else if (key.equalsIgnoreCase("planetLight_pref")) {
				final int planetLight = Integer.parseInt(paramSharedPreferences
						.getString("planetLight_pref", "4"));
				setPlanetLight(planetLight);
				return;
			} else if (key.equalsIgnoreCase("clouds_pref")) {
				final int clouds = Integer.parseInt(paramSharedPreferences
						.getString("clouds_pref", "2"));
				setClouds(clouds);
				needsRebuild = true;
			} else if (key.equalsIgnoreCase("windSpeed_pref")) {
				final int windSpeedPref = Integer.parseInt(paramSharedPreferences
						.getString("windSpeed_pref", "2"));
				setWindSpeed(windSpeedPref);
				return;
			} else if (key.equalsIgnoreCase("ringLight_pref")) {
				final int glow = Integer.parseInt(paramSharedPreferences.getString(
						"ringLight_pref", "4"));
				setRingLight(glow);
				return;
			} else if (key.equalsIgnoreCase("ringColor_pref")) {
				final int color = Integer.parseInt(paramSharedPreferences.getString(
						"ringColor_pref", "0"));
				setRingColor(color);
				return;
			} else if (key.equalsIgnoreCase("planetPosition_pref")) {
				final int planetPos = Integer.parseInt(paramSharedPreferences.getString(
						"planetPosition_pref", "0"));
				// Only 0 and 1 are mapped. The sign becomes the cameras' field of view, and onDrag
				// reverses the drag direction for the negative side.
				switch (planetPos) {
				case 0:
					planetSide = 67;
					break;
				case 1:
					planetSide = -67;
					break;
				}

				cameraA.fieldOfView = planetSide;
				cameraB.fieldOfView = planetSide;
				return;
			} else if (key.equalsIgnoreCase("cameraPosition_pref")) {
				int camPos = Integer.parseInt(paramSharedPreferences.getString(
						"cameraPosition_pref", "2"));
				setCameraPosition(camPos);
				return;
			} else if (key.equalsIgnoreCase("stars_pref")) {
				final int stars = Integer.parseInt(paramSharedPreferences.getString("stars_pref", "2"));
				setStars(stars);
				needsRebuild = true;
			} else if (key.equalsIgnoreCase("hurricaneRotationSpeed_pref")) {

				int hurricaneRotSpeed = Integer.parseInt(paramSharedPreferences
						.getString("hurricaneRotationSpeed_pref", "1"));
				switch (hurricaneRotSpeed) {
				case 0:
					hurricaneRotationSpeed = 0.6f;
					break;
				case 1:
					hurricaneRotationSpeed = 0.8f;
					break;
				case 2:
					hurricaneRotationSpeed = 1.0f;
					break;
				}
			} else if (key.equalsIgnoreCase("hurricaneMoveSpeed_pref")) {

				int hurricaneMoveSpeedPref = Integer.parseInt(paramSharedPreferences
						.getString("hurricaneMoveSpeed_pref", "1"));
				switch (hurricaneMoveSpeedPref) {
				case 0:
					hurricaneMoveSpeed = 0.8f;
					break;
				case 1:
					hurricaneMoveSpeed = 1.0f;
					break;
				case 2:
					hurricaneMoveSpeed = 1.2f;
					break;
				}
			} else if (key.equalsIgnoreCase("animLRSpeed_pref")) {
				final int movSpeed = Integer.parseInt(paramSharedPreferences.getString(
						"animLRSpeed_pref", "3"));
				setAnimLRSpeed(movSpeed);
				return;
			} else if (key.equalsIgnoreCase("timerSave_pref")) {
				// Saves a theme. The slot number comes from timerSave_pref, and "-1" means no
				// request. The theme is 23 comma-separated fields: seven feature flags as 1 or 0,
				// fifteen stored preference strings, then the sun flag, written under "save" plus
				// the slot. The key is then reset to "-1", which runs this listener again and ends
				// at the early return.
				final SharedPreferences.Editor editor = prefs.edit();
				String timerValue = paramSharedPreferences.getString(key, "0");

				if ("-1".equals(timerValue)) {
					return;
				}
				String theme = animUD ? "1," : "0,";
				theme += animLR ? "1," : "0,";
				theme += backBoxEnabled ? "1," : "0,";
				theme += cloudsEnabled ? "1," : "0,";
				theme += ringBoxEnabled ? "1," : "0,";
				theme += elementBox ? "1," : "0,";
				theme += thundersEnabled ? "1," : "0,";

				theme +=  prefs.getString("planet_pref", "0") + ",";
				theme +=  prefs.getString("clouds_pref", "2") + ",";
				theme +=  prefs.getString("stars_pref", "2") + ",";
				theme +=  prefs.getString("ringColor_pref", "0") + ",";
				theme +=  prefs.getString("ringLight_pref", "4") + ",";
				theme +=  prefs.getString("planetSpeed_pref", "2") + ",";
				theme +=  prefs.getString("planetLight_pref", "4") + ",";
				theme +=  prefs.getString("windSpeed_pref", "2") + ",";
				theme +=  prefs.getString("planetPosition_pref", "0") + ",";
				theme +=  prefs.getString("hurricaneRotationSpeed_pref", "1") + ",";
				theme +=  prefs.getString("hurricaneMoveSpeed_pref", "1") + ",";
				theme +=  prefs.getString("animLRSpeed_pref", "3") + ",";
				theme +=  prefs.getString("element_pref", "0") + ",";
				theme +=  prefs.getString("rings_pref", "0") + ",";
				theme +=  prefs.getString("sun_pref", "0") + ",";

				// The sun flag is appended without a trailing comma, so the string splits into
				// exactly 23 fields.
				theme += sunBoxEnabled ? 1 : 0;

				final SharedPreferences.Editor savePrefs = prefs.edit();
				savePrefs.putString("save" + timerValue, theme);
				savePrefs.commit();

				key = "timerSave_pref";
				editor.putString(key, "-1");
				editor.commit();
				return;
			} else if (key.equalsIgnoreCase("timerLoad_pref")) {
				final SharedPreferences.Editor editor = prefs.edit();
				String timerValue = paramSharedPreferences.getString(key, "0");
				if ("-1".equals(timerValue)) {
					return;
				}
				// Loads a theme. Slots 0 to 4 fall back to a built-in 23-field default when
				// nothing has been saved there.
				String defaultValues = "";
				if (Integer.parseInt(timerValue) == 0 ||
						Integer.parseInt(timerValue) == 1 || Integer.parseInt(timerValue) == 2
						|| Integer.parseInt(timerValue) == 3 || Integer.parseInt(timerValue) == 4) {
					defaultValues = "1,1,1,1,1,1,1,0,0,0,0,2,2,2,2,0,1,1,3,0,0,0,1";
				}

				String theme = prefs.getString("save" + timerValue, defaultValues);
				final String values[] = theme.split(",");

				final SharedPreferences.Editor savePrefs1 = prefs.edit();

				// Fields are read back in the order the save branch wrote them: indices 0 to 6 are
				// flags and 7 to 18 are preference strings.
				savePrefs1.putBoolean("animUD_pref", values[0].equalsIgnoreCase("1"));
				savePrefs1.putBoolean("animLR_pref", values[1].equalsIgnoreCase("1"));
				savePrefs1.putBoolean("backBox_pref", values[2].equalsIgnoreCase("1"));
				savePrefs1.putBoolean("cloudsBox_pref", values[3].equalsIgnoreCase("1"));
				savePrefs1.putBoolean("ringBox_pref", values[4].equalsIgnoreCase("1"));
				savePrefs1.putBoolean("elementBox_pref", values[5].equalsIgnoreCase("1"));
				savePrefs1.putBoolean("thundersBox_pref", values[6].equalsIgnoreCase("1"));

				savePrefs1.putString("planet_pref", values[7]);
				savePrefs1.putString("clouds_pref", values[8]);
				savePrefs1.putString("stars_pref", values[9]);
				savePrefs1.putString("ringColor_pref", values[10]);
				savePrefs1.putString("ringLight_pref", values[11]);
				savePrefs1.putString("planetSpeed_pref", values[12]);
				savePrefs1.putString("planetLight_pref", values[13]);
				savePrefs1.putString("windSpeed_pref", values[14]);
				savePrefs1.putString("planetPosition_pref", values[15]);
				savePrefs1.putString("hurricaneRotationSpeed_pref", values[16]);
				savePrefs1.putString("hurricaneMoveSpeed_pref", values[17]);
				savePrefs1.putString("animLRSpeed_pref", values[18]);

				int index;
				// A save with only 19 fields has no element, rings or sun entries, so those get
				// defaults; one with 21 fields gets defaults for the sun entries only.
				if (values.length > 19) {
					savePrefs1.putString("element_pref", values[19]);
					savePrefs1.putString("rings_pref", values[20]);
					index = Integer.parseInt(values[20]);
				} else {
					savePrefs1.putString("element_pref", "0");
					savePrefs1.putString("rings_pref", "0");
					index = 0;
				}

				setRings(index);

				if (values.length > 21) {
					savePrefs1.putString("sun_pref", values[21]);
					savePrefs1.putBoolean("sunBox_pref", values[22].equalsIgnoreCase("1"));
					index = Integer.parseInt(values[21]);
				} else {
					savePrefs1.putString("sun_pref", "0");
					savePrefs1.putBoolean("sunBox_pref", true);
					index = 0;
				}

				// The texture setters run directly here. commit() then fires this listener for
				// each changed key, and those branches request the rebuild and apply the remaining
				// values.
				setSun(index);
				setPlanet(Integer.parseInt(values[7]));
				setClouds(Integer.parseInt(values[8]));
				setStars(Integer.parseInt(values[9]));

				savePrefs1.commit();

				key = "timerLoad_pref";
				editor.putString(key, "-1");
				editor.commit();
				return;
			} else if (key.equalsIgnoreCase("sun_pref")) {
				final int sun = Integer.parseInt(paramSharedPreferences.getString(
						"sun_pref", "0"));
				setSun(sun);
				needsRebuild = true;
				return;
			} else if (key.equalsIgnoreCase("acc_pref")) {
				// Turning tilt on or off also starts or stops the sensor; render() reads samples
				// only while accEnabled is true.
				accEnabled = paramSharedPreferences.getBoolean("acc_pref", true);
				if (accEnabled) {
					Engine.input.config.useAccelerometer = true;
					Engine.input.startAccelerometer();
				} else {
					Engine.input.stopAccelerometer();
					Engine.input.config.useAccelerometer = false;
				}
				return;
			} else if (key.equalsIgnoreCase("accSpeed_pref")) {
				int accSpeedPref = Integer.parseInt(paramSharedPreferences.getString(
						"accSpeed_pref", "1"));
				switch (accSpeedPref) {
				case 0:
					accSpeed = 0.04f;
					break;
				case 1:
					accSpeed = 0.08f;
					break;
				case 2:
					accSpeed = 0.12f;
					break;
				}
				return;
			}

		} else {
			this.animUD = paramSharedPreferences.getBoolean("animUD_pref", true);
			this.animLR = paramSharedPreferences
					.getBoolean("animLR_pref", true);
			backBoxEnabled = paramSharedPreferences.getBoolean("backBox_pref", true);
			cloudsEnabled = paramSharedPreferences.getBoolean("cloudsBox_pref", true);
			ringBoxEnabled = paramSharedPreferences.getBoolean("ringBox_pref", true);
			thundersEnabled = paramSharedPreferences.getBoolean("thundersBox_pref", true);
			elementBox = paramSharedPreferences.getBoolean("elementBox_pref", true);
			sunBoxEnabled = paramSharedPreferences.getBoolean("sunBox_pref", true);
			satEnabled = paramSharedPreferences.getBoolean("satBox_pref", true);

			planetRandom = paramSharedPreferences.getBoolean(
					"planet_rand_box_pref", false);
			sunRandom = paramSharedPreferences.getBoolean(
					"sun_rand_box_pref", false);
			cloudsRandom = paramSharedPreferences.getBoolean(
					"clouds_box_pref", false);
			ringColorRandom = paramSharedPreferences.getBoolean(
					"ringColor_box_pref", false);
			elementRandom = paramSharedPreferences.getBoolean(
					"element_box_pref", false);

			starsRandom = paramSharedPreferences.getBoolean(
					"stars_box_pref", false);
			randomInterval = Integer
					.parseInt(paramSharedPreferences.getString(
							"random_count_pref", "1800")) * 1000;
			this.lastRandomTime = System.currentTimeMillis();

			// render() draws the planet with activeShader, so it is chosen again on every full
			// reload.
			this.activeShader = this.cloudsEnabled ? this.cloudShaderDay : this.cloudShaderNight;

			setPlanet(Integer.parseInt(paramSharedPreferences.getString(
					"planet_pref", "0")));
			setClouds(Integer.parseInt(paramSharedPreferences
					.getString("clouds_pref", "2")));
			setStars(Integer.parseInt(paramSharedPreferences
					.getString("stars_pref", "2")));

			final int i = Integer.parseInt(paramSharedPreferences.getString("element_pref", "0"));
			switch (i) {
			case 0:
				element = 0;
				break;
			case 1:
				element = 1;
				break;
			}

			setRings(Integer.parseInt(paramSharedPreferences.getString(
					"rings_pref", "0")));
			setSun(Integer.parseInt(paramSharedPreferences.getString(
					"sun_pref", "0")));

			setRingColor(Integer.parseInt(paramSharedPreferences.getString(
					"ringColor_pref", "0")));
			setRingLight(Integer.parseInt(paramSharedPreferences.getString(
					"ringLight_pref", "4")));
			setPlanetSpeed(Integer.parseInt(paramSharedPreferences.getString(
					"planetSpeed_pref", "2")));
			setPlanetLight(Integer.parseInt(paramSharedPreferences.getString(
					"planetLight_pref", "4")));

			setWindSpeed(Integer.parseInt(paramSharedPreferences.getString(
					"windSpeed_pref", "2")));

			final int planetPosValue = Integer.parseInt(paramSharedPreferences.getString(
					"planetPosition_pref", "0"));
			switch (planetPosValue) {
			case 0:
				planetSide = 67;
				break;
			case 1:
				planetSide = -67;
				break;
			}

			// setCameraPosition also creates sunBound, which the sun pass needs.
			setCameraPosition(Integer.parseInt(paramSharedPreferences.getString(
					"cameraPosition_pref", "2")));

			int hurricaneRotationSpeedPref = Integer.parseInt(paramSharedPreferences
					.getString("hurricaneRotationSpeed_pref", "1"));
			switch (hurricaneRotationSpeedPref) {
			case 0:
				hurricaneRotationSpeed = 0.6f;
				break;
			case 1:
				hurricaneRotationSpeed = 0.8f;
				break;
			case 2:
				hurricaneRotationSpeed = 1.0f;
				break;
			}

			int hurricaneMoveSpeedPref = Integer
					.parseInt(paramSharedPreferences.getString(
							"hurricaneMoveSpeed_pref", "1"));
			switch (hurricaneMoveSpeedPref) {
			case 0:
				hurricaneMoveSpeed = 0.8f;
				break;
			case 1:
				hurricaneMoveSpeed = 1.0f;
				break;
			case 2:
				hurricaneMoveSpeed = 1.2f;
				break;
			}

			final int movSpeed1 = Integer.parseInt(paramSharedPreferences.getString(
					"animLRSpeed_pref", "3"));
			setAnimLRSpeed(movSpeed1);
			accEnabled = paramSharedPreferences.getBoolean("acc_pref", true);
			if (accEnabled) {
				Engine.input.config.useAccelerometer = true;
				Engine.input.startAccelerometer();
			} else {
				Engine.input.stopAccelerometer();
				Engine.input.config.useAccelerometer = false;
			}
			int accSpeedPref = Integer.parseInt(paramSharedPreferences.getString(
					"accSpeed_pref", "1"));
			switch (accSpeedPref) {
			case 0:
				accSpeed = 0.04f;
				break;
			case 1:
				accSpeed = 0.08f;
				break;
			case 2:
				accSpeed = 0.12f;
				break;
			}

			// These are fixed resource indices. The meshes load once in create(), and the ring and
			// storm textures are requested only by this full reload.
			backgroundMeshIndex = 4;
			planetMeshIndex = 39;
			ringMeshIndex = 42;
			stormMeshIndex = 11;
			stormMesh2Index = 12;
			elementMeshIndex = 47;
			ringTextureIndex = 50;
			stormTextureIndex = 55;

			// An empty battery value falls back to "40" (30 fps) on low-power devices and "1" otherwise.
			// setFps maps the code.
			String timerValue = paramSharedPreferences.getString("battery_pref", "");
			if ("".equals(timerValue)) {
				timerValue = this.lowPower ? "40" : "1";
			}

			setFps(Long.parseLong(timerValue));
		}
	}

	// Builds the orientation of an object at eye that faces away from target.
	public final Basis computeFrame(Vec3 eye, Vec3 target, Vec3 up) {
		// Z runs from target to eye, X is up crossed with Z, and Y is Z crossed with X, each
		// normalized, and the axes are written into the shared frameBasis in X, Y, Z order. Every
		// call overwrites frameX, frameY, frameZ and frameBasis, so a caller must use the result
		// before calling again.
		Vec3 axisZ = frameZ;
		axisZ.set(eye.x, eye.y, eye.z);
		axisZ.sub(target.x, target.y, target.z);
		axisZ.normalize();
		Vec3 axisX = frameX;
		axisX.set(up.x, up.y, up.z);
		axisX.cross(axisZ);
		axisX.normalize();
		Vec3 axisY = frameY;
		axisY.set(axisZ.x, axisZ.y, axisZ.z);
		axisY.cross(axisX);
		axisY.normalize();
		Basis basis = frameBasis;
		basis.set(axisX.x, axisX.y, axisX.z, axisY.x, axisY.y, axisY.z, axisZ.x, axisZ.y, axisZ.z);
		return basis;
	}

	/**
	 * Maps 0 to 4 to the ring's specular level, from 0.02 up to 0.5; other values keep the current
	 * level.
	 */
	private void setRingLight(int ringLight) {
		switch (ringLight) {
		case 0:
			specularLevel = 0.02f;
			break;
		case 1:
			specularLevel = 0.05f;
			break;
		case 2:
			specularLevel = 0.1f;
			break;
		case 3:
			specularLevel = 0.25f;
			break;
		case 4:
			specularLevel = 0.5f;
			break;
		}
	}

	/**
	 * Values 0 to 3 all select the same element texture index; anything else leaves the pending
	 * index unchanged.
	 */
	private void setRings(int rings) {
		if (rings == 0 || rings == 1 || rings == 2 || rings == 3) {
			elementTextureIndex = 45;
		}
	}

	/**
	 * Maps the stars choice from 0 to 6 to a background texture index; out-of-range values change
	 * nothing.
	 */
	private void setStars(int stars) {
		switch (stars) {
		case 0:
			backgroundTextureIndex = 52;
			break;
		case 1:
			backgroundTextureIndex = 53;
			break;
		case 2:
			backgroundTextureIndex = 54;
			break;
		case 3:
			backgroundTextureIndex = 56;
			break;
		case 4:
			backgroundTextureIndex = 57;
			break;
		case 5:
			backgroundTextureIndex = 58;
			break;
		case 6:
			backgroundTextureIndex = 59;
			break;
		}
	}

	/**
	 * Sets the sun and flare texture pair; choices 1 to 3 share one flare texture, and other
	 * values keep the current pair.
	 */
	private void setSun(int sun) {
		switch (sun) {
		case 0:
			sunTextureIndex = 17;
			flareTextureIndex = 19;
			break;
		case 1:
			sunTextureIndex = 13;
			flareTextureIndex = 20;
			break;
		case 2:
			sunTextureIndex = 14;
			flareTextureIndex = 20;
			break;
		case 3:
			sunTextureIndex = 16;
			flareTextureIndex = 20;
			break;
		case 4:
			sunTextureIndex = 15;
			flareTextureIndex = 18;
			break;
		}
	}

	/**
	 * Scales how fast uvTime and uvTimeAlt advance in render(), from 0.25 to 2.0 times the base
	 * rate.
	 */
	private void setWindSpeed(int speed) {
		switch (speed) {
		case 0:
			windSpeed = 0.25f;
			break;
		case 1:
			windSpeed = 0.5f;
			break;
		case 2:
			windSpeed = 1.0f;
			break;
		case 3:
			windSpeed = 1.5f;
			break;
		case 4:
			windSpeed = 2.0f;
			break;
		}
	}

	/**
	 * Copies the model-view, zeroes its translation (elements 12 to 14 of the column-major array),
	 * inverts it in place, and writes the transpose of the inverse's upper 3x3 into normalBuffer.
	 * For a pure rotation the result equals the rotation itself. A clone is returned, so each
	 * caller gets its own array while normalBuffer and inverseMatrix are overwritten on every
	 * call.
	 */
	private float[] computeNormalMatrix(Matrix4 matrix) {
		Matrix4 localMatrix = this.inverseMatrix;
		localMatrix.set(matrix);

		float[] mat = localMatrix.val;

		mat[12] = 0.0f;
		mat[13] = 0.0f;
		mat[14] = 0.0f;

		Matrix4.inv(mat);

		float[] normMat = normalBuffer.values;
		normMat[0] = mat[0];
		normMat[1] = mat[4];
		normMat[2] = mat[8];
		normMat[3] = mat[1];
		normMat[4] = mat[5];
		normMat[5] = mat[9];
		normMat[6] = mat[2];
		normMat[7] = mat[6];
		normMat[8] = mat[10];

		return normMat.clone();
	}

	/**
	 * Points the sun and flare TextureRefs at the current textures; this must follow any
	 * rebuildTextures call that replaced those textures.
	 */
	private void updateBillboards() {
		sunBillboard.getTextureRef().setTexture(sunTexture);
		flareA.getTextureRef().setTexture(flareTexture);
		flareB.getTextureRef().setTexture(flareTexture);
		flareC.getTextureRef().setTexture(flareTexture);
		flareD.getTextureRef().setTexture(flareTexture);
		flareE.getTextureRef().setTexture(flareTexture);
	}

	/**
	 * For each argument of 0 or more, disposes the old texture, ignoring errors, then loads and
	 * configures the new one; a negative argument keeps the current texture. The element slot also
	 * reloads a second fixed texture used as u_texture1, and the satellite texture loads only
	 * while it is still null.
	 */
	private void rebuildTextures(int background, int planet, int ring, int clouds, int storm, int element,
			int sun, int flare) {

		if (background >= 0) {
			if (this.backgroundTexture != null) {
				try {
					this.backgroundTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.backgroundTexture = WallpaperRenderer.loadTexture(background);
			this.backgroundTexture.setFilter(3, 2);
			this.backgroundTexture.setWrap(3, 3);
		}
		if (planet >= 0) {
			if (this.planetTexture != null) {
				try {
					this.planetTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.planetTexture = WallpaperRenderer.loadTexture(planet);
			this.planetTexture.setFilter(3, 2);
			this.planetTexture.setWrap(3, 3);
		}
		if (ring >= 0) {
			if (this.ringTexture != null) {
				try {
					this.ringTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.ringTexture = WallpaperRenderer.loadTexture(ring);
			this.ringTexture.setFilter(3, 2);
			this.ringTexture.setWrap(3, 3);
		}
		if (clouds >= 0) {
			if (this.cloudTexture != null) {
				try {
					this.cloudTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.cloudTexture = WallpaperRenderer.loadTexture(clouds);
			this.cloudTexture.setFilter(3, 2);
			this.cloudTexture.setWrap(3, 3);
		}
		if (storm >= 0) {
			if (this.stormTexture != null) {
				try {
					this.stormTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.stormTexture = WallpaperRenderer.loadTexture(storm);
			this.stormTexture.setFilter(3, 2);
		}
		if (element >= 0) {
			if (this.elementTexture != null) {
				try {
					this.elementTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.elementTexture = WallpaperRenderer.loadTexture(element);
			this.elementTexture.setFilter(2, 2);
			this.elementTexture.setWrap(3, 3);

			if (this.elementTexture2 != null) {
				try {
					this.elementTexture2.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.elementTexture2 = WallpaperRenderer.loadTexture(46);
			this.elementTexture2.setFilter(2, 2);
			this.elementTexture2.setWrap(3, 3);
		}
		if (sun >= 0) {
			if (this.sunTexture != null) {
				try {
					this.sunTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.sunTexture = WallpaperRenderer.loadTexture(sun);
			this.sunTexture.setFilter(3, 2);
			this.sunTexture.setWrap(2, 2);
		}
		if (flare >= 0) {
			if (this.flareTexture != null) {
				try {
					this.flareTexture.dispose();
				}
				catch (Exception localException) {
				}
			}
			this.flareTexture = WallpaperRenderer.loadTexture(flare);
			this.flareTexture.setFilter(3, 2);
			this.flareTexture.setWrap(2, 2);
		}
		if (this.satTexture == null) {
			this.satTexture = WallpaperRenderer.loadTexture(49);
			this.satTexture.setFilter(3, 2);
			this.satTexture.setWrap(3, 3);
		}
	}

	/**
	 * Choices 0, 1 and 2 put the camera 34, 32 or 30 units out along Z and shrink the sun's
	 * blocking sphere about (-8.2, 2.4, 4) to match, with radii 14.778, 14.555 and 14.33. Both
	 * orientation offsets are set together, and the current orientation picks one.
	 */
	private void setCameraPosition(int cameraPos) {
		switch (cameraPos) {
		case 0:
			camPosPortrait.set(0, 0, 34);
			camPosLandscape.set(0, 0, 34);
			sunBound = new BoundingSphere(new Vec3(-8.2f, 2.4f, 4f), 14.778f);
			break;
		case 1:
			camPosPortrait.set(0, 0, 32);
			camPosLandscape.set(0, 0, 32);
			sunBound = new BoundingSphere(new Vec3(-8.2f, 2.4f, 4f), 14.555f);
			break;
		case 2:
			camPosPortrait.set(0, 0, 30);
			camPosLandscape.set(0, 0, 30);
			sunBound = new BoundingSphere(new Vec3(-8.2f, 2.4f, 4f), 14.33f);
			break;
		}

		if (Engine.graphics.getWidth() < Engine.graphics.getHeight()) {
			this.cameraPos.setFrom(camPosPortrait);
		} else {
			this.cameraPos.setFrom(camPosLandscape);
		}
	}

	/**
	 * Maps the cloud choice from 0 to 2 to a cloud texture index; other values keep the current
	 * one.
	 */
	private void setClouds(int clouds) {
		switch (clouds) {
		case 0:
			cloudTextureIndex = 8;
			break;
		case 1:
			cloudTextureIndex = 6;
			break;
		case 2:
			cloudTextureIndex = 7;
			break;
		}
	}

	/**
	 * Codes map inversely to frame rates: 40 gives 30 fps, 30 gives 40, 25 gives 50, and 1 or any
	 * other code gives 60. The rate is pushed to the renderer immediately.
	 */
	private void setFps(long code) {
		this.fps = 60;
		if (code == 40) {
			this.fps = 30;
		} else if (code == 30) {
			this.fps = 40;
		} else if (code == 25) {
			this.fps = 50;
		} else if (code == 1) {
			this.fps = 60;
		}
		WallpaperRenderer.setFrameRate(this.fps);
	}

	/**
	 * Sets the multiplier for horizontal drag in onDrag, from 0.4 to 1.2.
	 */
	private void setAnimLRSpeed(int speed) {
		switch (speed) {
		case 0:
			animLRSpeed = 0.4f;
			break;
		case 1:
			animLRSpeed = 0.6f;
			break;
		case 2:
			animLRSpeed = 0.8f;
			break;
		case 3:
			animLRSpeed = 1.0f;
			break;
		case 4:
			animLRSpeed = 1.2f;
			break;
		}
	}

	/**
	 * Moves the light along Z from -25 to -5 with x fixed at 30, and moves the storm pass's light
	 * Z from -15 to -11 in step with it.
	 */
	private void setPlanetLight(int light) {
		Vec3 light0 = this.lightPosition;
		switch (light) {
		case 0:
			light0.set(30.0f, 0.0f, -25.0f);
			stormLightZ = -15.0f;
			break;
		case 1:
			light0.set(30.0f, 0.0f, -20.0f);
			stormLightZ = -14.0f;
			break;
		case 2:
			light0.set(30.0f, 0.0f, -15.0f);
			stormLightZ = -13.0f;
			break;
		case 3:
			light0.set(30.0f, 0.0f, -10.0f);
			stormLightZ = -12.0f;
			break;
		case 4:
			light0.set(30.0f, 0.0f, -5.0f);
			stormLightZ = -11.0f;
			break;
		}
	}

	/**
	 * Sets spinAngle's rate per second, from 0.4 to 3.0; the storm angles also scale from this
	 * same step.
	 */
	private void setPlanetSpeed(int speed) {
		switch (speed) {
		case 0:
			spinSpeed = 0.4f;
			break;
		case 1:
			spinSpeed = 0.7f;
			break;
		case 2:
			spinSpeed = 1.0f;
			break;
		case 3:
			spinSpeed = 2.0f;
			break;
		case 4:
			spinSpeed = 3.0f;
			break;
		}
	}

	/**
	 * Besides setting the texture index, this restarts the intro animation and resets the storm
	 * rotation, even when the value is unknown.
	 */
	private void setPlanet(int planet) {
		switch (planet) {
		case 0:
			planetTextureIndex = 34;
			break;
		case 1:
			planetTextureIndex = 31;
			break;
		case 2:
			planetTextureIndex = 32;
			break;
		case 3:
			planetTextureIndex = 26;
			break;
		case 4:
			planetTextureIndex = 33;
			break;
		case 5:
			planetTextureIndex = 27;
			break;
		case 6:
			planetTextureIndex = 28;
			break;
		case 7:
			planetTextureIndex = 29;
			break;
		case 8:
			planetTextureIndex = 30;
			break;
		case 9:
			planetTextureIndex = 0;
			break;
		case 10:
			planetTextureIndex = 1;
			break;
		case 11:
			planetTextureIndex = 5;
			break;
		default:
			break;
		}
		firstFrame = true;
		rotationAngle = 0.0f;
	}

	/**
	 * Sets colMul, the per-channel multiplier for the ring shader; choice 5 leaves all channels at
	 * 1.
	 */
	private void setRingColor(int color) {
		Vec3 mul = this.colorMul;
		switch (color) {
		case 0:
			mul.set(0.75f, 0.85f, 2.0f);
			break;
		case 1:
			mul.set(1.5f, 0.25f, 0.0f);
			break;
		case 2:
			mul.set(0.75f, 1.5f, 0.65f);
			break;
		case 3:
			mul.set(1.5f, 0.7f, 0.1f);
			break;
		case 4:
			mul.set(1.0f, 0.1f, 1.6f);
			break;
		case 5:
			mul.set(1.0f, 1.0f, 1.0f);
			break;
		}
	}

	/**
	 * Lowers ready first, so render() and the touch handlers stop, then releases the shaders,
	 * meshes, texture image data and textures, and finally the billboard batch. An exception at
	 * any step skips the rest of the teardown.
	 */
	@Override
	public final void dispose() {
		ready = false;
		try {
			this.prefs.unregisterOnSharedPreferenceChangeListener(this);
			this.prefs = null;

			// activeShader is one of the two cloud shaders, so it is not disposed again.
			cloudShaderDay.dispose();
			cloudShaderNight.dispose();
			backgroundShader.dispose();
			ringShader.dispose();
			stormShader.dispose();
			elementShader.dispose();
			pointShader.dispose();
			glowShader.dispose();

			cloudShaderDay = null;
			cloudShaderNight = null;
			activeShader = null;
			backgroundShader = null;
			ringShader = null;
			stormShader = null;
			elementShader = null;
			pointShader = null;
			glowShader = null;

			planetMesh.dispose();
			backgroundMesh.dispose();
			ringMesh.dispose();
			stormMesh.dispose();
			stormMesh2.dispose();
			elementMesh.dispose();
			starField.dispose();
			satMesh.dispose();

			satMesh = null;
			planetMesh = null;
			backgroundMesh = null;
			ringMesh = null;
			stormMesh = null;
			stormMesh2 = null;
			elementMesh = null;
			starField = null;

			((ImageData) backgroundTexture.getData()).release();
			((ImageData) planetTexture.getData()).release();
			((ImageData) cloudTexture.getData()).release();
			((ImageData) ringTexture.getData()).release();
			((ImageData) stormTexture.getData()).release();
			((ImageData) elementTexture.getData()).release();
			((ImageData) elementTexture2.getData()).release();
			((ImageData) sunTexture.getData()).release();
			((ImageData) flareTexture.getData()).release();
			((ImageData) satTexture.getData()).release();

			backgroundTexture.dispose();
			planetTexture.dispose();
			cloudTexture.dispose();
			ringTexture.dispose();
			stormTexture.dispose();
			elementTexture.dispose();
			elementTexture2.dispose();
			ringTexture.dispose();
			sunTexture.dispose();
			flareTexture.dispose();
			satTexture.dispose();

			backgroundTexture = null;
			planetTexture = null;
			cloudTexture = null;
			ringTexture = null;
			stormTexture = null;
			elementTexture = null;
			elementTexture2 = null;
			sunTexture = null;
			flareTexture = null;
			satTexture = null;

			if (billboardBatch != null) {
				billboardBatch.dispose();
			}
			billboardBatch = null;

			sunBillboard = null;
			flareA = null;
			flareB = null;
			flareC = null;
		} catch (Exception localException) {
		}
	}

	@Override
	public final void onHide() {
	}

	/**
	 * While ready, this updates both cameras' viewports and reselects the camera, offset and angle
	 * limits for the new orientation, clamping the current angles into those limits. The tilt axis
	 * mapping is recomputed on every call, using the same table as create().
	 */
	@Override
	public final void onViewportChanged(int w, int h) {

		if (ready) {
			this.cameraA.viewportHeight = h;
			this.cameraA.viewportWidth = w;
			this.cameraB.viewportHeight = h;
			this.cameraB.viewportWidth = w;

			if (Engine.graphics.getWidth() < Engine.graphics.getHeight()) {
				activeCamera = cameraA;
				cameraPos.setFrom(camPosPortrait);

				zoomMin = -18;
				zoomMax = 80.0f;
				rotMin = -30.0F;
				rotMax = 20.0F;
			} else {
				activeCamera = cameraB;
				cameraPos.setFrom(camPosLandscape);

				zoomMin = -10;
				zoomMax = 80.0f;
				rotMin = -30.0F;
				rotMax = 20.0F;
			}

			if (zoom > zoomMax) {
				zoom = zoomMax;
			}
			if (zoom < zoomMin) {
				zoom = zoomMin;
			}
			if (rotation > rotMax) {
				rotation = rotMax;
			}
			if (rotation < rotMin) {
				rotation = rotMin;
			}
		}

		this.accelXSrc = this.accelXBuf;
		this.accelYSrc = this.accelYBuf;

		int orientation = Engine.input.getNativeOrientation();
		// This local shadows the field rotation, so the checks below read the display rotation.
		int rotation = Engine.input.getRotation();

		if (orientation == 2) {
			if (rotation == 0) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			} else if (rotation == 180) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			} else if (rotation == 90) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			} else if (rotation == 270) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			}
		} else if (orientation == 1) {
			if (rotation == 0) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			} else if (rotation == 180) {
				this.accelXSrc = this.accelYBuf;
				this.accelYSrc = this.accelXBuf;
			} else if (rotation == 90) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			} else if (rotation == 270) {
				this.accelXSrc = this.accelXBuf;
				this.accelYSrc = this.accelYBuf;
			}
		}
	}

	@Override
	public final void onResume() {
	}

	/**
	 * Turns finger movement since the last event into velocity, for the first pointer only. The
	 * divisors depend on low power and orientation: in portrait on a normal device, a 50-pixel
	 * move right gives dragX 10, and with animLRSpeed 1.0 and planetSide 67 it lowers spinVelocity
	 * by 10. Low-power devices halve both sensitivities.
	 */
	@Override
	public final void onDrag(int x, int y, int pointer) {
		if (ready) {
			if (pointer != 0) {
				return;
			}
			float speedY;
			if (lowPower) {
				if (Engine.graphics.getWidth() < Engine.graphics.getHeight()) {
					dragX = (x - this.touchX) / 10.0f;
					speedY = (y - this.touchY) / 20.0f;
				} else {
					dragX = (x - this.touchX) / 20.0f;
					speedY = (y - this.touchY) / 10.0f;
				}
			} else {
				if (Engine.graphics.getWidth() < Engine.graphics.getHeight()) {
					dragX = (x - this.touchX) / 5.0f;
					speedY = (y - this.touchY) / 10.0f;
				} else {
					dragX = (x - this.touchX) / 10.0f;
					speedY = (y - this.touchY) / 5.0f;
				}
			}

			if (planetSide > 0) {
				spinVelocity -= (dragX * animLRSpeed);
				rotVelocity -= speedY;
			} else {
				spinVelocity += (dragX * animLRSpeed);
				rotVelocity += speedY;
			}
			// Storing the new point makes each event add only its own increment, not the total
			// distance since touch down.
			this.touchX = x;
			this.touchY = y;
		}
	}

	@Override
	public final void onTap() {
	}

	@Override
	public final void onKeyDown() {
	}

	@Override
	public final void onKeyUp() {
	}

	@Override
	public final void onPinch() {
	}

	@Override
	public final void onLongPress() {
	}

	@Override
	public final void onScroll() {
	}

	@Override
	public final void pause() {
	}
}
