/*
 * Fits a fixed-size scene, read from Env settings, onto the device screen, then relays
 * GLSurfaceView lifecycle callbacks to a GraphicsSystemListener. The constructor works out the
 * scene offset and scale once and builds the matrix that turns touch coordinates into scene
 * coordinates. onSurfaceChanged reuses the same scales for the projection. onSurfaceCreated calls
 * the listener's onInitialize on the first surface; on each later one it invalidates textures
 * before onResume. onStop hands its work to the GL thread.
 */
package mobi.galvorix.graphics;

import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.galvorix.androidui.GameView;
import mobi.galvorix.engine.Env;
import mobi.galvorix.engine.GameActivity;
import mobi.galvorix.engine.Layout;
import mobi.galvorix.utils.MessageQueue;

public class GraphicsSystem {
	
	private final MessageQueue queue = new MessageQueue();
	private GameActivity activity;
	private final GraphicsSystemListener listener;
	private final FPSCounter fpsCounter;
	private final int sceneWidth;
	private final int sceneHeight;
	private int sceneX, sceneY;
	private float scaleHeight, scaleWidth;
	private GL10 gl;
	private Matrix matScreen2Scene;
	private final GLSurfaceView view;
	
	// 是否已经过初始化
	private boolean initialized;

	public GraphicsSystem(GameActivity activity, GraphicsSystemListener listener) {
		this.activity   = activity;
		this.listener   = listener;
		
		fpsCounter 		= new FPSCounter();
		
		Layout.checkScreenResolution(activity);
		
		Env env 		= Env.getEnv();
		GLHelper.setCheckGLCalls(env.getAsBool("debug"));
		if (env.getAsBool("debug"))
			GLHelper.setThrowOnErrors(true);
		sceneWidth		= env.getAsInt("width");
		sceneHeight		= env.getAsInt("height");
		boolean fullscreen	= env.getAsBool("fullscreen");
		boolean lockRatio	= env.getAsBool("lockratio");
		
		// 计算场景在屏幕中的实际位置
		int screenWidth		= Layout.getScreenWidth();
		int screenHeight	= Layout.getScreenHeight();
		// Fullscreen with a locked ratio scales both axes by the tighter one and centers the
		// scene; without the lock each axis stretches on its own. Example: a 480x320 scene on an
		// 800x480 screen has ratio 1.5, below 1.667, so the scale is 480/320 = 1.5, sceneX = (800
		// - 720) >> 1 = 40 and sceneY = 0.
		if (fullscreen) {
			float sceneRatio= (float)sceneWidth / sceneHeight;
			float screenRatio = (float)screenWidth / screenHeight;
			
			// The 1E-5 tolerance treats nearly equal ratios as equal, so they take the stretch
			// branch with matching scales and zero offsets.
			if (lockRatio && (Math.abs(screenRatio - sceneRatio) > 1E-5)) {
				if (screenRatio > sceneRatio) {
					// 根据高度来缩放。在左右留黑边
					scaleWidth = scaleHeight = (float)screenHeight / sceneHeight;
				} else {
					// 根据宽度来缩放，在上下留黑边	
					scaleWidth = scaleHeight = (float)screenWidth / sceneWidth;
				}
				
				sceneX = (int) (screenWidth - sceneWidth * scaleWidth) >> 1;
				sceneY = (int) (screenHeight - sceneHeight * scaleHeight) >> 1;
			} else {
				sceneX = sceneY = 0;
				scaleWidth		= (float)screenWidth / sceneWidth;
				scaleHeight		= (float)screenHeight / sceneHeight;
			}
		}
		else {
			// Without fullscreen the scene keeps its pixel size and is centered: an 800-wide
			// screen and a 480-wide scene give sceneX 160, and a scene larger than the screen
			// gives a negative offset.
			sceneX = (screenWidth - sceneWidth) >> 1;
			sceneY = (screenHeight - sceneHeight)>> 1;
			scaleWidth = scaleHeight = 1;
		}
		
		// 计算映射矩阵
		matScreen2Scene = new Matrix();
		// Maps screen x,y to scene x,y and flips y so scene y grows upward: x' = (x - sceneX) /
		// scaleWidth and y' = (screenHeight - sceneY - y) / scaleHeight. With the 1.5 example
		// above, screen (40, 480) maps to (0, 0) and (760, 0) maps to (480, 320).
		matScreen2Scene.setValues(new float[] { 
				1/scaleWidth,				0,		-1/scaleWidth * sceneX, 
				0,	-1/scaleHeight,				1/scaleHeight * (screenHeight - sceneY), 
				0,	0,		1
		});
		
		view = new GameView(activity);
		activity.setContentView(view);
		
		initialized = false;
	}	
	
	/**
	 * Both arrays hold x,y pairs, and Matrix.mapPoints writes as many mapped pairs into scenePt as
	 * screenPt holds.
	 */
	public void mapScreenToScene(float[] screenPt, float[] scenePt) {
		matScreen2Scene.mapPoints(scenePt, screenPt);
	}
	
	public void onDrawFrame(GL10 gl) {
		listener.onDraw();
		fpsCounter.count();
	}
	
	/**
	 * The projection spans the whole surface in scene units, truncated to int: an 800-pixel width
	 * at scale 1.5 gives 533.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 宽高映射比例
		GLHelper.setFrustumOrtho(0, (int) (width / scaleWidth), 0, (int) (height / scaleHeight));
		GLHelper.setViewport(0, 0, width, height);
	}

	public void onSurfaceCreated(final GL10 gl, EGLConfig config) {
		GLHelper.setGL(gl);
		// A surface after the first means the GL context was recreated, so TextureManager's
		// textures are invalidated before the listener's onResume. The initialized flag limits
		// onInitialize to the first creation.
		if (!initialized) {
			listener.onInitialize();
			initialized = true;
		} else {
			// 无效所有的texture
			TextureManager.getInstance().invalidateAllTextures();
			listener.onResume();
		}
		fpsCounter.reset();
	}
	
	public float getFPS() {
		return fpsCounter.getFPS();
	}
	
	public void onStop() {
		// queueEvent runs the runnable on the GL rendering thread, so the listener's stop handling
		// and TextureManager.onStop happen there rather than on the caller's thread.
		view.queueEvent(new Runnable() {
			public void run() {
				listener.onSystemStop();
				TextureManager.getInstance().onStop();
			}
		});
	}

	public final int getSceneWidth() {
		return sceneWidth;
	}

	public final int getSceneHeight() {
		return sceneHeight;
	}

	public final int getSceneX() {
		return sceneX;
	}

	public final int getSceneY() {
		return sceneY;
	}

	public final float getScaleWidth() {
		return scaleWidth;
	}

	public final float getScaleHeight() {
		return scaleHeight;
	}

	public final MessageQueue getMessageQueue() {
		return queue;
	}
}
