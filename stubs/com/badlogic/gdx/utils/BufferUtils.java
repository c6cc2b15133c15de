package com.badlogic.gdx.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/** Stand-in for the library's buffer helper, as this project calls it (that build can't be had). */
public final class BufferUtils {
	/** A direct buffer of the given number of ints, in the platform's byte order. */
	public static IntBuffer newIntBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
	}
}
