/*
 * Sends and receives an AbstractMessage as Java serialization: write emits a zero flag byte, a
 * four-byte length, then the serialized bytes. read expects the flag to be consumed already,
 * gathers the length and that many bytes, then deserializes them.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ObjectRotator implements Rotator {
    public void write(AbstractMessage msg, DataOutputStream out) throws IOException {
        byte[] bytes = null;
        ByteArrayOutputStream outByte = new ByteArrayOutputStream();
        ObjectOutputStream outObject = new ObjectOutputStream(outByte);
        try {
            outObject.writeObject(msg);
            outObject.flush();
            bytes = outByte.toByteArray();
        } finally { outObject.close(); }

        // The zero byte is the flag a reader consumes before calling read, and the length tells
        // read how many bytes follow.
        out.writeByte(0); out.flush();
        out.writeInt(bytes.length); out.flush();
        out.write(bytes); out.flush();
    }

    public AbstractMessage read(DataInputStream in) throws IOException, ClassNotFoundException {
        // should be invoke after flag byte is read.
        int len = in.readInt(); int rlen = len;
        byte[] allData = new byte[len], data = null;
        int ilen;
        // Each read asks for at most 1024 bytes, and len-rlen is the count already filled; for
        // example, len 2500 asks for 1024, 1024, then 452.
        while(rlen>0){
            if(rlen>1024){
                data = new byte[1024];
            }else{
                data = new byte[rlen];
            }
            ilen = in.read(data);
            System.arraycopy(data, 0, allData, len-rlen, ilen);
            rlen -= ilen;
        }

        ObjectInputStream inObject = new ObjectInputStream(new ByteArrayInputStream(allData));
        // The filter is set before readObject, so classes are checked against MESSAGE_CLASSES
        // while they are deserialized.
        inObject.setObjectInputFilter(ObjectCommunicator.MESSAGE_CLASSES);
        AbstractMessage message = null;
        try {
            message = (AbstractMessage) inObject.readObject();
        } finally { inObject.close(); }
        return message;
    }
}
