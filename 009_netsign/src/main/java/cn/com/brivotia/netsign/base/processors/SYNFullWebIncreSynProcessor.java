package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

public class SYNFullWebIncreSynProcessor implements Processor {
	/**
	 * The constructor always throws java.lang.Error, so this processor can never be created or
	 * used.
	 */
	public SYNFullWebIncreSynProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}

	/**
	 * The request is ignored and java.lang.Error is always thrown. Callers expecting a
	 * ProcessorException on failure will not catch it.
	 */
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		throw new Error("Unresolved compilation problems: \n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}
}
