/*
 * Sends requests that manage raw certificate and bank-info lists. Each static method builds an
 * AdminUtil message with a fixed processor name, attaches a String, a PBCRAWCert or a HashMap as
 * content, and sends it with APIToServer.sendAndRecv on the management port from AdminConfigRes.
 * Some overloads differ only by an added "listname" entry that names the target list. Guard
 * clauses return silently on missing required input, so nothing is sent and no exception is
 * raised. Most methods discard the reply. getBankInfoList unwraps the reply content, and the batch
 * methods return the whole reply message.
 */
package cn.com.brivotia.netsign.admin;

import cn.com.brivotia.netsign.admin.communication.APIToServer;
import cn.com.brivotia.netsign.admin.exception.AdminAPIException;
import cn.com.brivotia.netsign.admin.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class PBCManagerAPI {

    public static void reloadRAWCertsConfig() throws AdminAPIException, ServerProcessException {
        AdminMessage req = AdminUtil.createMessage("ReloadRAWCertsConfigProcessor");
        APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());
    }

    public static PBCRAWCertResourceList getBankInfoList(String listname) throws AdminAPIException,
            ServerProcessException {
        AdminMessage req = AdminUtil.createMessage("GetBankInfoListProcessor");
        req.setContent(listname);
        // The reply is cast to AdminMessage and its content to PBCRAWCertResourceList. If the
        // server returns any other type, a ClassCastException is thrown here.
        AdminMessage res = (AdminMessage) APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());
        return (PBCRAWCertResourceList) res.getContent();

    }

    public static void uploadCert(String inBlacks, String bankName, String bankId, X509Certificate cert)
            throws AdminAPIException, ServerProcessException {
        // Only cert and bankName are required. inBlacks and bankId may be null and are stored as
        // null map values, which HashMap accepts.
        if (cert == null || bankName == null || "".equals(bankName)) {
            return;
        }
        AdminMessage req = AdminUtil.createMessage("AdminUploadCertProcessor");
        // The content map uses the keys "inBlack", "bankName", "bankID" and "cert", with the
        // certificate as its DER-encoded byte array.
        Map m = new HashMap();
        m.put("inBlack", inBlacks);
        m.put("bankName", bankName);
        m.put("bankID", bankId);
        try {
            // getEncoded can throw CertificateEncodingException. It is printed and rethrown as
            // AdminAPIException with the exception's text, and in that case no request is sent.
            m.put("cert", cert.getEncoded());
        } catch (Exception e) {

            e.printStackTrace();
            throw new AdminAPIException(e.toString());
        }
        req.setContent(m);
        APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }

    public static void uploadCert(String inBlacks, String bankName, String bankId, X509Certificate cert, String dsttitle)
            throws AdminAPIException, ServerProcessException {
        if (cert == null || bankName == null || "".equals(bankName)) {
            return;
        }
        AdminMessage req = AdminUtil.createMessage("AdminUploadCertProcessor");
        Map m = new HashMap();
        m.put("inBlack", inBlacks);
        m.put("bankName", bankName);
        m.put("bankID", bankId);
        // This overload matches the one above plus a "listname" entry taken from dsttitle, which
        // may be null.
        m.put("listname", dsttitle);
        try {
            m.put("cert", cert.getEncoded());
        } catch (Exception e) {

            e.printStackTrace();
            throw new AdminAPIException(e.toString());
        }
        req.setContent(m);
        APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }

    public static AdminMessage uploadBatchCert() throws AdminAPIException, ServerProcessException {

        AdminMessage req = AdminUtil.createMessage("AdminBatchUploadCertProcessor");
        // The content is always the fixed string "pbcrawcerts", so this call takes no caller
        // input. The full reply message is returned to the caller rather than just its content.
        req.setContent("pbcrawcerts");

        return (AdminMessage) APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }

    public static AdminMessage uploadBatchBankName(String title) throws AdminAPIException, ServerProcessException {

        AdminMessage req = AdminUtil.createMessage("AdminBatchUploadBankNameProcessor");
        // Unlike uploadBatchCert, the content here is the caller's title, passed without any
        // check.
        req.setContent(title);

        return (AdminMessage) APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }

    public static AdminMessage uploadBatchRow(String title) throws AdminAPIException, ServerProcessException {

        AdminMessage req = AdminUtil.createMessage("AdminBatchUploadRowProcessor");
        req.setContent(title);

        return (AdminMessage) APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }

    /**
     * A null cert returns silently. Otherwise the PBCRAWCert object itself is the content.
     */
    public static void updateBankInfo(PBCRAWCert cert) throws AdminAPIException, ServerProcessException {
        if (cert == null) {
            return;
        }
        AdminMessage req = AdminUtil.createMessage("UpdateBankInfoProcessor");
        req.setContent(cert);
        APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }

    public static void deleteBankInfo(String bankId) throws AdminAPIException, ServerProcessException {
        // The empty check runs before trimming, so "   " passes and is sent as "". For example, "
        // 001 " is sent as "001".
        if (bankId == null || "".equals(bankId)) {
            return;
        }
        bankId = bankId.trim();
        // This overload sends a bare String, while the two-argument form reuses the same processor
        // name with a Map.
        AdminMessage req = AdminUtil.createMessage("DeleteBankInfoProcessor");
        req.setContent(bankId);
        APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }

    public static void deleteBankInfo(String bankId, String listname) throws AdminAPIException,
            ServerProcessException {
        if (bankId == null || "".equals(bankId)) {
            return;
        }
        bankId = bankId.trim();
        AdminMessage req = AdminUtil.createMessage("DeleteBankInfoProcessor");
        // The map keys are "bankId" and "listname", with bankId spelled differently from the
        // "bankID" key used in uploadCert. listname is not checked and may be null.
        Map m = new HashMap();
        m.put("bankId", bankId);
        m.put("listname", listname);
        req.setContent(m);
        APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());

    }
}
