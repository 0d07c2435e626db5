package cn.com.brivotia.netsign.agent.projects.nhsa.bean;

/**
 * What every result carries: the return code and whether the call succeeded.
 */
public class BaseResult {
    /**
     * errorCode starts at 0 and success at false until the setters are called.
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
}
