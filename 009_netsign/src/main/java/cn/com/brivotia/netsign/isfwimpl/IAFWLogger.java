/*
 * Holds an AbstractLogger given at construction and offers entry points for logging a message or a
 * session's send cost.
 */
package cn.com.brivotia.netsign.isfwimpl;

import cn.com.brivotia.netsign.logger.AbstractLogger;

import unnamed.SocketSession;

public class IAFWLogger {
    public AbstractLogger logger;

    public IAFWLogger(AbstractLogger logger){
        this.logger = logger;
    }

    public void log(String message){
    }

    public void logSendCost(SocketSession session, long cost){
    }
}
