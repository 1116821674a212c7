package com.common.evrelin.basic.inter;

import com.common.evrelin.basic.network.Response;

/**
 * Receives the Response for the request identified by requestID.
 */
public interface Acquire {

    /**
     * 响应回调方法
     *
     * Parameters:
     *
     * resp    公用响应类Response对象
     *
     * requestID    请求ID
     */
    public void callbackWithoutAnalysis(Response resp,String requestID);
}
