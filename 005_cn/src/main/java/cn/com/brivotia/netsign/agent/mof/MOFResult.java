package cn.com.brivotia.netsign.agent.mof;

/**
 * What every MOF result carries: the return code and whether the call succeeded.
 */
public class MOFResult {
    /**
     * These start at 0 and false; only the setters or markSuccess change them.
     */
    private long errorCode;
    private boolean success;

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The call succeeded. */
    public void markSuccess() {
        this.success = true;
    }
}
