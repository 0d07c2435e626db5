// Stand-in for the maker's socket framework (isfw2, cn.com.brivotia.isfw2.sfw.Response): a processor's reply.
// Callers use it as a marker type only (NetSignResponse implements it and adds its own members).
package unnamed;

public interface Response {
}
