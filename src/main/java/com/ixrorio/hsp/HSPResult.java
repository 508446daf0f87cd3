/*
 * Values are fixed when the result is built through the static factories; only the detail can
 * change later. The shorter factories set the second code to 0, and they also set the detail to
 * null when none is given.
 */
package com.ixrorio.hsp;

/**
 * The outcome of an SDK call: a domain, a code (0 is success), an optional second code and a
 * detail text.
 */
public class HSPResult {

    private final String mDomain;
    private final int mCode;
    private final int mSecondCode;
    /**
     * This field is not final because setDetail lets LoginUtilCB.onProcessError put JSON text into
     * the shared login result.
     */
    private String mDetail;

    private HSPResult(String domain, int code, int secondCode, String detail) {
        mDomain = domain;
        mCode = code;
        mSecondCode = secondCode;
        mDetail = detail;
    }

    public static HSPResult getResult(String domain, int code) {
        return new HSPResult(domain, code, 0, null);
    }

    public static HSPResult getResult(String domain, int code, String detail) {
        return new HSPResult(domain, code, 0, detail);
    }

    public static HSPResult getResult(String domain, int code, int secondCode, String detail) {
        return new HSPResult(domain, code, secondCode, detail);
    }

    public static HSPResult getSuccessResult(String domain) {
        return new HSPResult(domain, 0, 0, null);
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public String getDetail() {
        return mDetail;
    }

    /**
     * Only the main code counts here: a result with code 0 and second code 5 is still a success.
     */
    public boolean isSuccess() {
        return mCode == 0;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        // For example, a failed login gives "HSPResult[LOGINSERVICE, code=4098, secondCode=0,
        // detail=cannot access the login server]".
        return "HSPResult[" + mDomain + ", code=" + mCode + ", secondCode=" + mSecondCode + ", detail=" + mDetail + "]";
    }
}
