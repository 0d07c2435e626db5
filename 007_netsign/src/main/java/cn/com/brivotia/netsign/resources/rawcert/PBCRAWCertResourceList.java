/*
 * Keeps a list of raw certificate entries loaded from a detail file, where each entry is also
 * indexed by bank code and by certificate DN for direct lookup. load reads the settings, sets up a
 * rolling log file and then parses the detail file, in that order. Every add and delete path
 * updates the list and both maps together, and reload empties all three before parsing again.
 * saveDetail writes each entry's description back to the detail file, and saveAll also saves each
 * entry's own file.
 */
package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.frame.util.CertificateUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.resources.FileResource;
import cn.com.brivotia.netsign.resources.Resource;
import cn.com.brivotia.netsign.resources.ResourceDeleter;
import cn.com.brivotia.netsign.resources.ResourceException;
import cn.com.brivotia.netsign.resources.ResourceFilter;
import cn.com.brivotia.netsign.resources.ResourceSetter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class PBCRAWCertResourceList extends ArrayList
        implements RAWCertResourceList, Serializable, Cloneable {
    /**
     * Fixed so that serialized lists stay compatible while the fields keep their shape.
     */
    private static final long serialVersionUID = -4128940704229200143L;
    private String path;
    private String detailFile;
    private String name;
    /**
     * Transient, so a deserialized list has no logger until load runs; log and reload check for
     * null for that reason.
     */
    private transient Logger logger;
    /**
     * Set once load finishes, after which later load calls do nothing, even with other properties.
     */
    private boolean inited = false;
    /**
     * Bank code to entry; when two entries share a bank code, the map keeps the one added last
     * while the list keeps both.
     */
    private HashMap bankCodeCertMap = new HashMap();
    /**
     * DN to entry for entries with a non-empty DN; only one entry per DN is kept, so counting by
     * DN has to scan the list instead.
     */
    private HashMap dnCertMap = new HashMap();

    public Logger getLogger() {
        return logger;
    }

    /**
     * Tries three keys in turn: the argument as given against the bank code map, then its trimDN
     * form against the DN map, then the turnDN form of that trimmed value. Returns null if none
     * matches.
     */
    public PBCRAWCertResource get(String DNorBankCode) {
        PBCRAWCertResource cert = (PBCRAWCertResource) bankCodeCertMap.get(DNorBankCode);
        if (cert == null) {
            DNorBankCode = CertificateUtil.trimDN(DNorBankCode);
            cert = (PBCRAWCertResource) dnCertMap.get(DNorBankCode);
        }
        // the cert can't be found by trimmed DN
        if (cert == null) {
            cert = (PBCRAWCertResource) dnCertMap.get(CertificateUtil.turnDN(DNorBankCode));
        }
        return cert;
    }

    public String getPath() {
        return path;
    }

    public HashMap getBankCodeCertMap() {
        return bankCodeCertMap;
    }

    public HashMap getDnCertMap() {
        return dnCertMap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Resource getResource(int index) {
        return (Resource) super.get(index);
    }

    public RAWCertResource getRAWCertResource(int index) {
        return (RAWCertResource) super.get(index);
    }

    /**
     * Indexes the entry in both maps before appending it, so lookups by get see it at once; the
     * other add overloads repeat the same steps.
     */
    public boolean add(PBCRAWCertResource cert) {
        bankCodeCertMap.put(cert.getBankCode(), cert);
        if (cert.getCertDN() != null && !cert.getCertDN().equals("")) {
            dnCertMap.put(cert.getCertDN(), cert);
        }
        return super.add(cert);
    }

    public void add(int index, PBCRAWCertResource cert) {
        bankCodeCertMap.put(cert.getBankCode(), cert);
        if (cert.getCertDN() != null && !cert.getCertDN().equals("")) {
            dnCertMap.put(cert.getCertDN(), cert);
        }
        super.add(index, cert);
    }

    /**
     * Overrides the untyped ArrayList insert so that nothing but PBCRAWCertResource can enter the
     * list, keeping the maps and list in step.
     */
    public void add(int index, Object o) {
        if (o instanceof PBCRAWCertResource) {
            PBCRAWCertResource cert = (PBCRAWCertResource) o;
            bankCodeCertMap.put(cert.getBankCode(), cert);
            if (cert.getCertDN() != null && !cert.getCertDN().equals("")) {
                dnCertMap.put(cert.getCertDN(), cert);
            }
            super.add(index, o);
        } else {
            throw new RuntimeException("Input must be a PBCRAWCertResource");
        }
    }

    public boolean add(Object o) {
        if (o instanceof PBCRAWCertResource) {
            PBCRAWCertResource cert = (PBCRAWCertResource) o;
            bankCodeCertMap.put(cert.getBankCode(), cert);
            if (cert.getCertDN() != null && !cert.getCertDN().equals("")) {
                dnCertMap.put(cert.getCertDN(), cert);
            }
            return super.add(o);
        } else {
            throw new RuntimeException("Input must be a PBCRAWCertResource");
        }
    }

    /**
     * A null filter gives null rather than an empty list; otherwise the filter decides what to
     * return from this list.
     */
    public List getResource(ResourceFilter rf) {
        if (rf == null) {
            return null;
        } else {
            return rf.filtrateResource(this);
        }
    }

    /**
     * A null setter gives false and changes nothing.
     */
    public boolean setResource(ResourceSetter rs) throws ResourceException {
        if (rs == null) {
            return false;
        } else {
            return rs.set(this);
        }
    }

    public boolean deleteResource(ResourceDeleter rd) throws ResourceException {
        if (rd == null) {
            return false;
        } else {
            return rd.delete(this);
        }
    }

    /**
     * ArrayList.remove drops the first element equal to cert, while the map removals drop whatever
     * entry is stored under its bank code and DN keys.
     */
    void deletePBCRAWCert(PBCRAWCertResource cert) {
        super.remove(cert);
        bankCodeCertMap.remove(cert.getBankCode());
        if (cert.getCertDN() != null && !cert.getCertDN().equals("")) {
            dnCertMap.remove(cert.getCertDN());
        }
    }

    /**
     * Throws if the path property is missing. For example, path "/data/certs" with no detailfile
     * property uses "/data/certs/detail.conf".
     */
    public void load(Properties ps) throws ResourceException {
        if (inited) {
            return;
        }
        path = ps.getProperty("path");
        if (path == null) {
            throw new ResourceException("Parameter missing : path");
        }
        detailFile = ps.getProperty("detailfile");
        if (detailFile == null) {
            detailFile = new StringBuffer(String.valueOf(path)).append("/detail.conf").toString();
        }

        // The logger is set up before parsing so the record count logged at the end of
        // initRawCerts reaches the log file.
        initLogger(ps);

        initRawCerts();
        inited = true;
    }

    /**
     * Each non-blank line of the detail file (GBK, as saveDetail writes it) describes one cert. A line that fails to load is
     * logged and skipped, so the remaining lines still load. A missing or empty file leaves the
     * list as it is.
     */
    private void initRawCerts() {
        FileInputStream in = null;

        File f = new File(detailFile);
        if (f.exists() && f.length() > 0) {
            try {
                in = new FileInputStream(detailFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GBK"));
                // One Properties object is reused for every line: path is set once and the detail
                // key is overwritten for each entry.
                Properties ps = new Properties();
                ps.setProperty("path", path);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.equals("")) {
                        ps.setProperty(PBCRAWCert.KEY_DETAIL, line);
                        PBCRAWCert cert = new PBCRAWCert();
                        try {
                            cert.load(ps);
                            // An entry that loads is indexed in both maps through add.
                            add(cert);
                        } catch (Exception e) {
                            ConsoleLogger.logException(e);
                        }
                    }
                }
                log(new StringBuffer(String.valueOf(name)).append(" load ").append(this.size()).append(" records").toString());
            } catch (Exception e) {
                ConsoleLogger.logException(e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The logger is named by the log file path, and each call adds another appender to it. Size
     * defaults to 10MB with up to 10 rolled backups; a non-numeric logmaxindex raises
     * NumberFormatException, which is turned into ResourceException.
     */
    private void initLogger(Properties ps) throws ResourceException {
        String logfile = ps.getProperty("logfile");
        String logSize = ps.getProperty("logsize", "10MB");
        String logIndex = ps.getProperty("logmaxindex", "10");
        try {
            logger = Logger.getLogger(logfile);
            PatternLayout patten = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %m%n");
            RollingFileAppender appender = new RollingFileAppender(patten, logfile, true);
            appender.setMaxFileSize(logSize);
            appender.setMaxBackupIndex(Integer.parseInt(logIndex));
            logger.addAppender(appender);
        } catch (Exception e) {
            ConsoleLogger.logException(e);
            throw new ResourceException(new StringBuffer("Create logger failed:").append(logfile).toString());
        }
    }

    /**
     * Unlike load, this ignores the inited flag and parses the detail file again from the current
     * path.
     */
    public void reload() throws ResourceException {
        if (logger != null) {
            logger.info(new StringBuffer("Reloading resource ").append(name).toString());
        }
        clear();
        // the lookup maps must not keep certs that are gone from the list
        bankCodeCertMap.clear();
        dnCertMap.clear();
        initRawCerts();
    }

    /**
     * Overwrites the detail file with describe's output encoded in GBK, the same charset
     * initRawCerts reads with. Any failure is logged and raised again as ResourceException.
     */
    public void saveDetail() throws ResourceException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(detailFile);
            String detail = describe();
            out.write(detail.getBytes("GBK"));
            out.flush();
        } catch (Exception e) {
            ConsoleLogger.logException(e);
            throw new ResourceException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The detail file is written first; every element must be a FileResource, and the first save
     * that throws stops the loop, so later entries are not saved.
     */
    public void saveAll() throws ResourceException {
        saveDetail();
        for (int i = 0, n = size(); i < n; i++) {
            ((FileResource) get(i)).save();
        }
    }

    /**
     * Builds one line per element, each ending in a newline, and returns an empty string for an
     * empty list.
     */
    public String describe() {
        if (size() > 0) {
            StringBuilder sbul = new StringBuilder();
            for (int i = 0, n = size(); i < n; i++) {
                sbul.append(((Resource) get(i)).describe()).append("\n");
            }
            return sbul.toString();
        }
        return "";
    }

    public void log(String msg) {
        if (logger != null) {
            logger.info(msg);
        }
    }

    /**
     * The number of entries whose certificate DN equals dn; several bank codes may share one
     * certificate.
     */
    public int countCertByDN(String dn) {
        int count = 0;
        // A null DN counts as zero without scanning.
        if (dn == null) {
            return 0;
        }
        for (int i = 0, n = size(); i < n; i++) {
            if (dn.equals(((PBCRAWCertResource) get(i)).getCertDN())) {
                count++;
            }
        }
        return count;
    }

    public String getDetailFile() {
        return detailFile;
    }

    /**
     * Two lists match when they have the same size and each entry here has an entry with the same
     * bank code in the other list, with an equal DN and equal last modify time. If both have no
     * modify times, only the bank code and DN are compared.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof PBCRAWCertResourceList) {
            PBCRAWCertResourceList prcrl = (PBCRAWCertResourceList) o;
            if (size() != prcrl.size()) {
                return false;
            }
            if (size() == 0) {
                return true;
            }
            for (int i = 0, n = size(); i < n; i++) {
                PBCRAWCert cert1 = (PBCRAWCert) get(i);
                if (cert1 == null) {
                    return false;
                }
                PBCRAWCert cert2 = (PBCRAWCert) prcrl.get(cert1.getBankCode());
                if (cert2 == null) {
                    return false;
                }
                if ((cert1.getCertDN() != null && !cert1.getCertDN().equals(cert2.getCertDN()))
                        || (cert1.getCertDN() == null && cert2.getCertDN() != null)) {
                    return false;
                }
                int ms1 = cert1.getModifyTimes().size();
                int ms2 = cert2.getModifyTimes().size();
                if ((ms1 == 0 && ms2 != 0) || (ms1 != 0 && ms2 == 0)) {
                    return false;
                }
                // This point is reached only when both lists are empty or both are non-empty, so
                // ms1 - 1 and ms2 - 1 are valid indexes.
                if ((ms1 != 0 || ms2 != 0)
                        && !cert1.getModifyTimes().get(ms1 - 1).equals(cert2.getModifyTimes().get(ms2 - 1))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same bank code and DN checks as equals, but instead of modify times it compares only whether
     * each notBefore value is zero. For example, 0 against 5 fails, while 3 against 5 passes.
     */
    public boolean isequals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof PBCRAWCertResourceList) {
            PBCRAWCertResourceList prcrl = (PBCRAWCertResourceList) o;
            if (size() != prcrl.size()) {
                return false;
            }
            if (size() == 0) {
                return true;
            }
            for (int i = 0, n = size(); i < n; i++) {
                PBCRAWCert cert1 = (PBCRAWCert) get(i);
                if (cert1 == null) {
                    return false;
                }
                PBCRAWCert cert2 = (PBCRAWCert) prcrl.get(cert1.getBankCode());
                if (cert2 == null) {
                    return false;
                }
                if ((cert1.getCertDN() != null && !cert1.getCertDN().equals(cert2.getCertDN()))
                        || (cert1.getCertDN() == null && cert2.getCertDN() != null)) {
                    return false;
                }
                long notbefore1 = cert1.getNotBeforeLong();
                long notbefore2 = cert2.getNotBeforeLong();
                if ((notbefore1 == 0 && notbefore2 != 0)
                        || notbefore1 != 0 && notbefore2 == 0) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * ArrayList.clone copies the element array, and the two maps are cloned as well, so adding to
     * or removing from the copy leaves the original's list and maps alone. The entries themselves
     * and the logger are still shared. Any exception gives null.
     */
    @Override
    public Object clone() {
        PBCRAWCertResourceList o = null;
        try {
            o = (PBCRAWCertResourceList) super.clone();
            o.bankCodeCertMap = (HashMap) o.bankCodeCertMap.clone();
            o.dnCertMap = (HashMap) o.dnCertMap.clone();
            return o;
        } catch (Exception e) {
            return null;
        }
    }

}
