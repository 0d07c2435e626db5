package cn.com.brivotia.netsign.frame.util.map;

/**
 * The keys of a search: an entry matches when any one of them does.
 */
public class QueryKeyCellList extends KeyCellList {

	/**
	 * size only presizes the list; it starts empty and grows with addKeyCell.
	 */
	public QueryKeyCellList(int size) {
		super(size);
	}
}
