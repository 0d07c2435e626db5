package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.ProcessorException;
import cn.com.brivotia.netsign.frame.util.PackageUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * ProcessManager类负责维护服务指的索引 当有服务指令到达的时候，ProcessManager会为其查找一个服务代理以便进行后续的服务操作
 *
 */
public class ProcessManager{

	/**
	 * Package scanned at startup; every class in it is a candidate processor.
	 */
	private static final String PROCESSOR_PRE="cn.com.brivotia.netsign.base.processors";
	/**
	 * Both maps are keyed by simple class name, so two classes with the same simple name in the
	 * scanned package overwrite each other.
	 */
	private static HashMap adminProcs=new HashMap();
	private static HashMap serviceProcs=new HashMap();

	/**
	 * 初始化所有服务代理
	 * @throws ProcessorException 
	 */
	public static void  initProcessores() throws ProcessorException{
	    // Builds the two indexes from the processor package; call it before any lookup, otherwise
	    // lookups return null.
	    List processorNames=PackageUtil.getClassInPackage(PROCESSOR_PRE);
	    int size=processorNames.size();
	    for(int i=0;i<size;i++)
	    {
	    	register((String)processorNames.get(i));
	    }
		
	}

	/**
	 * Builds the processor of that simple class name (a class of the processor package) and files
	 * it by kind, as initProcessores does for every class of the package.
	 */
	public static void registerProcessor(String name) {
		register(PROCESSOR_PRE + "." + name);
	}

	private static void register(String className)
	{
	    	try{
	    	    Class cls=Class.forName(className);
	    	    Type [] types=cls.getGenericInterfaces();
	    	    // Classes that implement no interface are skipped.
	    	    if(types==null||types.length<=0)
	    	    	return;
	    	    // Only the first declared interface decides the kind; a class whose Processor
	    	    // interface is not listed first lands in neither map.
	    	    if(types[0].toString().indexOf("cn.com.brivotia.netsign.base.Processor")>-1)
	    	    {
	    	    	adminProcs.put(cls.getSimpleName(),cls.newInstance());
	    	    	System.out.println("AdminProcessor:"+cls.getSimpleName());
	    	    }
	    	    else if(types[0].toString().indexOf(" cn.com.brivotia.netsign.isfwimpl.NetSignProcessor")>-1)
	    	    {
	    	    	serviceProcs.put(cls.getSimpleName(),cls.newInstance());
	    	    	System.out.println("ServiceProcessor:"+cls.getSimpleName());
	    	    }
	    	   
	    	}catch(Throwable e){
	    		// One class that fails to load or instantiate (a missing class, or a constructor
	    		// that throws an Error) is reported and skipped, so startup continues with the rest.
	    		ConsoleLogger.logString("Processor " + className + " cannot be registered: " + e);
	    	}
	}
	/**
	 * 根据服务编码获得一个服务的处理类
	 * @param processor  参数的服务编码
	 * @return 服务的处理类
	 * @throws ProcessorException
	 */
	public static  Processor getAdminProcessor(String processor)throws ProcessorException{
		  Processor pro=null;
		  try{
			  // Returns null for an unknown name rather than throwing.
			  pro=(Processor)adminProcs.get(processor);
		  }catch(Exception ex){throw new ProcessorException(ex);}
		  return pro;
	}
	
	/**
	 * 获得签名签名服务的Processor实现类
	 * @param processor 服务Processor名称
	 * @return 签名服务的Processor实现类
	 * @throws ProcessorException
	 */
	public static NetSignProcessor getServerProcessor(String processor) throws ProcessorException
	{
		NetSignProcessor pro=null;
		 try{
			  // Null for an unknown name; the cast fails only if the map holds another type.
			  pro=(NetSignProcessor)serviceProcs.get(processor);
		  }catch(Exception ex){throw new ProcessorException(ex);}
		  return pro;
	}
	
	/**
	 * 获得所有签名服务处理类的名称
	 * @return 所有签名服务处理类的名称
	 */
	public static Set getServerProcessorNames()
	{
		// This is the live key view of the map, not a copy.
		return serviceProcs.keySet();
		
	}
	
	
}
