package cn.com.brivotia.netsign.agent.nvs;

/**
 * One element of a digest template (DigestTemplateUtils): the source format of the value,
 * the format it is transferred in, and the value itself.
 */
public class JsonMultipleTypeVO {
	private String srcType;
	private String transfer;
	private String value;

	/**
	 * All three values are kept as given, null included; with no setters they never change.
	 */
	public JsonMultipleTypeVO(String srcType, String transfer, String value) {
		this.srcType = srcType;
		this.transfer = transfer;
		this.value = value;
	}

	public String getSrcType() {
		return srcType;
	}

	public String getTransfer() {
		return transfer;
	}

	public String getValue() {
		return value;
	}
}
