package cn.com.brivotia.netsign.pbc;

/**
 * One partner bank of a bank list file: its bank code and name.
 */
public class PartnerBankInfo {
	private String bankCode;
	private String bankName;

	/**
	 * Package-private: bank entries are made by the list parser only.
	 */
	PartnerBankInfo(String bankCode, String bankName) {
		this.bankCode = bankCode;
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankName() {
		return bankName;
	}
}
