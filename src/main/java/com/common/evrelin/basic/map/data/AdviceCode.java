/*
 * Mutable record of two long numbers and two strings, read and written through get/set pairs whose
 * names drop the field prefixes, so getBh reads lbh and getSm reads strsm.
 */
package com.common.evrelin.basic.map.data;

/**
 * <pre>
 * 处置意见
 * </pre>
 *
 */
public class AdviceCode {
    /**
     * The long fields read as 0 until set, while both string fields stay null.
     */
    private long lbh ;
    private long ldmbh ;
    private String strsm  ;
    private String strmemo  ;

    public long getBh() {
        return lbh;
    }

    public void setBh(long intBh) {
        this.lbh = intBh;
    }

    public long getDmbh() {
        return ldmbh;
    }

    public void setDmbh(long intdmbh) {
        this.ldmbh = intdmbh;
    }

    public String getSm() {
        return strsm;
    }

    public void setSm(String strSm) {
        this.strsm = strSm;
    }

    public String getMemo() {
        return strmemo;
    }

    public void setMemo(String strmemo) {
        this.strmemo = strmemo;
    }
}
