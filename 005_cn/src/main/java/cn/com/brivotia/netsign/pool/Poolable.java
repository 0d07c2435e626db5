package cn.com.brivotia.netsign.pool;

/**
 * An object that a Pool makes, hands out and destroys.
 */
public interface Poolable {

    /** Called once after the pool made the object, with the pool's parameter. */
    void init(Object parameter) throws Exception;

    /** Called when the pool drops the object. */
    void destory() throws Exception;

    /** The same as destory. */
    default void destroy() throws Exception {
        // Implementations override destory and get both names.
        destory();
    }

    /**
     * This overloads Object.equals rather than overriding it, so collections never call it.
     */
    boolean equals(Poolable p);
}
