/*
 * Public entry point that reads card exchange files from streams and hands their bytes to the
 * inherited encrypt and decrypt helpers. It then writes what comes back to disk. connect opens the
 * sign server session that both file calls then use through the shared CommunitorManager. Write
 * failures are only printed and are not reported to the caller.
 */
package cn.com.brivotia.netsign.agent.projects.sdnx;

import cn.com.brivotia.netsign.util.FileUtils;

import java.io.InputStream;

public class SdnxAgent extends SdnxBaseAgent {
    public SdnxAgent() {
    }

    public SdnxAgent(boolean useSingleList) {
        super(useSingleList);
    }

    public SdnxAgent(boolean useSingleList, boolean useLong) {
        super(useSingleList, useLong);
    }

    public boolean connect(String ip, int port, String password) {
        return super.openSignServer(ip, port, password);
    }

    public void close() {
        super.closeSignServer();
    }

    public void encryptCUPCardExchangeFile(InputStream plain, String certId, String[] secKeyFileHad, String savePath) {
        byte[][] env = super.encryptCUPCardExchangeFileImpl(FileUtils.readFile(plain), certId, secKeyFileHad);
        try {
            // The two outputs are written side by side, the first array to savePath plus ".seckey"
            // and the second to savePath plus ".sec"; for example, "out/a" gives "out/a.seckey"
            // and "out/a.sec".
            FileUtils.saveFile(env[0], savePath + ".seckey");
            FileUtils.saveFile(env[1], savePath + ".sec");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void decryptCUPCardExchangeFile(InputStream secKeyFile, InputStream cryptoFile, String savePath) {
        // The key file is read as text with the platform default charset, because the request
        // carries it as a string.
        String secKeyFileContent = new String(FileUtils.readFile(secKeyFile));
        byte[] crypto = FileUtils.readFile(cryptoFile);
        byte[] dec = super.decryptCUPCardExchangeFileImpl(secKeyFileContent, crypto);
        try {
            // A null result means the server call failed and the base agent has already recorded
            // the error through reset(e), so nothing is written.
            if (dec != null) {
                FileUtils.saveFile(dec, savePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
