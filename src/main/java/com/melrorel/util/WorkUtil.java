/*
 * Helpers for work-order pages. One resolves an account to a display name through the shared
 * account map. The other builds a summary of how long an order has been worked on and how long it
 * has sat idle, and puts that summary into the Spring model.
 */
package com.melrorel.util;

import com.melrorel.entity.WorkInfo;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ui.Model;

public class WorkUtil {

    private static final Logger logger = LoggerFactory.getLogger(WorkUtil.class);

    public static String getRealName(String account){
        // 有账号信息时返回真实姓名，否则返回账号
        String realName = account;
        try{
            // If the map has no entry for the account, or the lookup throws, the account string
            // itself is returned.
            if(null != StaticKeys.ACCOUNT_INFO_MAP.get(account)){
                realName = StaticKeys.ACCOUNT_INFO_MAP.get(account).getRealName();
            }
        }catch (Exception e){
            logger.error("getRealName错误",e);
        }
        return realName;
    }

    public static void workDurationHandle(WorkInfo workInfo, Integer stepNum, Model model) {
        try{

            // 获取更新时间和创建时间
            Date updateTime = workInfo.getUpdateTime();
            Date createTime = workInfo.getCreateTime();
            // 计算毫秒数差值
            long timeDiff = updateTime.getTime() - createTime.getTime();
            String calculateDayAndHourDiff = FormatUtil.timesToDay(timeDiff / 1000);
            StringBuilder msgForWork = new StringBuilder("提示：该工单");
            if(!StringUtils.isEmpty(calculateDayAndHourDiff)){
                msgForWork.append("累计处理时长【"+calculateDayAndHourDiff+"】，");
            }
            msgForWork.append("累计处理次数【"+stepNum+"次】");

            // Idle time since the last update is added only for states 1 and 2, and it is measured
            // against the current clock.
            if("1".equals(workInfo.getState()) || "2".equals(workInfo.getState())){
                long timeDelay = (new Date()).getTime() - updateTime.getTime();
                String delayDayAndHourDiff = FormatUtil.timesToDay(timeDelay / 1000);
                if(!StringUtils.isEmpty(delayDayAndHourDiff)){
                    msgForWork.append("，自上次处理后滞留时长【"+delayDayAndHourDiff+"】");
                }
            }
            // Any exception is logged, and then the attribute is not set.
            model.addAttribute("workInfoCalculateMsg",msgForWork.toString());
        }catch (Exception e){
            logger.error(" 计算工单累计处理时长错误",e);
        }
    }
}
