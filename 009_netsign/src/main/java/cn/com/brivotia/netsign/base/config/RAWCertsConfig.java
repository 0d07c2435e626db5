/*
 * Keeps a process-wide list of RAWCert entries for certificates under the server's cert/rawcert/
 * directory. It moves them between a properties-style config file, that directory and a nested
 * byte form for transfer. The load methods fill the shared list, which getCertByDN, getRAWCertByDN
 * and the no-argument toProperties then read, so those need a load to have run first. toTrans
 * frames each certificate's own encoding as one field and the whole sequence as an outer field,
 * and parseCerts unwraps both levels.
 */
package cn.com.brivotia.netsign.base.config;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class RAWCertsConfig {
	/**
	 * Relative to the server home.
	 */
	public static final String path = "cert/rawcert/";
	
	/**
	 * Shared by all static methods; each successful load replaces it whole, and nothing here
	 * changes it in place.
	 */
	private static List rawCerts;
	
	public static List getRAWCerts() {
		return rawCerts;
	}

	public static void load(RAWCert[] certs) {
		// A null or empty array leaves the current list as it was; null entries are dropped.
		if ((null == certs || certs.length <= 0))return;
		ArrayList list = new ArrayList();
		for(int i = 0,length = certs.length; i < length; i++) {
			if (certs[i] != null)list.add(certs[i]);
		}
		
		rawCerts = list;
	}
	
	/**
	 * Reads one certificate file name per non-blank line in key=value form, ignoring the key. A
	 * missing config file leaves the list unchanged. Any failure, such as a file that does not
	 * parse, is logged and the earlier list is kept, because rawCerts is assigned only after every
	 * line succeeds.
	 */
	public static void load(String configFile) {
		File f = new File(configFile);
		if (!f.exists()){return;}
		
		try {
			ArrayList list = new ArrayList();
			FileInputStream in = new FileInputStream(configFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while((line = reader.readLine()) != null) {
				if (line.equals(""))continue;
				String[] tmp = line.split("=");
				String fileName = "";
				// Rejoins everything after the first "=", so "cert=a=b.cer" yields "a=b.cer";
				// split drops trailing empty parts, so a trailing "=" is lost.
				for(int i = 1,length = tmp.length; i < length; i++) {
					fileName = (i == 1 ? tmp[1] : new StringBuffer().append(fileName).append("=").append(tmp[i]).toString());
				}
				RAWCert cert = RAWCert.parse(Global.homePath(new StringBuffer().append(path).append(fileName).toString()));
				list.add(cert);
			}
			rawCerts = list;
		}catch(Exception e) {ConsoleLogger.logException(e);}
	}
	
	/**
	 * Linear scan with exact string comparison of the subject DN; the first match wins, and null
	 * is returned when none matches.
	 */
	public static X509Certificate getCertByDN(String dn){
		for (int i = 0,size = rawCerts.size(); i < size; i++) {
			RAWCert c = (RAWCert)rawCerts.get(i);
			if (c.getCertDN().equals(dn))return c.getCert();
		}
		return null;
	}
	
	public static RAWCert getRAWCertByDN(String dn) {
		for (int i = 0,size = rawCerts.size(); i < size; i++) {
			RAWCert c = (RAWCert)rawCerts.get(i);
			if (c.getCertDN().equals(dn))return c;
		}
		return null;
	}
	
	/**
	 * Emits one cert=<fileName> line per entry, the layout load(String) reads back.
	 */
	public static String toProperties() {
		StringBuffer buf = new StringBuffer();
		if (rawCerts != null && rawCerts.size() > 0) {
			for (int i = 0,size = rawCerts.size(); i < size; i++) {
				RAWCert c = (RAWCert)rawCerts.get(i);
				buf.append(new StringBuffer().append("cert=").append(c.getFileName()).append("\n").toString());
			}
		}
		return buf.toString();
	}
	
	public static String toProperties(RAWCert[] certs) {
		StringBuffer buf = new StringBuffer();
		if (certs != null && certs.length > 0) {
			for (int i = 0,size = certs.length; i < size; i++) {
				if (certs[i] != null)buf.append(new StringBuffer().append("cert=").append(certs[i].getFileName()).append("\n").toString());
			}
		}
		return buf.toString();
	}
	
	/**
	 * Parses every file in the directory whose name ends in ".cer" (case-sensitive), and one file
	 * that fails makes the whole call throw. The result is not stored in rawCerts.
	 */
	public static List getAvailable() throws Exception{
		File dir = new File(Global.homePath(path));
		String[] names = dir.list();
		ArrayList list = new ArrayList();
		for(int i = 0,length = names.length; i < length; i++) {
			if (!names[i].endsWith(".cer"))continue;
			RAWCert c = RAWCert.parse(Global.homePath(new StringBuffer().append(path).append(names[i]).toString()));
			list.add(c);
		}
		return list;
	}
	
	/**
	 * Both paths are resolved canonically, and the write is refused with IOException unless the
	 * target sits directly in the certificate directory, so a serial such as "../x" or "a/b" is
	 * rejected. The stream is closed even when the write fails.
	 */
	public static void saveCert(byte[] cert,String serialNumber) throws IOException {
		String file = Global.homePath(new StringBuffer().append(path).append(serialNumber).append(".cer").toString());
		File base = new File(Global.homePath(path)).getCanonicalFile();
		File target = new File(file).getCanonicalFile();
		if (!base.equals(target.getParentFile())) {
			throw new IOException("invalid certificate file name: " + serialNumber);
		}
		FileOutputStream out = new FileOutputStream(target);
		try { out.write(cert); out.flush(); }
		finally { out.close(); }
	}
	
	/**
	 * Encodings of 300 and 1200 bytes give inner fields of 1+3+300 = 304 and 1+4+1200 = 1205
	 * bytes, then an outer field of 1 + 4 + 1509 = 1514 bytes. reset lets the stream be reused
	 * once its bytes are copied out.
	 */
	public static byte[] toTrans(ArrayList certs) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0,size = certs.size(); i < size; i++) {
			RAWCert c = (RAWCert)certs.get(i);
			writeField(out,c.toTrans());
		}
		byte[] all = out.toByteArray();
		out.reset();
		writeField(out,all);
		return out.toByteArray();
	}
	
	/**
	 * Same two-level framing as the list version, skipping null entries.
	 */
	public static byte[] toTrans(RAWCert[] certs) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0,size = certs.length; i < size; i++) {
			RAWCert c = certs[i];
			if (c == null)continue;
			writeField(out,c.toTrans());
		}
		byte[] all = out.toByteArray();
		out.reset();
		writeField(out,all);
		return out.toByteArray();
	}
	
	/**
	 * Same field layout as RAWCert.writeField; it must stay in step with both readField methods.
	 */
	private static void writeField(ByteArrayOutputStream out,byte[] f) throws IOException {
		int bytes4length = 0;
		int length = 0;
		if (f == null) {
			out.write(0);out.write("0".getBytes());
		}else {
			length = f.length;
			bytes4length = new StringBuffer().append(length).toString().length();
			out.write(bytes4length);
			out.write(new StringBuffer().append(length).toString().getBytes());
			out.write(f);
		}	
	}
	
	/**
	 * Reads the outer field, then walks the inner certificate fields until the offset reaches its
	 * end. A certificate that fails to parse is logged and skipped, so the array can be shorter
	 * than the number sent.
	 */
	public static RAWCert[] parseCerts(byte[] bs) {
		int i = 0;
		byte[] all = readField(i,bs);
		ArrayList list = new ArrayList();
		byte[] acert = null;
		while((acert = readField(i,all)) != null) {
			// Advances by prefix byte, value and digit count, e.g. 1 + 1200 + 4 for a 1200-byte
			// entry.
			i = i + 1
			   + acert.length
			   + new StringBuffer().append(acert.length).toString().length();
			try {
				RAWCert c = RAWCert.parse(acert);
				list.add(c);
			}catch(Exception e) {ConsoleLogger.logException(e);continue;}
		}
		RAWCert[] certs = new RAWCert[list.size()];
		certs = (RAWCert[])list.toArray(certs);
		list = null;
		return certs;
	}
	
	private static byte[] readField(int i, byte[] bs) {
		if (i >= bs.length)return null;
		int bytes4length = bs[i]; i++;
		byte[] tmp = new byte[bytes4length];
		System.arraycopy(bs,i,tmp,0,bytes4length);
		i = i + bytes4length;
		int valueLengthInt = Integer.parseInt(new String(tmp));
		tmp = new byte[valueLengthInt];
		System.arraycopy(bs,i,tmp,0,valueLengthInt);
		i = i + valueLengthInt;
		return tmp;
	}
	
	/**
	 * Registers the provider that parse needs, then round-trips one certificate file through
	 * toTrans and parseCerts and prints its serial number.
	 */
	public static void main(String[] args) {
		try {
			Security.addProvider(new InfosecProvider());
			RAWCert cert = RAWCert.parse("d:/temp/5year.cer");
			byte[] bs = toTrans(new RAWCert[]{cert});
			RAWCert[] certs = parseCerts(bs);
			System.out.println(certs[0].getCert().getSerialNumber());
		}catch(Exception e) {ConsoleLogger.logException(e);}
	}
}
