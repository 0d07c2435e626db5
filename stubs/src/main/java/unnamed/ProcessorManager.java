// Stand-in for the maker's socket framework (isfw2): hands a parsed request to its processor.
// Members as callers use them (NetSignIOFilter: pm.process(req)).
package unnamed;

public interface ProcessorManager {
	Response process(Request request) throws Exception;
}
