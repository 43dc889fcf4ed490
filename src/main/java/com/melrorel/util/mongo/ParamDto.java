/*
 * Carries one search condition for handleParam: a field name, an operator and a string value.
 * Lombok generates getFiled and getFiledValue, which handleParam uses; getField and getFieldValue
 * return the same fields.
 */
package com.melrorel.util.mongo;

import lombok.Data;

@Data
public class ParamDto {
    /**
     * 操作符，用于定义查询条件的比较方式。
     * 常用操作符包括：
     * - eq：等于
     * - like：模糊匹配
     *
     */
    private String operator;
    /**
     * 字段名称，用于指定查询条件作用的字段。
     */
    private String filed;
    /**
     * 字段值，用于指定查询条件的具体值。
     */
    private String filedValue;

    public ParamDto() {
    }

    /**
     * Argument order is field, operator, value, which differs from the declaration order.
     */
    public ParamDto(String filed, String operator, String filedValue) {
        this.filed = filed;
        this.operator = operator;
        this.filedValue = filedValue;
    }

    // 字段名获取方法
    public String getField() {
        return filed;
    }

    // 字段值获取方法
    public String getFieldValue() {
        return filedValue;
    }
}
