/*
 * Installs the BJCP working key from the admin message's string content. The content is either
 * "key" or "key;alg", where the key is Base64 ciphertext. The key is decoded and decrypted in ECB
 * mode with the in-memory master key, under the given algorithm or the config's master-key
 * algorithm. The ciphertext as received is stored in the config and the decrypted bytes in the
 * shared BJCPKey, and the config is then saved. The master key must already be present in BJCPKey,
 * for example set by AdminBJCPSetMasterKeyProcessor.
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
 * <p>Title: 用于设置国密算法需要的工作密钥</p>
 *
 */

public class AdminBJCPSetWorkingKeyProcessor
    implements Processor {
    /**
     * Prefix for log lines; the same value as the master-key processor.
     */
    private int id = 4;

    public AbstractMessage process(AbstractMessage request) throws
        ProcessorException {

        AdminMessage res = ProcessUtil.createAdminMessage(request);
        AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
        if (res.getResult() < 0)
            return res;
        BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
        BJCPKey key = BJCPManager.getKey();

        String info = (String) req.getContent();
        String workingKey = null;
        String alg = null;
        // For example, content "K;A" gives working key K and algorithm A, and anything after a
        // second ';' is ignored. Content "K" alone uses the whole text as the key and falls back
        // to config.getMasterKeyAlg().
        if (info.indexOf(";") > -1) {
            String[] infos = info.split(";");
            workingKey = infos[0];
            alg = infos[1];
        }
        else {
            workingKey = info;
            alg = config.getMasterKeyAlg();
        }
        // The working key arrives Base64-encoded, so it is decoded to raw ciphertext before
        // decryption.
        byte[] workingKeyBs = Base64.decode(workingKey);
        byte[] plainWorkingKey = null;
        try {
            // Decrypts with the in-memory master key; if the key or algorithm does not match, the
            // exception path returns before any state is changed.
            plainWorkingKey = BJCPUtil.symmDecryptECB(workingKeyBs, key.getMasterKey(), alg);
        }
        catch (Exception e) {
            ConsoleLogger.logException(e);
            res.setResult(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR);
            // The error message and the access log say which step failed, and the message carries
            // the raw content.
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR) + " decrypt working key failed :" +req.getContent().toString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", decrypt working key failed");
            LogManager.getAccessLogger().Log(String.valueOf(id) + " BJCPSetWorkingKey decrypt working key failed");
            return res;
        }

        // The config keeps the still-encrypted Base64 text, and only memory holds the plain
        // working key.
        config.setWorkingKey(workingKey);
        key.setWorkingKey(plainWorkingKey);

        // The in-memory key is already replaced, so a failed save leaves the running key and the
        // file out of step.
        if (!config.save(config.getConfigFile())) {
            res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.SAVE_FILE_IO_ERROR) + ": save bjcp config failed " + req.getContent().toString());
            LogManager.getDebugLogger().Log(String.valueOf(id) + " " +
                                            res.getProcessor() + ": " +
                                            res.getResult() + ", " +
                                            res.getErrMsg() +
                                            ", save bjcp config failed");
            LogManager.getAccessLogger().Log(String.valueOf(id) + " BJCPSetWorkingKey save bjcp config failed");
            return res;
        }
        LogManager.getAccessLogger().Log(String.valueOf(id) +
                                         " BJCPSetMasterKey successed");
        return res;
    }

    public AdminBJCPSetWorkingKeyProcessor() {
    }
}
