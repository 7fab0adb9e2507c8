/*
 * Holds the scripting system's resumable state: script position and name, background, music, work
 * text, menu data, overlay list, variables, label table and save time. It is Serializable, so
 * DataSaver can write the whole object as one blob and read it back. Single values live in atomic
 * wrappers or a volatile flag, so each read or write is one atomic step. The collections are a
 * Vector and a ConcurrentHashMap, except labelMap, which is a HashMap. load fills in any
 * collection that came back null, so callers can use the result without null checks.
 */
package mobi.galvorix.scripting;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The class to keep the storage for scripting system.
 */
public class Params implements Serializable
{
	private static final long serialVersionUID = -3488338036377721450L;
	
	private AtomicInteger scriptPos = new AtomicInteger();
	private AtomicReference<String> lastScript = new AtomicReference<String>();
	
	private AtomicReference<String> lastBg = new AtomicReference<String>();
	private AtomicReference<String> lastBgm = new AtomicReference<String>();
	private AtomicReference<String> workText = new AtomicReference<String>();
	private AtomicReference<String> lastMenuVariable = new AtomicReference<String>();
	/**
	 * Starts true, so a new Params shows the background until setShowBg(false) is called.
	 */
	private volatile boolean showBg = true;
	
	private Vector<OverlapEntry> overlaps = new Vector<OverlapEntry>();
	private Vector<String> menus = new Vector<String>();
	private Map<String, Object> variables = new ConcurrentHashMap<String, Object>();
	private Map<String, Integer> labelMap = new HashMap<String, Integer>();
	
	/**
	 * Milliseconds from System.currentTimeMillis, set by DataSaver.save; clearParams resets it to
	 * 0.
	 */
	private long saveTime;
	
	/**
	 * For null input it returns a new Params. Otherwise it repairs null collections in place and
	 * returns the same object. For example, a saved object whose variables map is null gets an
	 * empty ConcurrentHashMap.
	 */
	public static Params load(Params params)
	{
		if (params == null)
			return new Params();
		if (params.getOverlaps() == null)
			params.setOverlaps(new Vector<OverlapEntry>());
		if (params.getMenus() == null)
			params.setMenus(new Vector<String>());
		if (params.getVariables() == null)
			params.setVariables(new ConcurrentHashMap<String, Object>());
		if (params.getLabelMap() == null)
			params.setLabelMap(new HashMap<String, Integer>());
		return params;
	}
	
	public String getWorkText()
	{
		return workText.get();
	}
	
	public void setWorkText(String workText)
	{
		this.workText.set(workText);
	}

	public int getScriptPos() 
	{
		return scriptPos.get();
	}

	public void setScriptPos(int scriptPos)
	{
		this.scriptPos.set(scriptPos);
	}

	public String getLastScript()
	{
		return lastScript.get();
	}

	public void setLastScript(String lastScript)
	{
		this.lastScript.set(lastScript);
	}

	public String getLastBg() 
	{
		return lastBg.get();
	}

	public void setLastBg(String lastBg)
	{
		this.lastBg.set(lastBg);
	}

	/**
	 * Returns the live Vector, not a copy, so changes made through it change this object.
	 */
	public List<OverlapEntry> getOverlaps()
	{
		return overlaps;
	}

	public void setOverlaps(Vector<OverlapEntry> overlaps)
	{
		this.overlaps = overlaps;
	}

	public Vector<String> getMenus() 
	{
		return menus;
	}

	public void setMenus(Vector<String> menus)
	{
		this.menus = menus;
	}

	public Map<String, Object> getVariables()
	{
		return variables;
	}

	public void setVariables(Map<String, Object> variables)
	{
		this.variables = variables;
	}

	public String getLastMenuVariable()
	{
		return lastMenuVariable.get();
	}

	public void setLastMenuVariable(String lastMenuVariable)
	{
		this.lastMenuVariable.set(lastMenuVariable);
	}

	public String getLastBgm() 
	{
		return lastBgm.get();
	}

	public void setLastBgm(String lastBgm)
	{
		this.lastBgm.set(lastBgm);
	}

	public long getSaveTime() 
	{
		return saveTime;
	}

	public void setSaveTime(long saveTime) 
	{
		this.saveTime = saveTime;
	}

	public Map<String, Integer> getLabelMap() 
	{
		return labelMap;
	}

	public void setLabelMap(Map<String, Integer> labelMap) 
	{
		this.labelMap = labelMap;
	}

    /**
     * Resets display, menu and variable state but leaves scriptPos, lastScript, labelMap and
     * showBg as they are. The current script position and its labels therefore survive the reset.
     */
    public void clearParams()
    {
        lastBg.set(null);
        lastBgm.set(null);
        overlaps.clear();
        workText.set(null);
        menus.clear();
        variables.clear();
        lastMenuVariable.set(null);
        saveTime = 0;
    }

    public void clearOverlapCg()
    {
        overlaps.clear();
    }

    public void setShowBg(boolean b)
    {
        showBg = b;
    }

    public boolean isShowBg()
    {
        return showBg;
    }
}
