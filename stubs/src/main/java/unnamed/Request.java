// Stand-in for the maker's socket framework (isfw2, cn.com.brivotia.isfw2.sfw.Request): a request handed to a processor.
// Callers use it as a marker type only (NetSignRequest implements it and adds its own members).
package unnamed;

public interface Request {
}
