/*
 * Base class for pooled agents that connect to one or more signing servers. openSignServer checks
 * the address, stores a SHA1 digest of the API password, opens a TCP socket when checkIPAddress is
 * set, and then registers an NSPSService with the CommunitorManager cm, which must be non-null
 * before any open call. The comma-list overload splits its arguments and repeats the single open
 * once per host. returnCode and errMsg hold the status of the last operation: reset() sets the
 * success pair 1/"OK", and reset(e) copies an exception's pair. closeSignServer releases both the
 * socket and the communitor.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.pool.Poolable;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BaseAgent implements Poolable {
    /**
     * Set to -1025 when the connection arguments are bad; reset() sets 1, the value CertAgentImpl
     * treats as success.
     */
    protected int returnCode; // 错误码
    protected CommunitorManager cm; // 连接
    public boolean isDebug = false;  
    private static Date now = new Date();
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Gets a fresh array from MessageDigest.digest on each successful open, so the array handed to
     * an earlier service is replaced, not overwritten in place.
     */
    protected byte[] pwd; // API 账户密码的SHA1摘要
    private String ip; // IP地址
    private int port; // 端口号
    /**
     * In milliseconds. It is used both as the connect timeout and as the socket read timeout, and
     * it is also passed to each NSPSService.
     */
    protected int timeout = 60000; // 超时时间
    protected String errMsg; // 错误信息
    protected String iv;
    protected String encoding = null;
    protected Map instanceMap;
    /**
     * Holds only the socket from the most recent openConnection call. Opening several servers
     * replaces it each time, and closeSignServer closes only this one.
     */
    private Socket connection; // Socket连接对象

    /**
     * Static, so it affects every agent. When false, openConnection skips the socket step and
     * reports success, but still registers the service.
     */
    public static boolean checkIPAddress = true;

    static {
        // Registers the named provider class with the JDK security framework through reflection,
        // and silently ignores a missing class or a failed instantiation. It then adds an
        // InfosecProvider to the separate cn.com.brivotia.jca Security registry, unless a provider
        // named INFOSEC is already present, so the provider is not added twice.
        try {
            Class c = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
            Security.addProvider(((Provider) c.newInstance()));
        } catch (Exception e) {
            // ignore
        }
        if (cn.com.brivotia.jca.security.Security.getProvider("INFOSEC") == null) {
            cn.com.brivotia.jca.security.Security.addProvider(new InfosecProvider());
        }
    }

    private static final String PROVIDER_INFOSEC = "INFOSEC";

    /**
     * 关闭连接
     */
    protected boolean closeSignServer() {
        AgentBasic.logString("closeSignServer{}");
        // 关闭释放连接
        try {
            // Failures while closing the socket are swallowed so that cm.closeCommunitor still
            // runs. The method returns true even then.
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        cm.closeCommunitor();
        return true;
    }

    /**
     * 打开连接
     * @param ip  服务器IP
     * @param port  服务器端口
     */
    protected boolean openSignServer(String ip, int port, String password) {
        AgentBasic.logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        // Port 0 passes this check. A null or empty ip, or a negative port, fails with -1025
        // before any field changes.
        if (ip == null || "".equals(ip) || port < 0) {
            this.returnCode = -1025; // 连接服务器,参数错误
            return false;
        }
        this.ip = ip;
        this.port = port;
        // The digest is taken over the password's GBK bytes. A null password throws inside the
        // try, and the method then returns false without connecting; ip and port are already
        // stored by that point.
        try {
            // 创建SHA1摘要
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // 计算密码的摘要
            pwd = md.digest(password.getBytes("GBK"));
        } catch (Exception e) {
            AgentBasic.logException(e);
            return false;
        }
        return openConnection();
    }

    /**
     * 多服务器连接，各参数以逗号分隔
     */
    protected boolean[] openSignServer(String ip, String port, String password) {
        AgentBasic.logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
            this.returnCode = -1025; // 连接服务器,参数错误
            return new boolean[]{false};
        }
        // With no comma in ip, the whole port string must parse as one integer, or a
        // NumberFormatException propagates to the caller.
        if (ip.indexOf(",") < 0) {
            boolean result = openSignServer(ip, Integer.parseInt(port), password);
            return new boolean[]{result};
        } else {
            // Example: ip "h1,h2", port "8000,8001" and password "a,b" run two single opens and
            // return {r1, r2}. ports and passwords need at least as many entries as ips.
            String[] ips = ip.split(",");
            String[] ports = port.split(",");
            String[] passwords = password.split(",");
            boolean[] results = new boolean[ips.length];
            for (int i = 0, length = ips.length; i < length; i++) {
                boolean result = openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);
                results[i] = result;
            }
            return results;
        }
    }

    /**
     * 进行Socket网络连接
     */
    private boolean openConnection() {
        AgentBasic.logString("openConnection{}");
        boolean connectionok = true;
        // TCP_NODELAY sends small requests without batching delay. SO_LINGER 0 makes close drop
        // any unsent data and reset the connection at once.
        if (checkIPAddress) {
            try {
                InetSocketAddress ia = new InetSocketAddress(ip, port); // 构造一个套接字地址
                connection = new Socket();
                connection.connect(ia, timeout);
                connection.setTcpNoDelay(true);
                connection.setSoTimeout(timeout);
                connection.setSoLinger(true, 0);
            } catch (Exception e) {
                AgentBasic.logException(e);
                connectionok = false;
            }
        }
        // The service is registered even when the socket failed, so cm still gets an entry for
        // this address. The return value reports only the socket result.
        NSPSService s = new NSPSService();
        s.setIp(ip);
        s.setPort(port);
        s.setTimeout(timeout);
        s.setApiPasswd(pwd);
        cm.addService(s);
        return connectionok;
    }

    /**
     * 返回错误代码
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * 返回错误信息
     */
    public String getErrorMsg() {
        return errMsg;
    }

    /**
     * 清空错误信息
     */
    public void clearErrorMsg() {
        errMsg = null;
    }

    public boolean equals(Poolable p) {
        return false;
    }

    public void destory() throws Exception {
    }

    public void init(Object para) {

    }

    /**
     * Sets the success pair 1/"OK", which callers read through getReturnCode and getErrorMsg.
     */
    protected void reset() {
        returnCode = 1;
        errMsg = "OK";
    }

    /**
     * Copies the exception's code and message, so getReturnCode and getErrorMsg report that
     * failure.
     */
    protected void reset(NetSignAgentException e) {
        returnCode = e.getErrorCode();
        errMsg = e.getMessage();
    }
}
