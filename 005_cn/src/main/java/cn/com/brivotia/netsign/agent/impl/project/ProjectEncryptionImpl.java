/*
 * Agent subclass that adds nothing: its constructor just hands the communicator manager to
 * AgentBasic.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;

public class ProjectEncryptionImpl extends AgentBasic {
	
	
	public ProjectEncryptionImpl( CommunitorManager cm ){
		super(cm);
	}
	
	
}
