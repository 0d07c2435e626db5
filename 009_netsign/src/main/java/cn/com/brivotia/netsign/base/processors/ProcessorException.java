package cn.com.brivotia.netsign.base.processors;

/**
 * A processor could not be found, built or run.
 */
public class ProcessorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProcessorException(String msg) {
		super(msg);
	}

	public ProcessorException(Throwable cause) {
		super(cause);
	}
}
