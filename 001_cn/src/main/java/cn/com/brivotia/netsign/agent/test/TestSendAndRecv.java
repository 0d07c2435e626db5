/*
 * Loads a fixed file into a shared static byte array, initializes the agent, and then starts 50
 * threads of this class at once. initialize finishes before any thread starts, so byteText is
 * already set when the threads begin.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;

import java.io.FileInputStream;

public class TestSendAndRecv extends Thread {
    
    private static byte[] byteText = null;
    
    private static void initialize() throws Exception{
        FileInputStream in = null;
        try {
            in = new FileInputStream("D:/jb1.txt");
            byte[] byteResult = new byte[in.available()];
            in.read(byteResult);
            byteText = byteResult;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }
    }

    public void run() {
    }
    
    public static void main(String args[]) throws Exception{
        initialize();
        NetSignAgent.initialize();
        for (int i = 0; i < 50; i++) {
            new TestSendAndRecv().start();
        }
    }
}
