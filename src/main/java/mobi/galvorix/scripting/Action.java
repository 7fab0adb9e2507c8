package mobi.galvorix.scripting;

/**
 * The callback interface for interacting with {@code ScriptingSystem}.
 */
public interface Action {
	
	public abstract boolean idleAction();
	
	public abstract void keyPressed();
	
	public abstract void abort();
	
	public abstract void effectDone();
	
	public abstract void menuSelected(String variable, int menuNum);

	/**
	 * Wake up the thread.
	 */
	public abstract void resume();

	/**
	 * Pause the thread.
	 */
	public abstract void pause();
	
	public abstract void soundDone();
	
	/**
	 * Lets callers refuse a save or load request while this returns false.
	 */
	public abstract boolean isSaveLoadOK();
	
	public abstract void onKeyDown(int keyCode);
	
}
