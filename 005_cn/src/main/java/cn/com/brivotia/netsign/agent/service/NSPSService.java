package cn.com.brivotia.netsign.agent.service;

/**
 * A service that is reached with an API password: the password's digest travels in every request sent to it.
 */
public class NSPSService extends NSService {
    /**
     * ServiceManager fills this from NetSignService.getPwd; the array is kept as given.
     */
    private byte[] apiPasswd;

    public byte[] getApiPasswd() {
        return apiPasswd;
    }

    public void setApiPasswd(byte[] apiPasswd) {
        this.apiPasswd = apiPasswd;
    }
}
