/*
 * Handles one receive event on a socket session. It picks UDP or long TCP from the channel
 * factory, finds the NetSignProtocolHandler, parses the session's data buffer into a
 * NetSignRequest and writes back a reply. Heartbeats and buffers that yield no request are cleared
 * without a reply. A type carrying "@3" after its first character is split, and its suffix runs as
 * a separate request. Other requests pass the policy check, go to the ProcessorManager, are
 * encoded and written to the session or to a client address, and get trace data when a trace GUID
 * item is present; exceptions are handed to SessionException.
 */
package cn.com.brivotia.netsign.isfwimpl;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;

import unnamed.DefaultProtocolHandler;
import unnamed.ProcessorManager;
import unnamed.ProtocolHandler;
import unnamed.SocketSession;

/**
 * 此过滤器为入口
 */
public class NetSignIOFilter {
    /**
     * Runs each accepted request and returns its NetSignResponse.
     */
    private ProcessorManager pm;
    /**
     * Must be a NetSignProtocolHandler or a DefaultProtocolHandler wrapping one; any other type
     * fails the cast in DataReceived.
     */
    private ProtocolHandler parser;
    /**
     * Its channel factory decides whether incoming data is treated as UDP or as long TCP.
     */
    private ServerChannel channel;

    //过滤条件
    private byte [] pwd;

    public NetSignIOFilter(ProtocolHandler parser,ProcessorManager pm,ServerChannel channel){
        this.parser = parser;
        this.pm = pm;
        this.channel = channel;
    }

    /**
     * Returns true on every path except one: a request with SNACC_HDR and a REAL_PROCESSOR item
     * returns false once its reply is sent to the client address. A missing protocol handler
     * throws before the try block, so it never reaches SessionException.
     */
    public boolean DataReceived(SocketSession session,long millis) throws Exception{
        // Defaults to long TCP; only a factory reporting UDP switches it.
        int protocol = ISocket.TCP_LONG;
        if(channel.getChannelFactory().useUDP()) {
            protocol = ISocket.UDP;
        }

        NetSignProtocolHandler protol = null;

        if(parser instanceof NetSignProtocolHandler){
            protol = (NetSignProtocolHandler)parser;
        }else{
            // The wrapper's inner handler is cast as well, so an inner handler of another type
            // throws ClassCastException here, outside the try block.
            DefaultProtocolHandler dp = (DefaultProtocolHandler)parser;
            protol = (NetSignProtocolHandler)dp.getProtocolHandler();
        }

        if (protol == null)
            throw new Exception("The protocol handler is not definded");
        try {
            // The session attribute holds the received bytes; parseRequest reads them together
            // with the receive time.
            ByteBuffer buff = (ByteBuffer) session.getAttribute(SocketSession.DATA_BUFF);
            NetSignRequest req = (NetSignRequest) protol.parseRequest(buff,millis);
            boolean isTCPMsg = true;
            int msgLength = 0;
            // A null request clears the buffer and the event counts as handled.
            if(req == null){
                buff.clear();
                return true;
            }
            // Heartbeats are matched ignoring case and get no reply.
            if ("ISFWSendHeartbeat".equalsIgnoreCase(req.getType())) {
                buff.clear();
                return true;
            }
            // For UDP the length is the count of unread bytes: they are copied into a new buffer,
            // which also moves buff to its limit, and the slice limit gives the count, so 120
            // unread bytes give 120. For TCP the buffer position after parsing is used instead.
            if (protocol == ISocket.UDP) {
                isTCPMsg = false;
                ByteBuffer cpbuf = ByteBuffer.allocate(buff.remaining());
                cpbuf.put(buff);
                cpbuf.flip();
                ByteBuffer subbuf = cpbuf.slice();
                msgLength = subbuf.limit();
            } else {
                msgLength = buff.position();
            }

            String msgType = req.getType();
            // A null or empty type ends handling here, with no reply and without clearing the
            // buffer.
            if(!TextUtils.isEmpty(msgType)){
                // Splitting needs idx > 0. For "Foo@3Bar", idx is 3, the suffix "Bar" becomes the
                // type of a new request, and msgType keeps "Foo@3". A type that starts or ends
                // with "@3" falls through to normal handling.
                int idx = msgType.indexOf("@3");

                if(idx > 0){
                    String mockMessage = msgType.substring(idx + 2);

                    msgType = msgType.substring(0,idx + 2);

                    if(mockMessage.length() > 0){

                        NSMessageOpt msg = new NSMessageOpt();

                        msg.setType(mockMessage);

                        // The split request keeps the original receive time and protocol and
                        // records zero IO cost.
                        NetSignRequest tempReq = NetSignRequest.createNetSignRequest(msg,protocol,req.getRecvTimeNano(),0);

                        //检测权限
                        NSMessageOpt chkMsg = checkPolicy(msg,null);

                        // A policy result with a non-zero code is encoded as the reply and
                        // processing is skipped; a null result or a zero code lets the request
                        // through.
                        if(chkMsg != null){
                            if(chkMsg.getResult() != 0){
                                NetSignResponse tempResp = NetSignResponse.createNetSignResponse(chkMsg,tempReq);

                                ByteBuffer buf = protol.encodeResponse(tempResp);

                                session.write(buf);

                                return true;
                            }
                        }
                        NetSignResponse tempResp = (NetSignResponse) pm.process(tempReq);
                        ByteBuffer buff1 = null;
                        // UDP replies are encoded directly; for TCP the communication mode item
                        // chooses the path.
                        if (protocol == ISocket.UDP)//udp
                            buff1 = protol.encodeResponse(tempResp);
                        else {
                            HashMap data = tempResp.getData();
                            // COMM_MODE is read as a Short and narrowed to a byte to index
                            // CMM_TYPES, so a value above 127 turns negative and fails the lookup.
                            // HTTP and HTTPS modes leave buff1 unset, while every other mode
                            // encodes the reply.
                            String cmtType = Constance.CMM_TYPES[(byte)((Short)data.get(NetSignMessage.COMM_MODE)).shortValue()];
                            if (Constance.HTTPS.equals(cmtType)) {
                                // HTTPS responses are not encoded here
                            } else if (Constance.HTTP.equals(cmtType)) {
                                // HTTP responses are not encoded here
                            } else {
                                buff1 = protol.encodeResponse(tempResp);
                            }
                        }
                        // Trace data is recorded only when the original request carries a trace
                        // GUID item; existing trace info on the response only gets its times
                        // refreshed.
                        String traceGuid = req.getItemStr("TrACE_GUID");
                        
                        if(traceGuid != null){
                            if(((NSMessage)tempResp.getAbstractMessage()).getTraceInfo() == null){
                            	NetSignTraceInfo traceInfo = new NetSignTraceInfo();

                                traceInfo.setChannelInfo(tempResp.getItemStr("CHANNEL_INFO"));
                                String msgData = tempResp.getItemStr("TrACE_MSG_HEADER");
                                // A header containing "null null" is rebuilt as "null " plus the
                                // request's option1, which requires the original request message
                                // to be an NSMessageOpt.
                                if(msgData.indexOf("null null") != -1){
                                	NSMessageOpt reqMsg  = (NSMessageOpt)req.getAbstractMessage();
                                	msgData = "null " + reqMsg.getOption1();
                                }
                                traceInfo.setMsgData(msgData.getBytes());
                                traceInfo.setMsgLength(msgLength);

                                traceInfo.setRecvTime(req.getRecvTimeNano());
                                traceInfo.setIOCostTime(tempResp.getItemStr("IO_COST_TIME"));
                                traceInfo.setRTTCostTime(req.getRecvTimeNano());
                                traceInfo.setUdp(!isTCPMsg);

                                ((NSMessage)tempResp.getAbstractMessage()).setTraceInfo(traceInfo);
                            }else{
                            	((NSMessage)tempResp.getAbstractMessage()).getTraceInfo().setRecvTime(req.getRecvTimeNano());
                                ((NSMessage)tempResp.getAbstractMessage()).getTraceInfo().setRTTCostTime(req.getRecvTimeNano());
                                ((NSMessage)tempResp.getAbstractMessage()).getTraceInfo().setIOCostTime(tempResp.getItemStr("IO_COST_TIME"));
                            }

                        }

                        // The original buffer is cleared only after the reply is written.
                        session.write(buff1);
                        buff.clear();
                        return true;
                    }
                }
            }else{
            	
            	return true;
            }

            //检测权限
            NSMessageOpt chkMsg = checkPolicy((AbstractMessage)req.getAbstractMessage(),null);

            // Same policy gate as for split requests, but the rejection response is tied to the
            // original request.
            if(chkMsg != null){
                if(chkMsg.getResult() != 0){
                    NetSignResponse tempResp = NetSignResponse.createNetSignResponse(chkMsg,req);

                    ByteBuffer buf = protol.encodeResponse(tempResp);

                    session.write(buf);

                    return true;
                }
            }

            // An encoding failure is replaced by a GET_RESPONSE_FAIL error response; if that
            // second encode also throws, the outer catch handles it. array() returns the whole
            // backing array of the encoded buffer.
            NetSignResponse resp = (NetSignResponse) pm.process(req);
            byte[] data = null;
            try {
                ByteBuffer buff1 = protol.encodeResponse(resp);
                data = buff1.array();
            } catch (Exception e) {
                resp = NetSignResponse.createNetSignResponse(new NetSignProcErr(new InfosecException(StateConstance.GET_RESPONSE_FAIL)),req);
                data = protol.encodeResponse(resp).array();
            }
            // Config-file responses, matched case-sensitively, are sent only while UDPChannel.TF
            // is positive; every other type is sent.
            if (!req.getType().equals("ISFESPConfigFile") || UDPChannel.TF > 0L)
            {
            	// With SNACC_HDR the reply goes to the address in the client info item, split at
            	// the first colon into host and port, so "hostA:9000" gives host "hostA" and port
            	// 9000.
            	if (req.getItemStr("SNACC_HDR") != null) {
	            		InetSocketAddress target = null;
	            		String clientinfo = req.getItemStr(Constance.TRINET_UDP_CILENT_INFO);
	            		int idx = clientinfo.indexOf(":");
	            		// Without a colon, idx is -1, so the substring below throws and the outer
	            		// catch handles the exception.
	            		if(idx<0) {
	            			System.out.println("Error when parse client info:"+clientinfo);
	            		}
	            		String clienthost = clientinfo.substring(0,idx);
	                    int cachePort = Integer.parseInt((clientinfo.substring(idx + 1)));
	                    // getByName may resolve the host name before the reply is sent.
	                    target = new InetSocketAddress(InetAddress.getByName(clienthost),cachePort);
	                    session.write(data, target);
	                    // The flag is 1 when a REAL_PROCESSOR item exists. This path returns
	                    // before any trace data is recorded: true without the item, false with it.
	                    int traceGuid = req.getItem("REAL_PROCESSOR")==null?0:1;
	                    
	                    if(traceGuid == 0){                    	
	                          return true;   
	                    }
	                    return false;
                }else
                    session.write(data);
            }

            // Trace data on the main path mirrors the split path but uses the request's trace
            // header unchanged.
            String traceGuid = req.getItemStr("TrACE_GUID");

            if(traceGuid != null){
                if(resp.getAbstractMessage().getTraceInfo() == null){
                    NetSignTraceInfo traceInfo = new NetSignTraceInfo();

                    traceInfo.setChannelInfo(resp.getItemStr("CHANNEL_INFO"));
                    traceInfo.setMsgData(req.getItemStr("TrACE_MSG_HEADER").getBytes());
                    traceInfo.setMsgLength(msgLength);

                    traceInfo.setRecvTime(req.getRecvTimeNano());
                    traceInfo.setIOCostTime(resp.getItemStr("IO_COST_TIME"));
                    traceInfo.setRTTCostTime(req.getRecvTimeNano());
                    traceInfo.setUdp(!isTCPMsg);

                    resp.getAbstractMessage().setTraceInfo(traceInfo);
                }else{
                    resp.getAbstractMessage().getTraceInfo().setRecvTime(req.getRecvTimeNano());
                    resp.getAbstractMessage().getTraceInfo().setRTTCostTime(req.getRecvTimeNano());
                    resp.getAbstractMessage().getTraceInfo().setIOCostTime(resp.getItemStr("IO_COST_TIME"));
                }

            }
            return true;
        }catch(Exception e){
        	e.printStackTrace();
            SessionException(session,e);
            return true;
        }
    }

    /**
     * Callers treat a null result or a result of 0 as permission; both callers pass the socket as
     * null.
     */
    private NSMessageOpt checkPolicy(AbstractMessage msg,Socket socket){
        return null;
    }

    /**
     * Prints the throwable's stack trace and reports the session event as handled.
     */
    public boolean SessionException(SocketSession session,Throwable exp){
        exp.printStackTrace();
        return true;
    }
}
