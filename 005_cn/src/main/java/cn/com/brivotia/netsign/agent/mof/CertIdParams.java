/*
 * Request parameters identified by a certificate id; both constructors pass their arguments
 * unchanged to CertParams.
 */
package cn.com.brivotia.netsign.agent.mof;

public class CertIdParams extends CertParams {

    public CertIdParams() {
        super();
    }

    public CertIdParams(String certId) {
        super(certId);
    }
}
