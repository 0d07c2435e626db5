package cn.com.brivotia.netsign;

/**
 * Management view shared by the server's managers (Config, LogManager, Global, UserManager…):
 * the name each is registered under in the platform MBean server.
 */
public interface AbstractManagerMBean {
	/**
	 * The name string the manager is registered under as an MBean.
	 */
	String getMBeanName();
}
