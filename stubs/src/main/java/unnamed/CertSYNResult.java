// Stand-in for the maker's sync framework (synfw) result of a certificate sync: named in ProcessUtil signatures only.
package unnamed;

public interface CertSYNResult {
}
