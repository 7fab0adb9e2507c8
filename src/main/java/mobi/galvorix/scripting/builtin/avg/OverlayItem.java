/*
 * Keeps up to MAX_ITEM_COUNT overlay pictures, each a cache id with a packed position, added and
 * cleared by message and drawn in insertion order from the shared picture cache.
 */
package mobi.galvorix.scripting.builtin.avg;

import mobi.galvorix.graphics.SpriteCache;
import mobi.galvorix.utils.Message;

public class OverlayItem {
	public static final String TAG = "OverlayItem";

	public static final int ADD_OVERLAY = 0x20001;
	public static final int REMOVE_ALL_ITEMS = 0x20002;
	public static final int CHANGE_VISIBILITY = 0x20003;

	private int[] ovs;
	private int[] pos;
	private int itemCount;
	private boolean visible;

	private static final int MAX_ITEM_COUNT = 16;

	public OverlayItem() {
		this.ovs = new int[MAX_ITEM_COUNT];
		this.pos = new int[MAX_ITEM_COUNT];
		this.itemCount = 0;
		this.visible = true;
	}

	public void onDraw() {
		if (itemCount > 0 && visible) {
			SpriteCache cache = PicCacheMap.getInstance().getCache();

			for (int i = 0; i < itemCount; ++i) {
				// 高16位为x，低16位为y
				int x = pos[i] >>> 16;
				int y = pos[i] & 0xFFFF;
				cache.draw(ovs[i], x, y);
			}
		}
	}

	public void handle(final Message msg) {
		switch (msg.what) {
		case OverlayItem.ADD_OVERLAY:
			onAddOVItem(msg);
			break;
		case OverlayItem.REMOVE_ALL_ITEMS:
			// Only the count is reset; later adds overwrite the old slots.
			this.itemCount = 0;
			break;
		case OverlayItem.CHANGE_VISIBILITY:
			visible = msg.arg1 != 0;
			break;
		default:
			break;
		}
	}

	/**
	 * 添加覆盖图层项
	 * @param msg
	 * #arg1: pic name id,
	 * #arg2: pos
	 */
	private void onAddOVItem(final Message msg) {
		// Overlays past MAX_ITEM_COUNT are not drawn.
		if (itemCount == MAX_ITEM_COUNT)
			return;
		// arg1 is a StringTable id, turned into a cache id that is created on first use.
		String ovName = StringTable.getString(msg.arg1);
		ovs[itemCount] = PicCacheMap.getInstance().getCacheId(ovName);
		pos[itemCount] = msg.arg2;
		itemCount++;
	}
}
