/*
 * Holds the names, CREATE statements and explanation texts for seven table groups, plus a flag
 * that decides which of two tables IdentifyOpt reads for the keyword column. Every name and
 * create-SQL setter of the first six groups upper-cases its input with the default locale. The
 * explanation setters and all three media setters store the text as given.
 */
package com.common.evrelin.basic.map.data;

import java.util.Locale;

public class TableData {
    private String sblbName;
    private String sblbCreateSql;
    private String sblbExplain;
    private String dictName;
    private String dictCreateSql;
    private String dictExplain;
    private String relationName;
    private String relationCreateSql;
    private String relationExplain;
    private String adviceName;
    private String adviceCreateSql;
    private String adviceExplain;
    private String adviceCodeName;
    private String adviceCodeCreateSql;
    private String adviceCodeExplain;
    private String adviceSumName;
    private String adviceSumCreateSql;
    private String adviceSumExplain;
    private String mediaName;
    private String mediaCreateSql;
    private String mediaExpalin;

    /**
     * Read by IdentifyOpt.resultDisposeOpt: true looks up the keyword column in the sblb table
     * through getContent, false looks it up in the relation table through getRelationContent.
     */
    private boolean isMainField;

    public boolean isMainField() {
        return isMainField;
    }

    public void setMainField(boolean mainField) {
        isMainField = mainField;
    }

    public String getSblbName() {
        return sblbName;
    }

    public void setSblbName(String sblbName) {
        // Upper-casing follows the device's default locale, so "sblb_x" becomes "SBLB_X", though
        // some locales map letters such as i differently; a null argument throws
        // NullPointerException.
        this.sblbName = sblbName.toUpperCase(Locale.getDefault());
    }

    public String getSblbCreateSql() {
        return sblbCreateSql;
    }

    public void setSblbCreateSql(String sblbCreateSql) {
        // The whole statement is upper-cased, including any quoted literals or default values
        // inside it.
        this.sblbCreateSql = sblbCreateSql.toUpperCase(Locale.getDefault());
    }

    public String getSblbExplain() {
        return sblbExplain;
    }

    public void setSblbExplain(String sblbExplain) {
        // Explanation text keeps its original case.
        this.sblbExplain = sblbExplain;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        // Same rule as setSblbName: the stored name is the upper-case form whatever case the
        // caller passed.
        this.dictName = dictName.toUpperCase(Locale.getDefault());
    }

    public String getDictCreateSql() {
        return dictCreateSql;
    }

    public void setDictCreateSql(String dictCreateSql) {
        this.dictCreateSql = dictCreateSql.toUpperCase(Locale.getDefault());
    }

    public String getDictExplain() {
        return dictExplain;
    }

    public void setDictExplain(String dictExplain) {
        this.dictExplain = dictExplain;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        // IdentifyOpt.getRelationContent splices this stored name directly into its SELECT.
        this.relationName = relationName.toUpperCase(Locale.getDefault());
    }

    public String getRelationCreateSql() {
        return relationCreateSql;
    }

    public void setRelationCreateSql(String relationCreateSql) {
        this.relationCreateSql = relationCreateSql.toUpperCase(Locale.getDefault());
    }

    public String getRelationExplain() {
        return relationExplain;
    }

    public void setRelationExplain(String relationExplain) {
        this.relationExplain = relationExplain;
    }

    public String getAdviceName() {
        return adviceName;
    }

    public void setAdviceName(String adviceName) {
        this.adviceName = adviceName.toUpperCase(Locale.getDefault());
    }

    public String getAdviceCreateSql() {
        return adviceCreateSql;
    }

    public void setAdviceCreateSql(String adviceCreateSql) {
        this.adviceCreateSql = adviceCreateSql.toUpperCase(Locale.getDefault());
    }

    public String getAdviceExplain() {
        return adviceExplain;
    }

    public void setAdviceExplain(String adviceExplain) {
        this.adviceExplain = adviceExplain;
    }

    public String getAdviceCodeName() {
        return adviceCodeName;
    }

    public void setAdviceCodeName(String adviceCodeName) {
        this.adviceCodeName = adviceCodeName.toUpperCase(Locale.getDefault());
    }

    public String getAdviceCodeCreateSql() {
        return adviceCodeCreateSql;
    }

    public void setAdviceCodeCreateSql(String adviceCodeCreateSql) {
        this.adviceCodeCreateSql = adviceCodeCreateSql.toUpperCase(Locale.getDefault());
    }

    public String getAdviceCodeExplain() {
        return adviceCodeExplain;
    }

    public void setAdviceCodeExplain(String adviceCodeExplain) {
        this.adviceCodeExplain = adviceCodeExplain;
    }

    public String getAdviceSumName() {
        return adviceSumName;
    }

    public void setAdviceSumName(String adviceSumName) {
        this.adviceSumName = adviceSumName.toUpperCase(Locale.getDefault());
    }

    public String getAdviceSumCreateSql() {
        return adviceSumCreateSql;
    }

    public void setAdviceSumCreateSql(String adviceSumCreateSql) {
        this.adviceSumCreateSql = adviceSumCreateSql.toUpperCase(Locale.getDefault());
    }

    public String getAdviceSumExplain() {
        return adviceSumExplain;
    }

    public void setAdviceSumExplain(String adviceSumExplain) {
        this.adviceSumExplain = adviceSumExplain;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        // Unlike the other table names, the media name is stored unchanged, so "media_t" stays
        // lower-case.
        this.mediaName = mediaName;
    }

    public String getMediaCreateSql() {
        return mediaCreateSql;
    }

    public void setMediaCreateSql(String mediaCreateSql) {
        // The media create SQL also keeps its case.
        this.mediaCreateSql = mediaCreateSql;
    }

    public String getMediaExpalin() {
        return mediaExpalin;
    }

    public void setMediaExpalin(String mediaExpalin) {
        this.mediaExpalin = mediaExpalin;
    }
}
