// Stand-in for the maker's sync framework (synfw) peer host of a RAW certificate: named in ProcessUtil signatures only.
package unnamed;

public interface HostOfRAWCert {
}
