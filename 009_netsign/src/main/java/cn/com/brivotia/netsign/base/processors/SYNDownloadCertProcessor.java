package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

public class SYNDownloadCertProcessor implements Processor {
	/**
	 * The constructor always throws java.lang.Error, so no instance can be created. Any lookup or
	 * registration step that creates this class fails with an Error.
	 */
	public SYNDownloadCertProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tCertSYNResult cannot be resolved to a type\n\tCertSYNResult cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}

	/**
	 * The request is never read and no response is returned. Every path ends in java.lang.Error,
	 * which is not the declared ProcessorException.
	 */
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		throw new Error("Unresolved compilation problems: \n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tCertSYNResult cannot be resolved to a type\n\tCertSYNResult cannot be resolved to a type\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}
}
