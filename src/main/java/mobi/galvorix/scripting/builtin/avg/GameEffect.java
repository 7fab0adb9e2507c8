/*
 * Runs the screen transitions and effects requested by message: handle picks one, and doPreEffect
 * and doPostEffect drive it on each call. Finishing is reported by queuing EFFECT_DONE on the
 * scripting queue. A cut completes at the next doPostEffect, while the other effects run until
 * their own doPostEffect returns false. The out variants also clear the background, overlays and
 * text once they end, all held in the looper's params.
 */
package mobi.galvorix.scripting.builtin.avg;

import android.graphics.Color;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.scripting.builtin.BuiltinGSListener;
import mobi.galvorix.scripting.builtin.BuiltinLooper;
import mobi.galvorix.scripting.builtin.avg.effect.BlindsEffect;
import mobi.galvorix.scripting.builtin.avg.effect.ColorAlphaEffect;
import mobi.galvorix.scripting.builtin.avg.effect.Effect;
import mobi.galvorix.scripting.builtin.avg.effect.Flash;
import mobi.galvorix.scripting.builtin.avg.effect.Shake;
import mobi.galvorix.utils.Message;

/**
 * 
 * 视觉效果类
 */
public final class GameEffect {
	public static final int EFFECT_CUT_IN = 0x100000;
	public static final int EFFECT_CUT_OUT = 0x100001;
	public static final int EFFECT_BLINDS_IN = 0x100002;
	public static final int EFFECT_BLINDS_OUT = 0x100003;
	public static final int EFFECT_BLACK_IN = 0x100004;
	public static final int EFFECT_BLACK_OUT = 0x100005;
	public static final int EFFECT_WHITE_IN = 0x100006;
	public static final int EFFECT_WHITE_OUT = 0x100007;
	public static final int EFFECT_SHAKE = 0x100008;
	public static final int EFFECT_FLASH = 0x100009;
	public static final int EFFECT_DONE = 0x10FFFF; // 效果完成通知

	private static final int SLAT_COUNT = 10;
	private static final int WIPE_TIME = 1500;
	private static final int WHITE_TIME = 2000;

	/**
	 * 1 after a cut-in, -1 after a cut-out, 0 otherwise; only doPostEffect resets it, so
	 * doPreEffect acts on the cut on every call until then.
	 */
	private int cutting;
	private BuiltinLooper looper;
	/**
	 * False only after a cut, so an effect still running when a cut arrives ends without sending
	 * EFFECT_DONE.
	 */
	private boolean needEffect;
	/**
	 * Set by the out variants, which clear the view and request a flush once the effect ends.
	 */
	private boolean needClearView;
	private Effect currentEffect;

	public GameEffect(final BuiltinLooper looper, final BuiltinGSListener listener) {
		this.currentEffect = null;
		this.cutting = 0;
		this.needEffect = true;
		this.needClearView = false;
		this.looper = looper;
	}

	public void doPreEffect(final SpriteBatch batch) {
		// A cut-out clears the view; a cut-in only redraws it.
		if (cutting != 0) {
			if (cutting == -1) {
				clearView();
			} else {
				looper.updateView();
			}
		}
		if (currentEffect != null)
			currentEffect.doPreEffect(batch);
	}

	public void doPostEffect(final SpriteBatch batch) {
		// A cut sends FLUSH_NOW to the graphics queue and EFFECT_DONE to the scripting queue. It
		// then resets cutting, so this runs once per cut.
		if (cutting != 0) {
			Message msg = Message.obtain();
			msg.what = BuiltinGSListener.FLUSH_NOW;
			Engine.getGraphicsSystem().getMessageQueue().enqueueMessage(msg);

			// Effect_Done
			Message msg2 = Message.obtain();
			msg2.what = EFFECT_DONE;
			Engine.getScriptingSystem().getMessageQueue().enqueueMessage(msg2);

			cutting = 0;
		} else {
			if (currentEffect != null) {
				boolean effectEffected = currentEffect.doPostEffect(batch);
				// False from the effect means it has ended.
				if (!effectEffected) {
					currentEffect = null;
					if (needClearView) {
						clearView();

						Message msg = Message.obtain();
						msg.what = BuiltinGSListener.FLUSH_NOW;
						Engine.getGraphicsSystem().getMessageQueue()
								.enqueueMessage(msg);
					}
					if (needEffect) {
						// Effect_Done
						Message msg = Message.obtain();
						msg.what = EFFECT_DONE;
						Engine.getScriptingSystem().getMessageQueue()
								.enqueueMessage(msg);
					}
				}
			}
		}
	}

	public void handle(final Message msg) {
		// Resetting these flags and showing the background on every message keeps settings of an
		// earlier effect from carrying over.
		needEffect = true;
		needClearView = false;
		looper.getParams().setShowBg(true);
		switch (msg.what) {
		case EFFECT_CUT_IN:
			needEffect = false;
			cutting = 1;
			break;
		case EFFECT_CUT_OUT:
			needEffect = false;
			cutting = -1;
			break;
		case EFFECT_BLINDS_IN:
			// The blinds use SLAT_COUNT slats; the second argument is 0 for the in and 1 for the
			// out variant.
			currentEffect = new BlindsEffect(looper.getParams(), 0,
					SLAT_COUNT, WIPE_TIME);
			break;
		case EFFECT_BLINDS_OUT:
			currentEffect = new BlindsEffect(looper.getParams(), 1,
					SLAT_COUNT, WIPE_TIME);
			needClearView = true;
			break;
		case EFFECT_BLACK_IN:
			// The in variants pass 255 then 0 and the out variants 0 then 255; white uses the
			// longer WHITE_TIME.
			currentEffect = new ColorAlphaEffect(looper.getParams(), Color.BLACK, 255,
					0, WIPE_TIME);
			break;
		case EFFECT_BLACK_OUT:
			currentEffect = new ColorAlphaEffect(looper.getParams(), Color.BLACK, 0,
					255, WIPE_TIME);
			needClearView = true;
			break;
		case EFFECT_WHITE_IN:
			currentEffect = new ColorAlphaEffect(looper.getParams(), Color.WHITE, 255,
					0, WHITE_TIME);
			break;
		case EFFECT_WHITE_OUT:
			currentEffect = new ColorAlphaEffect(looper.getParams(), Color.WHITE, 0,
					255, WHITE_TIME);
			needClearView = true;
			break;
		case EFFECT_SHAKE: // shake
			currentEffect = new Shake(looper.getParams(), 2000L);
			break;
		case EFFECT_FLASH: // flash
			currentEffect = new Flash(looper.getParams(), 1500L, 3000);
			break;
		default:
			break;
		}
		if (needEffect)
			currentEffect.start();
		looper.updateView();
	}

	private void clearView() {
		looper.getParams().setShowBg(false);
		looper.getParams().setLastBg(null);
		looper.getParams().getOverlaps().clear();
		looper.getParams().setWorkText(null);
		looper.updateView(BuiltinLooper.UPDATE_ALL);
	}
}
