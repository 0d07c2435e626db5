/*
 * Each of the class's three members throws java.lang.Error as soon as it runs, so no instance can
 * be built and no whitelist certificate is uploaded or logged.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.util.TrustConfigMap;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import java.util.Map;

/*
 * 上传白名单证书
 */
public class AdminUploadWlCertProcessor implements Processor {

	/**
	 * Declared for the list a request would target, but no member assigns it, because each one
	 * throws first.
	 */
	private PBCRAWCertResourceList certList;

	/**
	 * Constructing the processor always throws Error, so any code that instantiates it fails at
	 * that point.
	 */
	public AdminUploadWlCertProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
	}

	/**
	 * Throws Error with a fixed message instead of returning a response; it could only run on an
	 * existing instance, which the constructor prevents.
	 */
	public AbstractMessage process(AbstractMessage message)
			throws ProcessorException {
		throw new Error("Unresolved compilation problems: \n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
	}

	/**
	 * Takes the request map and a cert but throws Error on every call without building a
	 * TrustConfigMap.
	 */
	private TrustConfigMap getTrustConfig(Map map, PBCRAWCert cert) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
