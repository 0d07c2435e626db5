/*
 * Tracks connection handlers in a list: handlers are added explicitly and removed either directly
 * or when an observed object notifies this pool with the handler as argument. close shuts each
 * tracked handler, then empties the list.
 */
package cn.com.brivotia.netsign.pools;

import cn.com.brivotia.netsign.listeners.ServerConnectionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ThreadPool implements Observer {

    private ArrayList list = new ArrayList();

    /**
     * 添加新线程
     * @param handler ServerConnectionHandler
     */
    public synchronized void addThread(ServerConnectionHandler handler) {
        list.add(handler);
    }

    /**
     * 从线程池中移除指定的线程
     * @param handler ServerConnectionHandler
     */
    public synchronized void remove(ServerConnectionHandler handler){
        list.remove(handler);
    }

    public void close() throws IOException {
        for (int i = 0; i < list.size(); i++) {
            ServerConnectionHandler handler = (ServerConnectionHandler) list.
                    get(i);
            handler.close();
        }
        list.clear();
    }

    public void update(Observable o, Object arg) {
        // The notification argument must be a ServerConnectionHandler, or the cast throws
        // ClassCastException.
        remove((ServerConnectionHandler) arg);
    }

    public int getActiveThreads(){
        return list.size();
    }

}
