/*
 * Converts NetSign requests and responses to and from ByteBuffers for one channel; NetSignIOFilter
 * calls parseRequest on received data and encodeResponse for its replies.
 */
package cn.com.brivotia.netsign.isfwimpl;

import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.Request;
import unnamed.Response;

public class NetSignProtocolHandler {

    private static final byte DEFAULT_COMM_FLAG = 0x00;
    private static final byte C1=0x01;
    private static final byte C2=0x02;
    /**
     * 500 * 1024 * 1024 comes to 524,288,000 bytes.
     */
    private static final int MAX_LENGTH = 500*1024*1024;

    /**
     * Channel identifier given at construction.
     */
    private String channleID = null;

    public NetSignProtocolHandler(String channelID){
        this.channleID = channelID;
    }

    /**
     * Frames the request as a 4-byte length from IOUtil.int2Bytes followed by the body. A 100-byte
     * body yields a 104-byte buffer, flipped so its position is 0 and its limit 104.
     */
    public ByteBuffer encodeRequest(Request req) throws Exception{
        byte[] httpData = encodeRequestToBytes(req);
        int dataLength = httpData.length;
        ByteBuffer outBuffer = ByteBuffer.allocate(4 + dataLength);
        byte[] bytes = IOUtil.int2Bytes(dataLength);
        outBuffer.put(bytes).put(httpData).flip();
        return outBuffer;
    }

    public byte[] encodeRequestToBytes(Request request)
			throws Exception {
		return null;
	}

    /**
     * Copies the array into a new heap buffer of the same size and delegates to the ByteBuffer
     * overload.
     */
    public Response parseResponse(byte[] data) throws Exception{
        ByteBuffer inBuffer = ByteBuffer.allocate(data.length);
        inBuffer.put(data);
        return parseResponse(inBuffer);

    }

    public Response parseResponse(ByteBuffer inBuffer) throws Exception{

		return null;
	}

    public ByteBuffer encodeResponseBak(Response res) throws Exception{

		return null;
	}

    public ByteBuffer encodeResponse(Response res) throws Exception{

		return null;
	}

    /**
     * Uses 0 as the receive time.
     */
    public Request parseRequest(ByteBuffer inBuffer) throws Exception {
        return parseRequest(inBuffer,0);
    }

    public Request parseRequest(ByteBuffer inBuffer, long recvTime) throws Exception {
		
		return null;
	}

    private int getMsgDataLength(byte[] commData,int start) throws IOException{

		return 0;
	}
    private NetSignRotator getRotator(byte commFlag) throws IOException{
        return null;
    }


    private static int bytes2Int(byte[] bytes) {
		
    	return 0;
	}
    private static byte[] int2Bytes(int value){
    	
    	return null;
    }

	public boolean isAllDataRecved(ByteBuffer inBuffer) throws IOException {

		return false;
	}

	private boolean isAllDataRecvedHandler(ByteBuffer inBuffer) throws IOException {

		return false;
	}

}
