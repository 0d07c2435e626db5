// Stand-in for the maker's socket framework (isfw2): one client connection with its attributes.
// Members as callers use them (NetSignIOFilter, IAFWLogger): DATA_BUFF, getAttribute, write.
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface SocketSession {
	String DATA_BUFF = "DATA_BUFF";

	Object getAttribute(Object key);

	void write(ByteBuffer data) throws IOException;

	void write(byte[] data) throws IOException;

	void write(byte[] data, InetSocketAddress to) throws IOException;
}
