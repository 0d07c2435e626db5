package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.NetSignAgentRes;

/**
 * Makes the ServiceSelector of the configured connection mode (NetSignAgentRes.getConnectionMode):
 * 2 hash, 4 polling, 3 or any other value ordered.
 */
public class SelectorFactory {

    public static ServiceSelector newServiceSecector(ServiceList slist) {
        switch (NetSignAgentRes.getConnectionMode()) {
            case 2:
                return new HashServiceSelector(slist);
            case 4:
                return new PollingServiceSelector(slist);
            // Case 3 gives the same ordered selector as any unknown mode.
            case 3:
            default:
                return new OrderedServiceSelector(slist);
        }
    }
}
