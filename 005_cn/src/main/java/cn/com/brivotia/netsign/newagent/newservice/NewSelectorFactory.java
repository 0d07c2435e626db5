/*
 * Maps the ConnectConfig deployment code to a selector: 2 gives the re-sorting selector, 4 the
 * rotating one, and 3 or any other value the in-order one.
 */
package cn.com.brivotia.netsign.newagent.newservice;

/**
 * 根据连接设置部署方式，制造ServiceSelector
 *
 *
 */
public class NewSelectorFactory {

    public static NewServiceSelector newServiceSecector(NewServiceList slist) {
        switch (slist.getConnectConfig().getDeployment()) {
            case 2:
                return new NewHashServiceSelector(slist);
            case 4:
                return new NewPollingServiceSelector(slist);
            case 3:
            default:
                return new NewOrderedServiceSelector(slist);
        }
    }
}
