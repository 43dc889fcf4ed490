package com.melrorel.dto;

/**
 * One point of a report chart: a name, its value and, for time charts, the date.
 */
public class ChartReportInfo {

    private String name;
    private Integer value;
    private String dateStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
