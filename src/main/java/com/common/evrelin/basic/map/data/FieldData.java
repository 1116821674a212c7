package com.common.evrelin.basic.map.data;

public class FieldData {
    public String Name; //字段名称
    public String Group; //分组名称
    public String Label; //显示名称
    public String Value; //值
    public boolean isVisible; //是否可见
    /**
     * isShow starts true, while isVisible starts false as a Java default.
     */
    public boolean isShow=true;
}
