package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.Processor;

/**
 * This processor has no effect. It returns null for every input.
 */
public class AddNewRootCertProcessor implements Processor {

    public AbstractMessage process(AbstractMessage input)
            throws ProcessorException {
        return null;
    }
}
