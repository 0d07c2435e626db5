package cn.com.brivotia.netsign.pbc;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A bank row file (CCMSZDT0401.XML): &lt;rows&gt; of &lt;row&gt; elements, each with the child elements bankCode, bankName,
 * bankCatalog, bankType, pbcCode, ccpc, drecCode, agentSettBank, suprList, sbstitnbk, debtorCity, sysCode, tel, effectDate,
 * expDate (absent ones are null).
 */
public class PartnerRowInfoFile {
	private ArrayList rows = new ArrayList();

	/**
	 * Null when the file is missing or holds no row.
	 */
	public static PartnerRowInfoFile parse(String file, Logger logger) throws Exception {
		// A null root is reported as a missing file. Parse errors are not caught here and reach
		// the caller.
		Element root = ConfigUtil.getRootElement(file);
		if (root == null) {
			PartnerFiles.log(logger, file + ": no such file");
			return null;
		}
		PartnerRowInfoFile f = new PartnerRowInfoFile();
		// getElementsByTagName finds row elements at any depth under the root, in document order,
		// not only its direct children.
		NodeList nl = root.getElementsByTagName("row");
		for (int i = 0; i < nl.getLength(); i++)
			f.rows.add(new PartnerRowInfo((Element) nl.item(i)));
		if (f.rows.isEmpty()) {
			PartnerFiles.log(logger, file + ": no row");
			return null;
		}
		PartnerFiles.log(logger, file + ": " + f.rows.size() + " rows");
		return f;
	}

	public int size() {
		return rows.size();
	}

	public PartnerRowInfo get(int i) {
		return (PartnerRowInfo) rows.get(i);
	}
}
