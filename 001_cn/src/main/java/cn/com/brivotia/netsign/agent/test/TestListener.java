/*
 * Test server that binds a server socket to a fixed IPv4 address and port in its constructor, then
 * in run accepts connections in a loop and gives each socket its own TestConnectionHandler thread.
 * Each handler is registered with one shared TestThreadPool that also observes it, so a handler
 * whose connection fails removes itself. shutdown closes the server socket, which ends the accept
 * loop, and then closes all handlers still in the pool.
 */
package cn.com.brivotia.netsign.agent.test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class listens and accepts client connection requests.
 */

public class TestListener implements Runnable {

    private int id = 0;

    private TestThreadPool pool = new TestThreadPool();

    private ServerSocket serverSocket = null;

    private String getIP() {
        return "192.168.0.90";
    }

    private int getPort() {
        return 50013;
    }

    private int getTimeout() {
        // A timeout of zero means reads on accepted sockets block with no time limit.
        return 0;
    }

    private byte[] getRAWIP(String ip) {
        String[] ips = ip.split("\\.");
        byte[] raw = new byte[ips.length];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(ips[i]);
        }
        return raw;
    }

    public TestListener() throws Exception {
        serverSocket = new ServerSocket();
        InetAddress address = InetAddress.getByAddress(getRAWIP(getIP()));
        InetSocketAddress socketAddress = new InetSocketAddress(address,
                getPort());
        serverSocket.bind(socketAddress);
    }

    // The main listen routine
    public void run() {
        while (!Thread.interrupted()) {
            Socket socket = null;
            try {
                socket = serverSocket.accept();
            } catch (IOException ioEx) {
                // A closed server socket, as after shutdown, is detected by its message text and
                // ends the loop; any other accept error is skipped and accepting continues.
                if (ioEx.getMessage().equals("socket closed"))
                    return;
                continue;
            }
            try {
                // A failure to set the timeout is ignored and the connection is still served.
                socket.setSoTimeout(getTimeout());
            } catch (SocketException e) {
            }
            TestConnectionHandler handler = new TestConnectionHandler(socket,
                    pool);
            // The handler joins the pool before its thread starts, so its failure notice from run
            // always finds it registered.
            pool.addThread(handler);
            new Thread(handler).start();
        }
    }

    public void shutdown() throws Exception {
        serverSocket.close();
        pool.close();
    }

    public static void main(String[] args) throws Exception {
        new Thread(new TestListener()).start();
        System.out.println("OK");
    }
}
