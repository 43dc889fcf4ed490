/*
 * Carries three chart summary figures as strings, so they arrive already formatted and no
 * arithmetic is done on them here. Each is null until set.
 */
package com.melrorel.dto;

/**
 * Average, maximum and minimum shown under a chart.
 */
public class SubtitleDto {

    private String avgValue;
    private String maxValue;
    private String minValue;

    public String getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(String avgValue) {
        this.avgValue = avgValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }
}
