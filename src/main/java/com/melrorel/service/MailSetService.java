/*
 * Passes mail alert setting queries straight to MailSetMapper; the caller supplies the filter map,
 * such as active.
 */
package com.melrorel.service;

import com.melrorel.entity.MailSet;
import com.melrorel.mapper.MailSetMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 告警邮件设置
 */
@Service
public class MailSetService {

    @Autowired
    private MailSetMapper mailSetMapper;

    /**
     * params: active
     */
    public List<MailSet> selectAllByParams(Map<String, Object> params) throws Exception {
        return mailSetMapper.selectAllByParams(params);
    }
}
