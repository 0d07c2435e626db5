// Stand-in for the maker's socket framework (isfw2): a protocol handler that wraps another one.
// Members as callers use them (NetSignIOFilter: getProtocolHandler()).
package unnamed;

public class DefaultProtocolHandler {
	private final Object handler;

	public DefaultProtocolHandler(Object handler) {
		this.handler = handler;
	}

	public Object getProtocolHandler() {
		return handler;
	}
}
