package cn.com.brivotia.netsign.agent.service;

/**
 * Picks the services of a ServiceList one after the other.
 */
public interface ServiceSelector {

    /** The next service to try, or null when none is left. */
    NSService nextService();

    /** Starts the choice again from the first service. */
    void reset();
}
