package com.talneno.camera;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture as one quad with GL ES 2. init builds the shader program and the quad's
 * buffers on the GL thread; the texture and view sizes place the quad so the whole picture shows
 * centred in the view with its own aspect ratio.
 */
public class TextureRenderer {

	private static final String VERTEX_SHADER =
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texcoord;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_Position = a_position;\n" +
			"  v_texcoord = a_texcoord;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
			"}\n";

	/** Texture corners for the quad's vertices, drawn as a triangle strip. */
	private static final float[] TEX_VERTICES = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	/** Vertex positions filling the whole view, before fitting. */
	private static final float[] POS_VERTICES = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };

	private static final int FLOAT_SIZE_BYTES = 4;

	private int mProgram;
	private int mTexSamplerHandle;
	private int mTexCoordHandle;
	private int mPosCoordHandle;

	private FloatBuffer mTexVertices;
	private FloatBuffer mPosVertices;

	private int mViewWidth;
	private int mViewHeight;
	private int mTexWidth;
	private int mTexHeight;

	/**
	 * Must run on the GL thread with a current GL ES 2 context.
	 */
	public void init() {
		mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);

		mTexSamplerHandle = GLES20.glGetUniformLocation(mProgram, "tex_sampler");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
		mPosCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_position");

		mTexVertices = toBuffer(TEX_VERTICES);
		mPosVertices = toBuffer(POS_VERTICES);
		computeOutputVertices();
	}

	public void updateTextureSize(int texWidth, int texHeight) {
		mTexWidth = texWidth;
		mTexHeight = texHeight;
		computeOutputVertices();
	}

	public void updateViewSize(int viewWidth, int viewHeight) {
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		computeOutputVertices();
	}

	/**
	 * Shrinks the quad along one axis so the picture keeps its aspect ratio: a 2:1 picture in a
	 * square view spans the full width and half the height.
	 */
	private void computeOutputVertices() {
		if (mPosVertices == null || mTexWidth == 0 || mTexHeight == 0 || mViewWidth == 0 || mViewHeight == 0) {
			return;
		}
		float imgAspectRatio = mTexWidth / (float) mTexHeight;
		float viewAspectRatio = mViewWidth / (float) mViewHeight;
		float relativeAspectRatio = viewAspectRatio / imgAspectRatio;
		float x0, y0, x1, y1;
		if (relativeAspectRatio > 1.0f) {
			x0 = -1.0f / relativeAspectRatio;
			y0 = -1.0f;
			x1 = 1.0f / relativeAspectRatio;
			y1 = 1.0f;
		} else {
			x0 = -1.0f;
			y0 = -relativeAspectRatio;
			x1 = 1.0f;
			y1 = relativeAspectRatio;
		}
		float[] coords = new float[] { x0, y0, x1, y0, x0, y1, x1, y1 };
		mPosVertices.put(coords).position(0);
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * FLOAT_SIZE_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			String info = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader " + shaderType + ":" + info);
		}
		return shader;
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, pixelShader);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			String info = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Could not link program: " + info);
		}
		return program;
	}
}
