// Stand-in for the maker's socket framework (isfw2): turns bytes into requests/responses and back.
// Members as callers use them (the shape of isfwimpl.NetSignProtocolHandler).
package unnamed;

import java.nio.ByteBuffer;

public interface ProtocolHandler {
	ByteBuffer encodeRequest(Request req) throws Exception;

	byte[] encodeRequestToBytes(Request request) throws Exception;

	Response parseResponse(byte[] data) throws Exception;

	Response parseResponse(ByteBuffer inBuffer) throws Exception;

	ByteBuffer encodeResponse(Response res) throws Exception;

	Request parseRequest(ByteBuffer inBuffer) throws Exception;

	Request parseRequest(ByteBuffer inBuffer, long recvTime) throws Exception;

	boolean isAllDataRecved(ByteBuffer inBuffer) throws java.io.IOException;
}
