/*
 * Accepts any request and always returns null, building no response.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

public class UpdateExtenedConfigProcessor implements Processor {

	@Override
	public AbstractMessage process(AbstractMessage req) throws ProcessorException {
		return null;
	}

}
