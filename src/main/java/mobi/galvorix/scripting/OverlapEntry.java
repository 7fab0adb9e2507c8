/*
 * Serializable record of one overlay picture name and its x, y position.
 */
package mobi.galvorix.scripting;

import java.io.Serializable;

public class OverlapEntry implements Serializable
{
	private static final long serialVersionUID = 4241806123931668230L;
	
	public String picName;
	public int x, y;
	
	public OverlapEntry(String picName, int x, int y)
	{
		this.picName = picName;
		this.x = x;
		this.y = y;
	}
}
