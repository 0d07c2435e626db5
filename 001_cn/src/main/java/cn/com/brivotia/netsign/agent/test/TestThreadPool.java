/*
 * Registry of live connection handlers shared by the listener and the handlers: the listener adds
 * each new handler, and as their Observer the pool removes a handler when that handler reports a
 * failed connection. shutdown uses close to close all handlers still registered.
 */
package cn.com.brivotia.netsign.agent.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class TestThreadPool implements Observer {
    
    private ArrayList list = new ArrayList();
    
    public synchronized void addThread(TestConnectionHandler handler) {
        list.add(handler);
    }
    
    public synchronized void remove(TestConnectionHandler handler) {
        list.remove(handler);
    }
    
    public void close() throws IOException {
        Iterator itor;
        synchronized (this) {
            // A copy is iterated so that handler threads calling remove while their connections
            // close cannot change the list being walked, and the lock is not held during the close
            // calls.
            itor = new ArrayList(list).iterator();
        }
        while (itor.hasNext()) {
            TestConnectionHandler handler = (TestConnectionHandler)itor.next();
            handler.close();
        }
        synchronized (this) {
            list.clear();
        }
    }
    
    public void update(Observable o, Object arg) {
        // arg is the handler itself, passed by its notifyObservers call; o is not used.
        remove((TestConnectionHandler)arg);
    }
}
