/*
 * Installs the BJCP master key sent as the admin message's string content. The key text is
 * encrypted in ECB mode with the in-memory base key, under the base-key algorithm from the BJCP
 * config. The Base64 ciphertext goes into the config object and the raw bytes into the shared
 * BJCPKey. The config is then saved to its file. Encryption happens before any state changes, so a
 * crypto failure leaves both the config and the in-memory key as they were.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPKey;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPManager;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPUtil;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.pbc.bjcp.BJCPKeyConfig;

/**
 *
 * <p>Title: 设置国密支持的主密钥</p>
 *
 */

public class AdminBJCPSetMasterKeyProcessor
    implements Processor {

    /**
     * Prefix for log lines; the same value as the working-key processor.
     */
    private int id = 4;

    public AbstractMessage process(AbstractMessage request) throws
        ProcessorException {

        AdminMessage res = ProcessUtil.createAdminMessage(request);

        AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
        // Conversion or login failures return here without any log line, unlike the later failure
        // paths.
        if (res.getResult() < 0)
            return res;

        // The content must be a String. getBytes uses the platform default charset, so the stored
        // key bytes depend on that charset.
        String masterKey = (String) req.getContent();
        // config is the persisted form and key is the live in-memory copy; both are updated below.
        BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
        BJCPKey key = BJCPManager.getKey();
        byte[] encedMasterKey = null;
        try {
            // Only the encrypted form of the master key is written to the config, protected by the
            // base key.
            encedMasterKey = BJCPUtil.symmEncryptECB(masterKey.getBytes(), key.getBaseKey(), ConfigManager.getBJCPKeyConfig().getBaseKeyAlg());
        } catch (Exception e) {
            ConsoleLogger.logException(e);
            res.setResult(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR));
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg());
            LogManager.getAccessLogger().Log(String.valueOf(id) +
                                             " BJCPSetMasterKey failed");
            return res;
        }
        // The config holds the Base64 ciphertext while the in-memory key gets the plain bytes,
        // which the working-key processor then uses to decrypt working keys.
        config.setMasterKey(Base64.encode(encedMasterKey));
        key.setMasterKey(masterKey.getBytes());

        // The in-memory key has already changed by this point, so a failed save leaves the running
        // key different from what is on disk.
        if (!config.save(config.getConfigFile())) {
            res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.SAVE_FILE_IO_ERROR) + ": save bjcp config failed");
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg() +
                                            ", save bjcp config failed");
            LogManager.getAccessLogger().Log(String.valueOf(id) + " BJCPSetMasterKey save bjcp config failed");
            return res;
        }

        LogManager.getAccessLogger().Log(String.valueOf(id) +
                                         " BJCPSetMasterKey successed");
        return res;
    }

    public AdminBJCPSetMasterKeyProcessor() {
    }
}
