/*
 * Owns the scripting thread. The first instance constructed becomes the static one returned by
 * get; later instances are not registered. startScriptingThread stores the looper, starts its
 * script in system mode, then runs it on a new thread named Scripting. onStop blocks until that
 * thread ends and ignores interruption.
 */
package mobi.galvorix.scripting;

import mobi.galvorix.engine.GameActivity;
import mobi.galvorix.scripting.builtin.ScriptAction;
import mobi.galvorix.utils.MessageQueue;

/**
 * Class for managing scripting system lifecycle
 *
 */
public final class ScriptingSystem
{
	private ScriptingLooper looper;
	private static ScriptingSystem instance = null;
	
	public static ScriptingSystem get()
	{
		return instance;
	}

	private Thread thread;
	private final MessageQueue queue = new MessageQueue();

	public ScriptingSystem(GameActivity activity)
	{
		if (instance == null)
			instance = this;
	}

	public ScriptingLooper getLooper()
	{
		return looper;
	}

	public void startScriptingThread(ScriptingLooper looper)
	{
		this.looper = looper;
        looper.startScript(ScriptAction.ModeFlag.MODE_SYSTEM);
		thread = new Thread(looper, 
			"Scripting");
		thread.start();
	}

    public void waitForRenderingDoneForCurrentFrame()
    {
    }
	
	public final MessageQueue getMessageQueue() 
	{
		return queue;
	}

	public void onStop() {
		try {
            if (thread != null)
                thread.join();
		} catch (InterruptedException ignored) {
        }
	}
}
