package cn.com.brivotia.netsign;

/**
 * A server-wide manager that NetSignServer registers as an MBean under its own name.
 */
public abstract class AbstractManager implements AbstractManagerMBean {

	public String getMBeanName() {
		// Built from the simple class name, e.g. Global gives
		// "cn.com.brivotia.netsign:type=Global".
		return "cn.com.brivotia.netsign:type=" + getClass().getSimpleName();
	}
}
