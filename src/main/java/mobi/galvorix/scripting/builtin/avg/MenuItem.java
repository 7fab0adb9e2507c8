/*
 * Lays out, draws and hit-tests a list of choices, then reports a chosen one to the scripting
 * queue together with the menu identifier. Layout is computed once in SET_MENU from the current
 * style's paint, so SET_STYLE must come before SET_MENU. REMOVE_ALL_CHOICES must precede a new
 * SET_MENU so the choice count matches the regions the drawing loops index.
 */
package mobi.galvorix.scripting.builtin.avg;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.graphics.SpriteFont;
import mobi.galvorix.utils.MathUtils;
import mobi.galvorix.utils.Message;

/**
 * 
 * 菜单项
 */
public class MenuItem implements EventReceiver {
	public enum Style {
		Normal, System
	}

	public static final int CHANGE_VISIBILITY = 0x40001;
	public static final int REMOVE_ALL_CHOICES = 0x40002;
	public static final int SET_MENU = 0x40003;
	public static final int SET_STYLE = 0x40004;
	public static final int CHOICE_SELECTED = 0x40005;

	private final SpriteFont normal;
	private final SpriteFont system;
	private final Paint normalPaint;
	private final Paint systemPaint;
	private Style style;
	private ArrayList<String> choices;
	private boolean visible;
	private Rectangle[] regions;
	private Rectangle panelRegion;
	private String menuVar; // 存储menu的标识

	public MenuItem(final SpriteFont normal, final SpriteFont system) {
		this.style = Style.Normal;
		this.choices = new ArrayList<String>();
		this.visible = false;
		this.panelRegion = new Rectangle();
		this.menuVar = "";
		this.normal = normal;
		this.system = system;
		this.normalPaint = normal.getPaint();
		this.systemPaint = system.getPaint();
	}

	public void setStyle(final Style style) {
		this.style = style;
	}

	public void onDraw(final SpriteBatch batch) {
		if (visible) {
			if (style == Style.Normal) {
				onDrawNormalMenu(batch);
			} else {
				onDrawSystemMenu(batch);
			}
		}
	}

	private void onDrawSystemMenu(final SpriteBatch batch) {
		batch.begin();
		for (int i = 0; i < choices.size(); ++i)
			batch.drawText(system, regions[i].x, regions[i].y, choices.get(i),
					Color.BLACK);
		batch.end();
	}

	private void onDrawNormalMenu(final SpriteBatch batch) {
		batch.begin();
		for (int i = 0; i < choices.size(); i++) {
			// panelRegion is one shared rectangle reused for every choice, so only its y is set
			// here; x, width and height come from SET_MENU. Panels are all drawn before any text,
			// so the text lies on top.
			panelRegion.y = regions[i].y
					- (int) Math.ceil(normalPaint.descent());
			batch.drawRectangle(panelRegion, 0xCCCCCCCC);
		}
		for (int i = 0; i < choices.size(); i++) {
			batch.drawText(normal, regions[i].x, regions[i].y, choices.get(i),
					Color.BLACK);
		}

		batch.end();
	}

	@Override
	public Rectangle[] getReactingRegion() {
		// Returning null while hidden makes the dispatcher skip this menu.
		return visible ? regions : null;
	}

	@Override
	public void onTouch(final Message message) {
		switch (message.what) {
		case MotionEvent.ACTION_DOWN:
			// Each region the point falls in queues CHOICE_SELECTED with the choice number i + 1,
			// so the first choice is reported as 1; other touch actions are ignored.
			for (int i = 0; i < regions.length; ++i) {
				if (MathUtils.isPointInRect(message.arg1, message.arg2,
						regions[i].x, regions[i].y, regions[i].width,
						regions[i].height)) {
					Message msg = Message.obtain(CHOICE_SELECTED, i + 1);// 鼠标点击序号-1->有效序号
					msg.obj = menuVar;
					Engine.getScriptingSystem().getMessageQueue()
							.enqueueMessage(msg);
				}
			}
			break;
		}
	}

	public void handle(final Message message) {
		switch (message.what) {
		case CHANGE_VISIBILITY:
			onChangeVisibility(message);
			break;
		case REMOVE_ALL_CHOICES:
			onRemoveAllChoices(message);
			break;
		case SET_MENU:
			onSetMenu(message);
			break;
		case SET_STYLE:
			onSetStyle(message);
			break;
		default:
			break;
		}
	}

	private void onChangeVisibility(final Message message) {
		this.visible = message.arg1 != 0;
	}

	private void onSetStyle(final Message message) {
		this.style = (Style) message.obj;
	}

	private void onSetMenu(final Message message) {
		int menuVarId = message.arg2; // menu var
		menuVar = StringTable.getString(menuVarId); // menu var

		String[] texts = (String[]) message.obj;
		Paint paint;
		if (style == Style.Normal) {
			paint = normalPaint;
		} else {
			paint = systemPaint;
		}
		int height = (int) Math.ceil(paint.getFontSpacing());
		int y;
		if (style == Style.Normal)
			y = height;
		else
			y = 55 + height;
		regions = new Rectangle[texts.length];
		int width;
		int maxWidth = 0;

		// Walking the texts backwards and inserting each at the front keeps choices in text order,
		// while the last text gets the smallest y. Each step advances y by two line heights,
		// leaving one line of gap between choices.
		for (int i = texts.length - 1; i >= 0; --i) {
			choices.add(0, texts[i]);
			width = (int) Math.ceil(paint.measureText(texts[i]));
			regions[i] = new Rectangle(0, y - height, width, height);
			y += height << 1;

			if (width > maxWidth)
				maxWidth = width;

		}
		int sceneWidth = Engine.getGraphicsSystem().getSceneWidth();
		int sceneHeight = Engine.getGraphicsSystem().getSceneHeight();
		// Centers the block: with three Normal choices and height 20, regions start at y 80, 40
		// and 0 and y ends at 140. On a scene 480 high, fromY is (480 - 140 + 40) / 2 = 190, which
		// centers the block's span of 100.
		int fromY = (sceneHeight - y + (height << 1)) >> 1;

		if (style == Style.Normal) {
			panelRegion.x = (sceneWidth - maxWidth) >> 1;
			panelRegion.width = maxWidth;
			panelRegion.height = (int) Math.ceil(paint.getFontSpacing());
		}

		for (int i = 0; i < texts.length; ++i) {
			// Normal choices all take the widest text's width and shift by fromY; System choices
			// are only centered horizontally on their own width and keep the 55 offset instead of
			// fromY.
			if (style == Style.Normal) {
				regions[i].x = (sceneWidth - maxWidth) >> 1;
				regions[i].width = maxWidth;
				regions[i].y += fromY;
			} else {
				regions[i].x = (sceneWidth - regions[i].width) >> 1;
			}
		}
		visible = message.arg1 != 0;

	}

	private void onRemoveAllChoices(final Message message) {
		choices.clear();
	}
}
