/*
 * Wraps one socket and chooses the wire format for each message. recv reads a leading flag byte,
 * picks ObjectRotator for 0 or ByteRotator for 1, and decodes the rest of the frame with it. It
 * also keeps that rotator in a field. send reuses the rotator the last recv chose, or the
 * object-stream rotator if nothing has been received yet, so replies go out in the format of the
 * latest incoming message.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 多种方式通信协议。针对多种方式提供统一的通信接口。
 * 具备动态解析能力，能够根据解析头动态识别（方法已经实现）解析方式。
 * 此类可以根据解析方式对消息包通过相应方式发送和接收。便于实际运用。
 */
public class MultiCommunicator implements Communicator {
	private static final byte DEFAULT_COMM_FLAG = 0;
	
    private Socket socket = null;
    private DataOutputStream out = null;
    private DataInputStream in = null;
    private Rotator rotator = null;
    
    public MultiCommunicator(Socket socket) {
        this.socket = socket;
        // If getting either stream fails, the exception is only printed, and out or in stays null.
        try {
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }
    
    // 0：对象流方式；1：字节流方式
    private Rotator getRotator(byte flag){
    	// Any flag other than 0 or 1 yields null.
    	if (flag == 0) 
    		return new ObjectRotator();
    	else if (flag == 1) 
    		return new ByteRotator();
    	else 
    		return null;
    }
    
    @Override
    public void close() throws IOException {
        socket.close();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void send(AbstractMessage msg) throws IOException {
    	//尚未确定解析方式时采用默认方式
    	if (rotator == null) {
    		rotator = getRotator(DEFAULT_COMM_FLAG);
    	}
    	rotator.write(msg, out);
    }

    @Override
    public AbstractMessage recv() throws IOException, ClassNotFoundException {
    	//判断通信标志：即需要先从流中读取一个字节的数据以区分具体的消息包解析方式
    	byte flag = in.readByte();	//读消息包解析方式，以区分是采用什么样的方式读取数据
    	rotator = getRotator(flag);
    	return rotator.read(in);
    }    
}
