package cn.com.brivotia.netsign.base.config;

import java.util.HashMap;

/**
 * The default algorithms of a channel in the old server.xml: "asymmetrical-algorithm",
 * "symmetrical-algorithm" and "digest-algorithm", by those names.
 */
public class DefaultCryptoAlgorithm {
	private HashMap cryptoAlgorithm;

	public HashMap getCryptoAlgorithm() {
		return cryptoAlgorithm;
	}

	public void setCryptoAlgorithm(HashMap cryptoAlgorithm) {
		this.cryptoAlgorithm = cryptoAlgorithm;
	}

	/**
	 * The &lt;default-crypto-algorithm&gt; element the parser reads it from.
	 */
	public String getXMLDescription() {
		StringBuffer desc = new StringBuffer("<default-crypto-algorithm>\n");
		// Always these three elements in this order, whatever else the map holds.
		String[] names = { "asymmetrical-algorithm", "symmetrical-algorithm", "digest-algorithm" };
		for (int i = 0; i < names.length; i++) {
			// A missing entry is written as the text "null"; a map that was never set makes this
			// throw NullPointerException.
			desc.append("<").append(names[i]).append(">").append(cryptoAlgorithm.get(names[i]))
					.append("</").append(names[i]).append(">\n");
		}
		desc.append("</default-crypto-algorithm>");
		return desc.toString();
	}
}
