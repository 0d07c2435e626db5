package cn.com.brivotia.netsign.frame.util.map;

/**
 * One key of a multi-key map entry: its name, its value and the key position (1, 2, ...) it belongs to. In the map's key
 * description the value is unused.
 */
public class KeyCell {
	private String name;
	private String value;
	/**
	 * Must be one of the positions in the map's key description; a key with any other position is
	 * rejected by the map.
	 */
	private int index;

	public KeyCell(String name, String value, int index) {
		this.name = name;
		this.value = value;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	public String toString() {
		return name + "[" + index + "]=" + value;
	}
}
