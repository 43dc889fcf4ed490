/*
 * Dashboard service in which countSumData returns 0 on every call and setIndexBar leaves the given
 * model and request untouched.
 */
package com.melrorel.service;

import com.melrorel.config.CommonConfig;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

@Service
public class DashboardService {

    private static final Logger logger = LoggerFactory.getLogger(DashboardService.class);

    @Resource
    private LogInfoService logInfoService;

    @Autowired
    private CommonConfig commonConfig;

    public Integer countSumData() {
        return 0;
    }

    public void setIndexBar(Model model, HttpServletRequest request) throws Exception {
    }

}
