/*
 * Verifies attached signed data through the library's own agent and returns its numeric result
 * code, or -1 if any step throws.
 */
package com.brivotia;

import cn.com.brivotia.netsign.agent.NetSignResult;

public class NetSignAgent {

	public int NetSignSignVerify(String signData){
		
		NetSignResult netSignResult;
		try {
			//Initialize before use
			cn.com.brivotia.netsign.agent.NetSignAgent agent = new cn.com.brivotia.netsign.agent.NetSignAgent();
			//Initialize before use
			agent.initialize();
			netSignResult = agent.attachedVerify(signData, null, false);
			// The "Result_Num" entry is cast to String and parsed, so a missing or non-numeric
			// value throws and also yields -1.
			return Integer.parseInt((String)netSignResult.getResult("Result_Num"));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
