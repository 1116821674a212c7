/*
 * Mutable holder of one long, one string and a second long, each with a getter and a setter.
 */
package com.common.evrelin.basic.map.data;

public class AdviceSum {
    private long lbh ;
    private String strsm;
    private long lmarkwitharea ;

    public long getLbh() {
        return lbh;
    }

    /**
     * getLbh and getLmarkwitharea keep the field names, unlike getSm.
     */
    public void setLbh(long lbh) {
        this.lbh = lbh;
    }

    public String getSm() {
        return strsm;
    }

    public void setSm(String strsm) {
        this.strsm = strsm;
    }

    public long getLmarkwitharea() {
        return lmarkwitharea;
    }

    public void setLmarkwitharea(long lmarkwitharea) {
        this.lmarkwitharea = lmarkwitharea;
    }
}
