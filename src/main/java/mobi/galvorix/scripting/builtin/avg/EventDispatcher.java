/*
 * Routes a touch message to one registered receiver, found by testing the point in arg1 and arg2
 * against each receiver's reacting rectangles.
 */
package mobi.galvorix.scripting.builtin.avg;

import java.util.ArrayList;

import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.utils.MathUtils;
import mobi.galvorix.utils.Message;

/**
 * 游戏事件分发器
 *
 */
public class EventDispatcher {
	private ArrayList<EventReceiver> receivers = new ArrayList<EventReceiver>();
	
	public EventDispatcher() {

	}
	
	public void addReceiver(final EventReceiver receiver) {
		receivers.add(receiver);
	}
	
	public void removeReceiver(final EventReceiver receiver) {
		receivers.remove(receiver);
	}

	/**
	 * Receivers are tried in the order they were added, and the first one with a rectangle holding
	 * the point wins. A null region array, as a hidden menu returns, skips the receiver, and with
	 * no match the message is dropped.
	 */
	private EventReceiver findAppropriateReceiver(int eventX, int eventY) {
		java.util.Iterator<EventReceiver> iterator = receivers.iterator();
		while (iterator.hasNext()) {
			EventReceiver receiver = iterator.next();
			Rectangle[] rects = receiver.getReactingRegion();
			if (rects != null) {
				for (Rectangle rect : rects) {
					if (MathUtils.isPointInRect(eventX, eventY, rect.x, rect.y, rect.width, rect.height)) {
						return receiver;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 事件处理
	 *
	 * @param msg
	 */
	public void handle(final Message msg) {
		int x = msg.arg1;
		int y = msg.arg2;
		EventReceiver receiver = findAppropriateReceiver(x, y);
		if (receiver != null) {
			receiver.onTouch(msg);
		}
	}
}
