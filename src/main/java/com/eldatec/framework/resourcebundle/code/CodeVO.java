/*
 * A mutable bean holding one code row: category, group id, code id, display name, an optional sort
 * position and ten free-text attributes, each reached through a plain getter and setter. It is
 * Serializable so it can be stored or sent as a value. clone gives a field-for-field copy, so a
 * caller can change the copy without touching the instance it came from.
 */
package com.eldatec.framework.resourcebundle.code;

import java.io.Serializable;

/**
 * One row of NSF_CODE, as DBReloadableResourceBundleCodeSource's query names its columns.
 */
public class CodeVO implements Cloneable, Serializable {

    /**
     * Fixed version id, so serialized copies stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String category;
    private String groupId;
    private String codeId;
    private String codeName;
    /**
     * An Integer rather than an int, so an absent display index stays null instead of becoming 0.
     */
    private Integer displayIndex;
    /**
     * attribute01 to attribute10 are extra string columns that carry no fixed meaning in this
     * class.
     */
    private String attribute01;
    private String attribute02;
    private String attribute03;
    private String attribute04;
    private String attribute05;
    private String attribute06;
    private String attribute07;
    private String attribute08;
    private String attribute09;
    private String attribute10;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public Integer getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(Integer displayIndex) {
        this.displayIndex = displayIndex;
    }

    public String getAttribute01() {
        return attribute01;
    }

    public void setAttribute01(String attribute01) {
        this.attribute01 = attribute01;
    }

    public String getAttribute02() {
        return attribute02;
    }

    public void setAttribute02(String attribute02) {
        this.attribute02 = attribute02;
    }

    public String getAttribute03() {
        return attribute03;
    }

    public void setAttribute03(String attribute03) {
        this.attribute03 = attribute03;
    }

    public String getAttribute04() {
        return attribute04;
    }

    public void setAttribute04(String attribute04) {
        this.attribute04 = attribute04;
    }

    public String getAttribute05() {
        return attribute05;
    }

    public void setAttribute05(String attribute05) {
        this.attribute05 = attribute05;
    }

    public String getAttribute06() {
        return attribute06;
    }

    public void setAttribute06(String attribute06) {
        this.attribute06 = attribute06;
    }

    public String getAttribute07() {
        return attribute07;
    }

    public void setAttribute07(String attribute07) {
        this.attribute07 = attribute07;
    }

    public String getAttribute08() {
        return attribute08;
    }

    public void setAttribute08(String attribute08) {
        this.attribute08 = attribute08;
    }

    public String getAttribute09() {
        return attribute09;
    }

    public void setAttribute09(String attribute09) {
        this.attribute09 = attribute09;
    }

    public String getAttribute10() {
        return attribute10;
    }

    public void setAttribute10(String attribute10) {
        this.attribute10 = attribute10;
    }

    /**
     * Object.clone copies each field. Every field is a String or an Integer, both immutable, so
     * the copy shares no state that a setter on either side could change. Because the class
     * implements Cloneable, the declared exception is not thrown here, and the covariant return
     * spares callers a cast.
     */
    @Override
    public CodeVO clone() throws CloneNotSupportedException {
        return (CodeVO) super.clone();
    }
}
