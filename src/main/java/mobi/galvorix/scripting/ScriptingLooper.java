package mobi.galvorix.scripting;

import mobi.galvorix.scripting.builtin.ScriptAction;

/**
 * A general declaration of scripting looper.
 */
public interface ScriptingLooper extends Runnable
{
	/**
	 * Called on the caller's thread before the looper runs on its own thread. See
	 * ScriptingSystem.startScriptingThread.
	 */
	boolean startScript(ScriptAction.ModeFlag mode);

    void resume();

    void pause();

    void halt();

    Params getParams();
}
