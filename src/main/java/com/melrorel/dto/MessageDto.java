package com.melrorel.dto;

/**
 * A code and its text, e.g. the choices of a select box.
 */
public class MessageDto {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
