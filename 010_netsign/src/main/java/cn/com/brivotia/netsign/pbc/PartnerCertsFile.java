package cn.com.brivotia.netsign.pbc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * A certificate list file (IBPSODT0601.dat): text in GBK, one entry per line as "subject DN|Base64 PKCS#7 signed data";
 * blank lines and lines starting with "#" are skipped. The DN is split off at the last "|".
 */
public class PartnerCertsFile {
	private ArrayList certs = new ArrayList();

	/**
	 * Null when a line is not of that form (or its signature is not Base64) or the file holds no entry.
	 */
	public static PartnerCertsFile parse(String file, Logger logger) throws IOException {
		PartnerCertsFile f = new PartnerCertsFile();
		ArrayList lines = PartnerFiles.readLines(file);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			// The last "|" is used because Base64 never contains one, so a DN that holds "|" stays
			// whole.
			int bar = line.lastIndexOf('|');
			byte[] sig = null;
			// bar > 0 requires at least one character before the bar; a missing bar, or a bar in
			// first place, leaves sig null.
			if (bar > 0) {
				try {
					// A Base64 error leaves sig null, so the line is rejected below like any
					// malformed line. An empty signature is rejected too.
					sig = Base64.getMimeDecoder().decode(line.substring(bar + 1).trim());
				} catch (IllegalArgumentException e) {
				}
			}
			if (sig == null || sig.length == 0) {
				PartnerFiles.log(logger, file + " line " + (i + 1) + ": not \"subject|Base64 signature\"");
				return null;
			}
			f.certs.add(new PartnerCert(line.substring(0, bar).trim(), sig));
		}
		if (f.certs.isEmpty()) {
			PartnerFiles.log(logger, file + ": no certificate");
			return null;
		}
		PartnerFiles.log(logger, file + ": " + f.certs.size() + " certificates");
		return f;
	}

	public int size() {
		return certs.size();
	}

	public PartnerCert get(int i) {
		return (PartnerCert) certs.get(i);
	}
}
