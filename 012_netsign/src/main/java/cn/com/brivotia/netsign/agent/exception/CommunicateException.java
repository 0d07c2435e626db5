/*
 * Checked exception for communication failures, with or without a message.
 */
package cn.com.brivotia.netsign.agent.exception;

/**
 * 通信异常
 *
 *
 */
public class CommunicateException extends Exception {
    
    public CommunicateException() {
        super();
    }
    
    public CommunicateException(String msg) {
        super(msg);
    }
    
}
