/*
 * Only tracks an open or closed flag: close sets it and isClosed reports it, while send discards
 * the message and recv always returns null.
 */
package cn.com.brivotia.netsign.communication;

import cn.com.brivotia.netsign.base.AbstractMessage;

/**
 * XML报文通信协议，消息体为XML报文。
 */
public class XMLCommunicator implements Communicator {
    private boolean closed = false;

    public XMLCommunicator() {
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void send(AbstractMessage msg) {
    }

    @Override
    public AbstractMessage recv() {
        return null;
    }
}
