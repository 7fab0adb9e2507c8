/*
 * Declares what a touch target exposes: the rectangles it reacts in and its touch handler.
 */
package mobi.galvorix.scripting.builtin.avg;

import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.utils.Message;

/**
 * 事件接收器
 */
public interface EventReceiver {
	Rectangle[] getReactingRegion();

	void onTouch(Message msg);
}
