// Stand-in for the Tencent ad SDK's error, which is not served by any registry: it carries the
// reason that no ad was served.
package com.qq.e.comm.util;

public class AdError {
    private final String mErrorMsg;

    public AdError(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
