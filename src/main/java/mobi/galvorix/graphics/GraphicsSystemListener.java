/*
 * Callbacks GraphicsSystem makes: per-frame draw, first surface, recreated surface, stop.
 */
package mobi.galvorix.graphics;

public interface GraphicsSystemListener {
	void onDraw();
	void onInitialize();
	void onResume();
	void onSystemStop();
}
