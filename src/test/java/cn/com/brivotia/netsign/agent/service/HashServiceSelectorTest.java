/*
 * Checks that a HashServiceSelector over a two-entry ServiceList returns the entry with fewer
 * connections first, then the other one, then null once both have been handed out.
 */
package cn.com.brivotia.netsign.agent.service;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class HashServiceSelectorTest {

    /**
     * Marks the entry up and sets its connection count, which is how the test makes one service
     * busier than the other: 5 against 1.
     */
    private static NSService service(int port, int connections) {
        NSService s = new NSService();
        s.setIp("127.0.0.1");
        s.setPort(port);
        s.setStatus(true);
        s.setConnCount(connections);
        return s;
    }

    @Test
    void handsOutTheLeastLoadedServiceFirstAndEachOnlyOnce() {
        NSService busy = service(40000, 5);
        NSService idle = service(40001, 1);
        ServiceList list = new ServiceList();
        list.addService(busy);
        list.addService(idle);
        HashServiceSelector selector = new HashServiceSelector(list);
        assertSame(idle, selector.nextService());
        assertSame(busy, selector.nextService());
        // Null means no service is left after each entry was returned once.
        assertNull(selector.nextService());
    }
}
