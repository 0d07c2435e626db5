/*
 * Declares a package-private contract for writing an AbstractMessage to a data stream and reading
 * one back.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.netsign.base.AbstractMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

interface Rotator {

    public void write(AbstractMessage msg, DataOutputStream out) throws IOException;

    /**
     * Reading can fail with ClassNotFoundException as well as with I/O errors.
     */
    public AbstractMessage read(DataInputStream in) throws IOException, ClassNotFoundException;

}
