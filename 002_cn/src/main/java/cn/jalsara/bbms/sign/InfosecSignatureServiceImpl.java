/*
 * Declares a class that only extends ISignatureServiceImpl and adds nothing.
 */
package cn.jalsara.bbms.sign;

import cn.com.brivotia.netsign.agent.ISignatureServiceImpl;

public class InfosecSignatureServiceImpl extends ISignatureServiceImpl {
}
