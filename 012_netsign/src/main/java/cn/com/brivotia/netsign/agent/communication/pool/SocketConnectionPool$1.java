/*
 * An empty package-private class with no fields or methods.
 */
package cn.com.brivotia.netsign.agent.communication.pool;

class SocketConnectionPool$1 {
}
