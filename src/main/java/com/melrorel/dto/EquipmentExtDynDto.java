/*
 * Carries one custom equipment extension field as plain values. orderNum is a boxed Integer, so it
 * is null until set, and any sorting by it must handle null.
 */
package com.melrorel.dto;

/**
 * A custom equipment extension field: property key (equipmentF0..equipmentF19), display name,
 * value and order.
 */
public class EquipmentExtDynDto {

    private String key;
    private String name;
    private String value;
    private Integer orderNum;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }
}
