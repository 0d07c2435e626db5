/*
 * Per-connection echo handler for the test listener: run reads message objects from the socket
 * through a communicator and sends each one straight back until the thread is interrupted or a
 * read fails. On a read failure it marks its private observable as changed, notifies observers
 * with itself as the argument, closes the communicator and returns. The observer given to the
 * constructor, the pool, uses that notice to drop the handler.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;

import java.io.IOException;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

public class TestConnectionHandler implements Runnable {
    
    private Communicator comm;
    
    /**
     * notifyObservers does nothing unless setChanged was called first, so run calls setChanged on
     * this wrapper right before notifying.
     */
    private ConnectionObservable observable;
    
    private void send(AbstractMessage message) {
        try {
            this.comm.send(message);
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }
    
    public TestConnectionHandler(Socket socket, Observer observer) {
        comm = new ObjectCommunicator(socket);
        observable = new ConnectionObservable(this);
        observable.addObserver(observer);
    }

    public void close() throws IOException {
        comm.close();
    }

    // Echoes every received message back; on I/O failure notifies observers and closes
    public void run() {
        while (!Thread.interrupted()) {
            AbstractMessage message = null;
            try {
                message = comm.recv();
            } catch (IOException ioEx) {
                observable.setChanged();
                // The handler itself is the argument, which is what TestThreadPool.update casts
                // and removes.
                observable.notifyObservers(this);
                try {
                    if (comm != null) {
                        comm.close();
                    }
                } catch (IOException ioEx1) {
                    ioEx1.printStackTrace();
                }
                System.out.println("Client Socket colsed");
                return;
            } catch (ClassNotFoundException clsEx) {
                clsEx.printStackTrace();
            }
            send(message);
        }
        
    }
    
    /**
     * Observable subclass that widens clearChanged and setChanged to public so the enclosing
     * handler can call them.
     */
    private static class ConnectionObservable extends Observable {
        
        final TestConnectionHandler owner;
        
        ConnectionObservable(TestConnectionHandler handler) {
            owner = handler;
        }

        public void clearChanged() {
            super.clearChanged();
        }

        public void setChanged() {
            super.setChanged();
        }
    }
}
