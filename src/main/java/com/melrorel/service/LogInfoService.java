package com.melrorel.service;

import com.melrorel.entity.LogInfo;
import com.melrorel.util.UUIDUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * Keeps the operation and task log in Mongo (LOG_INFO); the clear task removes old entries.
 */
@Service
public class LogInfoService {

    private static final Logger logger = LoggerFactory.getLogger(LogInfoService.class);

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * A failed write is only logged, so an operation never fails because of its log entry.
     */
    public void save(String title, String content, String type) {
        try {
            LogInfo logInfo = new LogInfo();
            logInfo.setId(UUIDUtil.getUUID());
            logInfo.setTitle(title);
            logInfo.setContent(content);
            logInfo.setType(type);
            logInfo.setCreateTime(new Date());
            mongoTemplate.insert(logInfo);
        } catch (Exception e) {
            logger.error("保存操作日志错误", e);
        }
    }
}
