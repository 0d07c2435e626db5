package cn.com.brivotia.netsign.agent.exception;

/**
 * 此类描述了NetSignAgent在运行期间可能抛出的异常类型。
 */
public class CommunicateException extends Exception {
    
    
	/**
	* 构造函数
	*/
	public CommunicateException(){
		// No message is attached.
		super();
	}

 	/**
	 * 构造函数
	 * @param s     异常信息
	 */
	public CommunicateException(String s) {
		super(s);
	}
	
}
