/*
 * Bridges the public agent to SdnxAgentImpl and turns its exceptions into error state stored on
 * the inherited BaseAgent. Each call first clears earlier state with reset() and then runs the
 * request. On NetSignAgentException it records the exception with reset(e) and returns null
 * instead of throwing. The impl is created lazily and shares the CommunitorManager built in the
 * constructor.
 */
package cn.com.brivotia.netsign.agent.projects.sdnx;

import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.projects.sdnx.impl.SdnxAgentImpl;

import java.util.HashMap;

class SdnxBaseAgent extends BaseAgent {

    /**
     * Built on the first call to initSdnx and reused afterwards, bound to whatever cm holds at
     * that moment.
     */
    private SdnxAgentImpl sdnxAgent = null;

    private SdnxAgentImpl initSdnx() {
        if (sdnxAgent == null) {
            sdnxAgent = new SdnxAgentImpl(cm);
        }
        return sdnxAgent;
    }

    /**
     * Replaces the base cm with a new CommunitorManager and gives the agent an empty instance map;
     * the shorter constructors delegate here with useLong set to true.
     */
    public SdnxBaseAgent(boolean useSingleList, boolean useLong) {
        super();
        this.cm = new CommunitorManager(useSingleList);
        this.instanceMap = new HashMap();
    }

    public SdnxBaseAgent() {
        this(false, true);
    }

    public SdnxBaseAgent(boolean useSingleList) {
        this(useSingleList, true);
    }

    protected byte[][] encryptCUPCardExchangeFileImpl(byte[] plain, String certId, String[] secKeyFileHad) {
        super.reset();
        try {
            return initSdnx().encryptCUPCardExchangeFile(plain, certId, secKeyFileHad);
        } catch (NetSignAgentException e) {
            super.reset(e);
            return null;
        }
    }

    protected byte[] decryptCUPCardExchangeFileImpl(String secKeyFileContent, byte[] crypto) {
        super.reset();
        try {
            return initSdnx().decryptCUPCardExchangeFile(secKeyFileContent, crypto);
        } catch (NetSignAgentException e) {
            super.reset(e);
            return null;
        }
    }
}
