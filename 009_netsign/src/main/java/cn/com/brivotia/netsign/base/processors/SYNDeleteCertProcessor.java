package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

/**
 * 删除证书的处理器类。
 *
 */
public class SYNDeleteCertProcessor implements Processor
{
	/**
	 * The constructor always throws java.lang.Error, so no instance of this class can be created.
	 * Code that builds the processor receives an Error, not a ProcessorException, and a handler
	 * that catches only ProcessorException or Exception will not stop it.
	 */
	public SYNDeleteCertProcessor()
	{
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tHostOfRAWCert cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tCertTask cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}

	/**
	 * This method declares ProcessorException, but the shown body never throws one. Every call
	 * ends in java.lang.Error. Since no instance can exist, the method is reachable only in
	 * principle.
	 */
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException
	{
		// The thrown Error carries a fixed message string and nothing from the request. The
		// request argument is never read, and no response message is built or returned.
		throw new Error("Unresolved compilation problems: \n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tHostOfRAWCert cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tCertTask cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}
}
