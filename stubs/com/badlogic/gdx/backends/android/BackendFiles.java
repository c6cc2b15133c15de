package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the engine backend's files: the packed data file among the app's assets. */
public final class BackendFiles {
	/** The asset that the build packs from src/pack. */
	public static final String DATA_FILE = "planets.pak";

	public final class DataFile {
		/** A new stream from the start of the file. */
		public InputStream read() throws IOException {
			return assets.open(DATA_FILE);
		}
	}

	private final AssetManager assets;

	BackendFiles(AssetManager assets) {
		this.assets = assets;
	}

	public DataFile dataFile() {
		return new DataFile();
	}
}
