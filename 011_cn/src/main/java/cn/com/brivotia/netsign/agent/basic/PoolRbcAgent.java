/*
 * A Poolable with empty init and destory methods and an equals that returns false for any
 * argument.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.pool.Poolable;

public class PoolRbcAgent implements Poolable {

	 @Override
	    public boolean equals(Poolable p){
	        return false;        
	    }

	    public void init(Object para) throws Exception {

	        
	    }
	    public void destory() throws Exception
	    {
	        
	    }

	
}
