/*
 * Draws each frame of the scripted scene on the graphics side and lets another thread wait until a
 * frame is done. onInitialize builds the fonts, the sprite batch and the scene items, registers
 * the text and menu items for touch events, and then starts the scripting thread. Each onDraw
 * first drains the graphics message queue, sending each message by its what code to the item that
 * owns it. It then clears the screen, clips and translates to the scene area, and draws
 * background, overlays, text and menu between the effect's pre and post passes. Any thread blocked
 * in waitNotification is released after that draw.
 */
package mobi.galvorix.scripting.builtin;

import android.view.MotionEvent;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.graphics.GLHelper;
import mobi.galvorix.graphics.GraphicsSystemListener;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.graphics.SpriteFont;
import mobi.galvorix.scripting.builtin.avg.CGItem;
import mobi.galvorix.scripting.builtin.avg.EventDispatcher;
import mobi.galvorix.scripting.builtin.avg.GameEffect;
import mobi.galvorix.scripting.builtin.avg.MenuItem;
import mobi.galvorix.scripting.builtin.avg.OverlayItem;
import mobi.galvorix.scripting.builtin.avg.PicCacheMap;
import mobi.galvorix.scripting.builtin.avg.TextItem;
import mobi.galvorix.scripting.builtin.avg.TextureMap;
import mobi.galvorix.utils.Message;
import mobi.galvorix.utils.MessageQueue;

/**
 * Builtin implementation of {@link mobi.galvorix.graphics.GraphicsSystemListener}.
 * 
 */
public class BuiltinGSListener implements
		GraphicsSystemListener {

	private volatile boolean needNotification = false;
	private byte[] lock = new byte[0];
	
	private BuiltinLooper looper;
	
	private CGItem cgItem;
	private OverlayItem ovItem;
	private TextItem textItem;
	private MenuItem menuItem;
	private GameEffect effect;
	private EventDispatcher dispatcher;
	
	private SpriteFont font;
	private SpriteFont menuFont;
	private SpriteBatch batch;
	
	private static final int SPRITE_FONT_TEXTURE_SIZE = 1024;
	public static final int FLUSH_NOW = -1;
	
	public BuiltinGSListener(BuiltinLooper looper)
	{
		this.looper = looper;
	}
	
	/**
	 * Blocks the caller until a later onDraw finishes and calls triggerNotification. The while
	 * loop keeps waiting through spurious wakeups. On interrupt it stops waiting and restores the
	 * thread's interrupt flag.
	 */
	public void waitNotification()
	{
		synchronized(lock)
		{
			needNotification = true;
			try
			{
				while (needNotification)
					lock.wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public void triggerNotification()
	{
		synchronized(lock)
		{
			needNotification = false;
			lock.notify();
		}
	}
	
	@Override
	public void onDraw() 
	{
		boolean loopMsg = true;
		MessageQueue queue = Engine.getGraphicsSystem().getMessageQueue();
		while (loopMsg)
		{
			Message msg = queue.pullNextMessage();
			if (msg == null)
				break;
			
			switch (msg.what)
			{
			// FLUSH_NOW ends the drain early, so messages queued after it wait for the next frame.
			case FLUSH_NOW:
				loopMsg = false;
				break;
				
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				dispatcher.handle(msg);
				break;
				
			case CGItem.CHANGE_BG:
			case CGItem.CHANGE_VISIBILITY:
				cgItem.handle(msg);
				break;

			case OverlayItem.ADD_OVERLAY:
			case OverlayItem.REMOVE_ALL_ITEMS:
			case OverlayItem.CHANGE_VISIBILITY:
				ovItem.handle(msg);
				break;

			case TextItem.SET_TEXT:
			case TextItem.CHANGE_VISIBILITY:
				textItem.handle(msg);
				break;

			case MenuItem.CHANGE_VISIBILITY:
			case MenuItem.REMOVE_ALL_CHOICES:
			case MenuItem.SET_MENU:
			case MenuItem.SET_STYLE:
				menuItem.handle(msg);
				break;
				
			case GameEffect.EFFECT_CUT_IN:
			case GameEffect.EFFECT_CUT_OUT:
			case GameEffect.EFFECT_BLINDS_IN:
			case GameEffect.EFFECT_BLINDS_OUT:
			case GameEffect.EFFECT_BLACK_IN:
			case GameEffect.EFFECT_BLACK_OUT:
			case GameEffect.EFFECT_WHITE_IN:
			case GameEffect.EFFECT_WHITE_OUT:
			case GameEffect.EFFECT_SHAKE:
			case GameEffect.EFFECT_FLASH:
				effect.handle(msg);
				break;
				
			case Constants.SKIP:
				textItem.setSkip(msg.arg1 != 0);
				break;
			}//switch
			
			msg.recycle();
		}//while
		
		int x = Engine.getGraphicsSystem().getSceneX();
		int y = Engine.getGraphicsSystem().getSceneY();
		float sw = Engine.getGraphicsSystem().getScaleWidth();
		float sh = Engine.getGraphicsSystem().getScaleHeight();
		int w = Engine.getGraphicsSystem().getSceneWidth();
		int h = Engine.getGraphicsSystem().getSceneHeight();

		GLHelper.setClip(0, 0, 0, 0);
		GLHelper.clearScreen(); // Cleared the whole screen
		// The clip covers the scene scaled to screen pixels. For example, a 480x320 scene at scale
		// 1.5 clips to 720x480 starting at (x, y).
		GLHelper.setClip(x, y, (int)(w * sw), (int)(h * sh));
		
		GLHelper.selectMatrix(GLHelper.MatrixMode.ModelView);
		GLHelper.matrixLoadIdentity();
		// Dividing by the scale turns the screen offset into scene units, so x=40 at scale 2
		// translates by 20.
		GLHelper.matrixTranslate(x / sw, y / sh);
		
		effect.doPreEffect(batch); // Draw with effect
		{
			cgItem.onDraw(); // Draw CGs
			ovItem.onDraw(); // Draw overlays
			textItem.onDraw(batch);
			menuItem.onDraw(batch);
		}
		effect.doPostEffect(batch); // Draw with effect
		
		// Checked after drawing, so a waiting thread resumes only once this frame's messages have
		// been applied and drawn.
		if (needNotification)
		{
			triggerNotification();			
		}
	}

	@Override
	public void onSystemStop() 
	{
		PicCacheMap.destroy();
		TextureMap.getInstance().clear();
	}

	@Override
	public void onInitialize() 
	{
		PicCacheMap.create();

		
		font = new SpriteFont(SPRITE_FONT_TEXTURE_SIZE, 
				SPRITE_FONT_TEXTURE_SIZE,
				14,
				false);
		
		menuFont = new SpriteFont(128, 
				128,
				20,
				true);
		
		batch = new SpriteBatch(128);
		
		cgItem = new CGItem();
		ovItem = new OverlayItem();
		textItem = new TextItem(font, 420, 100);
		menuItem = new MenuItem(menuFont, menuFont);
		effect = new GameEffect(looper, this);
		dispatcher = new EventDispatcher();
		
		dispatcher.addReceiver(textItem);
		dispatcher.addReceiver(menuItem);
		
		// Started last, after every item exists, so messages the script sends find constructed
		// handlers.
		Engine.getScriptingSystem().startScriptingThread(looper);
	}

	/**
	 * Restores the sprite batch and picture cache. onSystemStop, by contrast, destroys the cache
	 * and clears the texture map.
	 */
	@Override
	public void onResume() 
	{
		batch.restore();
		PicCacheMap.restore();
	}

}
