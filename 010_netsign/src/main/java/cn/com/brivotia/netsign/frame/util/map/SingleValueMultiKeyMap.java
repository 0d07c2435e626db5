package cn.com.brivotia.netsign.frame.util.map;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map whose entries are reachable by several keys, one per key position; each key value leads to one entry (a later put
 * with the same key value replaces the earlier one at that key).
 */
public class SingleValueMultiKeyMap {
	private KeyCellList metaData;
	private HashMap indexes = new HashMap();
	private ArrayList entries = new ArrayList();

	private SingleValueMultiKeyMap(KeyCellList metaData) {
		this.metaData = metaData;
		// One value index per described position. A position described twice ends up with a single
		// index.
		for (int i = 0; i < metaData.size(); i++)
			indexes.put(new Integer(metaData.getKeyCell(i).getIndex()), new HashMap());
	}

	/**
	 * Rejecting an empty description means every map has at least one key position.
	 */
	public static SingleValueMultiKeyMap createSingleValueMultiKeyMap(KeyCellList metaData) throws MultiKeyMapException {
		if (metaData == null || metaData.size() == 0)
			throw new MultiKeyMapException("No key described");
		return new SingleValueMultiKeyMap(metaData);
	}

	private HashMap index(KeyCell cell) throws MultiKeyMapException {
		HashMap m = (HashMap) indexes.get(new Integer(cell.getIndex()));
		if (m == null)
			throw new MultiKeyMapException("No key position " + cell.getIndex() + " (" + cell.getName() + ")");
		return m;
	}

	public void put(KeyCellList keys, Object value) throws MultiKeyMapException {
		// All positions are checked before any index changes, so a put with a bad key throws and
		// leaves the map untouched.
		for (int i = 0; i < keys.size(); i++)
			index(keys.getKeyCell(i));
		for (int i = 0; i < keys.size(); i++) {
			KeyCell cell = keys.getKeyCell(i);
			// A key value already present now leads to this value. The earlier entry keeps its
			// other keys and stays counted in size.
			index(cell).put(cell.getValue(), value);
		}
		// Every put is recorded here, even when its keys were later taken over by another put.
		// size and print use this list.
		entries.add(new Object[] { keys, value });
	}

	/**
	 * The entries found by the query's keys, in the order of the keys, each once.
	 */
	public ArrayList searchValues(QueryKeyCellList query) throws MultiKeyMapException {
		ArrayList result = new ArrayList();
		for (int i = 0; i < query.size(); i++) {
			KeyCell cell = query.getKeyCell(i);
			Object v = index(cell).get(cell.getValue());
			// contains uses equals, so a value found through several keys appears once, at the
			// position of its first key.
			if (v != null && !result.contains(v))
				result.add(v);
		}
		return result;
	}

	public int size() {
		return entries.size();
	}

	public void print() {
		ConsoleLogger.logString("keys: " + metaData);
		for (int i = 0; i < entries.size(); i++)
			ConsoleLogger.logString(((Object[]) entries.get(i))[0].toString());
	}
}
