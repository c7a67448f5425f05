package com.talneno.camera;

import android.opengl.GLES20;

/**
 * GL ES 2 helpers for the snapshot editor.
 */
public class GLToolbox {

	/**
	 * Sets linear filtering and edge clamping on the texture bound to GL_TEXTURE_2D, so a picture
	 * of any size (not only powers of two) can be drawn.
	 */
	public static void initTexParams() {
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}
}
