package com.common.evrelin.basic.inter;

import com.common.evrelin.basic.network.Response;

/**
 * Receives the Response of a request and its body decoded as text (result).
 */
public interface Acquire {

    /**
     * 响应回调方法
     *
     * Parameters:
     *
     * resp    公用响应类Response对象
     *
     * result    返回的文本，失败时为null
     */
    public void callbackWithoutAnalysis(Response resp,String result);
}
