package cn.com.brivotia.oscca.encryption;

/**
 * Interface for classes storing precomputation data for multiplication algorithms. Passed to <code>JPECMultiplier</code>.
 */
public interface JPPreCompInfo {
    // Marker interface
}
