/*
 * Game activity that prepares the engine environment, creates a script looper named main with its
 * listener, and starts the engine. Lifecycle events are forwarded to the looper: stop pauses it,
 * resume resumes it, and destroy halts it before the engine stops. The menu key is sent to the UI
 * handler as a SHOW_MENU message instead of getting default handling.
 */
package mobi.galvorix.mp;

import android.os.Bundle;
import android.view.KeyEvent;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.GameActivity;
import mobi.galvorix.scripting.builtin.BuiltinGSListener;
import mobi.galvorix.scripting.builtin.BuiltinLooper;

public class MemoriesPlus extends GameActivity {
	private BuiltinGSListener listener;
	private BuiltinLooper looper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Engine.setupEnv(this);
		looper = new BuiltinLooper(this, "main");
		listener = new BuiltinGSListener(looper);
		Engine.start(this, listener);
	}

	@Override
	protected void onDestroy() {
		looper.halt();
		Engine.stop();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		looper.pause();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		looper.resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventStatus = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_MENU) {
			// tell the UI system that the menu key was pressed
			Engine.getUISystem().getHandler()
					.obtainMessage(Constants.SHOW_MENU).sendToTarget();
			eventStatus = true;
		} else {
			eventStatus = super.onKeyDown(keyCode, event);
		}
		return eventStatus;
	}
}
