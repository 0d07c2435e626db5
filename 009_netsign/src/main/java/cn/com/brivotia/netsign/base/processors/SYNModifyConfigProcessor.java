package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

/**
 * 修改配置文件
 *
 */
public class SYNModifyConfigProcessor implements Processor
{
	/**
	 * The constructor always throws java.lang.Error, so no instance exists to handle configuration
	 * change requests.
	 */
	public SYNModifyConfigProcessor()
	{
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tSynConfigLoader cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}

	/**
	 * The request is never read and nothing is returned. The method always ends in java.lang.Error
	 * rather than ProcessorException.
	 */
	public AbstractMessage process(AbstractMessage request) throws ProcessorException
	{
		throw new Error("Unresolved compilation problems: \n\tSynConfigLoader cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
	}
}
