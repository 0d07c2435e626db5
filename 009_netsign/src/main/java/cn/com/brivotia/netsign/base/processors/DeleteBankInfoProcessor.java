package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

/**
 * 删除pbc银行机构
 *
 */
public class DeleteBankInfoProcessor implements Processor {
	
	/**
	 * Central certificate list that bank institution records are deleted from; it starts as null.
	 */
	private PBCRAWCertResourceList certList = null;
	
	public DeleteBankInfoProcessor() {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
	}
	
	/**
	 * 删除银行机构信息
	 */
	@Override
	public AbstractMessage process(AbstractMessage request) throws ProcessorException {
		throw new Error("Unresolved compilation problems: \n\tSynConfig cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
	}
}
