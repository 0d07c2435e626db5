package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.processors.ProcessorException;

/**
 * A processor of admin requests: takes the request message and returns the reply message.
 */
public interface Processor {
	/**
	 * A failure comes back as ProcessorException, not as a reply message.
	 */
	AbstractMessage process(AbstractMessage msg) throws ProcessorException;
}
