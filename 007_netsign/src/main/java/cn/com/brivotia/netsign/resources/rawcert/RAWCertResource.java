package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.resources.Resource;

/**
 * A resource that holds a certificate.
 */
public interface RAWCertResource extends Resource {
	/**
	 * The certificate's distinguished name, in the implementation's string form.
	 */
	String getCertDN();
}
