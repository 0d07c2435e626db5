package cn.com.brivotia.netsign.agent;

import java.util.HashMap;
import java.util.Map;

/**
 * Business types of the CUP QuickPass (CQP) JSON messages, and per type the JSON fields that travel encrypted
 * ("encrypt": field names separated by '|').
 */
public class CUPCQPType {
	/** 用户信息共享 */
	public static final String CUPCQP_USERSHARE = "userShare";
	/** 快捷绑卡 */
	public static final String CUPCQP_QBINDCARD = "qBindCard";

	/**
	 * Keyed by business type; each value is a HashMap whose "encrypt" entry lists the fields. A
	 * type not listed here gets null.
	 */
	public static final Map CUPCQPModelMap = new HashMap();

	static {
		HashMap userShare = new HashMap();
		userShare.put("encrypt", "accNo|phoneNo|certifId|customerNm");
		CUPCQPModelMap.put(CUPCQP_USERSHARE, userShare);

		HashMap qBindCard = new HashMap();
		qBindCard.put("encrypt", "accNo|phoneNo|certifId|customerNm|cvn2|expired");
		CUPCQPModelMap.put(CUPCQP_QBINDCARD, qBindCard);
	}
}
