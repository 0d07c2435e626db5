package cn.com.brivotia.synfw;

/**
 * A change that a sync manager carries to the peers.
 */
public interface Task {
}
