package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

/**
 * 握手
 *
 */
public class SYNShakeHandsProcessor implements Processor
{
	/**
	 * The constructor always throws java.lang.Error. No instance can be created, and anything that
	 * builds this processor fails with an Error, not a checked exception.
	 */
	public SYNShakeHandsProcessor()
	{
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tCertSYNResult cannot be resolved to a type\n\tCertSYNResult cannot be resolved to a type\n");
	}

	/**
	 * The declared ProcessorException is never thrown. Every call ends in java.lang.Error, so no
	 * response message is ever produced for this request type.
	 */
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException
	{
		// The request argument is not read before the Error is thrown, so no field of the request
		// affects the outcome.
		throw new Error("Unresolved compilation problems: \n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynEmissary cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tCertSYNResult cannot be resolved to a type\n\tCertSYNResult cannot be resolved to a type\n");
	}
}
