/*
 * Contract for a message channel: send writes one AbstractMessage, recv returns the next one, and
 * close and isClosed manage the connection.
 */
package cn.com.brivotia.netsign.communication;

import cn.com.brivotia.netsign.base.AbstractMessage;

import java.io.IOException;

/**
 * 消息通讯协议。CA和Client通讯主要采用两种方式：对象通讯和XML通信。对象通讯采用Java本身
 * 的序列化机制进行对象流通讯；XML通讯采用XML文档进行通讯。
 */
public interface Communicator {
    void close() throws IOException;

    boolean isClosed();

    void send(AbstractMessage msg) throws IOException;

    AbstractMessage recv() throws IOException, ClassNotFoundException;
}
