package cn.com.brivotia.netsign.licence;

/**
 * One model entry of licence.xml, as XMLUtils reads it: name, index and an optional perm.
 */
public class Model {
	private String name;
	private int index;
	/**
	 * Stays 0 unless setPerm is called. Nothing here reads it back.
	 */
	private int perm;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPerm(int perm) {
		this.perm = perm;
	}
}
