/*
 * Works out the current account of a request and narrows page queries and data checks to that
 * account, both for parameter maps and for MongoDB condition lists. Spring injects the account
 * service and the base.account name through instance setters into static fields, so every static
 * method depends on this bean having been created first. getAccountByRequest is the common entry:
 * an account held in the session wins, and the configured account is the fallback. The query
 * filters and isOwnData treat the role "admin" as unrestricted. addAccountListModel also refreshes
 * the shared StaticKeys.ACCOUNT_INFO_MAP, and getNameSpace reads StaticKeys.HOST_INFO_LIST.
 */
package com.melrorel.util;

import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.HostInfo;
import com.melrorel.service.AccountInfoService;
import com.melrorel.util.mongo.ParamDto;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;

/**
 * Current account and account filters of the pages. There is no login route in this version: the
 * account is the one held in the session attribute SESSION_ACCOUNT, and where the session holds
 * none, the account named by the setting base.account, read from the account_info table.
 */
@Component
public class HostUtil {

    private static final Logger logger = LoggerFactory.getLogger(HostUtil.class);

    /** 会话中保存当前账号(AccountInfo)的属性名 */
    public static final String SESSION_ACCOUNT = "LOGIN_ACCOUNT_INFO";

    /**
     * Static so the static helpers can reach it; while it is still null, the selectByAccount call
     * throws inside the try and getAccountByRequest returns null.
     */
    private static AccountInfoService accountInfoService;

    private static String defaultAccount = "admin";

    @Autowired
    public void setAccountInfoService(AccountInfoService service) {
        accountInfoService = service;
    }

    @Value("${base.account:admin}")
    public void setDefaultAccount(String account) {
        defaultAccount = account;
    }

    /**
     * Account of the request's session; else the account named by base.account (null when that
     * account is not in account_info).
     */
    public static AccountInfo getAccountByRequest(HttpServletRequest request) {
        if (request != null) {
            // getSession(false) never creates a session, so a request without one, or whose
            // attribute holds another type, falls through to the configured account.
            HttpSession session = request.getSession(false);
            if (session != null && session.getAttribute(SESSION_ACCOUNT) instanceof AccountInfo) {
                return (AccountInfo) session.getAttribute(SESSION_ACCOUNT);
            }
        }
        try {
            // This lookup runs once for every call that finds no session account, each time with a
            // new database query.
            AccountInfo accountInfo = accountInfoService.selectByAccount(defaultAccount);
            if (accountInfo == null) {
                logger.error("账号不存在: {}", defaultAccount);
            }
            return accountInfo;
        } catch (Exception e) {
            logger.error("查询账号信息错误: {}", defaultAccount, e);
            return null;
        }
    }

    /** 非管理员只查询自己账号的数据 */
    public static void addAccountquery(HttpServletRequest request, Map<String, Object> params) {
        AccountInfo accountInfo = getAccountByRequest(request);
        // A null account adds no condition either, so the query stays unfiltered, just as it does
        // for an admin.
        if (accountInfo != null && !"admin".equals(accountInfo.getRole())) {
            params.put("account", accountInfo.getAccount());
        }
    }

    /** 非管理员只能查看和操作自己账号的数据: 管理员或任一账号是当前账号时返回 true, 否则记录错误日志 */
    public static boolean isOwnData(HttpServletRequest request, String... accounts) {
        AccountInfo accountInfo = getAccountByRequest(request);
        // A null account returns true. A non-admin returns true only if its account name is among
        // the arguments, so with no arguments it returns false; e.g. current account "u1" with
        // ("u1", "u2") gives true.
        if (accountInfo == null || "admin".equals(accountInfo.getRole())
                || Arrays.asList(accounts).contains(accountInfo.getAccount())) {
            return true;
        }
        logger.error("当前用户没有权限操作该数据: {}", accountInfo.getAccount());
        return false;
    }

    /** 非管理员只查询自己账号的数据(MongoDB查询条件) */
    public static void addAccountquery(HttpServletRequest request, List<ParamDto> paramDtoList) {
        AccountInfo accountInfo = getAccountByRequest(request);
        if (accountInfo != null && !"admin".equals(accountInfo.getRole())) {
            // Drops every existing condition on the field "account" before adding the equality on
            // the current account, so the list ends with exactly one account condition.
            paramDtoList.removeIf(paramDto -> "account".equals(paramDto.getFiled()));
            paramDtoList.add(new ParamDto("account", "eq", accountInfo.getAccount()));
        }
    }

    /**
     * Puts all accounts into the model as "accountList" and refreshes StaticKeys.ACCOUNT_INFO_MAP.
     */
    public static void addAccountListModel(Model model) {
        List<AccountInfo> accountList = new ArrayList<>();
        try {
            // An empty parameter map asks for all accounts without conditions.
            accountList = accountInfoService.selectAllByParams(new HashMap<>());
            for (AccountInfo accountInfo : accountList) {
                // Accounts with an empty name still reach the model but not the cache; entries are
                // only put here, so accounts missing from this result stay in the map.
                if (StringUtils.isNotEmpty(accountInfo.getAccount())) {
                    StaticKeys.ACCOUNT_INFO_MAP.put(accountInfo.getAccount(), accountInfo);
                }
            }
        } catch (Exception e) {
            logger.error("查询账号列表错误", e);
        }
        // On a query failure the model still gets the empty list created above.
        model.addAttribute("accountList", accountList);
    }

    /** 主机的日志分表名, 主机未设置时返回 "" */
    public static String getNameSpace(String hostname) {
        if (StringUtils.isEmpty(hostname)) {
            return "";
        }
        // The first host whose hostname matches wins; a matching host with a null nameSpace also
        // gives "".
        for (HostInfo hostInfo : StaticKeys.HOST_INFO_LIST) {
            if (hostname.equals(hostInfo.getHostname())) {
                return StringUtils.defaultString(hostInfo.getNameSpace());
            }
        }
        return "";
    }
}
