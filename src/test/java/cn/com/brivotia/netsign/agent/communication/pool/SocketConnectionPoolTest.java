/*
 * Checks that SocketConnectionPool hands a closed socket back out only while the connection is
 * still usable. The pool is a singleton configured by static properties, and its getInstance and
 * getConnection methods are reached through reflection. One pooled socket goes through three
 * cases: a plain close, a server hang-up and a read timeout. After the last two, the next borrower
 * must get a new socket.
 */
package cn.com.brivotia.netsign.agent.communication.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SocketConnectionPoolTest {

    /**
     * A closed socket goes back to the pool, but not one whose server hung up or whose read timed out:
     * the next borrower gets a new connection.
     */
    @Test
    void aDroppedOrTimedOutSocketIsNotHandedOutAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Properties p = new Properties();
            p.setProperty(SocketConnectionPool.SERVER_IP, "127.0.0.1");
            p.setProperty(SocketConnectionPool.SERVER_PORT, String.valueOf(server.getLocalPort()));
            // The timeout at the end of the test depends on this WAIT_TIMEOUT; without it, the
            // read there would block with no data arriving.
            p.setProperty(SocketConnectionPool.WAIT_TIMEOUT, "200");
            SocketConnectionPool.setProperties(p);
            // These methods are not public, so reflection with setAccessible is used to call them.
            Method getInstance = SocketConnectionPool.class.getDeclaredMethod("getInstance");
            Method getConnection = SocketConnectionPool.class.getDeclaredMethod("getConnection");
            getInstance.setAccessible(true);
            getConnection.setAccessible(true);
            SocketConnectionPool pool = (SocketConnectionPool) getInstance.invoke(null);

            Socket socket = (Socket) getConnection.invoke(pool);
            Socket peer = server.accept();
            socket.close();
            // Closing the borrowed socket returns that same object to the pool, and the next
            // borrow hands it out again.
            assertSame(socket, getConnection.invoke(pool));

            peer.close();
            // Once the server side is closed, the read sees end of stream (-1), which marks the
            // connection as dropped.
            assertEquals(-1, socket.getInputStream().read());
            socket.close();
            Socket next = (Socket) getConnection.invoke(pool);
            assertNotSame(socket, next);

            // The server accepts but never writes, so the read on the new socket must time out.
            server.accept();
            assertThrows(SocketTimeoutException.class, () -> next.getInputStream().read());
            next.close();
            assertNotSame(next, getConnection.invoke(pool));
        }
    }
}
