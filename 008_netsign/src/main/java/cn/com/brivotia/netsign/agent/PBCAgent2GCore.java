package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.pool.Poolable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PBCAgent2GCore implements Poolable {
    protected CommunitorManager cm = null;
    
    public boolean isDebug = false;

    private String ip;
    private int port;

    private String encoding = null;

    /**
     * The timeout is in milliseconds, used both as the connect and read timeout for the probe and
     * as the service timeout.
     */
    private int timeout = 60000;

    /**
     * Holds the code of the last call made on this instance. Negative values mean failure; -1004
     * means no response, -1025 a bad address and -1026 bad input.
     */
    protected int returnCode;

    protected String errMsg;

    private byte[] pwd;

    /**
     * Static and shared by all instances, so concurrent debug logging from several agents writes
     * into the same Date.
     */
    private static Date now;

    private static SimpleDateFormat format;

    private Socket connection;

    public static void setConnectionMode(int mode) {
        NetSignAgentRes.setConnectionMode(mode);
    }

    public static void setIsAutoTestServices(boolean on) {
        NetSignAgentRes.setAutoTest(on);
    }

    public static void setServiceTestInterval(long interval) {
        NetSignAgentRes.setTestInterval(interval);
    }

    /**
     * True only when the server answers with a non-negative code. A missing response sets -1004.
     */
    public boolean checkCertChain(String dn) {
        logString("checkCertChain{certdn:" + dn + "}");
        NSMessage req = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");
        req.setSignCertDN(dn);
        NSMessage res = sendMsg(req);
        if (res == null) {
            returnCode = -1004;
            logString("checkCertCRL{connect to server failed}");
            return false;
        }
        returnCode = res.getResult();
        logString("checkCertChain{returnCode:" + returnCode + "}");
        if (returnCode < 0) {
            errMsg = res.getErrMsg();
            return false;
        }
        return true;
    }

    /**
     * A negative server code gives false. This includes a certificate reported as revoked and any
     * server error, so read returnCode to tell them apart.
     */
    public boolean checkCertCRL(String dn) {
        logString("checkCertCRL{certdn:" + dn + "}");
        NSMessage req = NetSignAgentUtil.createMessage("IsCertRevokedProcessor");
        req.setSignCertDN(dn);
        NSMessage res = sendMsg(req);
        if (res == null) {
            returnCode = -1004;
            logString("checkCertCRL{connect to server failed}");
            return false;
        }
        returnCode = res.getResult();
        logString("checkCertCRL{returnCode:" + returnCode + "}");
        if (returnCode < 0) {
            errMsg = res.getErrMsg();
            return false;
        }

        return true;
    }

    
    private String iv;
	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

    /**
     * Any error while closing the socket is ignored. All services registered in cm are closed as
     * well.
     */
    public boolean closeSignServer() {
        logString("closeSignServer{}");
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
        }
        cm.closeCommunitor();
        return true;
    }

    /**
     * Needs openSignServer first, so that pwd holds the hashed API password the server checks.
     */
    public boolean deleteCert(String dn) {
        logString("deleteCert{dn:" + dn + "}");

        NSMessage req = NetSignAgentUtil
                .createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setAPIPasswd(pwd);

        NSMessage res = sendMsg(req);
        if (res != null) {
            returnCode = res.getResult();
            logString("deleteCert{returnCode:" + returnCode + "}");
            if (returnCode >= 0)
                return true;
            else {
                errMsg = res.getErrMsg();
                return false;
            }
        } else {
            returnCode = -1004;
            logString("deleteCert{connect to server failed}");
            return false;
        }
    }

    /**
     * Same as deleteCert(String) but also sends the certificate itself. errMsg is copied from the
     * response even on success.
     */
    public boolean deleteCert(String dn, X509Certificate x509) {
        logString("deleteCert{dn:" + dn + "}");

        NSMessage req = NetSignAgentUtil
                .createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setCert(x509);
        req.setAPIPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res != null) {
            returnCode = res.getResult();
            errMsg = res.getErrMsg();
            logString("deleteCert{returnCode:" + returnCode + "}");
            if (returnCode >= 0)
                return true;
            else {
                errMsg = res.getErrMsg();
                return false;
            }
        } else {
            returnCode = -1004;
            logString("deleteCert{connect to server failed}");
            return false;
        }
    }

    /**
     * Sends the same request to every service held by cm, giving one result per service in the
     * order cm returns them. A service with no response leaves its slot at 0. No API password is
     * attached here, unlike deleteCert.
     */
    public int[] deleteCertFromAllServices(String dn) {
        logString("deleteCertFromAllServices{dn:" + dn + "}");

        NSMessage req = NetSignAgentUtil
                .createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
                if (resps[i] != null) {
                        results[i] = resps[i].getResult();
                }
        }
        return results;
    }

    public int[] deleteCertFromAllServices(String dn, X509Certificate x509) {
        logString("deleteCertFromAllServices{dn:" + dn + "}");

        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setCert(x509);
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
                if (resps[i] != null) {
                        results[i] = resps[i].getResult();
                }
        }
        return results;
    }

    /**
     * Returns the detached signature as Base64, or null. The result codes are -1026 for null data,
     * -1004 for no response, and otherwise the server's code with its errMsg.
     */
    public String dettachedSign(byte[] origBytes, String dn) {
        logString("dettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        if (origBytes == null) {
            returnCode = -1026;
            errMsg = "data to sign must not null";
            return null;
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedSignProcessor");
        req.setPlainText(origBytes);
        req.setSignCertDN(dn);
        req.setApiPasswd(pwd);

        NSMessage res = sendMsg(req);
        if (res != null) {
            returnCode = res.getResult();
            logString("dettachedSign{returnCode:" + returnCode + "}");
            if (returnCode >= 0) {
                byte[] signed = res.getCryptoText();
        String signedStr = Base64.encode(signed);
                return signedStr;
            } else {
                errMsg = res.getErrMsg();
                return null;
            }
        } else {
            returnCode = -1004;
            logString("dettachedSign{connect to server failed}");
            return null;
        }
    }
	
	/**
	 * Unlike dettachedSign, a server-side failure still returns a result object with the negative
	 * code in it. Null is returned only for null input (-1026) or no response (-1004).
	 */
	public PBCCRCAgentResult PBCCRCDettachedSign(byte[] origBytes, String dn) {
		logString("dettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
		if (origBytes == null) {
			returnCode = -1026;
			return null;
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("PBCCRCDetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result=new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString("dettachedSign{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				String signedStr = Base64.encode(signed);
				result.setCryptoData(signedStr);
			} else {
				errMsg = res.getErrMsg();
			}
			return result;
		} else {
			returnCode = -1004;
			logString("dettachedSign{connect to server failed}");
			return null;
		}
	}
	
	
	/**
	 * setTransCert(true) asks the server to return the signer certificate, which is wrapped into
	 * the result on success. Sign time is only copied when the server sent one.
	 */
	public PBCCRCAgentResult PBCCRCDettachedVerify(byte[] origBytes,
			String signedStr) {
		logString("dettachedVerify{origBytes:" + origBytes + ";signedStr:"
				+ signedStr + "}");
		if (origBytes == null || signedStr == null || "".equals(signedStr)) {
			returnCode = -1026;
			errMsg = "plain to verify must not null";
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedVerifyProcessor");
		// signedStr must be Base64. The decoded bytes are what get sent as the signature.
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result=new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString("PBCCRCDettachedVerify{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				logString("PBCCRCDettachedVerify{signTime:"
						+ res.getAuthAttrSignTime() + "}");
				X509Certificate cert = res.getCert();
				
				GenericCertificate certificate = new GenericCertificate(cert);
				result.setCertificate(certificate);
				if(res.getAuthAttrSignTime()!=null){
					result.setSignTime(res.getAuthAttrSignTime());
				}
			} else {
				errMsg = res.getErrMsg();
			}
			return result;
		} else {
			returnCode = -1004;
			logString("PBCCRCDettachedVerify{connect to server failed}");
			return null;
		}
	}

	
	public PBCCRCAgentResult PBCCRCAttachedSign(byte[] origBytes, String dn) {
		logString("dettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
		if (origBytes == null) {
			returnCode = -1026;
			errMsg = "data to sign must not null";
			return null;
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("PBCCRCAttachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result=new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString("dettachedSign{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				byte[] signed = res.getCryptoText();
				String signedStr = Base64.encode(signed);
				result.setCryptoData(signedStr);
			} else {
				errMsg = res.getErrMsg();
			}
			return result;
		} else {
			returnCode = -1004;
			logString("dettachedSign{connect to server failed}");
			return null;
		}
	}
	
	/**
	 * The signature carries its own content. On success the recovered plain text is returned
	 * together with the signer certificate and the optional sign time.
	 */
	public PBCCRCAgentResult PBCCRCAttachedVerify(String signedStr) {
		logString("dettachedVerify{signedStr:" + signedStr + "}");
		if (signedStr == null || "".equals(signedStr)) {
			returnCode = -1026;
			errMsg = "no data to veiry";
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("AttachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setTransCert(true);

		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			PBCCRCAgentResult result=new PBCCRCAgentResult();
			returnCode = res.getResult();
			result.setReturncode(returnCode);
			logString("PBCCRCAttachedVerify{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				logString("PBCCRCAttachedVerify{signTime:"
						+ res.getAuthAttrSignTime() + "}");
				X509Certificate cert = res.getCert();
				
				GenericCertificate certificate = new GenericCertificate(cert);
				result.setCertificate(certificate);
				
				if(res.getAuthAttrSignTime()!=null){
					result.setSignTime(res.getAuthAttrSignTime());
				}
				
				result.setPlaintext(res.getPlainText());
			} else {
				errMsg = res.getErrMsg();
			}
			return result;
		} else {
			returnCode = -1004;
			logString("PBCCRCAttachedVerify{connect to server failed}");
			return null;
		}
	}

    /**
     * Returns the signer certificate on success, and null both for bad input (-1026) and for a
     * rejected signature. Read getReturnCode to tell them apart.
     */
    public GenericCertificate dettachedVerify(byte[] plainText, String signedStr) {
        logString("dettachedVerify{origBytes:" + plainText + ";signedStr:"
                + signedStr + "}");
        if (plainText == null || signedStr == null || "".equals(signedStr)) {
            returnCode = -1026;
            errMsg = "plain or crypto empty";
            return null;
        }
        NSMessage req = NetSignAgentUtil
                .createMessage("DetachedVerifyProcessor");
        req.setCryptoText(Base64.decode(signedStr));
        req.setPlainText(plainText);
        req.setTransCert(true);

        NSMessage res = sendMsg(req);
        if (res != null) {
            returnCode = res.getResult();
            logString("dettachedVerify{returnCode:" + returnCode + "}");
            if (returnCode >= 0) {
                X509Certificate cert = res.getCert();
                
                GenericCertificate certificate = new GenericCertificate(cert);
                return certificate;
            } else {
                errMsg = res.getErrMsg();
                return null;
            }
        } else {
            returnCode = -1004;
            logString("dettachedVerify{connect to server failed}");
            return null;
        }
    }
    
    /**
     * No input checks here. certStr is Base64-decoded and sent as the crypto text, so a null
     * certStr fails inside the decoder, not with -1026.
     */
    public GenericCertificate dettachedVerifySimple(byte[] plainText,
			String certStr) {
		logString("uploadCert{origBytes:" + plainText + ";certStr:" + certStr
				+ "}");
		NSMessage req = NetSignAgentUtil
				.createMessage("VerifyDetachedSignedValueProcessor");
		req.setPlainText(plainText);
		req.setCryptoText(Base64.decode(certStr));
		req.setTransCert(true);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString("checkCertCRL{connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString("dettachedVerifySimple{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		X509Certificate cert = res.getCert();
		GenericCertificate certificate = new GenericCertificate(cert);
		return certificate;
	}

    /**
     * Downloads every certificate known to the server, keyed by bank code.
     */
    public Map getGenericCertificate() {
        logString("getGenericCertificate{}");
        HashMap map = new HashMap();

        NSMessage req = NetSignAgentUtil
                .createMessage("GetRAWCertListProcessor");
        req.setSignCertDN("all");
        NSMessageOpt result = sendMsg(req);
        if (result != null) {
            returnCode = result.getResult();
            errMsg = result.getErrMsg();
            logString("getGenericCertificate.getCertDNList{returncode:"
                    + returnCode + "}");
            if (returnCode >= 0) {
                String dns = result.getSignCertDN();
                if (dns != null && !dns.equals("")) {
                    // split takes a regex, so the pipe is escaped. An unescaped "|" would split
                    // between every character.
                    String[] pieces = dns.split("\\|");
                    int length = pieces.length;
                    for (int i = 0; i < length; i++) {
                        // Each download overwrites returnCode and errMsg. After the loop they
                        // describe only the last name fetched, not the list request.
                        GenericCertificate[] certs = this
                                .getGenericCertificate(pieces[i]);
                        if (certs != null) {
                            // Entries are keyed by the bank code of the first certificate. Two
                            // downloads with the same bank code leave only the later one in the
                            // map, and names with no certificate are left out.
                            map.put(certs[0].getBankcode(), certs);
                        }
                    }
                    return map;
                } else {
                    logString("getGenericCertificate.getCertDNList{no cert found}");
                    // An empty name list returns null, not an empty map.
                    return null;
                }
            } else {
                errMsg = result.getErrMsg();
                return null;
            }
        } else {
            returnCode = -1004;
            logString("getGenericCertificate.getCertDNList{connect to server failed}");
            return null;
        }
    }

    /**
     * Returns a one-element array, or null when the request fails or the server reply carries no
     * certificate. A null cert still leaves a non-negative returnCode, so callers must test for
     * null and not just the code.
     */
    public GenericCertificate[] getGenericCertificate(String bankCode) {
        logString("getGenericCertificate{bankCode:" + bankCode + "}");
        NSMessage req = NetSignAgentUtil
                .createMessage("DownloadRAWCertProcessor");
        req.setSignCertDN(bankCode);
        NSMessageOpt result = sendMsg(req);
        if (result != null) {
            returnCode = result.getResult();
            logString("getGenericCertificate{returnCode:" + returnCode + "}");
            if (returnCode >= 0) {
                X509Certificate cert = result.getCert();
                if (cert != null) {
                    GenericCertificate[] gencs =  new  GenericCertificate[] { new GenericCertificate(cert) };
                    return gencs;
                } else {
                    logString("getGenericCertificate{no certificate found}");
                }
                return null;
            } else {
                errMsg = result.getErrMsg();
                return null;
            }
        } else {
            returnCode = -1004;
            logString("getGenericCertificate{connect to server failed}");
            return null;
        }
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrorMsg() {
        return errMsg;
    }

    public void isDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Prints nothing unless isDebug is set. It shares the static now and format with every
     * instance.
     */
    public void logException(Throwable e) {
        if (!isDebug)
            return;
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        System.out.println("---------------NetSign(" + time
                + ")----------------");
        System.out.println("An Exception catched:" + e.toString());
        System.out.println("Full stacktrace as below:");
        e.printStackTrace(System.out);
        System.out.flush();
        System.out
                .println("----------------------------------------------------------");
    }

    /**
     * The whole block is built first and printed with one print call, so a message is not split by
     * other output from the same stream.
     */
    public void logString(String msg) {
        if (!isDebug)
            return;
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(" + time + ")----------------\n");
        buf.append(msg + "\n");
        buf
                .append("----------------------------------------------------------\n");
        System.out.print(buf.toString());
    }

    /**
     * Registers ip, port, timeout and the hashed password as a service with cm. The return value
     * only reflects the optional TCP probe, and is always true when checkIPAddress is false.
     */
    private boolean openConnection() {
        logString("openConnection{}");
        boolean connectionok = true;
        // optionally probe the address before the service is registered
        if (checkIPAddress){
                try {
                        InetSocketAddress ia = new InetSocketAddress(ip, port);
                        connection = new Socket();
                        connection.connect(ia, timeout);
                        connection.setTcpNoDelay(true);
                        connection.setSoTimeout(timeout);
                        connection.setSoLinger(true, 0);
                } catch (Exception e) {
                        logException(e);
                        connectionok = false;
                } finally {
                        try {
                                connection.close();
                        } catch (Exception e) {
                        }
                }
        }
        
        NSPSService s = new NSPSService();
        s.setIp(ip);
        s.setPort(port);
        s.setTimeout(timeout);
        s.setApiPasswd(pwd);
        // The service is added even when the probe failed, so a false return does not mean the
        // server was left out of cm.
        cm.addService(s);
        return connectionok;
    }

    /**
     * Opens a single server. A null or empty ip, or a negative port, gives returnCode -1025 and
     * false without touching any state. Otherwise the return value is the result of
     * openConnection.
     */
    public boolean openSignServer(String ip, int port, String password) {
        logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        if (ip == null || "".equals(ip) || port < 0) {
            returnCode = -1025;
            return false;
        } else {
            this.ip = ip;
            this.port = port;
            try {
                // The API password is never kept as text. Only its SHA-1 digest of the GBK-encoded
                // bytes is kept, which is always 20 bytes, and every signing or deleting request
                // sends that digest. A null password throws here and is caught, so the call
                // returns false.
                MessageDigest md = MessageDigest.getInstance("SHA1");
                pwd = md.digest(password.getBytes("GBK"));
            } catch (Exception e) {
                logException(e);
                return false;
            }
            // Each successful call adds one more service to cm. Opening the same ip and port twice
            // registers it twice.
            return openConnection();
        }

    }

    /**
     * Opens one or more servers; ip, port and password may each hold
     * comma-separated lists of matching length.
     */
    public boolean[] openSignServer(String ip, String port, String password) {
        logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        // Missing ip or port gives returnCode -1025 and a one-element array holding false.
        if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
            returnCode = -1025;
            return new boolean[1];
        }
        if (ip.indexOf(",") < 0) {
            boolean result[] = { openSignServer(ip, Integer.parseInt(port),
                    password) };
            return result;
        }
        // The loop runs over ips. Ports and passwords are indexed by the same position, so each
        // list needs at least as many entries as ips, or an ArrayIndexOutOfBoundsException is
        // thrown. For example, "a,b" with ports "1,2" and passwords "x,y" opens a:1 with x and b:2
        // with y. A null password with a comma list throws NullPointerException here.
        String[] ips = ip.split(",");
        String[] ports = port.split(",");
        String[] passwords = password.split(",");
        boolean[] results = new boolean[ips.length];
        int length = ips.length;
        for (int i = 0; i < length; i++) {
            boolean result = this.openSignServer(ips[i], Integer
                    .parseInt(ports[i]), passwords[i]);
            results[i] = result;
        }
        return results;
    }

    /**
     * Same contract as dettachedSign, but builds a raw signature with the named certificate.
     */
    public String rawSign(byte[] origBytes, String dn) {
        logString("rawSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        if (origBytes == null) {
            returnCode = -1026;
            errMsg = "data no sign must not null";
            return null;
        }

        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
        req.setPlainText(origBytes);
        req.setSignCertDN(dn);
        req.setApiPasswd(pwd);

        NSMessage res = sendMsg(req);
        if (res != null) {
            returnCode = res.getResult();
            logString("rawSign{returnCode:" + returnCode + "}");
            if (returnCode >= 0) {
                byte[] signed = res.getCryptoText();
                String rtn = Base64.encode(signed);
                return rtn;
            } else {
                errMsg = res.getErrMsg();
                return null;
            }
        } else {
            returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return null;
        }
    }

    /**
     * All three inputs must be non-empty, or false is returned with -1026. The signature is
     * checked against the certificate named by dn, and no API password is sent.
     */
    public boolean rawVerify(byte[] origBytes, String signedStr, String dn) {
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:"
                + signedStr + ";dn:" + dn + "}");
        if (origBytes == null || signedStr == null || "".equals(signedStr)
                || dn == null || "".equals(dn)) {
            returnCode = -1026;
            errMsg = "plain or crypto to verify must not empty";
            return false;
        }

        NSMessage req = NetSignAgentUtil
                .createMessage("PBCRAWVerifyProcessor");
        req.setCryptoText(Base64.decode(signedStr));
        req.setPlainText(origBytes);
        req.setSignCertDN(dn);

        NSMessageOpt res = sendMsg(req);
        if (res != null) {
            returnCode = res.getResult();
            logString("rawVerify{returnCode:" + returnCode + "}");
            if (returnCode >= 0) {
                return true;
            } else {
                errMsg = res.getErrMsg();
                return false;
            }
        } else {
            returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return false;
        }
    }
    
    public static final String CUPSTC_PINKEY = "cupstcpinkey";
    public static final String CUPSTC_TRANSKEY = "cupstctranskey";
    static boolean checkIPAddress=false;
    public static void setCheckIPAddress(boolean checkIPAddress) {
    }
}
