/*
 * Carries the envelope bytes MOFClient.encryptEnvelop returns alongside the inherited MOFResult
 * status.
 */
package cn.com.brivotia.netsign.agent.mof;

public class MOFEnvelopResult extends MOFResult {

	private byte[] envelopData;

	public byte[] getEnvelopData() {
		return envelopData;
	}

	public void setEnvelopData(byte[] envelopData) {
		this.envelopData = envelopData;
	}
}
