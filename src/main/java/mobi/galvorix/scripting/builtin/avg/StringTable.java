/*
 * Interns strings into process-wide ids counted from 0, so messages can carry a string as an int:
 * getId of 'a', 'b', 'a' gives 0, 1, 0, and getString maps back.
 */
package mobi.galvorix.scripting.builtin.avg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StringTable {

	private static int index = 0;
	private static final Map<String, Integer> stringMap = new HashMap<String, Integer>(128);
	private static final ArrayList<String> strings = new ArrayList<String>();

	public static final int getId(final String string) {
		int id;
		if (stringMap.containsKey(string)) {
			id = stringMap.get(string);
		} else {
			id = index;
			strings.add(string);
			stringMap.put(string, index++);
		}
		return id;
	}

	public static final String getString(final int id) {
		return strings.get(id);
	}
}
