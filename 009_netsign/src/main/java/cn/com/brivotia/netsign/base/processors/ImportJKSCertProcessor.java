/*
 * Handles an admin request that imports a certificate into the software key store under an alias,
 * with the data carried in a P10Item. Unlike GenerateP10RequestProcessor, it checks the crypto
 * mode and finds the first jks store before converting the request, so a configuration mismatch is
 * reported even for a request that would fail conversion. It then casts the content and calls
 * SoftCryptoImpl.importCAReplay with the certificate, store file, store password, alias and alias
 * password. Only software mode is handled; there is no hardware branch.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.config.P10Item;
import cn.com.brivotia.netsign.base.config.StoreContent;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.netsign.manager.ConfigManager;
import cn.com.brivotia.netsign.manager.LogManager;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class ImportJKSCertProcessor implements Processor {

    /**
     * Same log prefix 3 as GenerateP10RequestProcessor.
     */
    private int id = 3;

    public AbstractMessage process(AbstractMessage input)
            throws ProcessorException {
        AdminMessage res = ProcessUtil
                .createAdminMessage(input);

        // Any mode other than exactly 'soft' is rejected before the request is read.
        if (!ConfigManager.getAdminConfig().getCryptoConfig().getMode()
                .equals("soft")) {
            // Configuration mismatches reuse GENERATE_P10_REQUEST_ERROR; only the message text
            // tells a mode failure from a store-type failure.
            res.setResult(ErrorInfoRes.GENERATE_P10_REQUEST_ERROR);
            res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
                    .getErrorInfo(ErrorInfoRes.GENERATE_P10_REQUEST_ERROR))).append(
                    ": the crypto mode is not matching").toString());
            LogManager.getDebugLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(" ")
                            .append(res.getProcessor()).append(": ")
                            .append(res.getResult()).append(", ")
                            .append(res.getErrMsg()).toString());
            LogManager.getAccessLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(
                            " ImportJKSCert failed").toString());
            return res;
        }

        Map storeMap = null;
        // Same rule as the P10 processor: the first store with type 'jks' is used.
        Iterator it = ConfigManager.getAdminConfig().getCryptoConfig()
                .getStores().iterator();
        while (it.hasNext()) {
            StoreContent content = (StoreContent) it.next();
            if (content.getType().equals("jks")) {
                storeMap = content.getContent();
                break;
            }
        }

        if (storeMap == null) {
            res.setResult(ErrorInfoRes.GENERATE_P10_REQUEST_ERROR);
            res.setErrMsg((new StringBuffer(String.valueOf(ErrorInfoRes
                    .getErrorInfo(ErrorInfoRes.GENERATE_P10_REQUEST_ERROR))).append(
                    ": the store type is not matching").toString()));
            LogManager.getDebugLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(" ")
                            .append(res.getProcessor()).append(": ")
                            .append(res.getResult()).append(", ")
                            .append(res.getErrMsg()).toString());
            LogManager.getAccessLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(
                            " ImportJKSCert failed").toString());
            return res;
        }

        // Builds the key store file name as store-path, plus a separator if missing, plus
        // store-name: 'a/store' and 'ks.jks' give 'a/store' + File.separator + 'ks.jks'.
        String storePath = (String) storeMap.get("store-path");
        if (!storePath.endsWith(File.separator))
            storePath = new StringBuffer(storePath).append(File.separator)
                    .toString();

        String storeFile = new StringBuffer(storePath).append(
                (String) storeMap.get("store-name")).toString();
        String password = (String) storeMap.get("password");

        AdminMessage req = MessageConvertor.convertAdminMessage(
                input, res);

        // A negative result here was set by convertAdminMessage and means the request could not be
        // read; this case writes a single debug line.
        if (res.getResult() < 0) {
            LogManager.getDebugLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(" ")
                            .append(res.getProcessor()).append(": ")
                            .append(res.getResult()).append(", ")
                            .append(res.getErrMsg()).toString());
            LogManager.getAccessLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(
                            " ImportJKSCert failed").toString());
            return res;
        }

        P10Item item = null;
        try {
            // Only getCert, getAlias and getPassword are read from the item; subject and key size
            // are not used here.
            item = (P10Item) req.getContent();
        } catch (ClassCastException clsEx) {
            res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
            // req.getContent() is non-null in this catch, since casting null cannot throw.
            res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
                    .getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT))).append(": ")
                    .append(req.getContent().toString()).toString());

            LogManager.getDebugLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(" ")
                            .append(res.getProcessor()).append(": ").append(
                                    req.getString()).toString());
            LogManager.getDebugLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(" ")
                            .append(res.getProcessor()).append(": ").append(
                                    res.getResult()).append(", ").append(
                                    res.getErrMsg()).toString());
            LogManager.getAccessLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(
                            " ImportJKSCert failed").toString());
            return res;
        }

        try {
            // Writes into the store file found above, using the configured store password and the
            // item's alias password.
            SoftCryptoImpl.importCAReplay(item.getCert(), storeFile, password,
                    item.getAlias(), item.getPassword());
        } catch (Throwable ex) {
            res.setResult(ErrorInfoRes.IMPORT_JKS_CERT_FAILED);
            res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes.getErrorInfo(
                    ErrorInfoRes.IMPORT_JKS_CERT_FAILED))).append(": ").append(
                    ex.getMessage()).toString());
            LogManager.getDebugLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(" ")
                            .append(res.getProcessor()).append(": ").append(
                                    req.getString()).toString());
            LogManager.getDebugLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(" ")
                            .append(res.getProcessor()).append(": ").append(
                                    res.getResult()).append(", ").append(
                                    res.getErrMsg()).toString());
            LogManager.getAccessLogger().Log(
                    new StringBuffer(Integer.toString(id)).append(
                            " ImportJKSCert failed").toString());
            return res;
        }

        // No content is set; success is shown only by the result left on res.
        LogManager.getAccessLogger().Log(
                new StringBuffer(Integer.toString(id)).append(
                        " ImportJKSCert success").toString());

        return res;
    }
}
