/*
 * Holds one row of a single-group result as a group key and an aggregated number. It implements
 * Serializable, so it can be passed through Java serialization along with its field values.
 */
package com.lantavio.common.report.dto;

import java.io.Serializable;

public class SingleGroupReportStatDTO implements Serializable {
    private Object groupField;
    private Number aggField;

    public Object getGroupField() {
        return groupField;
    }

    public void setGroupField(Object groupField) {
        this.groupField = groupField;
    }

    public Number getAggField() {
        return aggField;
    }

    public void setAggField(Number aggField) {
        this.aggField = aggField;
    }

    /**
     * Takes narrower types than the fields, String and Long, which widen into Object and Number.
     * Setters can later store other key or number types.
     */
    public SingleGroupReportStatDTO(String groupField, Long aggField) {
        this.groupField = groupField;
        this.aggField = aggField;
    }

    /**
     * Declaring the two-argument constructor removes Java's implicit no-argument one. This
     * constructor keeps empty creation followed by setters possible.
     */
    public SingleGroupReportStatDTO() {
    }

    @Override
    public String toString() {
        return "GroupStatDto [groupField=" + groupField + ", aggField="
                + aggField + "]";
    }
}
