package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.util.TrustConfigMap;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import java.util.Map;

/**
 * Both processors here hold the PBC raw certificate list and the trust configuration that
 * getTrustConfig builds for an upload command.
 */
public class SYNUploadCertProcessor implements Processor {

    /**
     * The raw certificate list stays null until something assigns it, so any code that reads it
     * must allow for null.
     */
    private PBCRAWCertResourceList  certList = null;

    public SYNUploadCertProcessor() {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tHostOfRAWCert cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tCertTask cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
    }

    /**
     * Do process
     *
     * @param request AbstractMessage
     * @throws ProcessorException
     * @return AbstractMessage
     */
    @Override
    public AbstractMessage process(AbstractMessage request) throws
        ProcessorException {
        throw new Error("Unresolved compilation problems: \n\tCertSYNParameters cannot be resolved to a type\n\tCertSYNParameters cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tThe method findAuthCodeforVerify(byte[]) from the type ProcessUtil refers to the missing type HostOfRAWCert\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tHostOfRAWCert cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tCertTask cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n\tCertTask cannot be resolved to a type\n\tTask cannot be resolved to a variable\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
    }

    /**
     * Get the trust config for Upload command
     * @param map Map
     * @param cert PBCRAWCert
     * @return TrustConfigMap
     */
    private TrustConfigMap getTrustConfig(Map map, PBCRAWCert cert) {
        throw new Error("Unresolved compilation problem: \n");
    }

}
