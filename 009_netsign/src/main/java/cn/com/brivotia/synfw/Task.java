package cn.com.brivotia.synfw;

/**
 * A change that a sync manager carries to the peers.
 */
public interface Task {
	int UPLOAD = 1;
	int DELETE = 2;
}
