/*
 * Client agent that turns each signing, verification, certificate, envelope and key-management
 * call into an NSMessage that names a server processor. sendMsg sends it over the
 * CommunitorManager's long connection, and the response is mapped back to a return value.
 * openSignServer must run first: it registers each server as an NSPSService with the manager and
 * stores the SHA1 digest of the password in pwd, which the signing calls attach as the API
 * password. Each call writes its outcome into the instance fields returnCode and errMsg, replacing
 * the previous call's values, so callers read getReturnCode and getErrorMsg right after the call
 * in question. Some flows also work locally: digests for the CUP* sign methods, stream ciphers for
 * the WangLian and DSF document formats, and JSON rewriting in the CUPSTC and CUPCQP message
 * methods, which chain several server calls and stop at the first negative returnCode.
 */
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
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.oscca.encryption.SM4ECB;
import java.io.InputStream;
import java.io.OutputStream;
import javax.crypto.Cipher;
import cn.com.brivotia.netsign.agent.digest.SHA256Digest;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.crypto.util.SM3;
import java.math.BigInteger;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueObject;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.json.JsonValueString;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import cn.com.brivotia.netsign.agent.util.Assert;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Implements Poolable, so a pool can hand out and retire agents; destory closes the registered
 * services. A pooled instance carries returnCode, errMsg, pwd and iv over from whoever used it
 * before.
 */
public class PBCAgent2GCore implements Poolable {
    /**
     * Holds the registered services and carries every request through sendMsg and sendAll. Both
     * constructors create it, so it is never null after construction, and closeSignServer shuts it
     * down.
     */
    protected CommunitorManager cm = null;

    public PBCAgent2GCore() {
        cm = new CommunitorManager(true);
    }

    /**
     * The flag is passed straight to the CommunitorManager; the no-argument constructor passes
     * true.
     */
    public PBCAgent2GCore(boolean usingSingleServiceList) {
        cm = new CommunitorManager(usingSingleServiceList);
    }
    
    /**
     * Gates logString and logException, which return at once when it is false. Callers still build
     * their message strings before the call.
     */
    public boolean isDebug = false;

    private String ip;
    private int port;

    /**
     * Milliseconds. It is used as both the connect timeout and the read timeout of the address
     * probe in openConnection, and it is handed to each NSPSService when that service is
     * registered.
     */
    private int timeout = 60000;

    /**
     * Outcome of the last call. It holds either the server's result field or a local code such as
     * -1004 (no response) or -1026 (argument rejected before sending). Most methods treat a
     * negative value as failure; symmDecAndSetSymmkey, decryptAndSetSymmKey, getEncCert and the
     * special and face-pay envelope methods accept only 1.
     */
    protected int returnCode;

    /**
     * Static and shared by every logString and logException call on every instance; setTime
     * overwrites it just before each format call.
     */
    private static Date now;

    /**
     * Timestamp pattern for the debug log frames, created once in the static block.
     */
    private static SimpleDateFormat format;

    /**
     * Socket used only by the optional reachability probe in openConnection. That method closes it
     * in its finally block, and closeSignServer closes it again.
     */
    private Socket connection;

    /**
     * Static, so the mode is held by NetSignAgentRes and not by this instance.
     */
    public static void setConnectionMode(int mode) {
        NetSignAgentRes.setConnectionMode(mode);
    }

    /**
     * Static forwarder to NetSignAgentRes, like setConnectionMode.
     */
    public static void setIsAutoTestServices(boolean on) {
        NetSignAgentRes.setAutoTest(on);
    }

    /**
     * The interval is passed unchanged; NetSignAgentRes decides its unit.
     */
    public static void setServiceTestInterval(long interval) {
        NetSignAgentRes.setTestInterval(interval);
    }

    /**
     * Asks the server to validate the chain of the certificate stored under dn. No response gives
     * -1004 and false. A negative result copies the server's message into errMsg and also returns
     * false.
     */
    public boolean checkCertChain(String dn) {
        logString("checkCertChain{certdn:" + dn + "}");
        // createMessage names the server processor that handles the request; the request fields
        // set below are read by that processor.
        NSMessage req = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");
        req.setSignCertDN(dn);
        NSMessage res = sendMsg(req);
        // A null response means sendMsg caught an exception, so the code it stored is replaced by
        // -1004 here.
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
     * Same request shape as checkCertChain but names the revocation-check processor. true means
     * the server returned a non-negative result.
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

    
    /**
     * Hex text of the IV that the server generated in the last decWLEnvelopeAndEncPin call that
     * returned one. Calls that return no IV leave the earlier value in place.
     */
    private String iv;
	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

    /**
     * Exceptions while closing the probe socket, for example when it is already closed, are
     * swallowed so the communicator is still shut down. The method always returns true.
     */
    public boolean closeSignServer() {
        logString("closeSignServer{}");
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
        }
        // Closes every service registered through openSignServer, not only the last one.
        cm.closeCommunitor();
        return true;
    }

    /**
     * Removes the certificate stored under dn on whichever service handles the request. The
     * request carries pwd as the API password.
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
     * Same as deleteCert(String) but also attaches the certificate object to the request.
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
     * Uses sendAll, which reaches every registered service, instead of sendMsg, so returnCode and
     * errMsg are not updated. results follows the order of resps; a slot whose response is null
     * stays 0, so 0 stands both for no response and for a zero result.
     */
    public int[] deleteCertFromAllServices(String dn) {
        logString("deleteCertFromAllServices{dn:" + dn + "}");

        NSMessage req = NetSignAgentUtil
                .createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        // One response slot per registered service.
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
     * Same as deleteCertFromAllServices(String) with the certificate attached.
     */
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
     * Returns the Base64 of the server's detached signature over origBytes, made with the key
     * under dn. Null input is rejected locally with -1026 before any network call.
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
	 * Unlike dettachedSign, a negative server result still yields a PBCCRCAgentResult that carries
	 * the code and no crypto data. null is returned only for null input or no response.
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
	 * Decodes the Base64 signature locally and asks the server to return the signer certificate
	 * (setTransCert(true)). On success the result holds that certificate and, when the server
	 * supplied one, the signing time. A negative result returns the object with only the code set.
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

	
	/**
	 * Attached counterpart of PBCCRCDettachedSign. The same rule applies: a negative result still
	 * returns an object carrying the code.
	 */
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
	 * Only the signed value is sent; on success the result also carries the plain text that the
	 * server returned with the signer certificate and signing time.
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
     * Returns the signer certificate wrapped in a GenericCertificate, or null. After a null,
     * getReturnCode tells -1026 (empty input), -1004 (no response) and server errors apart.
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
     * Same flow as dettachedVerify but names VerifyDetachedSignedValueProcessor and does no local
     * input checks. certStr is Base64-decoded and sent as the signature value.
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
        // First requests the list of stored DNs (signCertDN "all"), then downloads each entry with
        // the single-argument overload. Entries whose download yields null are skipped, and an
        // entry whose bank code repeats replaces the earlier one in the map. After the loop,
        // returnCode holds the code of the last download.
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
                // The list comes back '|'-separated in signCertDN, so "A|B" leads to two
                // downloads. A missing or empty list returns null, not an empty map.
                if (dns != null && !dns.equals("")) {
                    String[] pieces = dns.split("\\|");
                    int length = pieces.length;
                    for (int i = 0; i < length; i++) {
                        GenericCertificate[] certs = this
                                .getGenericCertificate(pieces[i]);
                        if (certs != null) {
                            // Each value is the one-element array returned by
                            // getGenericCertificate(String), keyed by that certificate's bank
                            // code.
                            map.put(certs[0].getBankcode(), certs);
                        }
                    }
                    return map;
                } else {
                    logString("getGenericCertificate.getCertDNList{no cert found}");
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
     * The argument is sent as the DN to look up, whatever its name says. A successful response
     * without a certificate returns null with a non-negative returnCode, so callers that only test
     * returnCode still need the null check.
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
                    // Always a one-element array; callers read certs[0].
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
     * Prints the exception and its full stack trace to System.out, framed with the shared
     * timestamp, only in debug mode.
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
     * Builds the whole framed block first and prints it with a single print call, so the frame and
     * the message come out together.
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
        // Plain System.out; nothing is printed when isDebug is false.
        System.out.print(buf.toString());
    }

    /**
     * When checkIPAddress is set, opens a TCP connection to ip:port as a reachability probe and
     * closes it again. A failed probe only makes the return value false: the service is registered
     * with cm in every case, so later requests still try it.
     */
    private boolean openConnection() {
        logString("openConnection{}");
        boolean connectionok = true;
        // optionally probe the address before the service is registered
        if (checkIPAddress){
                try {
                        // ip and port are the values that openSignServer stored just before
                        // calling this method.
                        InetSocketAddress ia = new InetSocketAddress(ip, port);
                        connection = new Socket();
                        connection.connect(ia, timeout);
                        connection.setTcpNoDelay(true);
                        connection.setSoTimeout(timeout);
                        // A linger time of 0 makes close drop the probe connection at once instead
                        // of waiting for unsent data.
                        connection.setSoLinger(true, 0);
                } catch (Exception e) {
                        logException(e);
                        connectionok = false;
                } finally {
                        try {
                                // Runs whether or not the connect succeeded; any failure while
                                // closing is ignored.
                                connection.close();
                        } catch (Exception e) {
                        }
                }
        }
        
        // The service gets the timeout and password digest current at the time of this call.
        NSPSService s = new NSPSService();
        s.setIp(ip);
        s.setPort(port);
        s.setTimeout(timeout);
        s.setApiPasswd(pwd);
        // Registration is what makes the server usable by sendMsg and sendAll.
        cm.addService(s);
        return connectionok;
    }

    /**
     * Stores ip and port, hashes the password and registers the service through openConnection. A
     * null or empty ip, or a negative port, gives -1025; port 0 passes.
     */
    public boolean openSignServer(String ip, int port, String password) {
        logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        // On this rejection no service is registered and pwd keeps its previous value.
        if (ip == null || "".equals(ip) || port < 0) {
            returnCode = -1025;
            return false;
        } else {
            this.ip = ip;
            this.port = port;
            try {
                // The password's GBK bytes are hashed with SHA1 and the digest replaces pwd, so
                // after several servers are opened pwd holds the last one's digest. A null
                // password throws inside this try and returns false with returnCode unchanged.
                MessageDigest md = MessageDigest.getInstance("SHA1");
                pwd = md.digest(password.getBytes("GBK"));
            } catch (Exception e) {
                logException(e);
                return false;
            }
            return openConnection();
        }

    }

    /**
     * Opens one or more servers; ip, port and password may each hold
     * comma-separated lists of matching length.
     */
    public boolean[] openSignServer(String ip, String port, String password) {
        // Accepts comma-separated lists for opening several servers at once. Empty ip or port
        // returns a single false entry with -1025. A non-numeric port throws NumberFormatException
        // out of this method.
        logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
            returnCode = -1025;
            return new boolean[1];
        }
        // Without a comma in ip the whole port string must be one number, and the result has one
        // entry.
        if (ip.indexOf(",") < 0) {
            boolean result[] = { openSignServer(ip, Integer.parseInt(port),
                    password) };
            return result;
        }
        // Values are matched by index: ip "h1,h2", port "9000,9001" and password "p1,p2" open
        // h1:9000 with p1 and h2:9001 with p2. The result has one entry per ip, in the same order.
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
     * Signs origBytes on the server with the key under dn and returns the Base64 signature. Unlike
     * the three-argument overload, no digest algorithm is set on the request.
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
                return Base64.encode(signed);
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
     * origBytes, signedStr and dn must all be non-empty. The Base64 signature is decoded locally
     * and sent to the PBC raw-verify processor together with the data and the DN.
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
    
    /**
     * Server-side key labels for the pin key and the transport key of the CUPSTC methods; those
     * methods spell the same strings as literals.
     */
    public static final String CUPSTC_PINKEY = "cupstcpinkey";
    public static final String CUPSTC_TRANSKEY = "cupstctranskey";
    /**
     * Static, so the probe setting applies to openConnection on every instance.
     */
    public static void setCheckIPAddress(boolean checkIPAddress) {
        PBCAgent2GCore.checkIPAddress = checkIPAddress;
    }

    private String                encoding = null;//字符集编码

    /**
     * 验证Base64格式的签名值
     *
     * @param origBytes 待验签的原文数据
     * @param signedStr Base64编码的签名值
     * @param dn 签名证书主题
     * @return 验证成功返回true,否则返回false
     */
    public boolean rawVerifySimple(byte[] origBytes, String signedStr, String dn)
    {
        // Same argument checks and return rules as rawVerify(byte[], String, String); only the
        // processor name, VerifyRawSignedValueProcessor, differs.
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn
                + "}");
        if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null
                || "".equals(dn) )
        {
            this.returnCode = -1026;
            errMsg = "plain or crypto to verify must not empty";
            return false;
        }

        NSMessage reqPro = NetSignAgentUtil.createMessage("VerifyRawSignedValueProcessor");//RAW签名验证

        reqPro.setCryptoText(Base64.decode(signedStr));
        reqPro.setPlainText(origBytes);//原文
        reqPro.setSignCertDN(dn);//签名证书DN
        NSMessageOpt ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("rawVerify{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return true; // 验证成功
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return false;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return false;
        }

    }

    /**
     * 通过长连接向NetSignServer发送请求
     *
     * @param req 请求消息
     * @return 成功返回响应消息,失败返回null并设置返回码。
     */
    protected NSMessageOpt sendMsg(NSMessage req)
    {
        // Never throws. A NetSignAgentException stores its own error code, any other exception
        // stores -9999, and null is returned either way. Most callers then set returnCode to -1004
        // on null, which replaces the stored code.
        NSMessageOpt ndo = null;
        try
        {

            ndo = cm.sendMessageUsingLongConnection(req);

        }
        catch (NetSignAgentException e)
        {
            // The stack trace goes to System.out whatever isDebug says.
            this.returnCode = e.getErrorCode();
            e.printStackTrace(System.out);
        }
        catch (java.lang.Exception e)
        {
            this.returnCode = -9999;
            e.printStackTrace(System.out);
        }
        return ndo;
    }

    /**
     * 设置字符集
     *
     * @param encoding 字符串编码
     */

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    /**
     * 设置 orderDN 参数
     *
     * @param orderdn
     */
    public void setOrderdn(int orderdn)
    {
        // Forwards to the static NetSignAgentRes.setOrderDN, so the value is not kept on this
        // instance.
        NetSignAgentRes.setOrderDN(orderdn);
    }

    /**
     * 设置返回查询的超时时间
     *
     * @param timeout
     */
    public void setTimeout(int timeout)
    {
        // Affects only services opened after this call, because openConnection passes the int
        // value to each new NSPSService when it registers it.
        this.timeout = timeout;
    }

    public String unstandardDettachedSign(byte[] origBytes, String dn, String standard)
    {
        // Same shape as dettachedSign, except that the processor name is built from standard.
        logString("unstandardDettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        if (origBytes == null)
        {
            returnCode = -1026;
            errMsg = "data to sign must not null";
            return null;
        }
        // For example, "PBCCRC" gives "PBCCRCDetachedSignProcessor", the processor
        // PBCCRCDettachedSign names directly.
        NSMessage reqPro = NetSignAgentUtil.createMessage(standard + "DetachedSignProcessor");//Detached签名

        reqPro.setPlainText(origBytes);
        reqPro.setSignCertDN(dn);//签名证书DN
        reqPro.setApiPasswd(pwd);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("unstandardDettachedSign{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return Base64.encode(ndo.getCryptoText());
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("unstandardDettachedSign{connect to server failed}");
            return null;
        }
    }

    /**
	 * 验证非标准Detached签名
	 * 
	 * @param origBytes 原文
	 * @param certStr Base64编码的签名数据
	 * @param standard	签名类型，作为处理器名称的前缀
	 * @return 验证成功，返回签名证书；失败返回null
	 */
    public GenericCertificate unstandardDettachedVerify(byte[] origBytes, String certStr,
            String standard)
    {
        // The processor name uses the same prefix rule as unstandardDettachedSign. The signer
        // certificate is requested back and, on success, returned wrapped in a GenericCertificate.
        logString("unstandardDettachedVerify{origBytes:" + origBytes + ";certStr:" + certStr + "}");
        if (origBytes == null || certStr == null || "".equals(certStr) )
        {
            returnCode = -1026;
            this.errMsg = "data to verify must not null";
            return null;
        }

        NSMessage reqPro = NetSignAgentUtil.createMessage(standard + "DetachedVerifyProcessor");//Detached验签

        reqPro.setCryptoText(Base64.decode(certStr));
        reqPro.setPlainText(origBytes);

        reqPro.setTransCert(true);

        NSMessage res = sendMsg(reqPro);
        if (res != null)
        {
            this.returnCode = res.getResult();
            logString("unstandardDettachedVerify{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                X509Certificate cert = res.getCert();
                return new GenericCertificate(cert);
            }
            else
            {
                this.errMsg = res.getErrMsg();
                return null;
            }
        }
        else
        {
            returnCode = -1004;
            logString("unstandardDettachedVerify{connect to server failed}");
            return null;
        }
    }

    /**
     * 上传外部证书到NetSignServer
     *
     * @param bankcode 银行代码
     * @param cert
     *            证书
     * @return 成功返回true，否则返回false
     */
    public boolean uploadCert(String bankcode, X509Certificate cert)
    {
        try
        {
            // Building the log text calls the certificate's string form. If that throws, the catch
            // falls back to logging only the bank code.
            logString("API uploadCert received params : \n" + " param bankcode : { " + bankcode
                    + " }\n param cert : { " + cert + " }");
        }
        catch ( Exception e )
        {
            logString("uploadCert{ bankcode:"
                    + bankcode
                    + " }");
        }
        
        // A null certificate returns false without changing returnCode. The CUPSTC callers detect
        // this by a non-negative code and substitute -1061.
        if (cert == null)
        {
            logString("uploadCert{ cert is null ! }");
            return false;
        }
        
        NSMessage reqPro = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");//上传外部证书
        
        reqPro.setCert(cert);
        reqPro.setBankID(bankcode);
        // Unlike uploadCert2AllServices, this request carries pwd as the API password.
        reqPro.setApiPasswd(this.pwd);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("uploadCert { returnCode: " + this.returnCode
                            + " }");
            
            if (this.returnCode >= 0) {
                logString("uploadCert success,received NetSignServer response success.");
                return true;
            } else { // 上传证书到NetSignServer 失败
                this.errMsg = ndo.getErrMsg();
                logString("uploadCert failed, errMsg: " + this.errMsg);
                return false;
                
            }

        }
        else
        { // 如果连接NetSignServer失败
            this.returnCode = -1004;
            logString("uploadCert failed,connect to NetSignServer failed.");
            return false;
        }

    }

    /**
     * 上传证书到所有服务
     *
     * @param bankcode 银行代码
     * @param cert 证书
     * @return 返回各服务的返回码数组，与连接顺序对应；无响应的服务对应0
     */
    public int[] uploadCert2AllServices(String bankcode, X509Certificate cert)
    {
        // Uploads through sendAll to every registered service. Apart from the null-certificate
        // check, returnCode and errMsg are left untouched.
        try
        {
            logString("uploadCert{bankcode:"
                    + bankcode
                    + ";cert:"
                    + cert
                    + "}");
        }
        catch ( Exception e )
        {
            logString("uploadCert{bankcode:"
                    + bankcode
                    + ")");
        }
        
        if (cert == null)
        {
            returnCode = -1026;
            errMsg = "cert is empty";
            return null;
        }
        NSMessage reqPro = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");//上传外部证书

        reqPro.setCert(cert);
        reqPro.setBankID(bankcode);

        // One slot per registered service; a slot whose response is null stays 0 in the returned
        // array.
        NSMessageOpt[] ndo = cm.sendAll(reqPro);
        int[] results = new int[ndo.length];

        for (int i = 0; i < results.length; i++)
        {
            if (ndo[i] != null)
            {
                results[i] = ndo[i].getResult();
            }
        }

        return results;
    }

    /**
     * 加密信封数据（使用X509证书公钥）
     *
     * @param encCert 用于加密信封数据的证书
     * @param sAlg 对称算法
     * @param plainBytes 待加密的原文
     * @return 成功返回加密数据的Base64编码，否则返回null
     */
    public String makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainBytes)
    {
        // Envelope made on the server for the public key of encCert, with the symmetric algorithm
        // sAlg. The result is the Base64 of the returned crypto text.
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");//数字信封制作
        reqPro.setPlainText(plainBytes);

        reqPro.setTransCert(true);
        try
        {
            // The certificate is first converted with NetSignAgentUtil.transcertificate. If that
            // throws NetSignAgentException, the original certificate is sent instead.
            reqPro.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        catch (NetSignAgentException e)
        {
            reqPro.setCert(encCert);
        }

        reqPro.setSymmetricalAlg(sAlg);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return Base64.encode(ndo.getCryptoText());
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            returnCode = -1004;
            logString("makeEnvelope {connect to server failed}");
            return null;
        }
    }

    /**
     * 加密信封数据
     *
     * @param plainText 待加密的原文
     * @param subject 用于加密数据的证书的主题
     * @param sAlg 对称算法
     * @return 成功返回加密数据的Base64编码，否则返回null
     */
    public String makeEnvelope(byte[] plainText, String subject, String sAlg)
    {
        // Looks the certificate up by subject first. If the lookup yields nothing, returns null
        // and returnCode keeps the lookup's code.
        GenericCertificate[] certs = getGenericCertificate(subject);
        if (certs != null)
        {
            return makeEnvelope(certs[0].getCert(), sAlg, plainText);
        }
        return null;
    }

    /**
     * 国密数字信封签名和加密
     * 
     * @param signSubject 签名证书
     * @param encCert 加密证书
     * @param digestAlg 摘要算法
     * @param sAlg 对称算法
     * @param plainText 原文
     * @return 返回Base64编码签名后加密数据
     */
    public String makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg, String sAlg, byte[] plainText)
    {
        // Signs with the key under signSubject and encrypts for encCert in one server call. The
        // certificate is converted with the same fallback as makeEnvelope.
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        
        byte[] plainBytes = plainText;
        
        reqPro.setPlainText(plainBytes);

        reqPro.setTransCert(true);
        try
        {
            reqPro.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        catch (NetSignAgentException e)
        {
            reqPro.setCert( encCert );
        }
        
        reqPro.setSignCertDN(signSubject);

        reqPro.setSymmetricalAlg(sAlg);
        reqPro.setDigestAlg(digestAlg);
        
        NSMessage ndo = sendMsg( reqPro );
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeMSEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return Base64.encode(ndo.getCryptoText());
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            returnCode = -1004;
            logString("makeMSEnvelope {connect to server failed}");
            return null;
        }
    }

    /**
     * 国密数字信封签名和加密
     * @param plainText 原文
     * @param signSubject 签名证书主题
     * @param encSubject 加密证书主题
     * @param digestAlg 摘要算法
     * @param sAlg 对称算法
     * @return 返回Base64编码的签名后加密数据
     */
    public String makeMSEnvelope(byte[] plainText, String signSubject, String encSubject, String digestAlg, String sAlg)
    {
        // Fetches the encryption certificate by subject, then delegates. The argument order here
        // differs from the other makeMSEnvelope overload.
        GenericCertificate[] certs = getGenericCertificate(encSubject);
        if (certs != null)
        {
            return makeMSEnvelope(signSubject, certs[0].getCert(), digestAlg, sAlg, plainText);
        }
        return null;
    }

	/**
	 * 数字信封解密（使用用户加密私钥）
	 * 
	 * @param encText 加密的信封
	 * @param subject 解密所使用的证书主题
	 * @return 返回Object数组， 第一个为Base64编码解密后的原文， 第二个为GenericCertificate，为解密的
	 *         证书信息；失败返回 null
	 */

    public Object[] decryptEnvelope(String encText, String subject)
    {
        // Sends the decoded envelope and the DN of the decrypting certificate. On success, returns
        // two elements: the Base64 of the decrypted text, then a GenericCertificate.
        NSMessage reqPro = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");//数字信封解密
        
        byte[] encBytes = null;
        encBytes = Base64.decode(encText);
        
        // 密文
        reqPro.setCryptoText(encBytes);
        // 私钥 证书主题
        reqPro.setEncCertDN(subject);

        NSMessageOpt ndo = sendMsg(reqPro);
        // 如果NSMessage 返回不为空
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("decryptEnvelope{returnCode:" + this.returnCode + "}");

            // 返回码大于等于 0 表示成功
            if (this.returnCode >= 0)
            {
                // The certificate details are copied from the enc* fields of the response; no
                // certificate is parsed here.
                GenericCertificate genCert = new GenericCertificate();
                genCert.setSubject(ndo.getEncSubject());
                genCert.setSer_number(ndo.getEncSerNumber());
                genCert.setIssuer_subject(ndo.getEncIssuerSubject());
                genCert.setStart_time(ndo.getEncStartTime());
                genCert.setEnd_time(ndo.getEncEndtime());

                return new Object[]{Base64.encode(ndo.getPlainText()),genCert};
            }
            else
            { // 返回码小于0 表示错误
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        { // 如果连接NetSignServer失败
            this.returnCode = -1004;
            logString("decryptEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 国密数字信封解密
     * @param encText 密文
     * @param subject 解密证书主题
     * @return 返回解密后的原文和解密后证书和签名证书主题
     */
    public Object[] decryptMSEnvelope(String encText, String subject)
    {
        return decryptMSEnvelope( encText, subject, null );
    }
    
    /**
     * 国密数字信封解密
     * @param encText 密文
     * @param subject 解密证书主题
     * @param digestAlg 摘要算法
     * @return 返回解密后的原文和解密后证书和签名证书主题
     */
    public Object[] decryptMSEnvelope(String encText, String subject, String digestAlg)
    {
        // On success returns three elements: the Base64 plain text, the decrypting certificate's
        // details and the signer's details. The last two are filled from the separate enc* and
        // sign* response fields.
        NSMessage reqPro = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");//国密数字信封解密
        
        byte[] encBytes = Base64.decode( encText );
        
        // 密文
        reqPro.setCryptoText(encBytes);
        // 解密证书主题
        reqPro.setEncCertDN(subject);
        reqPro.setDigestAlg(digestAlg);

        
        NSMessageOpt ndo = sendMsg(reqPro);
        // 如果NSMessage 返回不为空
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("decryptMSEnvelope{returnCode:" + this.returnCode + "}");

            // 返回码大于等于 0 表示成功
            if (this.returnCode >= 0)
            {
                GenericCertificate genCertEnc = new GenericCertificate();
                genCertEnc.setSubject(ndo.getEncSubject());
                genCertEnc.setSer_number(ndo.getEncSerNumber());
                genCertEnc.setIssuer_subject(ndo.getEncIssuerSubject());
                genCertEnc.setStart_time(ndo.getEncStartTime());
                genCertEnc.setEnd_time(ndo.getEncEndtime());

                GenericCertificate genCertSign = new GenericCertificate();
                genCertSign.setSubject(ndo.getSignSubject());
                genCertSign.setSer_number(ndo.getSignSerNumber());
                genCertSign.setIssuer_subject(ndo.getSignIssuerSubject());
                genCertSign.setStart_time(ndo.getSignStartTime());
                genCertSign.setEnd_time(ndo.getSignEndtime());

                return new Object[]{Base64.encode(ndo.getPlainText()),genCertEnc,genCertSign};
            }
            else
            { // 返回码小于0 表示错误
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        { // 如果连接NetSignServer失败
            this.returnCode = -1004;
            logString("decryptMSEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 通过NetSignServer做RAW签名
     *
     * @param plainBytes 待签名的原文数据
     * @param whichPkg 签名证书DN
     * @param digestAlg 摘要算法
     * @return 成功返回签名值的Base64编码格式,失败返回null。
     */
    public String rawSign(byte[] plainBytes, String whichPkg, String digestAlg)
    {
        // Same as rawSign(byte[], String) plus an explicit digest algorithm. CUPBCPRawSign and
        // CUPSTCRawSign end here with the hex text of a local digest as plainBytes. Null input
        // sets -1026 without an errMsg.
        logString("rawSign{origBytes:" + plainBytes + ";dn:" + whichPkg + "}");
        if (plainBytes == null)
        {
            this.returnCode = -1026;
            return null;
        }
        NSMessage reqPro = NetSignAgentUtil.createMessage("RAWSignProcessor");//RAW摘要签名

        reqPro.setPlainText(plainBytes);
        reqPro.setSignCertDN(whichPkg);//签名证书DN
        
        reqPro.setApiPasswd(pwd);

        reqPro.setDigestAlg(digestAlg);//摘要算法
        
        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("rawSign{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                byte[] signed = ndo.getCryptoText();

                return Base64.encode(signed);
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return null;
        }
    }

    /**
     * 以Base64格式验证Base64格式的签名值
     *
     * @param plainBytes 明文
     * @param cryptoText 签名值
     * @return 验证成功返回true,否则返回false
     */
    public boolean rawVerify(byte[] plainBytes, String cryptoText, String whichPkg, String digestAlg)
    {
        // Also the last step of CUPBCPRawVerify, CUPSTCRawVerify and the CUPCQP verify methods,
        // which pass their prepared text as plainBytes.
        logString("rawVerify{origBytes:" + plainBytes + ";signedStr:" + cryptoText + ";dn:" + whichPkg + "}");
        if (plainBytes == null || cryptoText == null || "".equals(cryptoText) || whichPkg == null
                || "".equals(whichPkg) )
        {
            this.returnCode = -1026;
            errMsg = "data to verify must not null";
            return false;
        }

        NSMessage reqPro = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");//PBC RAW签名验证

        reqPro.setCryptoText(Base64.decode(cryptoText));
        reqPro.setPlainText(plainBytes);
        reqPro.setSignCertDN(whichPkg);//签名证书DN
        reqPro.setDigestAlg(digestAlg);//摘要算法
        
        NSMessageOpt ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("rawVerify{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return true; // 验证成功
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return false;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return false;
        }
    }

    /**
     * 制作网联格式的数字信封
     *
     * @param plainText 明文数组
     * @param whichPkg  加密这个信封所使用的证书DN
     * @param encAlg    信封的对称算法
     * @return          返回信封各部分的Base64编码数组
     */
    public String[] makeWangLianEnvelope( byte[][] plainText, String whichPkg, String encAlg ) {
        // Joins all plain segments into one buffer and sends their lengths in bankName. For
        // example, segments of 3 and 5 bytes send 8 bytes with "3,5,", while a single 4-byte
        // segment sends "4" with no comma.
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
        
        // bankname变成 明文长度+","+明文长度+","
        String plainLength = "";
        
        byte[] allPlain = null;
        if( plainText == null || plainText.length == 0 )
        {
            this.returnCode = -1027;
            errMsg = "plainText must not null";
            return null;
        }
        
        for( int i = 0; i < plainText.length; i++)
        {
            // Null segments become empty arrays inside the caller's own array, so they count as
            // length 0 in the list.
            if( plainText[i] == null ){
                plainText[i] = new byte[0];
            }
        }
        
        // A single segment is sent as it is, without copying.
        if( plainText.length == 1 ){
            
            allPlain = plainText[0];
            plainLength = plainText[0].length + "";
        
        }else{
        
            for( int i = 0; i < plainText.length; i++ ){
                
                // Each pass allocates a buffer of the combined size, copies the content so far,
                // then appends the current segment.
                if( allPlain == null ){
                    allPlain = new byte[ plainText[i].length ];
                    System.arraycopy( plainText[i], 0, allPlain, 0, plainText[i].length );
                }else{
                    byte[] tmp = allPlain;
                    allPlain = new byte[ tmp.length + plainText[i].length ];
                    System.arraycopy( tmp, 0, allPlain, 0, tmp.length );
                    System.arraycopy( plainText[i], 0, allPlain, tmp.length, plainText[i].length );
                }
                
                plainLength += plainText[i].length + ",";
            }
        }
        
        reqPro.setPlainText(allPlain);

        // bankName carries the segment lengths for this processor, not a bank name.
        reqPro.setBankName(plainLength);

        reqPro.setEncCertDN(whichPkg);
        reqPro.setSymmetricalAlg(encAlg);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeWangLianEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                // The server returns all ciphertext parts packed in one value.
                // splitTextFromTransValue unpacks them, and each part is Base64-encoded in order.
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(ndo.getCryptoText());
                String[] ret = new String[cryptoText.length];
                
                for( int i = 0; i < ret.length; i++) {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("makeWangLianEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 解密网联格式的数字信封
     *
     * @param  cryptoText   Base64编码的密文数组,大小至少为2
     *              第一个元素为信封
     *              其余元素为各块密文
     * @param  whichPkg     解密所使用的证书DN
     * @return          解密后的明文数组
     */
    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String whichPkg ) {
        // cryptoText[0] is the envelope and is sent as cryptoText. The other elements are decoded,
        // joined and sent in hashValue with their lengths in bankName. Fewer than two elements
        // gives -1022.
        NSMessage reqPro = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        
        // bankname变成 密文长度+","+密文长度+","
        String cryptoLength = "";
        
        byte[] allCrypto = null;
        if( cryptoText == null || cryptoText.length < 2 )
        {
            this.returnCode = -1022;
            errMsg = "cryptoText must not null";
            return null;
        }
        
        for( int i = 0; i < cryptoText.length; i++)
        {
            // Null entries are replaced with empty strings in the caller's array before decoding.
            if( cryptoText[i] == null ){
                cryptoText[i] = "";
            }
        }
        
        // With exactly two elements the length has no trailing comma ("16"). With more, every
        // length is followed by one, so 16- and 32-byte parts give "16,32," and a 48-byte
        // hashValue.
        if( cryptoText.length ==2 ) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        }else {
        for( int i = 1; i < cryptoText.length; i++ ){
            
            byte[] cryptbs = Base64.decode(cryptoText[i]);
            
            if( allCrypto == null ){
                allCrypto = new byte[ cryptbs.length ];
                System.arraycopy( cryptbs, 0, allCrypto, 0, cryptbs.length );
            }else{
                byte[] tmp = allCrypto;
                allCrypto = new byte[ tmp.length + cryptbs.length ];
                System.arraycopy( tmp, 0, allCrypto, 0, tmp.length );
                System.arraycopy( cryptbs, 0, allCrypto, tmp.length, cryptbs.length );
            }
            
            cryptoLength += cryptbs.length + ",";
        }
        }

        reqPro.setEncCertDN(whichPkg);
        // The envelope is decoded separately from the data parts.
        reqPro.setCryptoText(Base64.decode( cryptoText[0] ));

        reqPro.setHashValue(allCrypto);
        reqPro.setBankName(cryptoLength);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("decryptWangLianEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                // The plain parts come back packed and are returned in the order they were packed.
                byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(ndo.getPlainText());
                return plainText;
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("decryptWangLianEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 解密对称密钥并设置对称密钥标识
     *
     * @param cryptoText    密文
     * @param decKeylable   解密参数
     * @param destKeyLable  目标密钥名称
     * @param modAndPadding 模式和填充方式
     * @return 成功返回true，否则返回false
     */
    public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable,
            String destKeyLable, String modAndPadding ) {
        return decryptAndSetSymmKey( cryptoText, decKeylable, modAndPadding, destKeyLable, null );
    }
    
    // 未实现，始终返回false
    private boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable, String modAndPadding,
            String destKeyLable, String certDN) {
        return false;
    }

    /**
     * 根据证书解密对称密钥并设置对称密钥标识
     *
     * @param cryptoText   密文
     * @param keyLable     目标密钥名称
     * @param encSign      证书DN
     * @param mode         算法
     * @return 成功返回true，否则返回false
     */
    public boolean decryptAndSetSymmKey(byte[] cryptoText, String keyLable, String encSign, String mode) {
        // Maps onto the seven-argument overload: keyLable becomes the destination label, encSign
        // the certificate DN and mode the algorithm. No decryption label and no IV are sent, and
        // the mode and padding default to "/ECB/NoPadding".
        return decryptAndSetSymmKey(cryptoText, null, null, keyLable, encSign, mode, null);
    }

    /**
     * 制作网联格式的数字信封，原文从输入流读取，加密后的数据写入输出流
     *
     * @param stream 原文输入流
     * @param whichPkg 加密证书DN
     * @param encAlg 对称算法
     * @param cryOut 密文输出流
     * @return 成功返回加密后对称密钥的Base64编码，否则返回null
     */
    public String makeWangLianEnvelope(InputStream stream, String whichPkg, String encAlg, OutputStream cryOut) {
        // Only the certificate DN and the algorithm go to the server; the data in stream is
        // encrypted locally into cryOut. Returns the Base64 of part 0 of the server's reply, or
        // null with -1022 if the local cipher fails.
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");

        reqPro.setEncCertDN(whichPkg);
        
        reqPro.setSymmetricalAlg(encAlg);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeWangLianEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                // Part 0 is returned to the caller; part 1 is used as the key for the local stream
                // cipher.
                byte[][] cipher = NetSignAgentUtil.splitTextFromTransValue(ndo.getCryptoText());
                String ret = Base64.encode( cipher[0] );

                try
                {
                    // Any casing of "SM4" uses the SM4 stream helper. Any other name is passed to
                    // symmCipher together with the mode string "/ECB/PKCS5Padding".
                    if( encAlg.toUpperCase().equals("SM4") ) {
                        NetSignAgentUtil.symmCipherSM4(stream, cryOut, cipher[1], null, SM4ECB.ENC_MOD);
                    }else {
                        NetSignAgentUtil.symmCipher(stream, cryOut, cipher[1], null, encAlg, "/ECB/PKCS5Padding",
                                Cipher.ENCRYPT_MODE);
                    }
                    return ret;
                }
                catch ( Exception e )
                {
                    e.printStackTrace(System.out);
                    
                    // -1022 marks a local cipher failure after a successful server call; cryOut
                    // may already hold partial output.
                    returnCode = -1022;
                    this.errMsg = ndo.getErrMsg();
                    
                    return null;
                }
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("makeWangLianEnvelope {connect to server failed}");
            return null;
        }
    }
    /**
     * 获得NetSignServer服务器的信息
     *
     * @param option 未使用
     * @return 成功返回服务器信息，否则返回null
     */
    public String getServerInfo( String option )
    {
        NSMessage reqPro = NetSignAgentUtil.createMessage("GetServerInfoProcessor");//获取服务器信息
        
        reqPro.setSignCertDN( "cavium" );
        
        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("getServerInfo{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                // The reply's plain text is decoded with the platform default charset.
                return new String( ndo.getPlainText() );
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("getServerInfo {connect to server failed}");
            return null;
        }
    }
    /**
     * 发送给服务端的API密码。
     */
    private byte[] pwd;
    
    /**
     * 服务端返回的错误信息。
     */
    protected String errMsg;
    /**
     * 解密通联数字信封。
     * @param envelope 数字信封。
     * @param cryptoText 加密的内容。
     * @param dn 信封加密证书。
     * @param plainText 解密后的内容写入本输出流。
     */
    public void decryptWangLianEnvelope(String envelope, InputStream cryptoText,
                                          String dn, OutputStream plainText)
    {
        // The server only opens the envelope; the bulk data in cryptoText is decrypted locally
        // into plainText and never sent.
        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        try {

            // A stream whose available() reports 0 counts as having no data and is rejected with
            // -1026; an IOException from that check becomes -1022.
            if (envelope == null || cryptoText == null || cryptoText.available() ==0 || plainText == null)
            {
                returnCode = -1026;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            returnCode = -1022;
            return;
        }
        req.setEncCertDN(dn);

        // 数字信封为Base64编码，先解码。
        req.setCryptoText(Base64.decode(envelope));
        NSMessage res = sendMsg(req);
        if (res != null)
        {
            returnCode = res.getResult();
            logString("decryptWangLianEnvelope{returnCode:" + returnCode + "}");
            if (returnCode >= 0)
            {
                // Part 0 of the server's reply holds the opened envelope.
                byte[][] plain = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                try
                {
                    // WangLianUtil reads the algorithm name and then the key out of that part; the
                    // name also selects the SM4 or the generic stream helper.
                    String encAlg = WangLianUtil.getSymmAlg(plain[0]);
                    byte[] key =WangLianUtil.getKeyInPlainEnv(plain[0], encAlg);
                    
                    if(encAlg.toUpperCase().equals("SM4"))
                    {
                    	 NetSignAgentUtil.symmCipherSM4(cryptoText, plainText, key, null,SM4ECB.DEC_MOD);
                    }else
                    {
                    	NetSignAgentUtil.symmCipher(cryptoText, plainText, key, null, encAlg, "/ECB/PKCS5Padding", Cipher.DECRYPT_MODE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace(System.out);
                    // -1027 marks a local decryption failure after the server succeeded; plainText
                    // may already hold partial output.
                    returnCode = -1027;
                }
                return;
            }
            errMsg = res.getErrMsg();
            return;
        }
        returnCode = -1004;
        logString("decryptWangLianEnvelope {" + "connect to server failed" + "}");
    }
    /**
     * 组建PCAC数字信封。
     * @param plainText 各段明文，拼接后发送，各段长度以逗号分隔另行发送。
     * @param dn 信封加密证书DN。
     * @param encAlg 对称加密算法名。
     * @return 组装好的信封各段的Base64编码，失败返回null。
     */
    public String[] makePCACEnvelope(byte[][] plainText, String dn, String encAlg)
    {
        // Same packing as makeWangLianEnvelope: the segments are joined into one buffer and their
        // lengths go comma-separated in bankName ("3,5," for two segments, "4" for one). An empty
        // array gives -1027. Null segments are not replaced here.
        NSMessage req = NetSignAgentUtil.createMessage("MakePCACTYSHEnvelopeProcessor");
        String plainLength = "";
        byte[] allPlain = null;
        if(plainText.length == 0)
        {
            returnCode = -1027;
            return null;
        }else if(plainText.length != 1)
        {
            for(int i=0;i<plainText.length;i++)
            {
                if(allPlain == null)
                {
                    // On the first pass i is 0, so plainText[0] is copied; later passes append
                    // plainText[i].
                    allPlain = new byte[plainText[0].length];
                    System.arraycopy(plainText[0], 0,allPlain, 0, plainText[0].length);
                }else
                {
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length+plainText[i].length];
                    System.arraycopy(tmp, 0,allPlain, 0, tmp.length);
                    System.arraycopy(plainText[i], 0,allPlain, tmp.length, plainText[i].length);
                }
                plainLength += plainText[i].length + ",";
            }
        }else
        {
            allPlain = plainText[0];
            plainLength += plainText[0].length;
        }
        req.setPlainText(allPlain);

        // BankName中放的是各段明文的长度。
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("makePCACEnvelope{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                String[] ret =  new String[cryptoText.length];
                for(int i=0;i<ret.length;i++)
                {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("makePCACEnvelope{" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 解密PCAC数字信封。
     * @param cryptoText cryptoText[0]为数字信封，其后各项为Base64编码的密文段。
     * @param dn 信封加密证书DN。
     * @param encAlg 对称加密算法名。
     * @return 解密后的各段内容。解密不了返回null。
     */
    public byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg)
    {
        // Fewer than two elements gives -1022. Element 0 is the envelope; the others are decoded,
        // joined into hashValue and listed by length in bankName, as in decryptWangLianEnvelope,
        // and encAlg is sent as well.
        NSMessage req = NetSignAgentUtil.createMessage("DecryptPCACTYSHEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;
        if(cryptoText.length < 2)
        {
            returnCode = -1022;
            return null;
        }else if(cryptoText.length != 2)
        {
            for(int i=1;i<cryptoText.length;i++)
            {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if(allCrypto == null)
                {
                    allCrypto= new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0,allCrypto, 0, cryptbs.length);
                }else
                {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0,allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0,allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength += cryptbs.length + ",";
            }
        }else
        {
            // Exactly two elements: a single length with no trailing comma.
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength += allCrypto.length;
        }
        req.setEncCertDN(dn);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        // 其余密文段拼接在一起，每段长度放在cryptoLength里面。
        req.setHashValue(allCrypto);
        req.setSymmetricalAlg(encAlg);
        req.setBankName(cryptoLength);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("decryptPCACEnvelope{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                return plainText;
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("decryptPCACEnvelope {" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 对摘要签名。
     * @param digest 摘要
     * @param dn 签名证书。
     * @param digestAlg 摘要算法名。
     * @return 签名结果。
     */
    public String rawSignHash(byte[] digest, String dn, String digestAlg)
    {
        // digest must already be the hash value. It is sent as the plain text to the hash-sign
        // processor together with its algorithm name and pwd.
        logString("rawSignHash{origBytes:" + digest + ";dn:" + dn + "}");
        if (digest == null) 
        {
            returnCode = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);
        req.setApiPasswd(pwd);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawSign{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("rawSign{" + "connect to server failed" + "}");
        return null;
    }
    /**
     *
     * 验证签名值。
     *
     * @param dn 签名证书DN。
     * @param digestAlg 摘要算法名。
     * @return 是否验证成功，返回真表示验证成功。
     */
    public boolean rawVerifyHash(byte[] digest, String signedStr, String dn, String digestAlg)
    {
        // Counterpart of rawSignHash: the caller's digest and the decoded signature go to the
        // hash-verify processor. Empty inputs give -1026 without an errMsg.
        logString("rawVerifyHash{origBytes:" + digest + ";signedStr:" + signedStr
                         + ";dn:" + dn + "}");

        if (digest == null || signedStr == null || "".equals(signedStr) || dn == null
                || "".equals(dn)) 
        {
            returnCode = -1026;
            return false;
        }
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
        req.setCryptoText(Base64.decode(signedStr));
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawVerifyHash{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return true;
            }
            errMsg = res.getErrMsg();
            return false;
        }
        returnCode = -1004;
        logString("rawVerifyHash{" + "connect to server failed" + "}");
        return false;
    }
    /**
     * 银联无卡支付中的签名。先对原文做摘要（SM3，其余均用SHA256），再将摘要发送到服务端签名。
     * @param plain 明文。不用传递摘要值。
     * @param digestAlg 摘要算法，0表示SHA256，1表示SM3。
     * @param dn 签名证书的DN。
     * @return 明文的签名值，Base64编码。
     * 失败则返回null。
     */
    public String CUPNCPRawSign(byte[] plain, String dn, String digestAlg)
    {
        // Hashes locally and sends only the digest, with the final algorithm name and pwd.
        logString("CUPNCPRawSign{plain:" + plain + ";digestAlg:" + digestAlg
                         + ";dn:" + dn + "}");
        if (plain == null || digestAlg == null || "".equals(digestAlg)) 
        {
            returnCode = -1026;
            return null;
        }

        // The name is upper-cased and then mapped: "0" and "SHA-256" become "SHA256", and "1"
        // becomes "SM3". So "sha-256" becomes "SHA-256" and then "SHA256".
        digestAlg = digestAlg.toUpperCase();
        if(digestAlg.equals("0"))
            digestAlg = "SHA256";
        else if(digestAlg.equals("1"))
            digestAlg = "SM3";
        else if(digestAlg.equals("SHA-256"))
        	digestAlg = "SHA256";
        // 根据传递的摘要算法名，对原文做摘要。
        byte[] digest = null;
        // Only "SM3" uses SM3. Every other name is hashed with SHA256 and sent to the server under
        // that name.
        if(digestAlg.equals("SM3"))
        {
            digest = SM3.SM3Digest(plain);
        }else
        {
            try 
            {
                // Requests SHA256 from the provider registered in the static block. Any failure
                // gives -100101 and null.
                MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) 
            {
                e.printStackTrace();
                returnCode = -100101;
                return null;
            }
        }

        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
        // 发送到服务端的是根据传递的摘要算法名，得到的摘要。
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setApiPasswd(pwd);
        req.setDigestAlg(digestAlg);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawSign{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("rawSign{" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 银联无卡支付中的验签。先对原文做摘要（SM3，其余均用SHA256），再将摘要值和签名值发送到服务端进行验证。
     * @param plain 明文。
     * @param signature 签名，Base64编码。
     * @param digestAlg 摘要算法，0表示SHA256，1表示SM3。
     * @param dn 签名证书的DN。
     * @return true验签成功，false验签失败。
     */
    public boolean CUPNCPRawVerify(byte[] plain, String signature, String dn, String digestAlg)
    {
        // Uses the same name mapping and the same local digest as CUPNCPRawSign, so both sides
        // hash alike. The Base64 signature is decoded locally.
        logString("CUPNCPRawVerify{plain:" + plain + ";digestAlg:" + digestAlg
                         + ";dn:" + dn + "}");

        if (plain == null || digestAlg == null || "".equals(digestAlg) || signature == null || "".equals(signature)) 
        {
            returnCode = -1026;
            return false;
        }
        
        digestAlg = digestAlg.toUpperCase();
        if(digestAlg.equals("0"))
            digestAlg = "SHA256";
        else if(digestAlg.equals("1"))
            digestAlg = "SM3";
        else if(digestAlg.equals("SHA-256"))
        	digestAlg = "SHA256";
        // 根据传递的摘要算法名，对原文做摘要。
        byte[] digest = null;
        if(digestAlg.equals("SM3"))
        {
            digest = SM3.SM3Digest(plain);
        }else
        {
            try 
            {
                MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) 
            {
                e.printStackTrace();
                returnCode = -100101;
                return false;
            }
        }

        // Only the digest, the signature, the DN and the algorithm name are sent.
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
        req.setCryptoText(Base64.decode(signature));
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("rawVerify{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return true;
            }
            errMsg = res.getErrMsg();
            return false;
        }
        returnCode = -1004;
        logString("rawSign{" + "connect to server failed" + "}");
        return false;
    }
    /**
     * 银联无卡支付中的加密。
     * @param plain 明文。
     * @param subject 证书DN。
     * @param encAlg 0代表DESede加密。1表示SM4加密。
     * @return 服务端返回的各段密文的Base64编码,失败返回null。
     */
    public String[] CUPNCPEncrypt(byte[] plain, String subject, String encAlg)
    {
        // Encrypts on the server for the certificate named subject. A successful reply with empty
        // ciphertext becomes -100203; otherwise the packed parts are split and Base64-encoded in
        // order.
        if (plain == null || subject == null || "".equals(subject)) 
        {
            returnCode = -1026;
            return null;
        }
        // "0" becomes "DESEde" and "1" becomes "SM4"; any other value, null included, is sent
        // unchanged.
        if ("0".equals(encAlg)) {
            encAlg = "DESEde";
        }
        if ("1".equals(encAlg)) {
            encAlg = "SM4";
        }
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
        req.setPlainText(plain);
        req.setEncCertDN(subject);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res == null) 
        {
            returnCode = -1004;
            logString("CUPNCPEncrypt {" + "connect to server failed" + "}");
            return null;
        }

        returnCode = res.getResult();
        logString("CUPNCPEncrypt{returnCode:" + returnCode + "}");
        if (returnCode < 0) 
        {
            errMsg = res.getErrMsg();
            return null;
        } else 
        {
            byte[] retCrypto =  res.getCryptoText();
            // Checked before splitting.
            if(isEmpty(retCrypto))
            {
                returnCode = -100203;
                return null;
            }
            byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(retCrypto);
            String[] ret = new String[cryptoText.length];
            for(int i=0;i<ret.length;i++)
            {
                ret[i] = Base64.encode(cryptoText[i]);
            }
            return ret;
        }
    }
    /**
     * 银联无卡支付中的解密。
     * @param cryptoText 密文，cryptoText[0]和cryptoText[1]均为Base64编码。
     * @param subject 证书DN。
     * @param encAlg 0代表DESede加密。1表示SM4加密。
     * @return 明文的字节数组，失败返回null。
     */
    public byte[] CUPNCPDecrypt(String[] cryptoText, String subject, String encAlg)
    {
        // Needs at least two parts: part 0 goes into cryptoText and part 1 into hashValue.
        // Elements beyond the second are not sent. encAlg is mapped as in CUPNCPEncrypt.
        if (cryptoText == null || subject == null || "".equals(subject) || cryptoText.length<2) 
        {
            returnCode = -1026;
            return null;
        }
        if ("0".equals(encAlg)) {
            encAlg = "DESEde";
        }
        if ("1".equals(encAlg)) {
            encAlg = "SM4";
        }
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
        req.setEncCertDN(subject);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(Base64.decode(cryptoText[1]));
        req.setSymmetricalAlg(encAlg);
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("CUPNCPDecrypt{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return res.getPlainText();
            }
            errMsg = res.getErrMsg();
            return null;
        }
        returnCode = -1004;
        logString("CUPNCPDecrypt {" + "connect to server failed" + "}");
        return null;
    }
    /**
     * 银联电子社保卡磁条卡中的签名。对原文做摘要，以摘要的十六进制字符串作为待签数据。
     * @param plain 明文。
     * @param certID 证书DN。
     * @param digestAlg 摘要算法，默认SHA1，也可为SM3。
     * @return 明文的签名值，Base64编码。
     * 失败则返回null。
     */
    public String CUPBCPRawSign(byte[] plain,String certID,String digestAlg)
    {
        // Signs the hex text of the digest rather than the data itself. A 20-byte SHA1 digest
        // becomes 40 characters, signed as 40 bytes through rawSign.
        if (plain == null || "".equals(certID)) 
        {
            returnCode = -1026;
            return null;
        }
        // A null name defaults to SHA1; other names are upper-cased. If hashing fails, tbs is null
        // and rawSign rejects it.
        digestAlg = digestAlg==null? "SHA1":digestAlg.toUpperCase();
        byte[] tbs = getCUPBCPPlain(plain,digestAlg);
        return rawSign(tbs,certID,digestAlg);

    }
    /**
     * 银联电子社保卡磁条卡中的验签。对原文做摘要，以摘要的十六进制字符串作为原文，连同签名值发送到服务端进行验证。
     * @param plain 明文。
     * @param signature 签名，Base64编码。
     * @param certID 证书DN。
     * @param digestAlg 摘要算法，默认SHA1，也可为SM3。
     * @return true验签成功，false验签失败。
     */
    public boolean CUPBCPRawVerify(byte[] plain,String signature,String certID,String digestAlg)
    {
        if (plain == null || "".equals(certID) || signature == null || "".equals(signature)) 
        {
            returnCode = -1026;
            return false;
        }
        digestAlg = digestAlg==null? "SHA1":digestAlg.toUpperCase();
        byte[] tbs = getCUPBCPPlain(plain,digestAlg);
        return rawVerify(tbs,signature,certID,digestAlg);
    }
    
    /**
     * Returns the bytes of the digest's hex text as produced by Utils.toHexString, or null with
     * -100101 when the digest cannot be computed.
     */
    private byte[] getCUPBCPPlain(byte[] plain, String digestAlg)
    {
        byte[] digest = null;
        if("SM3".equals(digestAlg))
        {
            digest = SM3.SM3Digest(plain);
        }else
        {
            try 
            {
                // Any name other than "SM3" goes to MessageDigest through the registered provider,
                // so an unknown name ends in the catch below.
                MessageDigest md = MessageDigest.getInstance(digestAlg, "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) 
            {
                e.printStackTrace();
                returnCode = -100101;
                return null;
            }
        }
        // The hex text's default-charset bytes are what gets signed or verified.
        return Utils.toHexString(digest).getBytes();
    }
        
    /**
     * 银联电子社保卡磁条卡中的加密。
     * @param plain 明文。
     * @param certID 证书DN。
     * @return 明文的加密密文, base64格式的。失败返回null。
     */
    public String CUPBCPEncrypt(byte[] plain,String certID)
    {
        // Encrypts on the server with the public key of certID, using "/ECB/PKCS1Padding".
        // Argument checks happen in asymmEncrypt.
        byte[] cipher = asymmEncrypt(plain,"/ECB/PKCS1Padding",certID);
        if(cipher != null)
        {
            return Base64.encode(cipher);
        }else
        {
            return null;
        }
    }
    /**
     * 银联电子社保卡磁条卡中的解密。
     * @param cryptoText 密文。base64格式。
     * @param certID 证书DN。
     * @return 明文的字节数组，失败返回null。
     */
    public byte[] CUPBCPDecrypt(String cryptoText,String certID)
    {
        // Decodes the Base64 locally, then decrypts on the server with the private key of certID,
        // using the same padding as CUPBCPEncrypt.
        if (cryptoText == null || cryptoText.length() == 0 || "".equals(certID)) 
        {
            returnCode = -1026;
            return null;
        }
        return asymmDecrypt(Base64.decode(cryptoText),"/ECB/PKCS1Padding",certID);
    }
    
    /**
     * 银联电子社保卡IC卡中的签名。对原文做摘要，以摘要的大写十六进制字符串作为待签数据。
     * @param plain 明文。
     * @param certID  证书DN。
     * @param digestAlg 摘要算法，默认SHA256，也可为SM3。
     * @return 明文的签名值，Base64编码。
     * 失败则返回null。
     */
    public String CUPSTCRawSign(byte[] plain,String certID,String digestAlg)
    {
        // The digest defaults to SHA256 when digestAlg is null. getCUPSTCPlain returns null for
        // any name other than SM3 or SHA256; that null stops here, so its -1111 is kept.
        if (plain == null || "".equals(certID)) 
        {
            returnCode = -1026;
            return null;
        }
        digestAlg = digestAlg==null? "SHA256":digestAlg.toUpperCase();
        byte[] tbs = getCUPSTCPlain(plain,digestAlg);
        if(tbs == null)
        {
            return null;
        }
        return rawSign(tbs,certID,digestAlg);
    }
  
    /**
     * Digests plain and returns its hex text in upper case as bytes. Any name other than "SM3" or
     * "SHA256" gives -1111 and null.
     */
    private byte[] getCUPSTCPlain(byte[] plain, String digestAlg)
    {
        byte[] digest = null;
        if("SM3".equals(digestAlg))
        {
            digest = SM3.SM3Digest(plain);           
        }else if("SHA256".equals(digestAlg))
        {
           
            // SHA256 uses the SHA256Digest class directly, with no provider lookup.
            SHA256Digest sha256Digest = new SHA256Digest();
            digest = new byte[32];
            sha256Digest.update(plain, 0, plain.length);
            sha256Digest.doFinal(digest, 0);
        }else
        {
            returnCode = -1111;
            return null;
        }
        // A 32-byte SHA256 digest becomes 64 upper-case hex characters, so a digest starting with
        // 0xAB gives text starting with "AB".
        return Utils.toHexString(digest).toUpperCase().getBytes();
    }
    /**
     * 银联电子社保卡IC卡中的验签。对原文做摘要，以摘要的大写十六进制字符串作为原文，连同签名值发送到服务端进行验证。
     * @param plain 明文。
     * @param signature 签名，Base64编码。
     * @param certID  证书DN。
     * @param digestAlg 摘要算法，默认SHA256，也可为SM3。
     * @return true验签成功，false验签失败。
     */
    public boolean CUPSTCRawVerify(byte[] plain,String signature,String certID,String digestAlg)
    {
        // Rebuilds the same upper-case hex text as CUPSTCRawSign and verifies it through rawVerify
        // with the PBC raw-verify processor.
        if (plain == null || "".equals(certID) || signature == null || "".equals(signature)) 
        {
            returnCode = -1026;
            return false;
        }
        digestAlg = digestAlg==null? "SHA256":digestAlg.toUpperCase();
        byte[] tbs = getCUPSTCPlain(plain,digestAlg);
        if(tbs == null)
        {
            return false;
        }
        return rawVerify(tbs,signature,certID,digestAlg);
    }
    /**
     * 银联电子社保卡IC卡中的加密。
     * @param plain 明文。
     * @param keyType 1表示pin密钥，3表示交易密钥。
     * @return 明文的加密密文，base64格式的。失败返回null。
     */
    public String CUPSTCEncrypt(byte[] plain,String keyType)
    {
        // keyType "1" selects the pin key label and "3" the transport key label. Any other value,
        // null included, gives -1050.
        if (keyType != null &&("1".equals(keyType) || "3".equals(keyType)))
        {
            String keylabel = "1".equals(keyType)? "cupstcpinkey":"cupstctranskey";
            // "/ECB/NoPadding": no padding is added to plain before encryption.
            byte[] enced = symmEncrypt(plain,keylabel,"/ECB/NoPadding");
            if(enced != null)
            {
                return Base64.encode(enced);
            }else
            {
                return null;
            }
        }
        returnCode = -1050;
        return null;
    }
    /**
     * 银联电子社保卡IC卡中的解密。当前密钥解不出有效数据时改用备份密钥。
     * @param cryptoText 密文。base64格式。
     * @param keyType 1表示pin密钥，3表示交易密钥。
     * @return 明文的字节数组，失败返回null。
     */
    public byte[] CUPSTCDecrypt(String cryptoText,String keyType)
    {
        // Tries the current key label first. If that fails, or the result does not look like JSON,
        // it retries with the same label plus ".bak".
        if (keyType != null &&("1".equals(keyType) || "3".equals(keyType)))
        {
            String keylabel = "1".equals(keyType)? "cupstcpinkey":"cupstctranskey";
            byte[] deced = symmDecrypt(Base64.decode(cryptoText),keylabel,"/ECB/NoPadding");
            if(deced != null && checkCUPSTCDATA(deced))
            {
                return deced;
            }else
            {
                // For example "cupstctranskey.bak". A backup result that still fails the JSON
                // check sets -1014; a failed backup call keeps its own code.
                deced = symmDecrypt(Base64.decode(cryptoText),keylabel+".bak","/ECB/NoPadding");
                if(deced != null)
                {
                    if(checkCUPSTCDATA(deced))
                    {
                        return deced;
                    }else
                    {
                        returnCode = -1014;
                        return null;
                    }
                } else
                {
                    return null;
                }
            }
        }
        returnCode = -1050;
        return null;
   }
    
    
    /**
     * Decodes with the platform default charset and trims. The data counts as valid only if it
     * then starts with '{', which is how CUPSTCDecrypt tells a decrypt with the wrong key from a
     * good one.
     */
    private boolean checkCUPSTCDATA(byte[] decData)
    {
        String str = new String(decData).trim();
        if(str.startsWith("{"))
        {
            return true;
        }else
        {
            return false;
        }
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的加密。
     * @param keyText 密钥。
     * @param certID 证书dn。
     * @return 加密结果的base64编码。
     */
    public String CUPSTCEncryptWorkingKey(String keyText, String certID)
    {
        // Encrypts the default-charset bytes of keyText with the certificate's public key, using
        // "/ECB/PKCS1Padding". CUPSTCEncryptAndSign passes whole JSON objects through here.
        byte[] plainText = null;
        plainText= keyText.getBytes();
        byte[] enced = asymmEncrypt(plainText,"/ECB/PKCS1Padding",certID);
        if(enced != null)
        {
            return Base64.encode(enced);
        }else
        {
            return null;
        }
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的解密。
     * @param cryptoText 加密的密钥。
     * @param certID 证书dn。
     * @return 明文密钥。
     */
    public String CUPSTCDecryptWorkingKey(String cryptoText, String certID)
    {
        // Reverse of CUPSTCEncryptWorkingKey; the decrypted bytes become a String in the platform
        // default charset.
        byte[] deced = asymmDecrypt(Base64.decode(cryptoText),"/ECB/PKCS1Padding",certID);
        if(deced != null)
        {
            return new String(deced);
        }else
        {
            return null;
        }
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的更新。未实现，始终返回false。
     */
    public boolean CUPSTCRenewKey(String keytype)
    {
        return false;
    }
    
    /**
     * 银联电子社保卡IC卡工作密钥的设置。
     * @param key 十六进制的密钥。
     * @param keytype 1表示pin密钥，3表示交易密钥。
     * @return 设置失败则返回false。
     */
    public boolean CUPSTCSetWorkingKey(String key, String keytype)
    {
        // Converts the hex key into exactly half its length in bytes, then stores it as a DESede
        // key under the pin or transport label, with backup requested.
        if(key == null || key.length() == 0 || keytype == null || "".equals(keytype))
        {
            returnCode = -1026;
            return false;
        }
        if(!keytype.equals("1") && !keytype.equals("3"))
        {
            returnCode = -1050;
            return false;
        }
        // Odd-length hex gets a leading '0', so "ABC" becomes "0ABC" and every byte has two
        // digits.
        if(key.length() % 2 == 1)
        {
            key = "0"+key;
        }
        // BigInteger yields a minimal two's-complement array: "FF" gives {0x00, 0xFF}, one byte
        // too many, and "0001" gives {0x01}, one byte short. The branches below trim or left-pad
        // to key.length()/2 bytes.
        byte[] keyData = new BigInteger(key, 16).toByteArray();
        // 去掉BigInteger为符号位补出的前导字节。
        if(keyData.length > (key.length()/2))
        {
            byte[] tmp = new byte[key.length()/2];
            System.arraycopy(keyData, keyData.length-tmp.length, tmp, 0, tmp.length);
            keyData = tmp;
        }
        else if(keyData.length < (key.length()/2))
        {
            // 前导零字节被省略时在前面补0
            byte[] tmp = new byte[key.length()/2];
            System.arraycopy(keyData, 0, tmp, tmp.length-keyData.length, keyData.length);
            keyData = tmp;
        }
        // Only "1" and "3" reach this point.
        if(keytype.equals("1"))
        {
            return setWorkingKey("cupstcpinkey",keyData,"DESEde",true);
        }else
        {
            return setWorkingKey("cupstctranskey",keyData,"DESEde",true);
        }
    }

    /**
     * 在服务端按标签保存对称密钥。
     * @param keyLabel 密钥标签。
     * @param key 密钥。
     * @param keyType 对称算法名。
     * @param needBackup 是否备份原密钥。
     * @return 设置失败则返回false。
     */
    public boolean setWorkingKey(String keyLabel,byte[] key, String keyType,boolean needBackup)
    {      
        // Stores a symmetric key on the server. An empty key or algorithm gives -1026 before
        // sending.
        if(key == null || key.length==0 || keyType == null || "".equals(keyType))
        {
            returnCode = -1026;
            return false;
        }
        NSMessage req = NetSignAgentUtil.createMessage("SetSymmKeyProcessor");
     
        req.setBankID(keyLabel);
        req.setSymmetricalAlg(keyType);
        req.setPlainText(key);
        // The label travels in bankID, the algorithm in symmetricalAlg and the raw key bytes in
        // plainText; needBackup is carried by the transCert flag.
        req.setTransCert(needBackup);
      
        NSMessage res = sendMsg(req);
        if (res != null) 
        {
            returnCode = res.getResult();
            logString("setWorkingKey{returnCode:" + returnCode + "}");
            if (returnCode >= 0) 
            {
                return true;
            }
            errMsg = res.getErrMsg();
            return false;
        }
        returnCode = -1004;
        logString("setWorkingKey{" + "connect to server failed" + "}");
        return false;
    }
    
	protected static final int TYPE_RSA_1024 = 0;
	protected static final int TYPE_RSA_2048 = 1;
        protected static final int TYPE_SM2 = 2;
	
	static {
		// Runs once per class load: creates the shared logging date and formatter.
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Registers InfosecProvider only if no provider of that name exists yet. The
		// MessageDigest.getInstance(..., "INFOSEC") calls in the CUP* methods depend on it.
		if (Security.getProvider("INFOSEC") == null) {
                    Security.addProvider(new InfosecProvider());
		}
	}
	
	/**
	 * Same as the four-argument overload with isOmitPadding false.
	 */
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID){
		return asymmEncrypt(plain, modAndPadding, certID, false);
	}
	
	/**
	 * One processor serves both directions: bankID "enc" here and "dec" in asymmDecrypt.
	 * modAndPadding travels in symmetricalAlg and certID in encCertDN.
	 */
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID, boolean isOmitPadding) {
		if (plain == null || plain.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("enc");
		req.setSymmetricalAlg(modAndPadding);
		req.setPlainText(plain);
		req.setEncCertDN(certID);
		// isOmitPadding is carried by the usedTSA flag of the request.
		req.setUsedTSA(isOmitPadding);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("asymmEncrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getCryptoText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("asymmEncrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Decrypts with the private key behind certID; the result is the plain text of the reply.
	 * Empty input or an empty mode gives -1026.
	 */
	public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
		if (cryptoText == null || cryptoText.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("asymmDecrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getPlainText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("asymmDecrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Raw-key variant: the key travels in hashValue and the mode-and-padding string in bankName.
	 * symmetricalAlg is not checked locally.
	 */
	public byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg, String modAndPadding) {
		if (plainText == null || plainText.length == 0 || key == null || key.length == 0 || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc");
		req.setHashValue(key);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setPlainText(plainText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getCryptoText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Label variant: the key is named by keyLabel in encCertDN instead of being sent, so no
	 * algorithm is set on the request.
	 */
	public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modAndPadding) {
		if (plainText == null || plainText.length == 0 || keyLabel == null || "".equals(keyLabel) || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modAndPadding);
		req.setPlainText(plainText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getCryptoText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Label variant of decryption, used by the CUPSTC decrypt methods and decPin; same field
	 * layout as symmEncrypt(byte[], String, String), with bankID "dec".
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modAndPadding) {
		if (cryptoText == null || cryptoText.length == 0 || keyLabel == null || "".equals(keyLabel) || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modAndPadding);
		req.setCryptoText(cryptoText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getPlainText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Raw-key decryption; same field layout as symmEncrypt(byte[], byte[], String, String), with
	 * bankID "dec".
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg, String modAndPadding) {
		if (cryptoText == null || cryptoText.length == 0 || key == null || key.length == 0 || modAndPadding == null
				|| "".equals(modAndPadding)) {
			returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setHashValue(key);
		req.setBankName(modAndPadding);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setCryptoText(cryptoText);

		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (returnCode >= 0)
				return res.getPlainText();
			else{
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}
	
	/**
	 * Sends msg to the debug processor and records only the result code; a null msg is sent as the
	 * bytes of "null".
	 */
	public void clientDebug(byte[] msg) {
		if (msg == null) {
			msg = "null".getBytes();
		}
		NSMessage req = NetSignAgentUtil.createMessage("ClientDebugProcessor");
		req.setPlainText(msg);
		
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
		} else {
			returnCode = -1004;
			logString("CUPBCPDecrypt{connect to server failed}");
		}
	}

        /**
         * Static, default true: every instance probes addresses in openConnection until
         * setCheckIPAddress(false) is called.
         */
        static boolean checkIPAddress = true;
        
        /**
         * Poolable hook with nothing to prepare; servers are opened by openSignServer.
         */
        @Override
	public void init(Object para) throws  Exception{
	}

        /**
         * Poolable hook: closes the probe socket and the communicator through closeSignServer.
         */
        @Override
	public void destory() throws Exception{
		closeSignServer();
	}
	
        /**
         * Always false, so no two agents compare equal through this overload; Object.equals is not
         * overridden.
         */
        @Override
	public boolean equals(Poolable p) {
		return false;
	}
	
        /**
         * The hash is computed on the server; the digest comes back in cryptoText and is returned
         * as Base64.
         */
        public String messageDigest(byte[] plain, String digestAlg) {
            if (plain == null || digestAlg == null) {
                returnCode = -1026;
                return null;
            }

            NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");

            req.setPlainText(plain);
            req.setDigestAlg(digestAlg);

            NSMessage res = sendMsg(req);
            if (res != null) {
                returnCode = res.getResult();
                logString("messageDigest{returnCode:" + returnCode + "}");
                if (returnCode >= 0) {
                    return Base64.encode(res.getCryptoText());
                } else {
                    errMsg = res.getErrMsg();
                    return null;
                }
            } else {
                returnCode = -1004;
                logString("messageDigest{connect to server failed}");
                return null;
            }
	}
        /**
         * Charset used by the CUPSTC JSON methods and by the JSON parsers of makeSpecialWLEnvelope
         * and makeCUPFacePayWLEnvelope.
         */
        public void setCUPSTCEncoding(String encoding) {
            this.CUPSTCEncoding = encoding;
        }
        
        public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {
            // Parses the JSON with CUPSTCEncoding, encrypts or key-wraps the encryptData node
            // according to txnType, Base64-encodes riskInfo, then builds the sign string and adds
            // signature. Signing comes last so the signature covers the encrypted and encoded
            // fields, which is the state CUPSTCDecryptAndVerify checks before it decrypts
            // anything.
            JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
            String encryptResult = null, signString = null, signature = null, cerFile = null;
            GenericCertificate[] certs = null;
            JsonObject jsonObject = null;
            JsonValueObject encryptData = null, riskInfo = null;

            // 原始交易报文和签名证书序列号不允许为空
            if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
                returnCode = -1026;
                return null;
            }
            // 将请求报文字符串加载至消息JSON
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1060;
                return null;
            }
            
            // 请求报文字符串加载至JSON失败
            if (PBCAgent2GUtil.empty(jsonObject)) {
                returnCode = -1062;
                return null;
            }

            String newKey = null, keyTp = null, keyLb = null, txnType = null;

            // 获取交易类型
            txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
            if (PBCAgent2GUtil.empty(txnType)) {
                returnCode = -1061;
                return null;
            }
            // 获取请求报文待加密节点
            try {
                // A node that is not a JSON object makes the cast throw, reported as -1063.
                encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1063;
                return null;
            }
            // 如果该节点为空且交易类型不是SA008则返回参数错误
            if (PBCAgent2GUtil.empty(encryptData) && !txnType.equals("SA008")) {
                // Only SA008 may leave out encryptData.
                returnCode = -1061;
                return null;
            }

            // 交易类型为密钥派生请求
            if ("SA009".equals(txnType)) {
                // 获取待加密节点新密钥标签
                JsonObject encryptJson = (JsonObject) encryptData.getValue();

                // SA009 carries a new working key. When newKey is given together with keyTp or
                // keyLabel, that key is stored first; the whole encryptData object is then
                // encrypted with the public key of encryptCertID instead of a symmetric key.
                newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
                keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
                keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");

                // 导入密钥时，当keyTp和keyLabel都为空则为参数错误
                if (PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))) {
                    // A negative code from storing the key ends the call before anything is
                    // encrypted.
                    CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
                    if (getReturnCode() < 0) {
                        return null;
                    }
                }

                // 加密证书序列号不能为空
                if (PBCAgent2GUtil.empty(encryptCertID)) {
                    returnCode = -1026;
                    return null;
                } else {
                    // The JSON text of encryptData is encrypted, and the node is replaced by the
                    // Base64 string.
                    encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);

                    if (getReturnCode() < 0) {
                        return null;
                    }
                    if (PBCAgent2GUtil.empty(encryptResult)) {
                        returnCode = -1080;
                        return null;
                    } else {
                        PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
                    }
                }
            } else if ("SA008".equals(txnType)) {
                // SA008 encrypts encryptData only if it is present, then attaches the signing
                // certificate itself in cerFile; CUPSTCDecryptAndVerify uploads that certificate
                // on the other side.
                if (PBCAgent2GUtil.notEmpty(encryptData)) {
                    try {
                        // An unsupported CUPSTCEncoding is only printed. encryptResult then stays
                        // null and the empty check below sets -1080.
                        encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3");
                        if (getReturnCode() < 0) {
                            return null;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (PBCAgent2GUtil.empty(encryptResult)) {
                        returnCode = -1080;
                        return null;
                    }
                    PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult); 
                }

                // Fetches the signing certificate so its Base64 form can travel with the message.
                certs = getGenericCertificate(signCertID);
                if (getReturnCode() < 0) {
                    return null;
                }
                if (certs == null || certs[0] == null) {
                    returnCode = -1090;
                    return null;
                }
                // No certificate gives -1090 and an empty encoding gives -1091.
                cerFile = certs[0].getBase64Cert();
                if (!PBCAgent2GUtil.notEmpty(cerFile)) {
                    returnCode = -1091;
                    return null;
                }

                PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cerFile);
            } else {
                // 按CUPSTCEncoding编码得到待加密字节数组，对称加密后将Base64编码结果放入相应节点
                try {
                    // Every other txnType encrypts encryptData with the transport key (keyType
                    // "3").
                    encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3");
                    if (getReturnCode() < 0) {
                        return null;
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (PBCAgent2GUtil.empty(encryptResult)) {
                    returnCode = -1080;
                    return null;
                } else {
                    PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
                }
            }

            // riskInfo, when present, is replaced by the Base64 of its JSON text in the default
            // charset before signing; the verify side decodes it only after checking the
            // signature.
            riskInfo = (JsonValueObject) jsonObject.getValue("riskInfo");
            if (PBCAgent2GUtil.notEmpty(riskInfo)) {
                // Base64 Encode riskInfo Jsonobject before put back
                PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
            }

            // 获取待签名字符串
            signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);

            // CUPSTCRawSign hashes the sign string with SHA256 and signs the upper-case hex of the
            // digest.
            try {
                // 对待签名字符串原始签名
                signature = CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
                if (getReturnCode() < 0) {
                    return null;
                }
            } catch (java.io.UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 对待签名字符串Hash后原始签名结果不为空继续后续操作，为空则返回异常
            if (PBCAgent2GUtil.notEmpty(signature)) {
                PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
                return jsonObject.toJson();
            } else {
                // -1100 when no signature was produced, including when the encoding step threw.
                returnCode = -1100;
                return null;
            }
        }

        /**
         * Reverse order of CUPSTCEncryptAndSign: the signature over the received message is
         * verified first, then riskInfo is decoded back into an object, then encryptData is
         * decrypted according to txnType. A message without signature is rejected with -1061.
         */
        public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
            JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
            JsonObject jsonObject = null;

            // 原始交易报文和签名证书序列号不允许为空
            if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
                returnCode = -1026;
                return null;
            }

            // 将请求报文字符串加载至消息JSON
            try {
                jsonObject = jsonParser.parse(jsonMessage.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1060;
                return null;
            }
            // 请求报文字符串加载至JSON失败
            if (jsonObject == null) {
                returnCode = -1062;
                return null;
            }

            String signature = null, riskInfo = null, decryptRiskInfo = null, txnType = null, encryptData = null, decryptMessage = null, newKey = null, keyLb = null, keyTp = null, cerFile = null;
            JsonObject decryptJson = null;
            byte[] bMessage = null;

            // The signature field is read, but it still takes part in whatever getCUPSTCSignString
            // selects.
            signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");

            // 签名不为空则校验签名，否则返回参数错误
            if (PBCAgent2GUtil.notEmpty(signature)) {
                // The sign string is built from the message as received, before any field is
                // decoded or decrypted, so it matches the state the sender signed.
                String signStr = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
                byte[] signBytes = null;
                try {
                    signBytes = signStr.getBytes(CUPSTCEncoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    returnCode = -1026;
                    return null;
                }
                // Success is judged by getReturnCode below rather than by the boolean result.
                CUPSTCRawVerify(signBytes, signature, signCertID, "SHA256");
                if (getReturnCode() < 0) {
                    return null;
                }

                // riskInfo is decoded only after verification, because the signature covers its
                // Base64 form.
                riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject, "riskInfo");
                if (PBCAgent2GUtil.notEmpty(riskInfo)) {
                    // 对riskInfo进行Base64解码后放回报文JSON
                    try {
                        decryptRiskInfo = new String(Base64.decode(riskInfo), CUPSTCEncoding);
                        PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo", decryptRiskInfo, jsonParser);
                    } catch (java.io.UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                }

                // 签名校验成功后取出交易类型
                txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
                // txnType is read only after the signature has been checked.
                if (PBCAgent2GUtil.empty(txnType)) {
                    returnCode = -1061;
                    return null;
                }
                // 获取待解密密文
                encryptData = PBCAgent2GUtil.getValueByKey(jsonObject, "encryptData");

                // As on the encrypt side, only SA008 may arrive without encryptData.
                if (PBCAgent2GUtil.empty(encryptData) && !"SA008".equals(txnType)) {
                    returnCode = -1061;
                    return null;
                }

                // SA009: encryptData is the working-key JSON encrypted with a public key. It is
                // decrypted with the private key of encryptCertID, parsed, checked for newKey plus
                // keyTp or keyLabel (otherwise -1070), stored, and put back as a JSON object.
                if ("SA009".equals(txnType)) {
                    // 入参encryptCertID不能为空
                    if (PBCAgent2GUtil.empty(encryptCertID)) {
                        returnCode = -1026;
                        return null;
                    }

                    // encryptData is still Base64 text here; CUPSTCDecryptWorkingKey decodes it.
                    decryptMessage = CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
                    if (getReturnCode() < 0) {
                        return null;
                    }

                    // 解密后报文字符串加载至JSON
                    if (PBCAgent2GUtil.empty(decryptMessage)) {
                        returnCode = -1110;
                        return null;
                    }

                    try {
                        decryptJson = jsonParser.parse(decryptMessage.toCharArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                        returnCode = -1060;
                        return null;
                    }

                    // 检查JSON中待导入工作密钥是否合法
                    newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
                    keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
                    keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");

                    // 导入密钥时，当keyTp和keyLabel都为空则为参数错误
                    if (!PBCAgent2GUtil.notEmpty(newKey) || (PBCAgent2GUtil.empty(keyTp) && PBCAgent2GUtil.empty(keyLb))) {
                        // The receiving side requires the key fields, whereas the sending side
                        // stores a key only when they are present.
                        returnCode = -1070;
                        return null;
                    }

                    CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
                    if (getReturnCode() < 0) {
                        return null;
                    }
                    PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
                } else if ("SA008".equals(txnType)) {
                    // SA008 decrypts encryptData when present, then requires cerFile and uploads
                    // that certificate to the server; a missing cerFile is -1061.
                    if (PBCAgent2GUtil.notEmpty(encryptData)) {
                        bMessage = CUPSTCDecrypt(encryptData, "3");
                        if (getReturnCode() < 0) {
                            return null;
                        }
                        if (bMessage == null) {
                            returnCode = -1110;
                            return null;
                        }

                        try {
                            decryptMessage = new String(bMessage, CUPSTCEncoding);
                        } catch (java.io.UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        if (PBCAgent2GUtil.empty(decryptMessage)) {
                            returnCode = -1110;
                            return null;
                        }

                        PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
                    }

                    X509Certificate certificate = null;

                    // 签名校验成功后如果是证书上送交易，则取出待上送证书
                    cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
                    // The certificate's Base64 text, as placed by CUPSTCEncryptAndSign.
                    if (PBCAgent2GUtil.notEmpty(cerFile)) {
                        try {
                            // Parsed from the text's bytes by NetSignAgent.generateCertificate;
                            // any parse failure is -1061.
                            certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            returnCode = -1061;
                            return null;
                        }
                        // uploadCert returns false without changing returnCode for a null
                        // certificate, so a non-negative code at this point is replaced by -1061.
                        if (!uploadCert(null, certificate)) {
                            if (getReturnCode() >= 0) {
                                returnCode = -1061;
                            }
                            return null;
                        }
                        if (getReturnCode() < 0) {
                            return null;
                        }
                    } else {
                        returnCode = -1061;
                        return null;
                    }
                } else {
                    // Other types decrypt with the transport key; CUPSTCDecrypt falls back to the
                    // ".bak" label by itself.
                    bMessage = CUPSTCDecrypt(encryptData, "3");

                    if (getReturnCode() < 0) {
                        return null;
                    }

                    // 解密后报文字符串加载至JSON
                    if (bMessage == null) {
                        returnCode = -1110;
                        return null;
                    }

                    try {
                        decryptMessage = new String(bMessage, CUPSTCEncoding);
                    } catch (java.io.UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    if (PBCAgent2GUtil.empty(decryptMessage)) {
                        returnCode = -1110;
                        return null;
                    }

                    PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
                }
                return jsonObject.toJson();
            } else {
                // 签名为空
                returnCode = -1061;
                return null;
            }
        }

        /**
         * && binds tighter than ||, so the check rejects an empty key, or keyType and keyLabel
         * both empty. A non-empty keyLabel overrides keyType; the hex is converted as in the
         * two-argument overload and stored as DESede with backup requested.
         */
        public boolean CUPSTCSetWorkingKey(String key, String keyType, String keyLabel) {
            if (PBCAgent2GUtil.empty(key) || PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)) {
                returnCode = -1026;
                return false;
            }

            // 十六进制密钥长度为奇数时在前面补0
            if (key.length() % 2 == 1) {
                key = "0" + key;
            }

            byte[] keyData = new BigInteger(key, 16).toByteArray();

            // toByteArray()可能多出符号位字节，只保留key长度一半的低位字节
            if (keyData.length > key.length() / 2) {
                byte[] tmp = new byte[key.length() / 2];
                System.arraycopy(keyData, keyData.length - tmp.length, tmp, 0, tmp.length);
                keyData = tmp;
            } else if (keyData.length < key.length() / 2) {
                // 前导零字节被省略时在前面补0
                byte[] tmp = new byte[key.length() / 2];
                System.arraycopy(keyData, 0, tmp, tmp.length - keyData.length, keyData.length);
                keyData = tmp;
            }

            String label = null;
            // 未传入keyLabel时，keyType的取值为1（PIN密钥）或者3（TRANS密钥）

            if (PBCAgent2GUtil.empty(keyLabel)) {
                // Without a label, keyType must be "1" (pin key) or "3" (transport key).
                if (!"1".equals(keyType) && !"3".equals(keyType)) {
                    returnCode = -1050;
                    return false;
                }
                label = "1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey";
            } else {
                //校验KeyLabel的合法性
                if (keyLabel.matches("^[0-9A-Za-z_]{1,50}$")) {
                    label = keyLabel;
                } else {
                    // The label must be 1 to 50 letters, digits or underscores: "key_01" passes,
                    // while "key-01" ends here with -1050.
                    returnCode = -1050;
                    return false;
                }
            }

            // Every key stored through this method is DESede with backup requested.
            return setWorkingKey(label, keyData, "DESEde", true);
        }

        /**
         * Encrypts plain with a stored key chosen by label or by type and returns the Base64
         * result.
         */
        public String CUPSTCEncrypt(byte[] plain, String keyType, String keyLabel) {
            byte[] enced = null;
            String label = null;

            if ((PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)) || PBCAgent2GUtil.empty(plain)) {
                returnCode = -1026;
                return null;
            }
            // 传入的是keyType，keyType的取值为1（PIN密钥）或者3（TRANS密钥）
            if (PBCAgent2GUtil.empty(keyLabel)) {
                if (!"1".equals(keyType) && !"3".equals(keyType)) {
                    returnCode = -1050;
                    return null;
                }
                // 根据keyType设置keyLabel的值，是PIN密钥还是TRANS密钥
                label = "1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey";
            } else {
                // A non-empty keyLabel is used as given, without the pattern check that
                // CUPSTCSetWorkingKey applies.
                label = keyLabel;
            }

            // Same "/ECB/NoPadding" mode as the two-argument overload.
            enced = this.symmEncrypt(plain, label, "/ECB/NoPadding");

            if (enced != null) {
                return Base64.encode(enced);
            } else {
                return null;
            }
        }

	/**
	 * 银联批采业务的解密，先用指定密钥解密，数据校验失败后再用备份密钥（密钥标签后+.bak）解密.<br>
	 * 失败时的返回值可从getReturnCode()中获得 : <br>
	 * -1014 用备份密钥解密后的数据校验失败; <br>
	 * -1026 无效的参数; <br>
	 * -1050 无效的密钥类型.<br>
	 * 
	 * @param cryptoText 批采业务系统的密文数据（Base64编码）
	 * @param keyType 使用的密钥类型,"1":pin密钥，"3":传输密钥,仅在密钥标签为空时使用
	 * @param keyLabel 使用的密钥标签，不为空时优先于密钥类型
	 * @return 成功时返回明文数据（字节数组），返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public byte[] CUPSTCDecrypt(String cryptoText, String keyType, String keyLabel) {
		// The label is chosen as in the three-argument CUPSTCEncrypt.
		byte[] deced = null;
		String label = null;
		if (PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)) {
			returnCode = -1026;
			return null;
		}
		if (PBCAgent2GUtil.empty(keyLabel)) {
			if (!("1".equals(keyType) || "3".equals(keyType))) {
				returnCode = -1050;
				return null;
			}
			label = ("1".equals(keyType)) ? "cupstcpinkey" : "cupstctranskey";
		}
		else
			label = keyLabel;
		// The first attempt uses the chosen label.
		deced = symmDecrypt(Base64.decode(cryptoText), label, "/ECB/NoPadding");
		if (deced != null && checkCUPSTCDATA(deced))
			return deced;
		else {
			// The backup label is the chosen label plus ".bak", so a label "trk" retries as
			// "trk.bak".
			deced = symmDecrypt(Base64.decode(cryptoText), label+".bak", "/ECB/NoPadding");
			if (deced != null) {
				if (checkCUPSTCDATA(deced))
					return deced;
				else {
					returnCode = -1014;
					return null;
				}
			}
			else
				return null;
		}
	}

	/**
	 * 银联批采业务加密头域and签名
	 * 
	 * @param jsonMessage 需要加密的json串
	 * @param encryptCertID 异步加密的证书ID
	 * @param signCertID 签名的证书
	 * @param traKeyLabel 传输密钥
	 * @param pinKeyLabel pin密钥
	 * @return 返回加密后的json串，返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID,
			String signCertID, String traKeyLabel, String pinKeyLabel) {
		// Same pipeline as the three-argument CUPSTCEncryptAndSign, except that transport-key
		// encryption goes through the three-argument CUPSTCEncrypt with traKeyLabel, which falls
		// back to keyType "3" when the label is empty.
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;

		String encryptResult;
		String signature;

		if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
			returnCode = -1026;
			return null;
		}
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e1) {
			e1.printStackTrace();
			returnCode = -1060;
			return null;
		}

		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
		if (PBCAgent2GUtil.empty(txnType)) {
			returnCode = -1061;
			return null;
		}
		JsonValueObject encryptData = null;
		try {
			encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = -1063;
			return null;
		}
		if (PBCAgent2GUtil.empty(encryptData)) {
			if (!txnType.equals("SA008")) {
				returnCode = -1061;
				return null;
			}
		}
		encryptResult = null;
		if ("SA009".equals(txnType)) {

			JsonObject encryptJson = (JsonObject) encryptData.getValue();
			String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
			String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
			String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
	        // Same key-import condition as the three-argument version.
	        if (PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))) {
	        	CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
	        	if (getReturnCode() < 0)
	        		return null;
	        }

			if (PBCAgent2GUtil.empty(encryptCertID)) {
				returnCode = -1026;
				return null;
			}
			encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(),
					encryptCertID);
			if (getReturnCode() < 0)
				return null;
			if (PBCAgent2GUtil.empty(encryptResult)) {
				returnCode = -1080;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
		} else  if ("SA008".equals(txnType)) {
			if (PBCAgent2GUtil.notEmpty(encryptData)) {
				try {
					// An encoding failure is only printed; encryptResult stays null and becomes
					// -1080 below.
					encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3", traKeyLabel);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (getReturnCode() < 0)
					return null;
				if (PBCAgent2GUtil.empty(encryptResult)) {
					returnCode = -1080;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
			}
			// As in the three-argument version, the signing certificate travels in cerFile.
			GenericCertificate[] certs = getGenericCertificate(signCertID);
			if (getReturnCode() < 0)
				return null;
			if (certs == null || certs[0] == null) {
				returnCode = -1090;
				return null;
			}
			String cert = certs[0].getBase64Cert();
			if (!PBCAgent2GUtil.notEmpty(cert)) {
				returnCode = -1091;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert);
		} else {
			try {
				encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3", traKeyLabel);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (getReturnCode() < 0)
				return null;
			if (PBCAgent2GUtil.empty(encryptResult)) {
				returnCode = -1080;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
		}
		// riskInfo is encoded before the sign string is built, so the signature covers the Base64
		// form.
		JsonValueObject riskInfo = (JsonValueObject) jsonObject.getValue("riskInfo");
		if (PBCAgent2GUtil.notEmpty(riskInfo)) {
			PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
		}
		String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
		signature = null;
		try {
			// Same SHA256 and upper-case-hex signing as the three-argument version.
			signature = CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
			if (getReturnCode() < 0)
				return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (PBCAgent2GUtil.notEmpty(signature)) {
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		} else {
			returnCode = -1100;
			return null;
		}
		return jsonObject.toJson();
	}

	/**
	 * 银联批采业务解密头域and验签
	 * 
	 * @param jsonMessage 需要解密的json串
	 * @param encryptCertID 异步解密的证书ID
	 * @param signCertID 验签的证书ID
	 * @param traKeyLabel 传输密钥,可以置空 
	 * @param pinKeyLabel pin密钥,可以置空
	 * @return 返回解密后的json串,返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID,
			String signCertID, String traKeyLabel, String pinKeyLabel) {
		// Same order as the three-argument version: verify, decode riskInfo, then decrypt by
		// txnType, with traKeyLabel choosing the transport key.
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;
		if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
			returnCode = -1026;
			return null;
		}
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		// Without a signature the message is rejected with -1061 before any decryption.
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if (PBCAgent2GUtil.notEmpty(signature)) {
			byte[] plainText = null;
			try {
				plainText = PBCAgent2GUtil.getCUPSTCSignString(jsonObject).getBytes(CUPSTCEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				returnCode = -1026;
				return null;
			}
			CUPSTCRawVerify(plainText, signature, signCertID,
					"SHA256");
			if (getReturnCode() < 0)
				return null;
			String riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject, "riskInfo");
			if (PBCAgent2GUtil.notEmpty(riskInfo)) {
				try {
					String decryptRiskInfo = new String(Base64.decode(riskInfo),
							CUPSTCEncoding);
					PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo",
							decryptRiskInfo, jsonParser);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			returnCode = -1061;
			return null;
		}

		byte[] decrypted = null;
		String decryptMessage = null;
		String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
		if (PBCAgent2GUtil.empty(txnType)) {
			returnCode = -1061;
			return null;
		}
		String encryptData = PBCAgent2GUtil
				.getValueByKey(jsonObject, "encryptData");
		if (PBCAgent2GUtil.empty(encryptData)) {
			if (!("SA008".equals(txnType))) {
				returnCode = -1061;
				return null;
			}
		}
		// SA009 requires encryptCertID (otherwise -1026) to unwrap the working-key JSON.
		if ("SA009".equals(txnType)) {
			if (!PBCAgent2GUtil.empty(encryptCertID)) {
				decryptMessage = CUPSTCDecryptWorkingKey(encryptData,
						encryptCertID);
				if (getReturnCode() < 0)
					return null;
				JsonObject decryptJson = null;
				if (PBCAgent2GUtil.empty(decryptMessage)) {
					returnCode = -1110;
					return null;
				}

				try {
					decryptJson = jsonParser.parse(decryptMessage.toCharArray());
				} catch (Exception e) {
					e.printStackTrace();
					returnCode = -1060;
					return null;
				}
				String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
				String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
				String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
				if (PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))) {
					CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
					if (getReturnCode() < 0)
						return null;
				} else {
					returnCode = -1070;
					return null;
				}
				PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
			} else {
				returnCode = -1026;
				return null;
			}
		} else if ("SA008".equals(txnType)){
			if (PBCAgent2GUtil.notEmpty(encryptData)) {
				
				// traKeyLabel takes precedence over keyType "3" when non-empty, with the ".bak"
				// fallback inside CUPSTCDecrypt.
				decrypted = CUPSTCDecrypt(encryptData, "3", traKeyLabel);
				if (getReturnCode() < 0)
					return null;
				if (decrypted == null) {
					returnCode = -1110;
					return null;
				}
				try {
					decryptMessage = new String(decrypted, CUPSTCEncoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (PBCAgent2GUtil.empty(decryptMessage)) {
					returnCode = -1110;
					return null;
				}
				PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
			}
			X509Certificate certificate = null;
			String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
			if (PBCAgent2GUtil.notEmpty(cerFile)) {
				try {
					 certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					returnCode = -1061;
					return null;
				}
				// A null certificate or a failed upload ends the call; a non-negative code is
				// turned into -1061.
				if (!uploadCert(null, certificate)) {
					if (getReturnCode() >= 0)
						returnCode = -1061;
					return null;
				}
			} else {
				returnCode = -1061;
				return null;
			}
		} else {
			// Every other txnType is decrypted with the transport key as well.
			decrypted = CUPSTCDecrypt(encryptData, "3", traKeyLabel);
			if (getReturnCode() < 0)
				return null;
			if (decrypted == null) {
				returnCode = -1110;
				return null;
			}
			try {
				decryptMessage = new String(decrypted, CUPSTCEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (PBCAgent2GUtil.empty(decryptMessage)) {
				returnCode = -1110;
				return null;
			}
			PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
		}
		return jsonObject.toJson();
	}
	
	/**
	 * 银联CQP业务加密报文体敏感域and签名
	 * 
	 * @param jsonMessage 需要加密的json串
	 * @param encryptCertID 异步加密的证书ID
	 * @param signCertID 签名的证书ID,需要签名时传证书ID，不需要签名则指定为"NoSign"
	 * @return 返回加密后的json串，返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		// Signs first and encrypts afterwards, so the signature covers the plain sensitive fields;
		// CUPCQPDecryptAndVerify decrypts before verifying to match. Encryption runs only when
		// cardNo, mobile, realNm and certifId are all present.
		byte[] enced = null;
		boolean encrypt = false;
		if(PBCAgent2GUtil.empty(jsonMessage)) {
			returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		// This family always parses and signs as UTF-8, independent of CUPSTCEncoding.
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e1) {
			e1.printStackTrace();
			returnCode = -1060;
			return null;
		}

		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		
		String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
		String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
		String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
		String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
		String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
		String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
		
		// With the four required fields present, missing accType and certType default to "01" and
		// are written into the message before signing.
		if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId)) {
			if(!PBCAgent2GUtil.notEmpty(accType)) {
				accType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
			}
			if(!PBCAgent2GUtil.notEmpty(certType)) {
				certType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
			}
			encrypt = true;
		}
		
		// "NoSign" skips signing. Any other value, null included, is used as the signing DN, and
		// appId, indUsrId, nonceStr, timestamp and chnl must then be present.
		if(!"NoSign".equals(signCertID)) {
			String signature;
			
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
			if(PBCAgent2GUtil.empty(appId)) {
				returnCode = -1061;
				return null;
			}
			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
			if(PBCAgent2GUtil.empty(indUsrId)) {
				returnCode = -1061;
				return null;
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
			if(PBCAgent2GUtil.empty(nonceStr)) {
				returnCode = -1061;
				return null;
			}
			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
			if(PBCAgent2GUtil.empty(timestamp)) {
				returnCode = -1061;
				return null;
			}
			String chnl = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
			if(PBCAgent2GUtil.empty(chnl)) {
				returnCode = -1061;
				return null;
			}
			signature = null;
			String signString;
			
			try {
				// getCUPCQSignString builds the text to sign; it is signed as UTF-8 with SHA256
				// through rawSign.
				signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signature = rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
				if (getReturnCode() < 0)
					return null;
			} catch (Exception e) {
				// Exceptions are only printed; signature stays null and the check below gives
				// -1100.
				e.printStackTrace();
			}
			if (PBCAgent2GUtil.notEmpty(signature)) {
				PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
			} else {
				returnCode = -1100;
				return null;
			}
		}
		if(encrypt) {
			// 24字节的3DES密钥，后8字节重复前8字节
			byte[] key = new byte[24];
			// keys gets 16 random bytes.
			byte[] keys = new byte[16];
			// Bytes 0-15 of key come from keys and bytes 0-7 are copied again into 16-23, so the
			// 24-byte DESede key reads K1 K2 K1.
			new NSRandom().nextBytes(keys);
			System.arraycopy(keys, 0, key, 0, 16);
			System.arraycopy(keys, 0, key, 16, 8);
			// The DESede key is wrapped with the public key of encryptCertID; the receiver unwraps
			// it with asymmDecrypt.
			enced = asymmEncrypt(key, "/ECB/PKCS1Padding", encryptCertID);
			if (getReturnCode() < 0)
				return null;
			if (enced == null) {
				returnCode = -1080;
				return null;
			}
			// The wrapped key travels in the message as symmetricKey.
			PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(enced));
		
			// 加密报文体各域
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);
			// Each of the six fields is encrypted locally and replaced in place. HashMap iteration
			// order does not matter, because every value is written back under its own name.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String fieldName = entry.getKey();
				String fieldValue = entry.getValue();
				// Local DESede/ECB/PKCS5Padding through PBCAgent2GUtil; an empty result gives
				// -1015.
				String encryptedValue = PBCAgent2GUtil.symmEncryptLocal(fieldValue, key, "DESede", "/ECB/PKCS5Padding");
				if (!PBCAgent2GUtil.notEmpty(encryptedValue)) {
					returnCode = -1015;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, fieldName, encryptedValue);
			}
			
		} else {
			// Without the four required fields, any one of the six being present is -1061, so a
			// partial set is never sent in plain text.
			if(PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile) || PBCAgent2GUtil.notEmpty(realNm) || PBCAgent2GUtil.notEmpty(certifId) || PBCAgent2GUtil.notEmpty(accType) || PBCAgent2GUtil.notEmpty(certType)) {
				returnCode = -1061;
				return null;
			}
		}
		return jsonObject.toJson();
	}

	/**
	 * 银联CQP业务解密报文体敏感域and验签
	 * 
	 * @param jsonMessage 需要解密的json串
	 * @param encryptCertID 异步解密的证书ID
	 * @param signCertID 验签的证书ID；传入且不为"NoSign"时报文必须有签名
	 * @return 返回解密后的json串,返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
		// Decrypts only when symmetricKey is present, then verifies. A message without signature
		// is accepted only when signCertID is empty or "NoSign".
		if(PBCAgent2GUtil.empty(jsonMessage)) {
			returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		// No symmetricKey means the fields were sent unencrypted, and the decryption block is
		// skipped.
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
		if(PBCAgent2GUtil.notEmpty(symmetricKey)) {
			// Unwraps the DESede key with the private key of encryptCertID.
			byte[] key = asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
			if (getReturnCode() < 0)
				return null;
			if (key == null) {
				returnCode = -1110;
				return null;
			}
			// 解密报文体各域
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
			// All six fields must be present, because the sender encrypts all of them together.
			if(!(PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && 
					PBCAgent2GUtil.notEmpty(certifId) && PBCAgent2GUtil.notEmpty(accType) && PBCAgent2GUtil.notEmpty(certType))) {
				returnCode = -1061;
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("certType", certType);
			map.put("accType", accType);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String fieldName = entry.getKey();
				String fieldValue = entry.getValue();
				// Each field is decrypted locally with the same DESede/ECB/PKCS5Padding; an empty
				// result gives -1016.
				String decryptedValue = PBCAgent2GUtil.symmDecryptLocal(fieldValue, key, "DESede", "/ECB/PKCS5Padding");
				if (!PBCAgent2GUtil.notEmpty(decryptedValue)) {
					returnCode = -1016;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, fieldName, decryptedValue);
			}
		}
		// Verification runs on the decrypted message, which is the form the sender signed.
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if(PBCAgent2GUtil.notEmpty(signature)) {
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				// Success is read from getReturnCode; an encoding failure is only printed and
				// leaves the previous code.
				rawVerify(signString.getBytes("utf-8"), signature, signCertID, "SHA256");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(getReturnCode() < 0)
				return null;
		} else if(PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)) {
			// A required signature is missing.
			returnCode = -1061;
			return null;
		}
		return jsonObject.toJson();
	}

	/**
	 * Server-side variant of CUPCQPEncryptAndSign, with the same field rules and signing. The six
	 * fields plus an "infosecEncoding" entry are sent as one JSON object to CUPCQPEncryptJson, and
	 * every name in the returned object is copied back into the message as a string.
	 */
	public String CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		if ("".equals(jsonMessage) || jsonMessage == null) {
			this.returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			this.returnCode = -1062;
			return null;
		}
		String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
		String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
		String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
		String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
		String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
		String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");

		boolean encrypt = false;
		// Same four-field rule as CUPCQPEncryptAndSign, with "01" defaults for accType and
		// certType.
		if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm)
				&& PBCAgent2GUtil.notEmpty(certifId)) {
			if (!PBCAgent2GUtil.notEmpty(accType)) {
				accType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
			}
			if (!PBCAgent2GUtil.notEmpty(certType)) {
				certType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
			}
			encrypt = true;
		}

		// Same signing rules as CUPCQPEncryptAndSign, applied before encryption.
		if (!"NoSign".equals(signCertID)) {
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
			if (appId == null || "".equals(appId)) {
				this.returnCode = -1061;
				return null;
			}
			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
			if (indUsrId == null || "".equals(indUsrId)) {
				this.returnCode = -1061;
				return null;
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
			if (nonceStr == null || "".equals(nonceStr)) {
				this.returnCode = -1061;
				return null;
			}
			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
			if (timestamp == null || "".equals(timestamp)) {
				this.returnCode = -1061;
				return null;
			}
			String chnl = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
			if (chnl == null || "".equals(chnl)) {
				this.returnCode = -1061;
				return null;
			}
			String signature = null;
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signature = rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
				if (this.getReturnCode() < 0) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("".equals(signature) || signature == null) {
				this.returnCode = -1100;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}
		if (encrypt) {

			// A separate object holds only the fields to encrypt, so the rest of the message never
			// goes to the server.
			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();
			// Sent as "utf-8" together with the fields.
			map.put("infosecEncoding", "utf-8");
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String) item.getValue());
				newJsonObj.put((String) item.getKey(), jsonString);
			}
			// The reply also carries symmetricKey, which is copied into the message with the other
			// names.
			String jsonString = this.CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID);
			if (jsonString == null) {
				// When the helper fails without a negative code, a returnCode of exactly 0 becomes
				// -1080 so callers see a failure.
				if (this.returnCode == 0) {
					this.returnCode = -1080;
				}
				return null;
			}
			// The reply is parsed with the UTF-8 parser.
			newJsonObj = jsonParser.parse(jsonString.toCharArray());
			Enumeration keyNames = newJsonObj.getNames();
			while (keyNames.hasMoreElements()) {
				String key = (String) keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}
		} else {
			if (PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile) || PBCAgent2GUtil.notEmpty(realNm)
					|| PBCAgent2GUtil.notEmpty(certifId) || PBCAgent2GUtil.notEmpty(accType)
					|| PBCAgent2GUtil.notEmpty(certType)) {
				this.returnCode = -1061;
				return null;
			}
		}
		return jsonObject.toJson();
	}

	/**
	 * Decrypts through the server when symmetricKey is present, then verifies the signature as
	 * CUPCQPDecryptAndVerify does. Missing fields are not rejected before the server call.
	 */
	public String CUPCQPVerifyAndDec(String jsonMessage, String encryptCertID, String signCertID) {

		if ("".equals(jsonMessage) || jsonMessage == null) {
			this.returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			this.returnCode = -1062;
			return null;
		}

		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
		// The six fields, some of which may be null, are packed into one JSON object as in
		// CUPCQPEncAndSign.
		if (PBCAgent2GUtil.notEmpty(symmetricKey)) {
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();
			map.put("infosecEncoding", "utf-8");
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String) item.getValue());
				newJsonObj.put((String) item.getKey(), jsonString);
			}
			// The Base64 symmetricKey from the message is passed on to the server for unwrapping.
			String jsonString = this.CUPCQPDecryptJson(newJsonObj.toJson(), encryptCertID, symmetricKey);
			if (jsonString == null) {
				if (this.returnCode == 0) {
					this.returnCode = -1080;
				}
				return null;
			}
			newJsonObj = jsonParser.parse(jsonString.toCharArray());
			Enumeration keyNames = newJsonObj.getNames();
			while (keyNames.hasMoreElements()) {
				String key = (String) keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}
		}

		// Same signature rule as CUPCQPDecryptAndVerify, applied after decryption.
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if (PBCAgent2GUtil.notEmpty(signature)) {
			String signString;
			try {
				signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				this.rawVerify(signString.getBytes("utf-8"), signature, signCertID, "SHA256");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (this.getReturnCode() < 0)
				return null;
		} else if (PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)) {
			this.returnCode = -1061;
			return null;
		}

		return jsonObject.toJson();
	}

	/**
	 * Creates a fresh K1 K2 K1 DESede key, sends it in "enc" mode with the JSON and encCertID, and
	 * expects the encrypted JSON back in the reply's encCertDN field and the wrapped key in
	 * encKey.
	 */
	private String CUPCQPEncryptJson(String jsonMessage, String encCertID) {
		byte[] key = new byte[24];
		byte[] keys = new byte[16];
		new NSRandom().nextBytes(keys);
		System.arraycopy(keys, 0, key, 0, 16);
		System.arraycopy(keys, 0, key, 16, 8);
		// isEnckey false: the key is sent as generated.
		NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, key, "DESede", "enc", encCertID, null,
				"/ECB/PKCS5Padding", false);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("CUPCQPEncryptJosn{returnCode:" + returnCode + "}");
			// Success here needs a result above 0, not the >= 0 used elsewhere.
			if (this.returnCode > 0) {
				JsonParser jsonParser = new JsonParser("utf-8");
				JsonObject jsonObject = jsonParser.parse(res.getEncCertDN().toCharArray());
				PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(res.getEncKey()));
				return jsonObject.toJson();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.logString("CUPCQPEncryptJosn{ connect to server failed }");
			return null;
		}
	}

	/**
	 * Decrypting counterpart of CUPCQPEncryptJson; the decrypted JSON comes back in the reply's
	 * encCertDN field.
	 */
	private String CUPCQPDecryptJson(String jsonMessage, String encCertID, String key) {
		// The key is the Base64-decoded symmetricKey from the message, sent with isEnckey true.
		NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, Base64.decode(key), "DESede", "dec", encCertID,
				null, "/ECB/PKCS5Padding", true);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("CUPCQPEncryptJosn{returnCode:" + returnCode + "}");
			if (this.returnCode > 0) {
				return res.getEncCertDN();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("CUPCQPEncryptJosn{ connect to server failed }");
			return null;
		}
	}

	/**
	 * Label variant: the key label goes in bankName, the mode ("enc" or "dec") in bankID, the IV
	 * in keyHash and the mode-and-padding string in digestAlg. Empty strings are rejected with
	 * -1026.
	 */
	protected NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, String keyLable, String symmencAlg, String mod,
			String encryptCertID, byte[] iv, String symModAndPadd) {
		if ("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod)) {
			this.returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			// The JSON text is encoded with ExtendedConfig's encoding, or GBK when none is set; an
			// encoding failure gives -1027.
			req.setPlainText(jsonMessage.getBytes(ExtendedConfig.getEncoding() == null ? "GBK"
					: ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1027;
			return null;
		}
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmencAlg);
		req.setBankID(mod);
		req.setBankName(keyLable);
		req.setKeyHash(iv);
		req.setDigestAlg(symModAndPadd);
		NSMessageOpt res = this.sendMsg(req);
		return res;
	}

	/**
	 * Raw-key variant: the key goes in encKey and isEnckey in the usedTSA flag; the other fields
	 * are set as in the label overload.
	 */
	protected NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, byte[] key, String symmencAlg, String mod,
			String encryptCertID, byte[] iv, String symModAndPadd, boolean isEnckey) {
		if ("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod)) {
			this.returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(jsonMessage.getBytes(ExtendedConfig.getEncoding() == null ? "GBK"
					: ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1027;
			return null;
		}
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmencAlg);
		req.setEncKey(key);
		req.setBankID(mod);
		req.setKeyHash(iv);
		req.setUsedTSA(isEnckey);
		req.setDigestAlg(symModAndPadd);
		NSMessageOpt res = this.sendMsg(req);
		return res;
	}

	/**
	 * Encryption with an explicit IV. Returns two arrays: [0] the ciphertext and [1] the keyHash
	 * field of the reply, the same field that carried iv in the request.
	 */
	public byte[][] symmEncrypt(byte[] plainText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) {

		this.logString("symmEncrypt{plainText:" + plainText + "key:" + key + " iv: " + iv + " symmetricalAlg:"
				+ symmetricalAlg + " modAndPadding:" + modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(plainText)) {
			this.logString("Parameter error: plainText is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(key)) {
			this.logString("Parameter error: key is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(symmetricalAlg)) {
			this.logString("Parameter error: symmetricalAlg is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setPlainText(plainText);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("enc");
		NSMessage res = this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				// Both entries come straight from the reply.
				byte[][] result = new byte[2][];
				result[0] = res.getCryptoText();
				result[1] = res.getKeyHash();
				return result;
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Raw-key decryption with an explicit IV; the key goes in encKey and the IV in keyHash.
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) {
		this.logString("symmDecrypt{ key:" + key + " iv: " + iv + " symmetricalAlg:" + symmetricalAlg
				+ " modAndPadding:" + modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(key)) {
			this.logString("Parameter error: key is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(cryptoText)) {
			this.logString("Parameter error: cryptoText is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(symmetricalAlg)) {
			this.logString("Parameter error: symmetricalAlg is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("dec");
		NSMessage res = this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				return res.getPlainText();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Label variant with an IV, returning the same two-element array as the raw-key overload.
	 */
	public byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] iv, String modAndPadding) {

		this.logString("symmEncrypt{plainText:" + plainText + "keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:"
				+ modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(plainText)) {
			this.logString("Parameter error: plainText is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(keyLabel)) {
			this.logString("Parameter error: keyLabel is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setPlainText(plainText);
		// keyLabel travels in digestAlg here, not in encCertDN as in the three-argument
		// symmEncrypt.
		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setBankName(modAndPadding);
		req.setBankID("enc");
		NSMessage res = this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				byte[][] result = new byte[2][];
				result[0] = res.getCryptoText();
				result[1] = res.getKeyHash();
				return result;
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Label variant of IV decryption; keyLabel again travels in digestAlg.
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, byte[] iv, String modAndPadding) {
		this.logString(
				"symmDecrypt{ keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:" + modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(keyLabel)) {
			this.logString("Parameter error: keyLabel is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(cryptoText)) {
			this.logString("Parameter error: cryptoText is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setBankName(modAndPadding);
		req.setBankID("dec");
		NSMessage res = this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				return res.getPlainText();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}

	/**
	 * Writes a DSF document: the header, one "EK" entry per certificate found, then "ET", the
	 * algorithm name, a zero IV length and the encrypted body. One random key encrypts the body
	 * and is wrapped separately for each recipient. Returns the DNs that had no certificate; when
	 * none had one, returnCode is -100224 and all DNs are returned.
	 */
	public String[] INSDocumentEncrypt(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher) {

		try {

			// The header is written before any certificate lookup, so a later failure leaves a
			// partial document in cipher.
			cipher.write("DSF".getBytes());
			cipher.write(new byte[] { 1 });
			cipher.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1037;
			return null;
		}

		// The same random key is wrapped for every recipient.
		byte[] symmKey = CryptoUtil.genSymmKey(symmAlg);
		ArrayList certNotFind = new ArrayList();
		for (int i = 0; i < encDN.length; i++) {

			GenericCertificate[] certs = this.getGenericCertificate(encDN[i]);

			// -100224 means there is no certificate for this DN: it is recorded, returnCode is
			// reset to 1 and the loop continues. Any other negative code aborts.
			if (this.returnCode < 0) {
				if (this.returnCode == -100224) {
					certNotFind.add(encDN[i]);
					this.returnCode = 1;
				} else {
					return null;
				}

			} else {

				GenericCertificate cert = certs[0];
				// Wrapped with "/ECB/PKCS1Padding" for this DN's certificate.
				byte[] enced = this.asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encDN[i]);
				if (this.returnCode < 0) {
					return null;
				} else {

					try {

						// Entry layout: "EK", a 1-byte serial length, the serial bytes, a 4-byte
						// wrapped-key length from int2Bytes, and the wrapped key. A 16-character
						// serial with a 256-byte wrapped key takes 2+1+16+4+256 = 279 bytes.
						cipher.write("EK".getBytes());

						byte[] snbs = cert.getSer_number().getBytes();
						cipher.write(new byte[] { (byte) snbs.length });
						cipher.write(snbs);

						// INSDocumentDecrypt reads this length back with bytes2Int(..., false).
						cipher.write(CryptoUtil.int2Bytes(enced.length, 4));
						cipher.write(enced);
						cipher.flush();
					} catch (Exception e) {
						e.printStackTrace(System.out);
						this.returnCode = -1037;
						return null;
					}
				}
			}
		}
		try {
			cipher.write("ET".getBytes());

			byte[] symmAlgBs = symmAlg.getBytes();
			if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
				// Any algorithm containing SM4 is recorded as "SM4/ECB/PKCS5Padding"; other names
				// are written as given. The body cipher is chosen by the same test.
				symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
			}
			cipher.write(new byte[] { (byte) symmAlgBs.length });
			cipher.write(symmAlgBs);
			// The zero byte is the IV length; no IV follows, because the body is encrypted in ECB
			// mode.
			cipher.write(new byte[] { 0 });
			if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
				NetSignAgentUtil.symmCipherSM4(plain, cipher, symmKey, null, SM4ECB.ENC_MOD);
			} else {
				// 1 is the value of Cipher.ENCRYPT_MODE.
				NetSignAgentUtil.symmCipher(plain, cipher, symmKey, null, symmAlg, "/ECB/PKCS5Padding", 1);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1015;
			return null;
		}
		// Only the all-missing case is reported through returnCode; a partial miss shows up only
		// in the returned array.
		if (certNotFind.size() == encDN.length) {
			returnCode = -100224;
		}
		return (String[]) certNotFind.toArray(new String[] {});
	}


	/**
	 * 解密钱包信封并加密PIN的方法<br>
	 * <code>envelope</code>信封密文，envelope[0]为加密的数据密钥，其余为信息密文<br>
	 * <code>decDN</code>解密证书DN或KEYID<br>
	 * <code>fromAccount</code>账号<br>
	 * <code>toAccount</code>账号<br>
	 * <code>keyLabel</code>密钥标识<br>
	 * <code>modePadding</code>加解密模式和填充，为空时取/ECB/NoPadding <br>
	 * <code>iv</code>十六进制的密钥向量，可为空 <br>
	 * <code>pinBlockLength</code>pin块长度，取8或16<br>
	 *
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decWLEnvelopeAndEncPin(String[] envelope, String decDN, String fromAccount, String toAccount,
			String keyLabel, String modePadding, String iv, int pinBlockLength) {
		// The server decrypts a WangLian envelope and re-encrypts the PIN under keyLabel in one
		// call. Element 0 is the wrapped key, and elements 1 onward are joined by
		// generateBytesAndLength.
		if (isEmpty(envelope) || envelope.length < 2) {
			returnCode = -1022;
			return null;
		}
		if (isEmpty(decDN)) {
			returnCode = -1026;
			return null;
		}
		if (isEmpty(fromAccount)) {
			returnCode = -1026;
			return null;
		}
		if (isEmpty(keyLabel)) {
			returnCode = -1026;
			return null;
		}
		if (isEmpty(toAccount)) {
			returnCode = -1026;
			return null;
		}
		// pinBlockLength other than 8 or 16 gives -1050 with an errMsg.
		if (pinBlockLength != 8 && pinBlockLength != 16) {
			errMsg = "pinBlockLength must in 8 or 16.";
			returnCode = -1050;
			return null;
		}
		if (isEmpty(modePadding)) {
			modePadding = "/ECB/NoPadding";
		}

		// The accounts are joined as "from&to" in bankID, so "6222" and "6228" become "6222&6228".
		toAccount = "&" + toAccount;
		// iv is hex text, so "0A1B" becomes two bytes; an empty iv sends none.
		byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);
		
		// Starts at index 1 because element 0 is the wrapped key, sent separately below.
		List list =  generateBytesAndLength(envelope, 1);
		
		NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
		req.setCryptoText(Base64.decode(envelope[0]));
		req.setHashValue((byte[]) list.get(0));
		req.setBankName((String) list.get(1));
		req.setEncCertDN(decDN);
		// The "&" was added to toAccount above.
		req.setBankID(fromAccount + toAccount);
		req.setDigestAlg(keyLabel);
		req.setSymmetricalAlg(modePadding);
		// For this processor the IV travels in plainText and the mode in symmetricalAlg.
		req.setPlainText(ivBytes);
		// Sent as text, for example "16", in signCertDN.
		req.setSignCertDN(String.valueOf(pinBlockLength));

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString("decWLEnvelopeAndEncPin {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString("decWLEnvelopeAndEncPin{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}

		// An IV generated by the server is kept as hex through setIv for later getIv calls.
		byte[] generateIv = res.getKeyHash();
		if (!isEmpty(generateIv))
			setIv(Utils.toHexString(generateIv));

		// The re-encrypted parts come back packed; each is returned as Base64 in order.
		byte[][] retCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());

		String[] resultCryptoText = new String[retCrypto.length];

		for (int i = 0; i < retCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(retCrypto[i]);
		}

		return resultCryptoText;
	}

	/**
	 * 将envelope中自index起的Base64密文解码拼接<br>
	 * 返回列表：[0] 拼接后的字节数组，[1] 各段长度（逗号分隔）
	 */
	private List generateBytesAndLength(String[] envelope, int index) {
		// Two passes over the Base64 elements: the first sums the decoded lengths to size one
		// buffer, and the second copies each segment and appends its length and a comma. Elements
		// decoding to 3 and 6 bytes give a 9-byte body and "3,6,". Unlike the inline loops
		// elsewhere, a single segment also ends with a comma.
		StringBuffer cryptoSeg = new StringBuffer("");
		int totalLength = 0;

		for (int i = index; i < envelope.length; i++) {
			// Null entries are replaced with empty strings in the caller's array.
			if (envelope[i] == null) {
				envelope[i] = "";
			}
			byte[] tmp = Base64.decode(envelope[i]);
			totalLength += tmp.length;
		}

		byte[] body = new byte[totalLength];

		int pos = 0;
		// Each element is decoded again here instead of being kept from the first pass.
		for (int i = index; i < envelope.length; i++) {
			byte[] tmp = Base64.decode(envelope[i]);
			System.arraycopy(tmp, 0, body, pos, tmp.length);
			pos += tmp.length;
			cryptoSeg.append(tmp.length).append(",");
		}

		List list = new ArrayList(2);
		list.add(body);
		list.add(cryptoSeg.toString());
		return list;
	}

	/**
	 * 解密钱包信封并加密PIN的方法<br>
	 * <code>cryptoText</code>信封密文，cryptoText[0]为加密的数据密钥，其余为信息密文<br>
	 * <code>decDN</code>解密证书DN或KEYID<br>
	 * <code>fromAccno</code>账号<br>
	 * <code>toAccno</code>账号<br>
	 * <code>keylable</code>密钥标识<br>
	 * <code>modAndPadding</code>加解密模式和填充，为空时取/ECB/NoPadding <br>
	 * <code>iv</code>十六进制的密钥向量，可为null<br>
	 * 
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decWLEnvelopeAndEncPin(String[] cryptoText, String decDN, String fromAccno, String toAccno,
			String keylable, String modAndPadding, String iv) {
		// Form without pinBlockLength: joins the parts inline, normalises modAndPadding to start
		// with '/', sends it in both type and symmetricalAlg, and joins the accounts as "from&to".
		final String function = "decWLEnvelopeAndEncPin";
		NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
		String cryptoLength = "";
		byte[] allCrypto = null;
		byte[] byteIv = null;
		byte[][] resultCrypto = null;
		if (cryptoText == null || cryptoText.length < 2) {
			returnCode = -1022;
			return null;
		}

		// Null or empty gives "/ECB/NoPadding"; "CBC/PKCS5Padding" becomes "/CBC/PKCS5Padding".
		if (modAndPadding == null || "".equals(modAndPadding))
			modAndPadding = "/ECB/NoPadding";
		else if (!modAndPadding.startsWith("/")) {
			modAndPadding = "/" + modAndPadding;
		}
		for (int i = 0; i < cryptoText.length; i++) {
			if (cryptoText[i] == null)
				cryptoText[i] = "";
		}

		// More than two elements: every length gets a trailing comma. Exactly two: a single length
		// with no comma.
		if (cryptoText.length != 2) {
			for (int i = 1; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}

				cryptoLength += cryptbs.length + ",";
			}

		} else {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		}

		if (fromAccno == null || "".equals(fromAccno) || toAccno == null || "".equals(toAccno)) {
			returnCode = -1026;
			logString(function + ", fromAccno or toAccno is null!  returnCode = " + returnCode);
			return null;
		}
		// The accounts are checked only after the parts have been joined.
		String accno = fromAccno + "&" + toAccno;

		if (iv != null)
			byteIv = Utils.hexString2ByteArray(iv);

		req.setEncCertDN(decDN);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength);
		req.setBankID(accno);
		req.setDigestAlg(keylable);
		req.setPlainText(byteIv);
		// The normalised mode goes in both type and symmetricalAlg.
		req.setType(modAndPadding);
		req.setSymmetricalAlg(modAndPadding);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		
		// As in the eight-argument overload, an IV generated by the server is kept as hex.
		byte[] generateIv = res.getKeyHash();
		if (generateIv != null && generateIv.length > 0) {
			setIv(Utils.toHexString(generateIv));
		}

		resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		return resultCryptoText;
	}

	/**
	 * 解密钱包信封并重新加密数据密钥的方法<br>
	 * 
	 * <code>cryptoText</code>信封密文，cryptoText[0]为加密的数据密钥，其余为信息密文<br>
	 * <code>decDN</code>解密证书DN或KEYID<br>
	 * <code>fromAccno</code>账号<br>
	 * <code>toAccno</code>账号<br>
	 * <code>encDN</code>加密证书DN<br>
	 * <code>encAlg</code>加密算法<br>
	 * 
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null
	 */
	public String[] reWrapWLEnvelope(String[] cryptoText, String decDN, String fromAccno, String toAccno, String encDN,
			String encAlg) {
		// The server opens the envelope with decDN and wraps the data again for encDN with encAlg.
		// The new parts come back packed and are returned Base64-encoded in order.
		final String function = "reWrapWLEnvelope";
		NSMessage req = NetSignAgentUtil.createMessage("ReWrapWLEnvelopeProcessor");
		String cryptoLength = "";
		String resultCryptoLength = "";
		byte[] allCrypto = null;
		byte[][] resultCrypto = null;
		// Accounts are checked before the array, so missing accounts give -1026 even when
		// cryptoText is also missing.
		if (fromAccno == null || "".equals(fromAccno) || toAccno == null || "".equals(toAccno)) {
			returnCode = -1026;
			logString(function + ", fromAccno or toAccno is null! returnCode = " + returnCode);
			return null;
		}
		if (cryptoText == null || cryptoText.length < 2) {
			returnCode = -1022;
			return null;
		}
		
		for (int i = 0; i < cryptoText.length; i++) {
			if (cryptoText[i] == null) {
				cryptoText[i] = "";
			}
		}

		if (cryptoText.length != 2) {
			for (int i = 1; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}

				cryptoLength += cryptbs.length + ",";
			}

		} else {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		}
		// Accounts are joined as "from&to", as in decWLEnvelopeAndEncPin.
		String accno = fromAccno + "&" + toAccno;
		req.setEncCertDN(decDN);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength);
		req.setBankID(accno);
		// The target certificate DN travels in signCertDN for this processor.
		req.setSignCertDN(encDN);
		req.setSymmetricalAlg(encAlg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		return resultCryptoText;
	}

	/**
	 * 解密PIN并生成钱包的信封
	 * @param crypto           PIN加密密文<br>
	 * @param keyLabel         工作密钥的标识<br>
	 * @param modAndPadding    加解密模式和填充，为空时取/ECB/NoPadding<br>
	 * @param iv               十六进制的密钥向量，可为空<br>
	 * @param fromAccount      账号<br>
	 * @param toAccount        账号<br>
	 * @param dn               加密证书DN<br>
	 * @param encAlg           加密算法<br>
	 * @param pinBlockLength   pin块长度，取8或16<br>
	 * @return 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decPinAndMakeWLEnvelope(String[] crypto, String keyLabel, String modAndPadding, String iv,
			String fromAccount, String toAccount, String dn, String encAlg, int pinBlockLength){
		// Reverse direction: PIN blocks under keyLabel are decrypted and placed in a new envelope
		// for dn. pinBlockLength other than 8 or 16 gives -1050.
		if (isEmpty(crypto)) {
			errMsg = "pin crypto can not be null";
			returnCode = -1022;
			return null;
		}
		
		if (isEmpty(keyLabel)) {
			errMsg = "key label can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(fromAccount)) {
			errMsg = "from account can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(toAccount)) {
			errMsg = "to account can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(dn)) {
			errMsg = "cert dn can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(encAlg)) {
			errMsg = "must offer encrypt algorithm";
			returnCode = -1026;
			return null;
		}
		
		if (isEmpty(modAndPadding)) {
			modAndPadding = "/ECB/NoPadding";
		}
		
		if (pinBlockLength != 8 && pinBlockLength != 16) {
			errMsg = "pinBlockLength must in 8 or 16.";
			returnCode = -1050;
			return null;
		}

		// Gives bankID "from&to".
		toAccount = "&" + toAccount;
		byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);
		
		// Starts at index 0: there is no wrapped key in this input, so every element is PIN
		// ciphertext.
		List list =  generateBytesAndLength(crypto, 0);
		
		NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
		req.setHashValue((byte[]) list.get(0));
		req.setBankName((String) list.get(1));

		// Label and mode travel together, as in "pk1&/ECB/NoPadding".
		req.setDigestAlg(keyLabel + "&" + modAndPadding);
		req.setPlainText(ivBytes);
		req.setBankID(fromAccount + toAccount);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		// The block length is sent as text in signCertDN, as in decWLEnvelopeAndEncPin.
		req.setSignCertDN(String.valueOf(pinBlockLength));

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString("decPinAndMakeWLEnvelope {connect to server failed}");
			return null;
		}

		returnCode = res.getResult();
		logString("decPinAndMakeWLEnvelope{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		
		return resultCryptoText;
	}
	
	/**
	 * 解密PIN并生成钱包的信封<br>
	 * <code>cryptoText</code>PIN加密密文<br>
	 * <code>keyLabel</code>工作密钥的标识<br>
	 * <code>modAndPadding</code>加解密模式和填充，为空时取/ECB/NoPadding<br>
	 * <code>iv</code>十六进制的密钥向量，可为null<br>
	 * <code>fromAccno</code>账号<br>
	 * <code>toAccno</code>账号<br>
	 * <code>dn</code>加密证书DN<br>
	 * <code>encAlg</code>加密算法<br>
	 * 
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decPinAndMakeWLEnvelope(String[] cryptoText, String keyLabel, String modAndPadding, String iv,
			String fromAccno, String toAccno, String dn, String encAlg){
		// Form without pinBlockLength: joins the parts inline from index 0, sends keyLabel alone
		// in digestAlg and the normalised mode in type.
		final String function = "decPinAndMakeWLEnvelope";
		String cryptoLength = "";
		byte[] allCrypto = null;
		byte[][] resultCrypto = null;
		byte[] byteIv = null;
		
		// Same '/' normalisation as the seven-argument decWLEnvelopeAndEncPin.
		if (modAndPadding == null || "".equals(modAndPadding))
			modAndPadding = "/ECB/NoPadding";
		else if (!modAndPadding.startsWith("/")) {
			modAndPadding = "/" + modAndPadding;
		}
		
		if (keyLabel == null || "".equals(keyLabel)) {
			returnCode = -1026;
			logString(function + ", keyLabel is null! returnCode = -1050");
			return null;
		}
		
		if (fromAccno == null || "".equals(fromAccno) || toAccno == null || "".equals(toAccno)) {
			returnCode = -1026;
			logString(function + ", fromAccno or toAccno is null! returnCode = -1050");
			return null;
		}
		if (cryptoText == null || cryptoText.length < 1) {
			returnCode = -1022;
			return null;
		}
		
		// Several elements get comma-terminated lengths; a single element gets a bare length.
		if (cryptoText.length != 1) { // 多密文拼接
			for (int i = 0; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}

				cryptoLength += cryptbs.length + ",";
			}

		} else {
			allCrypto = Base64.decode(cryptoText[0]);
			cryptoLength = allCrypto.length + "";
		}
		
		if (iv != null)
			byteIv = Utils.hexString2ByteArray(iv);

		String accno = fromAccno + "&" + toAccno;
		NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
		req.setEncCertDN(dn);
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength);

		req.setBankID(accno);
		req.setSymmetricalAlg(encAlg);

		// Unlike the nine-argument overload, the mode is not joined to the label here.
		req.setDigestAlg(keyLabel);
		req.setType(modAndPadding);
		req.setPlainText(byteIv);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return null;
		}
		
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		
		resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		
		return resultCryptoText;
	}
	
	
	/**
	 * 解密"DSF"格式的文档流<br>
	 * 在"EK"段中查找与证书序列号匹配的加密对称密钥，用私钥解密后再解密数据并写入plain<br>
	 *
	 * <code>encDN</code>解密证书DN<br>
	 * <code>symmAlg</code>对称算法<br>
	 * <code>cipher</code>密文输入流<br>
	 * <code>plain</code>明文输出流<br>
	 */
	public void INSDocumentDecrypt(String encDN, String symmAlg, InputStream cipher, OutputStream plain) {
		// Reads the format written by INSDocumentEncrypt. It checks "DSF", skips the version byte,
		// walks the "EK" entries until another tag appears, and unwraps the key of the entry whose
		// serial matches encDN's certificate. The body is then decrypted into plain.
		byte[] seg = new byte[4];
		try {
			// A wrong magic gives -1039; read errors give -1038.
			cipher.read(seg, 0, 3);
			if (!(new String(seg, 0, 3)).equals("DSF")) {
				returnCode = -1039;
				return;
			}
			// The version byte is read and not checked.
			cipher.read(seg, 0, 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			returnCode = -1038;
			return;
		}

		// The certificate's serial number selects which "EK" entry belongs to this recipient.
		GenericCertificate[] certs = getGenericCertificate(encDN);

		if (returnCode < 0) {
			return;
		}

		String sn = certs[0].getSer_number();

		byte[] symmKey = null;
		int snLength;
		int cipherKeyLength;

		try {
			// Runs until a tag other than "EK" appears.
			while (true) {
				cipher.read(seg, 0, 2);
				String tag = new String(seg, 0, 2);
				// Reading a tag other than "EK" consumes the "ET" marker, so the next byte read is
				// the algorithm-name length.
				if (!tag.equals("EK")) {
					break;
				}
				cipher.read(seg, 0, 1);
				// A single signed byte, matching the one byte the writer emits.
				snLength = seg[0];
				byte[] snbs = new byte[snLength];
				cipher.read(snbs);
				String rsn = new String(snbs);

				cipher.read(seg);
				// 4-byte key length. A value larger than the stream reports as available gives
				// -1041 before the buffer is allocated.
				cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
				if (cipherKeyLength > cipher.available()) {
					returnCode = -1041;
					return;
				}
				byte[] cipherKey = new byte[cipherKeyLength];
				cipher.read(cipherKey);

				// Every entry is read even after a match, so the stream reaches the "ET" section;
				// a later matching entry would replace symmKey.
				if (CryptoUtil.compareSN(sn, rsn) == 0) {
					symmKey = asymmDecrypt(cipherKey, "/ECB/PKCS1Padding", encDN);
					if (returnCode < 0)
						return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			returnCode = -1038;
			return;
		}

		try {
			if (symmKey != null) {
				// Algorithm-name length, then the name as written by INSDocumentEncrypt.
				cipher.read(seg, 0, 1);
				int algNameLength = seg[0];
				byte[] algNameBs = new byte[algNameLength];
				cipher.read(algNameBs);

				String encAlg = new String(algNameBs);

				cipher.read(seg, 0, 1);
				int ivLength = seg[0];
				byte[] iv = new byte[ivLength];
				// The IV bytes are read only to reach the body; the body is decrypted in ECB mode
				// without an IV.
				cipher.read(iv);

				// Any name containing "SM4" uses the SM4 stream helper.
				if (encAlg.indexOf("SM4") > -1) {
					NetSignAgentUtil.symmCipherSM4(cipher, plain, symmKey, null, SM4ECB.DEC_MOD);
					return;

				} else {
					NetSignAgentUtil.symmCipher(cipher, plain, symmKey, null, encAlg, "/ECB/PKCS5Padding", Cipher.DECRYPT_MODE);
					return;
				}
			} else {
				// -1040: no entry matched this certificate's serial number.
				returnCode = -1040;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			returnCode = -1016;
			return;
		}
	}
	
	/**
	 * 解密对称密钥密文并以新的标识设置该对称密钥<br>
	 * <code>cryptoText</code> 对称密钥密文<br>
	 * <code>decKeylable</code>解密用的对称密钥标识<br>
	 * <code>destKeyLable</code>重新设置的对称密钥标识<br>
	 * <code>modAndPadding</code>加解密模式和填充，为空时取/ECB/NoPadding <br>
	 * <code>alg</code>加解密算法 <br>
	 * <code>iv</code>十六进制的密钥向量（可选参数）<br>
	 */
	public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable, String destKeyLable,
			String modAndPadding, String alg, String iv) {
		// Decrypts a key on the server with the key under decKeylable and stores it under
		// destKeyLable. An empty decKeylable returns false without setting returnCode.
		boolean result = false;
		if (decKeylable == null || "".equals(decKeylable)) {
			logString("symmDecAndSetSymmkey failed, param decKeylable is null");
			return false;
		}

		String regex = "[0-9a-zA-Z_]{1,50}";// 目标密钥标识只允许字母、数字、下划线
		// String.matches tests the whole string, so "key_01" passes, while "key-01" or a
		// 51-character label gives -1014.
		boolean destKeyLableFormat = destKeyLable.matches(regex);
		if (!destKeyLableFormat) {
			returnCode = -1014;
			return false;
		}

		// Null or empty gives "/ECB/NoPadding"; a value without a leading '/' gets one.
		if (modAndPadding == null || "".equals(modAndPadding))
			modAndPadding = "/ECB/NoPadding";
		else if (!modAndPadding.startsWith("/")) {

			modAndPadding = "/" + modAndPadding;
		}

		byte[] ivByte = null;
		if (iv != null && iv.length() > 0) {
			// iv is hex text, converted to bytes that travel in plainText.
			ivByte = Utils.hexString2ByteArray(iv);
		}

		String function = "symmDecAndSetSymmkey";
		NSMessage req = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
		req.setCryptoText(cryptoText);
		req.setEncCertDN(decKeylable);
		req.setBankID(destKeyLable);

		req.setType(modAndPadding);
		req.setSymmetricalAlg(alg);
		req.setPlainText(ivByte);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return result;
		}
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		// Only a result of exactly 1 counts as success; anything else copies errMsg.
		if (returnCode == 1) {
			result = true;
		} else {
			errMsg = res.getErrMsg();
		}

		return result;
	}
	
	/**
	 * 解密对称密钥密文并以新的标识设置该对称密钥，不使用密钥向量<br>
	 * <code>cryptoText</code> 对称密钥密文<br>
	 * <code>decKeylable</code>解密用的对称密钥标识<br>
	 * <code>destKeyLable</code>重新设置的对称密钥标识<br>
	 * <code>modAndPadding</code>加解密模式和填充 <br>
	 * <code>alg</code>加解密算法 <br>
	 */
	public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable, String destKeyLable,
			String modAndPadding, String alg) {
		return symmDecAndSetSymmkey(cryptoText, decKeylable, destKeyLable, modAndPadding, alg, "");
	}

    
    /**
     * 使用解密密钥解密对称密钥密文，并在服务端以指定的对称密钥别名保存该密钥
     *
     * @param cryptoText    密文
     * @param decKeylable  解密密钥别名
     * @param modAndPadding    对称密钥密码模式与填充方式 以"/"作为分割 eg:"/ECB/NoPadding"，为空时使用"/ECB/NoPadding"
     * @param destKeyLable 对称密钥别名，只允许1到50位字母、数字或下划线
     * @param certDN    证书DN
     * @param alg  对称密钥算法
     * @param iv  hex编码的IV，可为空
     * @return 是否设置成功
     */
    public boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable,String modAndPadding, String destKeyLable, 
    		String certDN, String alg, String iv)  {
		// Same rules as symmDecAndSetSymmkey except that decKeylable may be empty and certDN is
		// also sent. For example, "ECB/PKCS5Padding" is sent as "/ECB/PKCS5Padding".
		boolean result = false;//返回结果
		String regex = "[0-9a-zA-Z_]{1,50}";
		boolean destKeyLableFormat = destKeyLable.matches(regex);
		if(!destKeyLableFormat){
			returnCode = -1014;
			return false;
		}
		if(modAndPadding == null || "".equals(modAndPadding)){
			modAndPadding = "/ECB/NoPadding";
		}else{
			if(!modAndPadding.startsWith("/"))
				modAndPadding = "/" + modAndPadding;
		}
		byte[]ivByte = null;
		if (iv != null && iv.length() > 0) {
			ivByte = Utils.hexString2ByteArray(iv);
		}
		NSMessage req = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
		req.setCryptoText(cryptoText);
		req.setEncCertDN(decKeylable);
		req.setBankID(destKeyLable);
		req.setType(modAndPadding);
		// The certificate DN travels in signCertDN for this processor.
		req.setSignCertDN(certDN);
		req.setSymmetricalAlg(alg);
		req.setPlainText(ivByte);
		NSMessage res = sendMsg(req);
		if(res!= null){		
			returnCode = res.getResult();
			logString("decryptAndSetSymmKey{returnCode:" + returnCode + "}");
			// As in symmDecAndSetSymmkey, only a result of exactly 1 counts as success.
			if( returnCode == 1 ){
				result = true;
			}else{
				errMsg = res.getErrMsg();
				result = false;
			}	
		}else{
			returnCode = -1004;
			logString("decryptAndSetSymmKey {connect to server failed}");
		}
		
		return result;
    }
    
    /**
     * 使用解密密钥解密对称密钥密文，并在服务端以指定的对称密钥别名保存该密钥，不使用IV
     *
     * @param cryptoText    密文
     * @param decKeylable  解密密钥别名
     * @param modAndPadding    对称密钥密码模式与填充方式 以"/"作为分割 eg:"/ECB/NoPadding"
     * @param destKeyLable 对称密钥别名
     * @param certDN    证书DN
     * @param alg  对称密钥算法
     * @return 是否设置成功
     */
	public boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable,String modAndPadding, String destKeyLable,
    		String certDN, String alg){
		// Passes an empty iv, which the overload treats as no IV.
		return decryptAndSetSymmKey(cryptoText, decKeylable, modAndPadding, destKeyLable, certDN, alg, "");
    }
  
	/**
	 * 用对称密钥解密hex编码的对称密钥密文，并以指定别名设置该密钥
	 * @param hexEncKey hex编码的对称密钥密文
	 * @param decKeyLabel 解密密钥别名
	 * @param destKeyLabel 设置的对称密钥别名
	 * @param modAndPadding 对称密钥密码模式与填充方式 以"/"作为分割 eg:"/ECB/NoPadding"
	 * @param alg 密钥算法
	 * 
	 **/
	public boolean symmDecAndSetSymmkey(String hexEncKey,String decKeyLabel,String destKeyLabel,String modAndPadding, String alg){
		// Converts the hex text to bytes, so "0011" becomes {0x00, 0x11}, then calls the
		// five-argument overload, which sends no IV.
		byte[]encKey = Utils.hexString2ByteArray(hexEncKey);
		return this.symmDecAndSetSymmkey(encKey, decKeyLabel, destKeyLabel, modAndPadding, alg);
	}

	/**  
	 * 1.根据传入的账号和pin获取pinBlock 
	 * 2.根据传入的密钥别名，模式和填充算法，将pinBlock加密
	 * 3.返回加密后的pinBlock
	 * @param pin pin
	 * @param accno 账号
	 * @param keylable 加密密钥标签
	 * @param modAndPadding 模式及填充算法
	 * */
	public byte[] encPin(byte[] pin,String accno ,String keylable, String modAndPadding){
		// Builds the PIN block from the account and the PIN text with DataUtil; an empty block
		// gives -1014 with an errMsg.
		byte[] pinBlock = DataUtil.makePinBlockPlain(accno, new String(pin));
		if (Assert.isEmpty(pinBlock)) {
			returnCode = -1014;
			errMsg="make pinBlock failed,check parameter";
			return null;
		}
		// The block is encrypted on the server under keylable.
		return this.symmEncrypt(pinBlock, keylable, modAndPadding);
	}
	
	/**  
	 * 1.解密加密后的pinBlock 
	 * 2.根据传入的账号从pinBlock中提取pin 
	 * 3.返回pin
	 * @param cryptoText 加密后的pinBlock
	 * @param keyLabel 解密密钥标签
	 * @param modAndPadding 模式及填充算法
	 * @param accno 账号
	 * */
	public byte[] decPin(byte[] cryptoText,String keyLabel,String modAndPadding,String accno ){
		
		// Decrypts the block on the server, then DataUtil recovers the PIN using the account
		// number.
		byte[] pinBlock = this.symmDecrypt(cryptoText, keyLabel, modAndPadding);
		String pin = DataUtil.extractPin(pinBlock,accno);
		return pin.getBytes();
	}
	
	/**
	 * json 结构的签名方法调用网关的签名接口
	 * @param json 待签名json
	 * @param dn 签名证书标签
	 * @param digestAlg 摘要算法
	 * @param certNo 证书编号
	 * @return
	 *  返回签名值的字符串形式
	 */
	public String jsonSign(String json, String dn, String digestAlg, String certNo) {
		// The signature is made on the server.
		logString("jsonSign{json:" + json + ";dn:" + dn + "}");
		if (json == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req =NetSignAgentUtil.createMessage("JsonRawSignProcessor");
	
		// The JSON text travels in symmetricalAlg and certNo in signCertType.
		req.setSymmetricalAlg(json);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setSignCertType(certNo);
		
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("jsonSign{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				// The signature comes back in the same symmetricalAlg field of the reply.
				String signed = res.getSymmetricalAlg();
				return signed;
			} else {
				logString("jsonSign{connect to server failed}");
				return null;
			}
		} else {
			returnCode = -1004;
			return null;
		}

	}

	/**
	 * 制作特殊网联的信封
	 * 注意:
	 * 1.如果没有不需填充的数据，可传入一个byte[1][0]的byte[][]类型的空对象;
	 * 2.如果没有需要填充的数据，可传入一个byte[1][0]的byte[][]类型的空对象;
	 * 3.noPaddingSecret和paddingSecret中有多个数据时会被拼接后发送;
	 * @param pinCrypto 待加密pin数据
	 * @param keyLabel pin的密钥别名
	 * @param pinModeAndPadding pin模式和填充 如：SM4/ECB/PKCS5Padding
	 * @param pinIv pin的iv信息 如果模式不是ECB必须传
	 * @param noPaddingSecret 不需填充的数据
	 * @param paddingSecret 需填充的数据
	 * @param modeAndPadding 加密数据的模式和填充 如：SM4/ECB/PKCS5Padding
	 * @param iv 加密数据的iv
	 * @param encDn 加密证书标签
	 * @return {encKey, encPin, noPaddingData数组, paddingData数组}
	 */
	public String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, 
			byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
		// At least one of pinCrypto, noPaddingSecret and paddingSecret must hold data, and iv is
		// always required.
		if (isEmpty(pinCrypto) && isEmpty(noPaddingSecret) && isEmpty(paddingSecret)) {
			returnCode = -1022;
			return null;
		}
		// The data IV is required here; makeCUPFacePayWLEnvelope treats it as optional.
		if (isEmpty(iv)) {
			returnCode = -1026;
			return null;
		}
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		if (!isEmpty(pinCrypto)) {//如果有pinCrypto
			if (isEmpty(keyLabel) || isEmpty(pinModeAndPadding)) {
				returnCode = -1026;
				return null;
			}
			// A PIN mode without "ECB" in it needs pinIv; with ECB, a given pinIv is still sent.
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (pinIv == null || pinIv.length == 0) {
					returnCode = -1026;
					return null;
				}
				pinIvIsEmpty = false;		
			} else if (!isEmpty(pinIv)) {
				pinIvIsEmpty = false;
			}
			// Modes combine as "pinMode&dataMode", for example
			// "SM4/CBC/NoPadding&SM4/ECB/PKCS5Padding".
			allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
		} else {
			if (isEmpty(pinModeAndPadding)) {
				// Without a PIN mode the string starts with '&', so the server still finds the
				// data mode after the separator.
				allModeAndPadding = "&" + modeAndPadding;
			} else {
				allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
			}
		}
		byte[] noPaddingSec = null, paddingSec = null;
		// A byte[1][0] placeholder counts as no data; real segments are packed with
		// catText4TransValue.
		if (!isEmpty(paddingSecret) && (paddingSecret.length != 1 || paddingSecret[0].length != 0)) {//如果有需要填充的数据
			if (isEmpty(modeAndPadding)) {
				returnCode = -1026;
				return null;
			}
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
		}
		if (isEmpty(encDn)) {
			returnCode = -1026;
			return null;
		}
		// Same placeholder rule for the data that needs no padding.
		if (!isEmpty(noPaddingSecret) && (noPaddingSecret.length != 1 || noPaddingSecret[0].length != 0)) {//如果有不需要填充的数据
			noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		}
		byte[] IV = null;
		if (!pinIvIsEmpty) {
			// IVs combine as hex text around '&', so pinIv {0x12, 0x34} and iv {0x56} give the
			// bytes of "1234&56".
			IV = (Utils.toHexString(pinIv)+"&"+ Utils.toHexString(iv)).getBytes();
		} else {
			// Without a PIN IV, only "&" and the data IV's hex are sent.
			IV = ("&"+ Utils.toHexString(iv)).getBytes();
		}
		String[][] result = new String[4][];
		
		NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");
		// pinCrypto is sent as it is; a single PIN block is expected here.
		req.setCryptoText(pinCrypto);
		req.setDigestAlg(keyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setPlainText(noPaddingSec);
		req.setHashValue(paddingSec);
		req.setEncCertDN(encDn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString("makeSpecialWLEnvelope {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString("{returnCode: makeSpecialWLEnvelope " + returnCode + "}");
		// Only a result of exactly 1 counts as success; other codes return null without setting
		// errMsg.
		if( returnCode != 1 ){
			return null;
		}
		// The server answers with JSON in the digestAlg field, parsed with CUPSTCEncoding.
		String crypto = res.getDigestAlg();
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
		
		result[0] = new String[1];
		result[0][0] = (String) jsonObject.getValue("encKey").getValue();
		result[1] = new String[1];
		result[1][0] = (String) jsonObject.getValue("encPin").getValue();
		// encKey and encPin are single strings; noPaddingData and paddingData are arrays copied
		// element by element.
		JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
		result[2] = new String[noPaddingList.size()];
		for (int i = 0; i < noPaddingList.size(); i++) {
			result[2][i] = (String) noPaddingList.get(i).getValue();
		}
		JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
		result[3] = new String[paddingList.size()];
		for (int i = 0; i < paddingList.size(); i++) {
			result[3][i] = (String) paddingList.get(i).getValue();
		}
		
		return result;
	}
	
	/**
	 * 解密特殊网联的信封
	 * 注意:
	 * 1.crypto中的各项数据都需为base64编码，会在本地解码;
	 * 2.如果没有pin密文，可传入一个只含空字符串的crypto[1];
	 * 3.有需要填充的数据而没有不需填充的数据时，modeAndPadding以及iv必须传;
	 * @param crypto 待解密的数据{encKey的密文， encPin的密文，noPaddingData的数组，paddingData的数组}
	 * @param encPinKeyLabel 解密PIN的密钥别名
	 * @param pinModeAndPadding PIN的模式和填充，有pin密文时必须传
	 * @param pinIv PIN的IV信息，如果模式不是ECB必须传
	 * @param modeAndPadding 解密数据的模式和填充
	 * @param iv 解密数据的IV信息
	 * @param decDn 解密密钥的证书标签
	 * @return 解密后的数据
	 */
	public byte[][] decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, 
			byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		// The rows of crypto are [0][0] the wrapped key, [1] the PIN ciphertext, [2] the
		// no-padding parts and [3] the padding parts, all Base64. Only result 1 yields the split
		// plain parts; other codes return null.
		if (isEmpty(crypto) || isEmpty(crypto[0])) {
			returnCode = -1022;
			return null;
		}
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		// A row [1] holding one empty string means no PIN; otherwise the PIN label and mode are
		// required.
		if (!isEmpty(crypto[1]) && (crypto[1].length != 1 || crypto[1][0].length() != 0)) {
			if (isEmpty(encPinKeyLabel) || isEmpty(pinModeAndPadding)) {
				returnCode = -1026;
				return null;
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (isEmpty(pinIv)) {
					returnCode = -1026;
					return null;
				}
				pinIvIsEmpty = false;
			} else if (!isEmpty(pinIv)) {
				pinIvIsEmpty = false;
			}
			allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
		} else {
			if (isEmpty(pinModeAndPadding)) {
				allModeAndPadding = "&" + modeAndPadding;
			} else {
				allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
			}
		}
		// When padding parts exist but no-padding parts do not, modeAndPadding and iv are
		// required.
		if (!isEmpty(crypto[3])) {
			if (isEmpty(crypto[2]) && (isEmpty(modeAndPadding) || isEmpty(iv))) {
				returnCode = -1026;
				return null;
			}
		}
		if (isEmpty(decDn)) {
			returnCode = -1026;
			return null;
		}
		
		byte[][] result = null;
		byte[] encedKey = Base64.decode(crypto[0][0]);
		byte[] pinCrypto = null;
		// Only a non-empty first PIN string is decoded; the PIN row's other entries are not sent.
		if (!isEmpty(crypto[1][0])) {
			pinCrypto = Base64.decode(crypto[1][0]);
		}
		byte[] noPaddingSecret = null, paddingSecret = null;
		if (!isEmpty(crypto[2])) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for(int i = 0; i < crypto[2].length; i++) {
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if (!isEmpty(crypto[3])) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i<crypto[3].length; i++) {
				paddingSec[i] = Base64.decode(crypto[3][i]);
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		byte[] IV = null;
		// The IV text is built as in makeSpecialWLEnvelope.
		if (!pinIvIsEmpty) {
			IV = (Utils.toHexString(pinIv)+"&"+ Utils.toHexString(iv)).getBytes();
		} else {
			IV = ("&"+ Utils.toHexString(iv)).getBytes();
		}
		
		NSMessage req = NetSignAgentUtil.createMessage("DecryptSpecialWLEnvelopeProcessor");
		req.setCryptoText(encedKey);
		// The PIN ciphertext travels in encKey for this processor.
		req.setEncKey(pinCrypto);
		req.setPlainText(noPaddingSecret);
		req.setHashValue(paddingSecret);
		req.setDigestAlg(encPinKeyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setEncCertDN(decDn);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("{returnCode: decryptSpecialWLEnvelope " + returnCode + "}");
			// result stays null for any code other than 1.
			if (returnCode == 1) {
				byte[] cryptoText = res.getCryptoText();
				result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
			}
		} else {
			returnCode = -1004;
			logString("decryptSpecialWLEnvelope {connect to server failed}");
			return null;
		}
		
		return result;
	}
	
	/**
	 * 制作网联信封
	 * @param plainText 原文，需要加密的数据
	 * @param encAlg 加密的算法
	 * @param iv 加密算法的IV信息
	 * @param dn 加密的证书DN
	 * @return base64编码的密文
	 */
	public String[] makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv, String dn) {
		// General envelope form: the same segment packing as the three-argument
		// makeWangLianEnvelope, plus the IV in hashValue and dn as the encryption certificate.
		NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");
		String plainLength = "";
		byte[] allPlain = null;
		if (plainText == null || plainText.length ==0) {
			returnCode = -1027;
			errMsg = "plainText must not null";
			return null;
		}
		for(int i=0; i<plainText.length; i++) {
			if (plainText[i] == null) {
				plainText[i] = new byte[0];
			}
		}
		// More than one segment gives comma-terminated lengths; a single segment gives a bare
		// length.
		if (plainText.length != 1) {
			for (int i=0; i<plainText.length; i++) {
				if (allPlain == null) {
					allPlain = new byte[plainText[0].length];
					System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
				} else {
					byte[] tmp = allPlain;
					allPlain = new byte[tmp.length + plainText[i].length];
					System.arraycopy(tmp, 0, allPlain, 0,  tmp.length);
					System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
				}
				plainLength = plainLength + plainText[i].length + ",";
			}
		} else {
			allPlain = plainText[0];
			plainLength = plainText[0].length+"";
		}
		
		req.setPlainText(allPlain);
		req.setBankName(plainLength);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		// The IV travels in hashValue for this processor.
		req.setHashValue(iv);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("makeWangLianEnvelope{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				byte[][]cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
				String[]ret = new String[cryptoText.length];
				for (int i=0; i<ret.length; i++) {
					ret[i] = Base64.encode(cryptoText[i]);
				}
				return ret;
			} else {
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			return null;
		}
	}
	
	
	/**
	 *  Json格式验签
	 *  
	 *  @param		signedJson 签名过的json明文
	 *  @param    	dn 签名使用的证书或公钥
	 *  @param    	digestAlg 摘要算法
	 *  @return     验证是否通过
	 */
	public boolean jsonSignedVerify(String signedJson, String dn, String digestAlg) {
		// All three arguments must be non-empty; the signed JSON travels in symmetricalAlg, as in
		// jsonSign.
		logString("jsonSignedVerify{signedJson:" + signedJson + ";dn:" + dn + "}");
		if (signedJson == null||"".equals(signedJson)||digestAlg==null||"".equals(digestAlg)||dn==null||"".equals(dn)) {
			returnCode = -1026;
			errMsg = "data to verify must not null";
			return false;
		}

		NSMessage req =NetSignAgentUtil.createMessage("JsonRawVerifyProcessor");
		// The server checks the signature carried in the JSON against the key or certificate named
		// by dn.
		req.setSymmetricalAlg(signedJson);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("jsonSignedVerify{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				return true;
			} else {
				errMsg = res.getErrMsg();
				return false;
			}
		} else {
			returnCode = -1004;
			logString("jsonSignedVerify{connect to server failed}");
			return false;
		}

	}

	/**
	 * 解密网联信封
	 * 
	 * @param cryptoText base64编码的密文，[0]为加密的密钥，其余为数据密文，至少两项
	 * @param algorithm 加密原文数据的算法、模式和填充方式
	 * @param iv 加密原文数据的算法　IV信息
	 * @param dn 加密证书的　别名
	 * @return 解密过来的明文
	 */
	public byte[][] decryptWangLianEnvelope(String[] cryptoText,
			String algorithm, byte[] iv, String dn) {
		// Packing as in the two-argument decryptWangLianEnvelope; the algorithm goes in
		// symmetricalAlg and iv in keyHash.
		NSMessage req = NetSignAgentUtil
				.createMessage("DecryptGeneralWLEnvelopeProcessor");
		String cryptoLength = "";
		byte[] allCrypto = null;
		if (cryptoText == null || cryptoText.length < 2) {
			returnCode = -1022;
			errMsg = "cryptoText must not null";
			return null;
		}
		for (int i = 0; i < cryptoText.length; i++) {
			if (cryptoText[i] == null) {
				cryptoText[i] = "";
			}
		}
		// More than two elements give comma-terminated lengths; exactly two give a bare length.
		if (cryptoText.length != 2) {
			for (int i = 1; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length,
							cryptbs.length);
				}
				cryptoLength = cryptoLength + cryptbs.length + ",";
			}
		} else {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		}

		req.setEncCertDN(dn);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setSymmetricalAlg(algorithm);
		// The IV travels in keyHash here, unlike makeWangLianEnvelope(byte[][], String, byte[],
		// String), which puts it in hashValue.
		req.setKeyHash(iv);
		req.setBankName(cryptoLength);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("decryptWangLianEnvelope{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				byte[][] plainText = NetSignAgentUtil
						.splitTextFromTransValue(res.getPlainText());
				return plainText;
			} else {
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("decryptWangLianEnvelope {connect to server failed}");
			return null;
		}
	}
	

	// 人脸支付返回数据的字符编码
	private String CUPSTCEncoding = "GBK";

	/**
	 * 产生数字信封
	 *
	 * @param pinCrypto
	 *            PIN数据，多组以数组形式传入
	 * @param keyLabel
	 *            PIN加密密钥在HSM中的索引
	 * @param pinModeAndPadding
	 *            PIN加密的算法、模式与填充，非ECB模式时必须提供pinIv
	 * @param pinIv
	 *            PIN加密的初始化向量
	 * @param noPaddingSecret
	 *            不需要填充的明文数据，多组明文数据以数组形式传入
	 * @param paddingSecret
	 *            需要填充的明文数据，多组明文数据以数组形式传入
	 * @param modeAndPadding
	 *            加密数据的算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @param encDn
	 *            数字信封公钥证书的DN
	 * @return String[][] <br>
	 *         [0][]值为被公钥加密的密钥 <br>
	 *         [1][]值为PIN密文数据 <br>
	 *         [2][]值为不填充数据的密文<br>
	 *         [3][]值为填充数据的密文
	 */
	public String[][] makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret,
			byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
		// 验证需要加密的数据
		if (isEmpty(pinCrypto) && isEmpty(noPaddingSecret) && isEmpty(paddingSecret)) {
			this.returnCode = -1022;
			// 提示“无效的参数信息: ”
			return null;
		}
		// 验证加密密钥
		boolean pinIvIsEmpty = true;
		// Differs from makeSpecialWLEnvelope in three ways: pinCrypto may hold several PIN blocks,
		// which are packed together, iv is optional, and encPin comes back as an array.
		String allModeAndPadding = null;
		// PIN data requires keyLabel and a PIN mode; a mode without "ECB" also requires pinIv.
		if (!isEmpty(pinCrypto)) {
			if (isEmpty(keyLabel) || isEmpty(pinModeAndPadding)) {
				// 提示“参数信息错误: ”
				this.returnCode = -1026;
				return null;
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (isEmpty(pinIv)) {
					// 提示“参数信息错误: ”
					this.returnCode = -1026;
					return null;
				} else {
					pinIvIsEmpty = false;
				}
			} else {
				if (isEmpty(pinIv)) {
					pinIvIsEmpty = true;
				} else {
					pinIvIsEmpty = false;
				}
			}
			allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		} else {
			if (isEmpty(pinModeAndPadding)) {
				allModeAndPadding = new StringBuilder("&").append(modeAndPadding).toString();
			} else {
				allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
			}
		}
		// 验证明文输入数据,整理明文数据
		byte[] noPaddingSec = null, paddingSec = null;
		// An empty array or a byte[1][0] placeholder means no padding data.
		if (isEmpty(paddingSecret) || (paddingSecret.length == 1 && paddingSecret[0].length == 0)) {// hashValue
		} else {
			if (isEmpty(modeAndPadding)) {
				// 提示“参数信息错误:Mode and Padding is empty”
				this.returnCode = -1026;
				return null;
			}
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
		}
		if (isEmpty(encDn)) {
			// 提示“参数信息错误:EncCertDn Is Empty”
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(noPaddingSecret) || (noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)) {// plainText
		} else {
			noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		}
		byte[] IV = null;
		// Four IV forms: "&", "pinhex&", "&ivhex" or "pinhex&ivhex", depending on which of pinIv
		// and iv are present.
		if (pinIvIsEmpty && isEmpty(iv)) {
			IV = "&".getBytes();
		}
		if (!pinIvIsEmpty && isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}
		if (pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		if (!pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		String[][] result = new String[4][];
		NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayMakeEnvelopeProcessor");
		// Several PIN blocks are packed into one value with catText4TransValue.
		if (!isEmpty(pinCrypto))
			req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));
		req.setDigestAlg(keyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setPlainText(noPaddingSec);
		req.setHashValue(paddingSec);
		req.setEncCertDN(encDn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("makeSpecialWLEnvelope {connect to server failed}");
			return null;
		}

		// 返回数字信封
		this.returnCode = res.getResult();
		logString(new StringBuilder("{returnCode: makeSpecialWLEnvelope ").append(this.returnCode).append("}").toString());
		// Only a result of exactly 1 is parsed; other codes return null.
		if (this.returnCode == 1) {
			String crypto = res.getDigestAlg();
			// 对返回的数据进行解析
			JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
			JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			result[0] = new String[1];
			result[0][0] = (String) jsonObject.getValue("encKey").getValue();
			// 设置encPin
			JsonValueArray pinList = (JsonValueArray) jsonObject.getValue("encPin");
			// Rows that the reply leaves absent or empty stay null rather than becoming empty
			// arrays.
			if (pinList != null && pinList.size() > 0) {
				result[1] = new String[pinList.size()];
				for (int i = 0; i < pinList.size(); i++)
					result[1][i] = (String) pinList.get(i).getValue();
			}
			// 设置noPaddingData
			JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			if (noPaddingList != null && noPaddingList.size() > 0) {
				result[2] = new String[noPaddingList.size()];
				for (int i = 0; i < noPaddingList.size(); i++)
					result[2][i] = (String) noPaddingList.get(i).getValue();
			}
			// 设置paddingData
			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			if (paddingList != null && paddingList.size() > 0) {
				result[3] = new String[paddingList.size()];
				for (int i = 0; i < paddingList.size(); i++)
					result[3][i] = (String) paddingList.get(i).getValue();
			}
		} else {
			return null;
		}

		return result;
	}

	/**
	 * 解开数字信封,返回加密数据的明文数据
	 *
	 * @param crypto
	 *            数字信封的内容<br>
	 *            [0][0]为被公钥加密的密钥 <br>
	 *            [1][]为PIN密文数据 <br>
	 *            [2][]为不填充数据的密文 <br>
	 *            [3][]为填充数据的密文
	 * @param encPinKeyLabel
	 *            PIN加密密钥的索引
	 * @param pinModeAndPadding
	 *            PIN加密的算法、模式与填充
	 * @param pinIv
	 *            PIN加密的初始化向量
	 * @param modeAndPadding
	 *            加密数据的算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @param decDn
	 *            解密证书dn
	 * @return 解密后的明文数据
	 */
	public byte[][] decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv,
			String modeAndPadding, byte[] iv, String decDn) {
		// Mirror of makeCUPFacePayWLEnvelope: the PIN row may hold several Base64 blocks, each
		// decoded and packed again, and the IV text follows the same four forms. Only result 1
		// fills the returned parts.
		if (isEmpty(crypto) || isEmpty(crypto[0])) {
			this.returnCode = -1022;
			// 提示“无效的参数信息: ”
			return null;
		}
		// 验证解密参数
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		// PIN decryption is requested only when crypto has a row [1] and that row is not null.
		if (crypto.length > 1 && !isEmpty(crypto[1])) {
			if (isEmpty(encPinKeyLabel) || isEmpty(pinModeAndPadding)) {
				// 提示“参数信息错误: ”
				this.returnCode = -1026;
				return null;
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (isEmpty(pinIv)) {
					// 提示“参数信息错误: ”
					this.returnCode = -1026;
					return null;
				} else {
					pinIvIsEmpty = false;
				}
			} else {
				if (isEmpty(pinIv)) {
					pinIvIsEmpty = true;
				} else {
					pinIvIsEmpty = false;
				}
			}
			allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		} else {
			if (isEmpty(pinModeAndPadding)) {
				allModeAndPadding = new StringBuilder("&").append(modeAndPadding).toString();
			} else {
				allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
			}
		}
		// Padding parts without no-padding parts need modeAndPadding.
		if (!isEmpty(crypto[3]) && isEmpty(crypto[2]) && isEmpty(modeAndPadding)) {
			// 提示“参数信息错误:Mode and Padding is empty”
			this.returnCode = -1026;
			return null;
		}

		if (isEmpty(decDn)) {
			// 提示“参数信息错误:EncCertDn Is Empty”
			this.returnCode = -1026;
			return null;
		}
		byte[][] result = null;
		byte[] encedKey = Base64.decode(crypto[0][0]);

		byte[][] pinCry = null;
		byte[] pinCrypto = null;
		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		// Every PIN block is decoded and packed, not only the first.
		if (!isEmpty(crypto[1])) {
			pinCry = new byte[crypto[1].length][];
			for (int i = 0; i < crypto[1].length; i++)
				pinCry[i] = Base64.decode(crypto[1][i]);
			pinCrypto = NetSignAgentUtil.catText4TransValue(pinCry);
		}
		if (!isEmpty(crypto[2])) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for (int i = 0; i < crypto[2].length; i++)
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if (!isEmpty(crypto[3])) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i < crypto[3].length; i++)
				paddingSec[i] = Base64.decode(crypto[3][i]);
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		byte[] IV = null;
		// Same four IV forms as the make side.
		if (pinIvIsEmpty && isEmpty(iv)) {
			IV = "&".getBytes();
		}
		if (!pinIvIsEmpty && isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}
		if (pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		if (!pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}

		NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayDecryptEnvelopeProcessor");
		req.setCryptoText(encedKey);
		req.setEncKey(pinCrypto);
		req.setPlainText(noPaddingSecret);
		req.setHashValue(paddingSecret);
		req.setDigestAlg(encPinKeyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setEncCertDN(decDn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("decryptCUPFacePayWLEnvelope {connect to server failed}");
			return null;
		}
		// 返回解密数据
		this.returnCode = res.getResult();
		logString(new StringBuilder("{returnCode: decryptCUPFacePayWLEnvelope ").append(this.returnCode).append("}").toString());
		// result stays null for any code other than 1.
		if (this.returnCode == 1) {
			byte[] cryptoText = res.getCryptoText();
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
		}

		return result;
	}

	/**
	 * 获取证书相关信息,cert为RSA证书且digestAlg不为空时,或摘要算法不是SM3时,无须连接服务器；摘要算法为SM3时需连接服务器
	 *
	 * @param subject
	 *            用户证书DN
	 * @param digestAlg
	 *            摘要算法，如MD5/SHA-1/SM3等
	 * @param cert
	 *            用户证书
	 * @param needCert
	 *            是否需要服务器返回证书
	 * @return NSMessageOpt 证书相关信息
	 */
	protected NSMessageOpt getSignCert(String subject, String digestAlg, X509Certificate cert, boolean needCert) {
		// An RSA certificate plus any digest name yields a local answer holding those two values,
		// with no server call.
		if ((cert != null) && (cert.getPublicKey() instanceof RSAPublicKey) && (digestAlg != null)) {
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			resp.setCert(cert);
			return resp;
		} else if ("SM3".equals(digestAlg)) {
			// SM3 asks the server, which also returns the certificate when needCert is set.
			NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
			req.setSignCertDN(subject);
			req.setCert(cert);
			req.setDigestAlg(digestAlg);
			req.setTransCert(needCert);
			return sendMsg(req);
		} else {
			// Any other case returns a local answer that holds only the digest name.
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			return resp;
		}
	}

	/**
	 * 批量对称加密
	 *
	 * @param plainText
	 *            明文数组
	 * @param keyLabel
	 *            密钥索引
	 * @param modeAndPadding
	 *            加密算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @return 密文数组
	 */
	public byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modeAndPadding, byte[] iv) {
		// Encrypts all parts in one request; the reply is split by splitTextFromReturnValue rather
		// than by splitTextFromTransValue.
		logString(new StringBuilder("symmEncryptBatch{plainText:").append(plainText).append("keyLabel:").append(keyLabel)
				.append(" modeAndPadding:").append(modeAndPadding).append(" iv:").append(iv).append("}").toString());
		if (isEmpty(plainText)) {
			this.returnCode = -1026;
			logString("symmEncryptBatch Parameter error: plainText is null ");
			return null;
		}
		if (isEmpty(keyLabel)) {
			this.returnCode = -1026;
			logString("symmEncryptBatch Parameter error: keyLabel is null ");
			return null;
		}
		byte[][] result = null;
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		// The parts are packed with catText4TransValue; the key label goes in encCertDN and the IV
		// in keyHash.
		if (!isEmpty(plainText))
			req.setPlainText(NetSignAgentUtil.catText4TransValue(plainText));
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		req.setKeyHash(iv);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("symmEncryptBatch {connect to server failed}");
			return null;
		}
		this.returnCode = res.getResult();
		logString(new StringBuilder("symmEncryptBatch {returnCode:").append(this.returnCode).append("}").toString());
		if (this.returnCode < 0) {
			this.errMsg = res.getErrMsg();
			return null;
		} else {
			byte[] cryptoText = res.getCryptoText();
			// The reply uses the count-and-length layout that splitTextFromReturnValue reads.
			result = splitTextFromReturnValue(cryptoText);
		}
		return result;
	}

	/**
	 * 批量对称解密
	 *
	 * @param cryptoText
	 *            密文数组
	 * @param keyLabel
	 *            密钥索引
	 * @param modeAndPadding
	 *            解密算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @return 明文数组
	 */
	public byte[][] symmDecryptBatch(byte[][] cryptoText, String keyLabel, String modeAndPadding, byte[] iv) {
		// Batch decryption with the same field layout as symmEncryptBatch and bankID "dec".
		logString(new StringBuilder("symmDecryptBatch{cryptoText:").append(cryptoText).append("keyLabel:").append(keyLabel)
				.append(" modeAndPadding:").append(modeAndPadding).append(" iv:").append(iv).append("}").toString());
		if (isEmpty(cryptoText)) {
			this.returnCode = -1026;
			logString("symmDecryptBatch Parameter error: cryptoText is null ");
			return null;
		}
		if (isEmpty(keyLabel)) {
			this.returnCode = -1026;
			logString("symmDecryptBatch Parameter error: keyLabel is null ");
			return null;
		}

		byte[][] result = null;
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		if (!isEmpty(cryptoText))
			req.setCryptoText(NetSignAgentUtil.catText4TransValue(cryptoText));
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		req.setKeyHash(iv);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("symmDecryptBatch {connect to server failed}");
			return null;
		}
		this.returnCode = res.getResult();
		logString(new StringBuilder("symmDecryptBatch {returnCode:").append(this.returnCode).append("}").toString());
		if (this.returnCode < 0) {
			this.errMsg = res.getErrMsg();
			return null;
		} else {
			byte[] plainText = res.getPlainText();
			// Same split as symmEncryptBatch, applied to the plain text of the reply.
			result = splitTextFromReturnValue(plainText);
		}
		return result;

	}

	/**
	 * 从密码机返回的数据中抽取每段数据内容。
	 * 数据格式为4字节段数，其后每段为4字节长度加该段内容。
	 *
	 * @param value
	 *            密码机返回的数据
	 * @return 各段数据
	 */
	public byte[][] splitTextFromReturnValue(byte[] value) {
		// Every 4-byte integer is read with CryptoUtil.bytes2Int(..., false). For example, a count
		// of 2 with lengths 3 and 1 takes 4+4+3+4+1 = 16 bytes.
		ConsoleLogger.logBinary("data received", value);
		byte[] intBs = new byte[4];
		System.arraycopy(value, 0, intBs, 0, 4);
		// segCount sizes the result array.
		int segCount = CryptoUtil.bytes2Int(intBs, false);
		int pos = 4;
		byte[][] values = new byte[segCount][];
		for (int i = 0; i < segCount; i++) {
			System.arraycopy(value, pos, intBs, 0, 4);
			int segLen = CryptoUtil.bytes2Int(intBs, false);
			byte[] tmp = new byte[segLen];
			System.arraycopy(value, pos + 4, tmp, 0, segLen);
			values[i] = tmp;
			// Skips the length field and the segment body to reach the next length.
			pos += 4;
			pos += segLen;
		}
		return values;
	}

	/**
	 * 获取加密证书
	 *
	 * @param dn
	 *            加密证书DN
	 * @return 加密证书
	 */
	protected X509Certificate getEncCert(String dn) {
		// Fetches the encryption certificate stored under dn.
		NSMessage req = NetSignAgentUtil.createMessage("GetEncyptCertProcessor");
		req.setEncCertDN(dn);
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("getEncCert failed null response");
			return null;
		}
		this.returnCode = res.getResult();
		logString(new StringBuilder("{returnCode: getEncCert ").append(this.returnCode).append("}").toString());
		// Only a result of exactly 1 returns the certificate; other codes return null without
		// errMsg.
		if (this.returnCode == 1) {
			return res.getCert();
		} else {
			return null;
		}
	}

	/**
	 * 判断证书类型,依次从公钥、证书、DN获取公钥后判断
	 *
	 * @param dn
	 *            用户名称
	 * @param key
	 *            公钥
	 * @param cert
	 *            证书
	 * @param isEnc
	 *            是否是加密证书
	 * @return 证书类型(0:未知类型/1:RSA证书/2:SM2证书)
	 */
	protected int checkCertType(String dn, PublicKey key, X509Certificate cert, boolean isEnc) {
		// Precedence: an explicit key, then the certificate's key, then a lookup by dn. Only the
		// dn path talks to the server and can change returnCode; when nothing is found the result
		// is 0.
		int type = 0;
		if (key != null) {
			return checkCertType(key);
		}

		if (cert != null) {
			key = cert.getPublicKey();
			if (key != null) {
				return checkCertType(key);
			}
		}

		// isEnc chooses between getEncCert and getGenericCertificate for the lookup.
		if (!isEmpty(dn)) {
			if (isEnc)
				cert = getEncCert(dn);
			else {
				GenericCertificate[] cs = getGenericCertificate(dn);
				if (cs != null)
					cert = cs[0].getCert();
			}
			if (cert != null)
				key = cert.getPublicKey();
		}

		if (key == null) {
			return type;
		} else {
			return checkCertType(key);
		}
	}

	/**
	 * 对文档信封进行解密和重新加密
	 *
	 * @param decDN
	 *            解密证书的DN
	 * @param decSymmAlg
	 *            解密消息使用的对称算法
	 * @param cipher
	 *            密文数据，其格式为:"DSF"<1>'EK'len(SN){SN}len(encKey){encKey}'ET'len(encAlg)
	 *            {encAlg}len(iv){IV}后接密文
	 * @param encDN
	 *            加密证书的DNs
	 * @param encSymmAlg
	 *            加密消息使用的对称算法
	 * @param finalCipher
	 *            生成的密文数据的输出流
	 * @return 查找不到的加密证书DN
	 */
	public String[] INSDocumentReWrap(String decDN, String decSymmAlg, InputStream cipher, String[] encDN, String encSymmAlg,
			OutputStream finalCipher) {
		// Combines INSDocumentDecrypt's reading with INSDocumentEncrypt's writing: the source key
		// is unwrapped with decDN, a fresh key is wrapped for each encDN, and the body is
		// decrypted and re-encrypted in one streamed pass. Returns the DNs without a certificate,
		// as INSDocumentEncrypt does.
		byte[] seg = new byte[4];
		try {
			cipher.read(seg, 0, 3);
			if (!new String(seg, 0, 3).equals("DSF")) {
				// 格式错误，不是DSF
				this.returnCode = -1039;
				return null;
			}
			cipher.read(seg, 0, 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// 解析密钥信封出错
			this.returnCode = -1038;
			return null;
		}
		// The decrypting certificate's serial selects the source "EK" entry.
		GenericCertificate[] certs = getGenericCertificate(decDN);
		if (this.returnCode < 0) {
			return null;
		}
		String sn = certs[0].getSer_number();
		byte[] symmKey = null;
		try {
			while (true) {
				// Same entry walk as INSDocumentDecrypt; reading the non-"EK" tag consumes the
				// "ET" marker.
				cipher.read(seg, 0, 2);
				String tag = new String(seg, 0, 2);
				if (!tag.equals("EK"))
					break;
				cipher.read(seg, 0, 1);
				int snLength = seg[0];
				byte[] snbs = new byte[snLength];
				cipher.read(snbs);
				String rsn = new String(snbs);
				cipher.read(seg);
				int cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
				if (cipherKeyLength > cipher.available()) {
					// 对称密钥密文长度超出剩余数据长度
					this.returnCode = -1041;
					return null;
				}
				byte[] cipherKey = new byte[cipherKeyLength];
				cipher.read(cipherKey);
				// A matching entry is unwrapped; later entries are still read so the stream
				// reaches the "ET" section.
				if (CryptoUtil.compareSN(sn, rsn) == 0) {
					symmKey = asymmDecrypt(cipherKey, "/ECB/PKCS1Padding", decDN);
					if (this.returnCode < 0) {
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1038;
			return null;
		}

		// 生成新的密钥信封
		try {
			// The new header is written before checking whether a source key was found, so -1040
			// below can leave a partial document in finalCipher.
			finalCipher.write("DSF".getBytes());
			finalCipher.write(new byte[] { 1 });
			finalCipher.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// 生成密钥信封出错
			this.returnCode = -1037;
			return null;
		}
		// A fresh key for the new recipients, unrelated to the source key.
		byte[] encSymmKey = CryptoUtil.genSymmKey(encSymmAlg);
		ArrayList certNotFind = new ArrayList();
		for (int i = 0; i < encDN.length; i++) {
			certs = getGenericCertificate(encDN[i]);
			// Same -100224 handling as INSDocumentEncrypt.
			if (this.returnCode < 0) {
				if (this.returnCode == -100224) {
					certNotFind.add(encDN[i]);
					this.returnCode = 1;
					continue;
				}
				return null;
			}
			GenericCertificate cert = certs[0];
			byte[] enced = asymmEncrypt(encSymmKey, "/ECB/PKCS1Padding", encDN[i]);
			if (this.returnCode < 0) {
				return null;
			}
			try {
				finalCipher.write("EK".getBytes());
				byte[] snbs = cert.getSer_number().getBytes();
				finalCipher.write(new byte[] { (byte) snbs.length });
				finalCipher.write(snbs);
				finalCipher.write(CryptoUtil.int2Bytes(enced.length, 4));
				finalCipher.write(enced);
				finalCipher.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				// 生成密钥信封出错
				this.returnCode = -1037;
				return null;
			}
		}
		try {
			// -1040: no source entry matched decDN's certificate.
			if (symmKey == null) {
				// 没有找到与数字证书对应的密钥信封
				this.returnCode = -1040;
				return null;
			}
			// Reads the source algorithm name and IV so the stream is positioned at the body.
			cipher.read(seg, 0, 1);
			int algNameLength = seg[0];
			byte[] algNameBs = new byte[algNameLength];
			cipher.read(algNameBs);
			String encAlg = new String(algNameBs);
			cipher.read(seg, 0, 1);
			int ivLength = seg[0];
			byte[] iv = new byte[ivLength];
			cipher.read(iv);
			// The new "ET" section names encSymmAlg, or "SM4/ECB/PKCS5Padding" for any SM4 name.
			finalCipher.write("ET".getBytes());
			byte[] symmAlgBs = encSymmAlg.getBytes();
			// Same SM4 rule as INSDocumentEncrypt.
			if (encSymmAlg.toUpperCase().indexOf("SM4") > -1)
				symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
			finalCipher.write(new byte[] { (byte) symmAlgBs.length });
			finalCipher.write(symmAlgBs);
			// Zero IV length, as in INSDocumentEncrypt.
			finalCipher.write(new byte[1]);
			// The rewrap helper is chosen by the source algorithm read from the stream; decSymmAlg
			// and encSymmAlg are passed through to it.
			if (encAlg.indexOf("SM4") > -1)
				NetSignAgentUtil.symmReWrapSM4(cipher, finalCipher, symmKey, null, decSymmAlg, encSymmKey, null, encSymmAlg);
			else
				NetSignAgentUtil.symmReWrap(cipher, finalCipher, symmKey, null, decSymmAlg, "/ECB/PKCS5Padding", encSymmKey, null,
						encSymmAlg, "/ECB/PKCS5Padding");
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// 重封密钥信封出错
			this.returnCode = -1016;
			return null;
		}
		// Only the all-missing case sets -100224; the array is returned either way.
		if (certNotFind.size() == encDN.length)
			this.returnCode = -100224;
		return (String[]) certNotFind.toArray(new String[0]);
	}

	/**
	 * 判断证书类型,SM2公钥为SM2证书,其他按公钥编码长度判断
	 *
	 * @param key
	 *            公钥
	 * @return 证书类型(0:未知类型/1:RSA证书/2:SM2证书)
	 */
	protected int checkCertType(PublicKey key) {
		// Classifies a public key: 2 for SM2 keys, 1 or 0 for other keys, decided by the length of
		// their encoded form.
		int type = 0;
		if ((key instanceof SM2PublicKey) || (key instanceof JCESM2PublicKey)) {
			type = 2;
		} else {
			// More than 200 encoded bytes gives 1, so a 294-byte encoding gives 1 and a 150-byte
			// one gives 0.
			if (key.getEncoded().length > 200)
				type = 1;
			else
				type = 0;
		}
		return type;
	}

	/**
	 * Null and the empty string count as empty; any other object does not. String[] arguments land
	 * here, so a zero-length String[] is not empty.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null)
			return true;
		if ((o instanceof String)) {
			if (((String) o).length() == 0)
				return true;
		}
		return false;
	}

	/**
	 * Null or zero-length counts as empty.
	 */
	public static boolean isEmpty(byte[] arr) {
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		return false;
	}

	/**
	 * Only the outer array is checked; rows may still be null or empty.
	 */
	public static boolean isEmpty(String[][] arr) {
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		return false;
	}

	/**
	 * Only the outer array is checked, so {new byte[0]} is not empty; the envelope methods test
	 * that placeholder separately.
	 */
	public static boolean isEmpty(byte[][] arr) {
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		return false;
	}

}
