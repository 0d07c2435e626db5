package cn.com.brivotia.netsign.newagent.cypher.key;

/**
 * A key given as a password and the encoding of its text.
 */
public class NSPwdKey extends NSKey {
	/**
	 * pwd is stored as given, not copied. encoding names the charset of its text.
	 */
	private byte[] pwd;
	private String encoding;

	public byte[] getPwd() {
		return pwd;
	}

	public void setPwd(byte[] pwd) {
		this.pwd = pwd;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
