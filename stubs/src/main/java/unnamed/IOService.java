// Stand-in for the maker's socket framework (isfw2): the service that runs a listening port.
// The callers' bodies are gone; only the type is named (ServerListener field), so no members.
package unnamed;

public interface IOService {
}
