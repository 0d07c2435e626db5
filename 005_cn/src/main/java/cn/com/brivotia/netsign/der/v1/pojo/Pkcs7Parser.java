/*
 * Decodes a Base64 sample and walks its DER structure with DERSegment, logging what it reaches
 * through ConsoleLogger. parse logs the encoding found by stepping to the first top-level segment,
 * entering it, and taking the first inner segment. It then logs the encoding of the whole input
 * segment. The Pkcs7 it returns is the one created at the start, and none of its fields are filled
 * from the input.
 */
package cn.com.brivotia.netsign.der.v1.pojo;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

public class Pkcs7Parser {

	public static Pkcs7 parse(byte[] p7) throws Exception{
		
		Pkcs7 pkcs7=new Pkcs7();
		
		DERSegment derSeg=new DERSegment(p7);
		// The chain runs from left to right: the next segment, then its inner segments, then the
		// first of those, so the order of the calls decides which element is logged.
		ConsoleLogger.logBinary("1", derSeg.nextDERSegment().getInnerDERSegment().nextDERSegment().getEncoded());
		ConsoleLogger.logBinary("2", derSeg.getEncoded());
		return pkcs7;
	}
	
	public static void main(String[] args) throws Exception {
		String detached="MIIDmwYKKoEcz1UGAQQCAqCCA4swggOHAgEBMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBoIIChzCCAoMwggImoAMCAQICBgF68upYQTAMBggqgRzPVQGDdQUAMGExCzAJBgNVBAYTAmNuMRAwDgYDVQQKDAdJbmZvc2VjMRAwDgYDVQQLDAdOZXRTaWduMS4wLAYDVQQDDCU2NjZAWjIwMjEwNzI5MDAwMDJAUm9vdFNNMjAwMTAwMUAwMDAwMCAXDTIxMDcyOTE1MzgwMVoYDzIwNzEwNzI5MTUzODAxWjBhMQswCQYDVQQGEwJjbjEQMA4GA1UECgwHSW5mb3NlYzEQMA4GA1UECwwHTmV0U2lnbjEuMCwGA1UEAwwlNjY2QFoyMDIxMDcyOTAwMDQzQEJvdGhTTTIwMDEwMDFAMDAwMDBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABIi+dW7VR00VoqbxKaDxYdpoh0NxlSC77yICx8E9SMocjyOidd0Eg4rXgJ/WquJYvAHlchmq3aOKMJDrCkyVZuujgcUwgcIwIQYDVR0jBBowGIAWBBQVMveCI7sE/QIUc3XuucHvvdA37TAJBgNVHRMEAjAAMGQGA1UdHwRdMFswWaBXoFWkUzBRMQ8wDQYDVQQDDAZjcmwxODgxDDAKBgNVBAsMA2NybDEjMCEGA1UECgwaSU5GT1NFQyBUZWNobm9sb2dpZXMgU00ySUQxCzAJBgNVBAYTAmNuMAsGA1UdDwQEAwIEkDAfBgNVHQ4EGAQWBBQ+mlxXGWT6DMEEjLW2tL8rQWbnEjAMBggqgRzPVQGDdQUAA0kAMEYCIQDck+5J1ELFAFuHY4kciVVCQ6sk+lMnL5heBzOgFydjXgIhAMtVK5O+OgN5O3wCQop6A+ZaZqDH6Jx6u5UCGVWcBz5SMYHYMIHVAgEBMGswYTELMAkGA1UEBhMCY24xEDAOBgNVBAoMB0luZm9zZWMxEDAOBgNVBAsMB05ldFNpZ24xLjAsBgNVBAMMJTY2NkBaMjAyMTA3MjkwMDAwMkBSb290U00yMDAxMDAxQDAwMDACBgF68upYQTAMBggqgRzPVQGDEQUAMA0GCSqBHM9VAYItAQUABEYwRAIg33aefQFEvFnfKO92Fjvi7OFtzgzVBiq9rEgeE1nQgpMCIH+3AnQvYQnO8t7uY0c/oBywCRB3Eohi5/JImlwTnT23";
		// The debug flag is switched on before parse runs, so it is already set when the logBinary
		// calls are made.
		ConsoleLogger.isDebug=true;
		byte[] p7=Base64.decode(detached);
		// Prints the decoded length in bytes before parsing.
		System.out.println(p7.length);
		Pkcs7Parser.parse(p7);
	}
}
