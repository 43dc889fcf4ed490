package com.melrorel.mapper;

import com.melrorel.entity.MailSet;

import java.util.List;
import java.util.Map;

/**
 * 告警邮件设置 mail_set
 */
public interface MailSetMapper {

    /** params: active */
    List<MailSet> selectAllByParams(Map<String, Object> params) throws Exception;
}
