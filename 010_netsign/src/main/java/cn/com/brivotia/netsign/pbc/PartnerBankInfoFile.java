package cn.com.brivotia.netsign.pbc;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A bank list file (IBPSODT0402.dat): text in GBK, one bank per line as "bankCode|bankName" (further "|" fields are ignored);
 * blank lines and lines starting with "#" are skipped.
 */
public class PartnerBankInfoFile {
	private ArrayList banks = new ArrayList();

	/**
	 * Null when a line is not of that form or the file holds no bank; each problem goes to the logger (may be null).
	 */
	public static PartnerBankInfoFile parse(String file, Logger logger) throws IOException {
		PartnerBankInfoFile f = new PartnerBankInfoFile();
		ArrayList lines = PartnerFiles.readLines(file);
		for (int i = 0; i < lines.size(); i++) {
			// A limit of -1 keeps empty trailing fields, so "001|" gives two fields with an empty
			// name, not one field.
			String[] fields = ((String) lines.get(i)).split("\\|", -1);
			// One bad line rejects the whole file, not just that line. The line number counts only
			// kept lines.
			if (fields.length < 2) {
				PartnerFiles.log(logger, file + " line " + (i + 1) + ": not \"bankCode|bankName\"");
				return null;
			}
			// Both fields are trimmed. The name may be empty; the code may not be, since trimmed
			// lines never start with "|"… but a code of spaces trims to empty.
			f.banks.add(new PartnerBankInfo(fields[0].trim(), fields[1].trim()));
		}
		if (f.banks.isEmpty()) {
			PartnerFiles.log(logger, file + ": no bank");
			return null;
		}
		PartnerFiles.log(logger, file + ": " + f.banks.size() + " banks");
		return f;
	}

	public int size() {
		return banks.size();
	}

	public PartnerBankInfo get(int i) {
		return (PartnerBankInfo) banks.get(i);
	}
}

