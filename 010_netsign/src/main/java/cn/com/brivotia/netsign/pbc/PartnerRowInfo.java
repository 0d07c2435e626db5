/*
 * Wraps one row element and reads nothing up front: each getter passes its field name with a null
 * default to ConfigUtil.getNodeText, so every call reads the element again.
 */
package cn.com.brivotia.netsign.pbc;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import org.w3c.dom.Element;

/**
 * One &lt;row&gt; of a bank row file: the bank's code and name and its 13 directory fields, each an element of that name.
 */
public class PartnerRowInfo {
	private Element row;

	/**
	 * Built by PartnerRowInfoFile.parse; the constructor is package-private.
	 */
	PartnerRowInfo(Element row) {
		this.row = row;
	}

	/**
	 * The null default makes a field that is absent from the row come back as null, so callers
	 * must check each result.
	 */
	private String field(String name) {
		return ConfigUtil.getNodeText(row, name, null);
	}

	public String getBankCode() {
		return field("bankCode");
	}

	public String getBankName() {
		return field("bankName");
	}

	public String getBankCatalog() {
		return field("bankCatalog");
	}

	public String getBankType() {
		return field("bankType");
	}

	public String getPbcCode() {
		return field("pbcCode");
	}

	public String getCcpc() {
		return field("ccpc");
	}

	public String getDrecCode() {
		return field("drecCode");
	}

	public String getAgentSettBank() {
		return field("agentSettBank");
	}

	public String getSuprList() {
		return field("suprList");
	}

	public String getSbstitnbk() {
		return field("sbstitnbk");
	}

	public String getDebtorCity() {
		return field("debtorCity");
	}

	public String getSysCode() {
		return field("sysCode");
	}

	public String getTel() {
		return field("tel");
	}

	public String getEffectDate() {
		return field("effectDate");
	}

	public String getExpDate() {
		return field("expDate");
	}
}
