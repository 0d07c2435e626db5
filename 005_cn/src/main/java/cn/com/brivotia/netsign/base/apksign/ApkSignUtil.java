/*
 * Builds the parts of a signed jar in three steps that share one Manifest: addDigestsToManifest
 * digests each content entry, writeSignatureFile digests that manifest and each of its sections
 * into CERT.SF, and copyFiles writes the entries it names into the output jar. Changing the
 * manifest after writeSignatureFile leaves the CERT.SF digests stale. All three walk the entries
 * in name order, so the same jar always gives the same output.
 */
package cn.com.brivotia.netsign.base.apksign;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Jar (APK) signing steps around the server's detached signature: the manifest with a digest of every entry,
 * the signature file CERT.SF over the manifest, and the copy of the entries into the signed jar.
 */
public class ApkSignUtil {

    /** The jar's manifest (or a new one) with "<alg>-Digest" of every entry but the manifest and the signature files. */
    public static Manifest addDigestsToManifest(JarFile jar, String digestAlg) throws IOException {
        Manifest input = jar.getManifest();
        Manifest output = new Manifest();
        Attributes main = output.getMainAttributes();
        if (input != null) {
            main.putAll(input.getMainAttributes());
        } else {
            main.putValue("Manifest-Version", "1.0");
            main.putValue("Created-By", "1.0 (NetSign)");
        }
        // Sorting by name through the TreeMap fixes the section order; a name seen twice keeps
        // only its last entry.
        TreeMap byName = new TreeMap();
        for (Enumeration e = jar.entries(); e.hasMoreElements();) {
            JarEntry entry = (JarEntry) e.nextElement();
            byName.put(entry.getName(), entry);
        }
        for (Iterator it = byName.values().iterator(); it.hasNext();) {
            JarEntry entry = (JarEntry) it.next();
            String name = entry.getName();
            // Directories, the manifest and earlier signature files get no digest, so copyFiles
            // later leaves them out of the signed jar as well.
            if (entry.isDirectory() || name.equals(JarFile.MANIFEST_NAME) || isSignatureFile(name)) {
                continue;
            }
            Attributes attr = new Attributes();
            if (input != null && input.getAttributes(name) != null) {
                attr.putAll(input.getAttributes(name));
            }
            // The entry's existing attributes stay, and the digest attribute is added or
            // overwritten: with digestAlg "SHA-256" the key is "SHA-256-Digest". Each entry is
            // read whole into memory.
            attr.putValue(digestAlg + "-Digest", Base64.encode(NetSignAgentUtil.digest(read(jar, entry), digestAlg)));
            output.getEntries().put(name, attr);
        }
        return output;
    }

    /** CERT.SF: the digest of the whole manifest and of each of its sections. */
    public static void writeSignatureFile(Manifest manifest, OutputStream out, String digestAlg) throws IOException {
        Manifest sf = new Manifest();
        Attributes main = sf.getMainAttributes();
        main.putValue("Signature-Version", "1.0");
        main.putValue("Created-By", "1.0 (NetSign)");
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        manifest.write(whole);
        // This digest covers the bytes Manifest.write gives at this moment, so any later change to
        // the manifest makes it stale.
        main.putValue(digestAlg + "-Digest-Manifest", Base64.encode(NetSignAgentUtil.digest(whole.toByteArray(), digestAlg)));

        List names = new ArrayList(manifest.getEntries().keySet());
        Collections.sort(names);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            Manifest one = new Manifest();
            one.getEntries().put(name, manifest.getAttributes(name));
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            one.write(section);
            // The section without the empty main part that Manifest.write puts first.
            byte[] bs = section.toByteArray();
            // Written alone, a section starts with the two-byte line end that closes its empty
            // main part; dropping it leaves the bytes from "Name:" on, which are what gets
            // digested.
            int skip = 2;
            byte[] body = new byte[bs.length - skip];
            System.arraycopy(bs, skip, body, 0, body.length);
            Attributes sfAttr = new Attributes();
            sfAttr.putValue(digestAlg + "-Digest", Base64.encode(NetSignAgentUtil.digest(body, digestAlg)));
            sf.getEntries().put(name, sfAttr);
        }
        sf.write(out);
    }

    /** Copies the entries the manifest names from the input jar into the output jar. */
    public static void copyFiles(Manifest manifest, JarFile in, JarOutputStream out) throws IOException {
        // Only names the manifest lists are copied, so directories and old signature files stay
        // out; a name the input jar lacks is skipped.
        List names = new ArrayList(manifest.getEntries().keySet());
        Collections.sort(names);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            JarEntry inEntry = in.getJarEntry(name);
            if (inEntry == null) {
                continue;
            }
            JarEntry outEntry = new JarEntry(name);
            outEntry.setTime(inEntry.getTime());
            // This method puts no manifest or CERT.SF entry into out, only the content entries.
            out.putNextEntry(outEntry);
            byte[] data = read(in, inEntry);
            out.write(data, 0, data.length);
        }
    }

    private static boolean isSignatureFile(String name) {
        String upper = name.toUpperCase();
        // The name is upper-cased first, so "meta-inf/cert.rsa" matches as well.
        return upper.startsWith("META-INF/") && (upper.endsWith(".SF") || upper.endsWith(".RSA") || upper.endsWith(".DSA")
                || upper.endsWith(".EC") || upper.endsWith(".SM2"));
    }

    private static byte[] read(JarFile jar, JarEntry entry) throws IOException {
        InputStream in = jar.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The loop stops at the first read that returns 0 or -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
