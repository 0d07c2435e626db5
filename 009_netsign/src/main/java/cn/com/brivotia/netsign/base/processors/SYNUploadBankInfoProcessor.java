package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

public class SYNUploadBankInfoProcessor implements Processor {
	/**
	 * The constructor always throws java.lang.Error, so no instance of this processor can be
	 * created.
	 */
	public SYNUploadBankInfoProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}

	/**
	 * The request is ignored, and java.lang.Error is always thrown instead of the declared
	 * ProcessorException. Callers catching only ProcessorException will not handle it.
	 */
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		throw new Error("Unresolved compilation problems: \n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}
}
