/*
 * Builds an editing screen whose title bar, cancel and apply texts, print-quality row and
 * filter-name label are sized in pixels from Talneno.deviceWidth and Talneno.deviceHeight. It then
 * sets up the GLSurfaceView for GL ES 2 with this fragment as its renderer. GL work waits for the
 * first onDrawFrame on the GL thread, which creates the effect context, initializes mTexRenderer
 * and uploads the snapshot bitmap, in that order. onSurfaceChanged passes the view size to the
 * same mTexRenderer, which also receives the bitmap size from loadTextures.
 */
package com.talneno.camera;

import android.annotation.SuppressLint;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.me.Talneno;
import com.talneno.me.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Fragment that is its own GLSurfaceView renderer: it draws Talneno.snapshotBitmap through a GL
 * ES 2 context, with frames drawn only on request.
 */
@SuppressLint("NewApi")
public class EditSnapshotFragment extends Fragment implements GLSurfaceView.Renderer{
	
	String TAG = "EditSnapshotFragment";
	private LinearLayout printqualityLayout, linearLayout;
	private RelativeLayout titleLayout;
	private TextView cancelText, applyText, filternameText;
	private GLSurfaceView glSurfaceView;
	/**
	 * Created along with the fragment, so it already exists when the GL thread makes its first
	 * onSurfaceChanged or onDrawFrame call.
	 */
	private TextureRenderer mTexRenderer = new TextureRenderer();
	private EffectContext mEffectContext;
	private Effect currentEffect;
	/**
	 * Guards the one-time GL setup in onDrawFrame; it is read and written only inside that
	 * renderer callback.
	 */
	private boolean mInitialized = false;
	/**
	 * Filled with two texture names by glGenTextures in loadTextures; only index 0 is bound and
	 * receives the bitmap here.
	 */
	private int[] mTextures = new int[2];
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_edit_snapshot, null);
		
		titleLayout = (RelativeLayout)v.findViewById(R.id.relativeLayout1);
		linearLayout = (LinearLayout) v.findViewById(R.id.cart_check_ship_method_layout);
		printqualityLayout = (LinearLayout)v.findViewById(R.id.filter_printquality_layout);
		glSurfaceView = (GLSurfaceView)v.findViewById(R.id.effectsview);
		cancelText = (TextView)v.findViewById(R.id.cancel);
		applyText = (TextView)v.findViewById(R.id.apply);
		filternameText = (TextView)v.findViewById(R.id.filter_filtername);
		
		//Set explicit layout size
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		// The cast truncates toward zero: a deviceHeight of 1920 gives 1920 / 13.4 = 143.28, so
		// the height is 143 px.
		params.height = (int) (Talneno.deviceHeight / 13.4);
		titleLayout.setLayoutParams(params);
		
		params = (RelativeLayout.LayoutParams) cancelText.getLayoutParams();
		// Integer division, so a deviceWidth of 1080 gives a 20 px margin and a width of 1000
		// gives 18.
		params.leftMargin = Talneno.deviceWidth / 54;
		cancelText.setLayoutParams(params);
		// COMPLEX_UNIT_PX sets raw pixels with no density scaling; for a width of 1080, 1080 /
		// 21.6 = 50 px.
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Talneno.deviceWidth / 21.6));
		
		params = (RelativeLayout.LayoutParams) applyText.getLayoutParams();
		params.rightMargin = Talneno.deviceWidth / 54;
		applyText.setLayoutParams(params);
		applyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Talneno.deviceWidth / 21.6));
		
		params = (RelativeLayout.LayoutParams) printqualityLayout.getLayoutParams();
		// Each size below is a device dimension divided by a fixed factor and truncated, for
		// example 1080 / 2.05323194 ≈ 526 px wide.
		params.height = (int) (Talneno.deviceHeight / 25.9459459);
		params.width = (int) (Talneno.deviceWidth / 2.05323194);
		params.leftMargin = (int) (Talneno.deviceWidth / 24.5454545);
		params.topMargin = (int) (Talneno.deviceHeight / 106.7);
		printqualityLayout.setLayoutParams(params);
		
		params = (RelativeLayout.LayoutParams) filternameText.getLayoutParams();
		params.height = (int) (Talneno.deviceHeight / 25.9459459);
		params.width = (int) (Talneno.deviceWidth / 5.86956522);
		params.leftMargin = (int) (Talneno.deviceWidth / 24.5454545);
		// Integer division: a deviceHeight of 1920 gives 32 px.
		params.bottomMargin = Talneno.deviceHeight /60;
		filternameText.setLayoutParams(params);
		
		//initial glsurfaceview
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setRenderer(this);
		// With WHEN_DIRTY, frames are drawn only when the surface is created or resized, or when a
		// render is requested. The setup in onDrawFrame therefore runs on the first of those
		// frames.
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		
		return v;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mTexRenderer != null) {
			mTexRenderer.updateViewSize(width, height);
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		
            	// EffectContext.createWithCurrentGlContext needs the GL context to be current,
            	// which holds only on the GL thread. That is why this setup runs here and not in
            	// onCreateView.
            	if (!mInitialized) {
            		
            		mEffectContext = EffectContext.createWithCurrentGlContext();
            		mTexRenderer.init();
            		loadTextures();
            		mInitialized = true;
            	}
            	renderResult();
            
	}
	
	private void renderResult() {

	}

	/**
	 * Talneno.snapshotBitmap must be non-null here. Two texture names are generated, and the
	 * bitmap goes into the first.
	 */
	private void loadTextures() {
		// Texture names must be generated before a texture can be bound and uploaded below.
		GLES20.glGenTextures(2, mTextures, 0);

		mTexRenderer.updateTextureSize(Talneno.snapshotBitmap.getWidth(), Talneno.snapshotBitmap.getHeight());

		//Upload to texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,mTextures[0]);
		// texImage2D writes into whichever texture is currently bound, so the bind on the line
		// above must come first. The arguments select mip level 0 and border 0.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, Talneno.snapshotBitmap, 0);
		// Called while mTextures[0] is still bound.
		GLToolbox.initTexParams();

	}



}
