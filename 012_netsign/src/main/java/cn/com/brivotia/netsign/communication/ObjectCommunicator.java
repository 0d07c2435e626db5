/*
 * Exchanges message objects over one socket, each as a frame made of a 4-byte big-endian length
 * and then that many bytes of Java serialization. send serializes into memory first so the length
 * is known before any byte is written, and recv reads the length, collects exactly that many
 * bytes, then rebuilds the object under the class filter. Both ends share the data streams that
 * wrap the socket.
 */
package cn.com.brivotia.netsign.communication;

import cn.com.brivotia.netsign.base.AbstractMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * 对象流通信协议，消息体为Java对象，通过Java序列化机制发送和接收。
 */
public class ObjectCommunicator implements Communicator {
    /**
     * The classes a message may hold (the project's own, java.lang/java.util values, certificates and public keys
     * as sent and as rebuilt); every other class in the stream is refused before it is read.
     */
    public static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter(
            "cn.com.brivotia.**;java.lang.*;java.util.*;java.math.BigInteger;java.security.KeyRep*;"
            + "java.security.cert.Certificate$CertificateRep;sun.security.x509.X509CertImpl;sun.security.rsa.RSAPublicKeyImpl;"
            + "sun.security.ec.ECPublicKeyImpl;org.bouncycastle.jcajce.provider.asymmetric.**;!*");

    private Socket socket = null;
    private DataOutputStream out = null;
    private DataInputStream in = null;

    private int recvLength() throws IOException {
        return in.readInt();
    }

    /**
     * Collects exactly len bytes, because one read may return fewer bytes than asked; each chunk
     * is copied at offset len - rlen. For len 2500 with full reads, chunks are 1024, 1024 and 452
     * bytes.
     */
    private byte[] recvBytes(int len) throws IOException {
        byte[] allData = new byte[len];
        byte[] data = null;
        int rlen = len;
        while (rlen > 0) {
            if (rlen > 1024)
                data = new byte[1024];
            else {
                data = new byte[rlen];
            }
            // ilen is the count actually read, which may be below the requested chunk size.
            int ilen = in.read(data);
            System.arraycopy(data, 0, allData, len - rlen, ilen);
            rlen -= ilen;
        }

        return allData;
    }

    /**
     * Both data streams wrap the socket's own streams, so close() on the socket also ends them.
     */
    public ObjectCommunicator(Socket socket) {
        this.socket = socket;
        try {
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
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
        byte[] bytes = null;
        {
            // Serializing into a byte array yields the body's length before the frame header is
            // sent.
            ByteArrayOutputStream outByte = new ByteArrayOutputStream();
            ObjectOutputStream outObject = new ObjectOutputStream(outByte);
            try {
                outObject.writeObject(msg);
                outObject.flush();
                bytes = outByte.toByteArray();
            } finally {
                outObject.close();
            }
        }

        // writeInt sends 4 bytes big-endian, which recvLength reads back with readInt.
        out.writeInt(bytes.length);
        out.flush();
        out.write(bytes);
        out.flush();
    }

    @Override
    public AbstractMessage recv() throws IOException, ClassNotFoundException {
        byte[] bytes = recvBytes(recvLength());
        ObjectInputStream inObject = new ObjectInputStream(
                new ByteArrayInputStream(bytes));
        // The filter must be set before readObject so that every class in the stream is checked
        // against the list.
        inObject.setObjectInputFilter(MESSAGE_CLASSES);
        AbstractMessage message = null;
        try {
            message = (AbstractMessage) inObject.readObject();

        } finally {
            inObject.close();
        }

        return message;
    }
}
