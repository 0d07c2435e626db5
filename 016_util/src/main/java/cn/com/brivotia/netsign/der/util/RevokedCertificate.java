/*
 * One revoked-certificate entry: a serial number, a revocation time and a list of extensions, with
 * plain getters and setters and no validation.
 */
package cn.com.brivotia.netsign.der.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

public class RevokedCertificate {
	private BigInteger revokedSerialNumber;

	private Date revokedTime;

	/**
	 * Starts empty rather than null. getExtensions returns the live list, and setExtensions may
	 * replace it, including with null.
	 */
	private ArrayList extensions = new ArrayList();

	public BigInteger getRevokedSerialNumber() {
		return revokedSerialNumber;
	}

	public void setRevokedSerialNumber(BigInteger revokedSerialNumber) {
		this.revokedSerialNumber = revokedSerialNumber;
	}

	public Date getRevokedTime() {
		return revokedTime;
	}

	public void setRevokedTime(Date revokedTime) {
		this.revokedTime = revokedTime;
	}

	public ArrayList getExtensions() {
		return extensions;
	}

	public void setExtensions(ArrayList extensions) {
		this.extensions = extensions;
	}
}
