// Stand-in for the maker's OCSP client (netcert): named as a field type in base.util.TrustConfig only.
package unnamed;

public interface OcspClient {
}
