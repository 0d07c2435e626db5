/*
 * Reports JVM heap figures in whole megabytes through a JMX MBean, reading one Runtime taken at
 * construction; the free and percent values are derived from the max and used getters.
 */
package cn.com.brivotia.netsign.jmx.mbeans;

public class JVMInfo implements JVMInfoMBean{

	private Runtime rt;
	
	public JVMInfo(){
		rt=Runtime.getRuntime();
	}
	public int getJVMFreeMemory() {
		//查看当前进程的空闲内存大小，单位兆
		int freeMemory=getJVMMAXMemory()-getJVMUsedMemory();
		return freeMemory;
	}

	public int getJVMMAXMemory() {
		//程序中JVM 可以使用的最大内存量，单位兆
		int JVMMaxMemory=(int) (rt.maxMemory()/1024/1024);
		return JVMMaxMemory;
	}

	public int getJVMMemoryUsedPercent() {
		//程序中JVM 使用的内存占总内存的百分比
		int UsedPercent=(getJVMUsedMemory()*100/getJVMMAXMemory());
		return UsedPercent;
	}

	public int getJVMUsedMemory() {
		//查看当前进程JVM内存中现在已经使用了的内存量，单位兆
		int JVMUsedMemory=(int) ((rt.totalMemory()-rt.freeMemory())/1024/1024);
		return JVMUsedMemory;
	}
	
	public static void main(String[] args) {
		// shows the difference between casting before and after the division
		long bytes=5145034752L;
		// The cast binds before the division, so 5145034752 first becomes 850067456 as an int and
		// prints 810, while the next line prints 4906.
		int castBeforeDivide=(int) bytes/1024/1024;
		System.out.println(castBeforeDivide);
		int castAfterDivide=(int)(bytes/1024/1024);
		System.out.println(castAfterDivide);
		
		long longValue=25L;
		int intValue=25;
		System.out.println(longValue+" "+intValue);
	}

}
