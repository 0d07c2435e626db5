/*
 * Base class for keys, holding a label, a list name, a data transform name, and an optional second
 * key with its algorithm, all as plain fields with getters and setters.
 */
package cn.com.brivotia.netsign.newagent.cypher.key;

import cn.com.brivotia.netsign.newagent.cypher.algorithm.NSAlgorithm;

public abstract class NSKey {

	private String keyLabel;
	
	private String listName;
	
	private String keyDataTransForm;
	
	/**
	 * Because this field is typed as NSKey, keys can form a chain, each link paired with
	 * encDecAlgorithm below.
	 */
	private NSKey encDecKey;
	
	private NSAlgorithm encDecAlgorithm;
	
	public String getKeyDataTransForm() {
		return keyDataTransForm;
	}

	public void setKeyDataTransForm(String keyDataTransForm) {
		this.keyDataTransForm = keyDataTransForm;
	}

	public NSKey getEncDecKey() {
		return encDecKey;
	}

	public void setEncDecKey(NSKey encDecKey) {
		this.encDecKey = encDecKey;
	}

	public NSAlgorithm getEncDecAlgorithm() {
		return encDecAlgorithm;
	}

	public void setEncDecAlgorithm(NSAlgorithm encDecAlgorithm) {
		this.encDecAlgorithm = encDecAlgorithm;
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public void setKeyLabel(String keyLabel) {
		this.keyLabel = keyLabel;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}
}
