package cn.com.brivotia.netsign.frame.util.map;

import java.util.ArrayList;

/**
 * The keys of one entry, or the key positions of a map.
 */
public class KeyCellList {
	/**
	 * Holds KeyCell objects only, since getKeyCell casts. Protected so subclasses share the list.
	 */
	protected ArrayList cells;

	public KeyCellList() {
		cells = new ArrayList();
	}

	/**
	 * Presizes the capacity only; the list still starts empty.
	 */
	protected KeyCellList(int size) {
		cells = new ArrayList(size);
	}

	public void addKeyCell(KeyCell cell) {
		cells.add(cell);
	}

	public int size() {
		return cells.size();
	}

	public KeyCell getKeyCell(int i) {
		return (KeyCell) cells.get(i);
	}

	public String toString() {
		return cells.toString();
	}
}
