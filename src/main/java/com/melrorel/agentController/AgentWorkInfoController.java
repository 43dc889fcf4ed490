/*
 * Exposes a JSON-over-HTTP open API for work orders: submitting, listing, viewing, receiving,
 * handling and scoring them, plus listing members and work types. Every endpoint takes the raw
 * request body, parses it into a JSONObject and passes it to tokenUtils.preOpenDataAPICheck before
 * doing anything else. A non-empty result from that check is returned to the caller unchanged.
 * Write endpoints first load the stored order, then check its state and the caller's right to act.
 * Only after that do they write the update and a handle record. Finally they record an operation
 * log for non-private orders and queue a notification on ThreadPoolUtil.executor, so the response
 * does not wait for message delivery.
 */
package com.melrorel.agentController;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.entity.WorkHandleInfo;
import com.melrorel.entity.WorkInfo;
import com.melrorel.service.AccountInfoService;
import com.melrorel.service.HostGroupService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.WorkFileInfoService;
import com.melrorel.service.WorkHandleInfoService;
import com.melrorel.service.WorkInfoService;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.ResDataUtils;
import com.melrorel.util.ThreadPoolUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.WorkUtil;
import com.melrorel.util.msg.WarnOtherUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 数据开放接口 工单 前端控制器
 * </p>
 *
 */
@Controller
@RequestMapping(value = "/agentSubmitWorkInfo")
public class AgentWorkInfoController {

    private static final Logger logger = LoggerFactory.getLogger(AgentWorkInfoController.class);

    @Resource
    private LogInfoService logInfoService;

    @Autowired
    private WorkInfoService workInfoService;

    @Resource
    private HostGroupService hostGroupService;

    @Resource
    private WorkHandleInfoService workHandleInfoService;

    @Autowired
    private WorkFileInfoService workFileInfoService;

    @Autowired
    private AccountInfoService accountInfoService;

    /**
     * Shared by every endpoint as the gate that runs before any parsing of business fields; its
     * non-empty return value is sent back to the caller as the response.
     */
    @Autowired
    private TokenUtils tokenUtils;

    /**
     * Only workTypeList reads this, to get the comma-separated list of work types.
     */
    @Autowired
    private CommonConfig commonConfig;

    /**
     * 处理工单时允许设置的状态：处理中、已拒绝、已完成
     */
    private static final Set<String> HANDLE_ALLOWED_STATES = new HashSet<>(Arrays.asList("2", "4", "5"));

    /**
     * 校验当前操作人是否有权限处理该工单
     *
     * @param operatorAccountName 操作人真实姓名
     * @param acceptAccountName   受理人真实姓名
     * @param workTitle           工单标题
     * @return 无权限时返回错误响应JSON，有权限时返回null
     */
    private String checkAcceptPermission(String operatorAccountName, String acceptAccountName, String workTitle) {
        // Callers have already rejected an empty operator name, so the call on the operator side
        // cannot hit null. A null or differently spelled stored acceptor name fails the equality
        // and is denied. The comparison is by real name, not by account, so two members with the
        // same real name pass each other's check.
        if (!operatorAccountName.equals(acceptAccountName)) {
            logger.error("当前用户没有权限处理该工单:" + operatorAccountName + "-------" + workTitle);
            return ResDataUtils.resetErrorJson("无权限处理");
        }
        return null;
    }

    @ResponseBody
    @RequestMapping(value = "/save")
    public String save(@RequestBody String paramBean) {
        // Parsing and the token check sit outside the try block, so a body that is not a JSON
        // object is not turned into the generic error JSON below.
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.debug("数据开放接口提交工单数据-------------" + agentJsonObject.toString());
        try {
            String title = "数据接口提交工单";
            // A missing or empty title falls back to the fixed default. The other fields except
            // content are copied as given, including null, with no check that the accounts exist.
            if (null != agentJsonObject.get("title") && !StringUtils.isEmpty(agentJsonObject.get("title").toString())) {
                title = agentJsonObject.get("title").toString();
            }
            String content = agentJsonObject.getStr("content");
            if (StringUtils.isEmpty(content)) {
                content = "数据接口提交了一个工单";
            }
            String addAccount = agentJsonObject.getStr("addAccount");
            String acceptAccount = agentJsonObject.getStr("acceptAccount");
            String workType = agentJsonObject.getStr("workType");
            String workLevel = agentJsonObject.getStr("workLevel");
            String workPrivate = agentJsonObject.getStr("workPrivate");
            WorkInfo workInfo = new WorkInfo();
            workInfo.setWorkTitle(title);
            workInfo.setAddAccount(addAccount);
            workInfo.setAcceptAccount(acceptAccount);
            workInfo.setWorkContent(content);
            workInfo.setWorkType(workType);
            workInfo.setWorkLevel(workLevel);
            workInfo.setWorkPrivate(workPrivate);
            // Only success or failure is reported; the saved order's id is not returned to the
            // caller.
            workInfoService.save(workInfo);
        } catch (Exception e) {
            logger.error("解析数据开放接口提交工单数据错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
        return ResDataUtils.resetSuccessJson(null);
    }

    @ResponseBody
    @RequestMapping(value = "/queryOpenList")
    public String queryOpenList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口查询待办工单列表-------------" + agentJsonObject.toString());
        try {
            String acceptAccount = agentJsonObject.getStr("acceptAccount");
            if (StringUtils.isEmpty(acceptAccount)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("acceptAccount", acceptAccount);
            // Only states "1" and "2" are listed here. The write endpoints treat these as the open
            // states, refusing to change an order in any other state because it is already
            // finished.
            List<String> stateList = new ArrayList<>();
            stateList.add("1");
            stateList.add("2");
            params.put("stateList", stateList);
            // Restricts the list to orders whose workPrivate is "2". viewWorkInfo refuses orders
            // marked "1" as private.
            params.put("workPrivate", "2");
            // Results are not paged, so every matching open order for this acceptor is returned in
            // one response.
            List<WorkInfo> workInfoList = workInfoService.selectAllByParamsNoContent(params);
            return ResDataUtils.resetSuccessJson(workInfoList);
        } catch (Exception e) {
            logger.error("数据开放接口查询我的待办工单列表错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

    @ResponseBody
    @RequestMapping(value = "/queryMyList")
    public String queryMyList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口查询我提交的工单列表-------------" + agentJsonObject.toString());
        try {
            String page = agentJsonObject.getStr("page");
            String pageSize = agentJsonObject.getStr("pageSize");
            String addAccount = agentJsonObject.getStr("addAccount");
            // All three of addAccount, page and pageSize are required. The optional filters below
            // are added to the query map only when non-empty, so an absent filter means no
            // restriction on that column.
            if (StringUtils.isEmpty(addAccount) || StringUtils.isEmpty(page) || StringUtils.isEmpty(pageSize)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            Map<String, Object> params = new HashMap<>();
            String acceptAccount = agentJsonObject.getStr("acceptAccount");
            if (!StringUtils.isEmpty(acceptAccount)) {
                params.put("acceptAccount", acceptAccount);
            }
            String state = agentJsonObject.getStr("state");
            if (!StringUtils.isEmpty(state)) {
                params.put("state", state);
            }
            String workLevel = agentJsonObject.getStr("workLevel");
            if (!StringUtils.isEmpty(workLevel)) {
                params.put("workLevel", workLevel);
            }
            String workType = agentJsonObject.getStr("workType");
            if (!StringUtils.isEmpty(workType)) {
                params.put("workType", workType);
            }
            params.put("addAccount", addAccount);
            params.put("workPrivate", "2");
            // Integer.valueOf throws on non-numeric page values such as "abc". The catch block
            // below turns that into the generic system error rather than a parameter error.
            PageInfo<WorkInfo> pageInfo = workInfoService.selectByParams(params, Integer.valueOf(page), Integer.valueOf(pageSize));
            for (WorkInfo workInfo : pageInfo.getList()) {
                // Overwrites groupId in place with the value from returnGroupNames, so the groupId
                // field in the response holds whatever that method returns rather than the stored
                // id.
                workInfo.setGroupId(hostGroupService.returnGroupNames(workInfo.getGroupId()));
            }
            return ResDataUtils.resetSuccessJson(pageInfo);
        } catch (Exception e) {
            logger.error("数据开放接口查询我提交的工单列表错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

    @ResponseBody
    @RequestMapping(value = "/viewWorkInfo")
    public String viewWorkInfo(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口查询工单详情-------------" + agentJsonObject.toString());
        try {
            JSONObject resultJsonObject = new JSONObject();
            String id = agentJsonObject.getStr("id");
            if (StringUtils.isEmpty(id)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            WorkInfo workInfo = workInfoService.selectById(id);
            if (workInfo == null) {
                logger.error("工单不存在-------id=" + id);
                return ResDataUtils.resetErrorJson("工单不存在");
            }
            // Private orders are refused even when the id is known, before any related records are
            // loaded.
            if ("1".equals(workInfo.getWorkPrivate())) {
                return ResDataUtils.resetErrorJson("data is private");
            }
            workInfo.setGroupId(hostGroupService.returnGroupNames(workInfo.getGroupId()));
            resultJsonObject.set("workInfo", workInfo);
            Map<String, Object> params = new HashMap<>();
            params.put("workInfoId", workInfo.getId());
            List<WorkHandleInfo> workHandleInfoList = workHandleInfoService.selectAllByParams(params);
            Map<String, Object> paramsHandle = new HashMap<>();
            // One map is reused for every handle record, with its "workInfoId" key overwritten by
            // each handle's own id. Files attached to a handle step are therefore looked up by the
            // same column as files attached to the order itself.
            for (WorkHandleInfo workHandleInfo : workHandleInfoList) {
                paramsHandle.put("workInfoId", workHandleInfo.getId());
                List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(paramsHandle);
                workHandleInfo.setWorkFileInfoList(workFileInfoList);
            }
            resultJsonObject.set("workHandleInfoList", workHandleInfoList);
            // Reuses params, whose "workInfoId" is the order id, so this list holds the files
            // attached directly to the order. Files attached to handle steps are nested under each
            // handle record instead.
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            resultJsonObject.set("workFileInfoList", workFileInfoList);
            return ResDataUtils.resetSuccessJson(resultJsonObject);
        } catch (Exception e) {
            logger.error("数据开放接口查询工单详情错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

    @ResponseBody
    @RequestMapping(value = "/handleWork")
    public String saveHandleWork(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口处理工单数据-------------" + agentJsonObject.toString());
        try {
            String id = agentJsonObject.getStr("id");
            String state = agentJsonObject.getStr("state");
            String handleAccount = agentJsonObject.getStr("handleAccount");
            // The real name is resolved from handleAccount before state is checked. An account
            // that resolves to an empty name is reported the same way as a missing parameter.
            if (StringUtils.isEmpty(id) || StringUtils.isEmpty(handleAccount)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            String handleAccountName = WorkUtil.getRealName(handleAccount);
            if (StringUtils.isEmpty(id) || StringUtils.isEmpty(state) || StringUtils.isEmpty(handleAccountName)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            // Only states in HANDLE_ALLOWED_STATES may be set here. A value such as "1" or "3" is
            // refused before the stored order is even loaded.
            if (!HANDLE_ALLOWED_STATES.contains(state)) {
                logger.info("工单状态只能设置为处理中，已拒绝，已完成这三种状态-------------" + id + "---------" + state);
                return ResDataUtils.resetErrorJson("工单状态只能设置为处理中，已拒绝，已完成这三种状态");
            }
            String acceptAccount = agentJsonObject.getStr("acceptAccount");
            String workContent = agentJsonObject.getStr("workContent");
            // Handle text is always non-empty. For example, an empty value becomes "数据接口处理工单",
            // while "disk replaced" becomes "【数据接口处理工单】 disk replaced".
            if (StringUtils.isEmpty(workContent)) {
                workContent = "数据接口处理工单";
            } else {
                workContent = "【数据接口处理工单】 " + workContent;
            }
            Date nowTime = new Date();
            WorkInfo savedData = workInfoService.selectById(id);
            if (savedData == null) {
                logger.error("工单不存在，无法处理-------");
                return ResDataUtils.resetErrorJson("工单不存在");
            }
            // Only orders still in state "1" or "2" can be handled. Every other stored state is
            // refused as already finished.
            if (!"1".equals(savedData.getState()) && !"2".equals(savedData.getState())) {
                logger.error("工单已经结束，无法处理-------" + savedData.getWorkTitle());
                return ResDataUtils.resetErrorJson("工单已经结束，无法处理");
            }
            String permissionCheckResult = checkAcceptPermission(handleAccountName, savedData.getAcceptAccountName(), savedData.getWorkTitle());
            if (!StringUtils.isEmpty(permissionCheckResult)) {
                return permissionCheckResult;
            }
            // The update object carries only the id, the new state, the time and, on reassignment,
            // the new acceptor. Other columns of the stored order are not put on it.
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            workInfoUpdate.setState(state);
            workInfoUpdate.setUpdateTime(nowTime);
            // When a new acceptor is given, both the account and its resolved real name are set.
            // Without one, the acceptor name stays null, and that null is what saveWorkHandleInfo
            // receives below.
            if (!StringUtils.isEmpty(acceptAccount)) {
                workInfoUpdate.setAcceptAccount(acceptAccount);
                String acceptRealName = WorkUtil.getRealName(workInfoUpdate.getAcceptAccount());
                workInfoUpdate.setAcceptAccountName(acceptRealName);
            }
            workInfoService.updateById(workInfoUpdate);
            WorkHandleInfo workHandleInfo = workInfoService.saveWorkHandleInfo(workInfoUpdate.getId(), workContent, workInfoUpdate.getState(), handleAccountName, workInfoUpdate.getAcceptAccountName());
            // Operation logs are written only for orders whose workPrivate is not "1".
            if(!"1".equals(savedData.getWorkPrivate())) {
                try {
                    String acceptRealName = "";
                    // The log's acceptor name comes from the cached account map when the account
                    // is known. Otherwise it falls back to the raw acceptAccount text, or to the
                    // stored acceptor name when acceptAccount is empty.
                    if (null == StaticKeys.ACCOUNT_INFO_MAP.get(acceptAccount)) {
                        acceptRealName = StringUtils.defaultIfEmpty(acceptAccount, savedData.getAcceptAccountName());
                    } else {
                        acceptRealName = StaticKeys.ACCOUNT_INFO_MAP.get(acceptAccount).getRealName();
                    }
                    //保存操作日志
                    logInfoService.save(handleAccountName + "通过数据接口处理工单：" + savedData.getWorkTitle(), "受理人："+acceptRealName+"，工单ID为【"+savedData.getWorkCode()+ "】", "2");
                } catch (Exception e) {
                    // A logging failure is only recorded here. The order update and handle record
                    // have already been written and the request still succeeds.
                    logger.error("保存工单操作日志错误", e);
                }
            }
            // The lambda captures savedData, workInfoUpdate and workHandleInfo, which are not
            // changed after this point. It runs on the pool after the response may already have
            // been sent, and any exception inside it never reaches the caller.
            Runnable runnable = () -> {
                /**
                 * 发送工单处理结果消息
                 */
                String contentMsg = StringUtils.isNotBlank(workHandleInfo.getWorkContent()) ? workHandleInfo.getWorkContent() : "无";
                // A rejection goes to the submitter (addAccount) with the handle text as the
                // reason.
                if (workInfoUpdate.getState().equals("4")) {
                    String content = workHandleInfo.getHandleAccountName() + "拒绝了工单【" + savedData.getWorkTitle() + "】，工单ID为【"+savedData.getWorkCode()+ "】，拒绝原因：" + contentMsg;
                    WarnOtherUtil.sendUtil("工单处理提醒：" + savedData.getWorkTitle(), content, savedData.getAddAccount(), savedData);
                }
                // A completion also goes to the submitter, carrying the handle text as the work
                // done.
                if (workInfoUpdate.getState().equals("5")) {
                    String content = workHandleInfo.getHandleAccountName() + "处理完成了工单【" + savedData.getWorkTitle() + "】，工单ID为【"+savedData.getWorkCode()+ "】，处理内容：" + contentMsg;
                    WarnOtherUtil.sendUtil("工单处理提醒：" + savedData.getWorkTitle(), content, savedData.getAddAccount(), savedData);
                }
                // An update goes to the new acceptor if one was set, else to the stored acceptor.
                // Of the states this endpoint accepts, only "2" takes this branch.
                if (workInfoUpdate.getState().equals("1") || workInfoUpdate.getState().equals("2")) {
                    String content = workHandleInfo.getHandleAccountName() + "更新了工单【" + savedData.getWorkTitle() + "】，工单ID为【"+savedData.getWorkCode()+ "】，工单当前状态："+workInfoService.getStateName(workInfoUpdate.getState())+"，受理人：" + StringUtils.defaultIfEmpty(workHandleInfo.getAcceptAccountName(), savedData.getAcceptAccountName()) + "，处理内容："+contentMsg;
                    WarnOtherUtil.sendUtil("工单处理提醒：" + savedData.getWorkTitle(), content, StringUtils.defaultIfEmpty(workInfoUpdate.getAcceptAccount(), savedData.getAcceptAccount()), savedData);
                }
            };
            ThreadPoolUtil.executor.execute(runnable);
        } catch (Exception e) {
            logger.error("数据开放接口处理工单错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
        return ResDataUtils.resetSuccessJson(null);
    }

    @ResponseBody
    @RequestMapping(value = "/receiveWork")
    public String receiveWork(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口接收工单数据-------------" + agentJsonObject.toString());
        try {
            String id = agentJsonObject.getStr("id");
            String handleAccount = agentJsonObject.getStr("handleAccount");
            if (StringUtils.isEmpty(id) || StringUtils.isEmpty(handleAccount)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            // Like handleWork, the caller must resolve to a non-empty real name, and is then
            // checked against the stored acceptor name.
            String handleAccountName = WorkUtil.getRealName(handleAccount);
            if (StringUtils.isEmpty(handleAccountName)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            // acceptAccount is optional and is only used to fill the acceptor name in the
            // operation log; it does not reassign the order.
            String acceptAccount = agentJsonObject.getStr("acceptAccount");
            Date nowTime = new Date();
            WorkInfo savedData = workInfoService.selectById(id);
            if (savedData == null) {
                logger.error("工单不存在，无法处理-------");
                return ResDataUtils.resetErrorJson("工单不存在");
            }
            if (!"1".equals(savedData.getState()) && !"2".equals(savedData.getState())) {
                logger.error("工单已经结束，无法处理-------" + savedData.getWorkTitle());
                return ResDataUtils.resetErrorJson("工单已经结束，无法处理");
            }
            String permissionCheckResult = checkAcceptPermission(handleAccountName, savedData.getAcceptAccountName(), savedData.getWorkTitle());
            if (!StringUtils.isEmpty(permissionCheckResult)) {
                return permissionCheckResult;
            }
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            // Receiving always moves the order to state "2", the in-progress state. Receiving an
            // order that is already in state "2" passes the checks above and writes another handle
            // record.
            workInfoUpdate.setState("2");
            workInfoUpdate.setUpdateTime(nowTime);
            workInfoService.updateById(workInfoUpdate);
            // The acceptor name is passed as an empty string, since receiving does not change who
            // accepts the order.
            WorkHandleInfo workHandleInfo = workInfoService.saveWorkHandleInfo(workInfoUpdate.getId(), "数据接口处理，已接收工单", workInfoUpdate.getState(), handleAccountName,"");
            if(!"1".equals(savedData.getWorkPrivate())) {
                try {
                    String acceptRealName = "";
                    if (null == StaticKeys.ACCOUNT_INFO_MAP.get(acceptAccount)) {
                        acceptRealName = StringUtils.defaultIfEmpty(acceptAccount, savedData.getAcceptAccountName());
                    } else {
                        acceptRealName = StaticKeys.ACCOUNT_INFO_MAP.get(acceptAccount).getRealName();
                    }
                    //保存操作日志
                    logInfoService.save(handleAccountName + "通过数据接口接收了工单：" + savedData.getWorkTitle(), "受理人："+acceptRealName+"，工单ID为【"+savedData.getWorkCode()+ "】", "2");
                } catch (Exception e) {
                    logger.error("保存工单操作日志错误", e);
                }
            }
            Runnable runnable = () -> {
                String content = workHandleInfo.getHandleAccountName() + "接收了工单【" + savedData.getWorkTitle() + "】，工单ID为【"+savedData.getWorkCode()+ "】";
                // The notification goes to the submitter, so the person who raised the order
                // learns it was picked up.
                WarnOtherUtil.sendUtil("工单状态更新提醒：" + savedData.getWorkTitle(), content, savedData.getAddAccount(), savedData);
            };
            ThreadPoolUtil.executor.execute(runnable);
        } catch (Exception e) {
            logger.error("数据开放接口接收工单错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
        return ResDataUtils.resetSuccessJson(null);
    }

    @ResponseBody
    @RequestMapping(value = "/scoreWork")
    public String scoreWork(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口处理工单数据打分-------------" + agentJsonObject.toString());
        try {
            String id = agentJsonObject.getStr("id");
            String workScore = agentJsonObject.getStr("workScore");
            String addAccount = agentJsonObject.getStr("addAccount");
            String workContent = agentJsonObject.getStr("workContent");
            if (StringUtils.isEmpty(id) || StringUtils.isEmpty(addAccount) || StringUtils.isEmpty(workScore)) {
                return ResDataUtils.resetErrorJson("params is null");
            }
            Date nowTime = new Date();
            WorkInfo savedData = workInfoService.selectById(id);
            if (savedData == null) {
                logger.error("工单不存在，无法处理-------");
                return ResDataUtils.resetErrorJson("工单不存在");
            }
            // Scoring is the reverse of handling: it is allowed only once the order has left the
            // open states "1" and "2".
            if ("1".equals(savedData.getState()) || "2".equals(savedData.getState())) {
                logger.error("工单未处理完成，无法处理-------" + savedData.getWorkTitle());
                return ResDataUtils.resetErrorJson("工单未处理完成，无法处理");
            }
            // Unlike handling, the permission check compares account strings, not real names. Only
            // the account that submitted the order may score it.
            if (!addAccount.equals(savedData.getAddAccount())) {
                logger.error("当前用户没有权限处理该工单:" + addAccount + "-------" + savedData.getWorkTitle());
                return ResDataUtils.resetErrorJson("无权限处理");
            }
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            workInfoUpdate.setUpdateTime(nowTime);
            // The number check runs before any write, so an invalid score leaves the order and its
            // history untouched.
            if (!FormatUtil.isNumber(workScore)) {
                logger.error("工单打分不是有效数字");
                return ResDataUtils.resetErrorJson("工单打分不是有效数字");
            }
            workInfoUpdate.setWorkScore(workScore);
            if (!StringUtils.isEmpty(workContent)) {
                // A non-empty workContent replaces the order's content column as well as being
                // appended to the handle text.
                workInfoUpdate.setWorkContent(workContent);
            }
            workInfoService.updateById(workInfoUpdate);
            // Handle text example: score "5" with content "good" gives "数据接口处理，工单打分5分，good"; with
            // no content it is just "数据接口处理，工单打分5分". The state argument is "0" rather than the
            // order's state, and the handler name is the stored submitter's name.
            WorkHandleInfo workHandleInfo = workInfoService.saveWorkHandleInfo(workInfoUpdate.getId(), "数据接口处理，工单打分" + workInfoUpdate.getWorkScore() + "分" + (StringUtils.isEmpty(workContent) ? "" : "，" + workContent), "0", savedData.getAddAccountName(),"");
            if(!"1".equals(savedData.getWorkPrivate())) {
                try {
                    //保存操作日志
                    logInfoService.save(workHandleInfo.getHandleAccountName() + "通过数据接口对工单打分：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "已对工单进行打分【"+ savedData.getWorkTitle()+"】，工单ID为【"+savedData.getWorkCode()+ "】，工单评分结果为" + workInfoUpdate.getWorkScore()+"分", "2");
                } catch (Exception e) {
                    logger.error("保存工单操作日志错误", e);
                }
            }
            Runnable runnable = () -> {

                /**
                 * 发送工单已评分消息
                 */
                String
                        content = workHandleInfo.getHandleAccountName() + "已对工单进行打分【" + savedData.getWorkTitle() + "】，工单ID为【"+savedData.getWorkCode()+ "】，工单评分结果为" + workInfoUpdate.getWorkScore()+"分";
                // The score notification goes to the stored acceptor, the person whose work was
                // rated.
                WarnOtherUtil.sendUtil("工单已评分提醒：" + savedData.getWorkTitle(), content, savedData.getAcceptAccount(), savedData);
            };
            ThreadPoolUtil.executor.execute(runnable);
        } catch (Exception e) {
            logger.error("数据开放接口工单打分错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
        return ResDataUtils.resetSuccessJson(null);
    }

    @ResponseBody
    @RequestMapping(value = "/accountList")
    public String accountList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口查询所有成员-------------" + agentJsonObject.toString());
        try {
            // An empty parameter map is passed, so every account is loaded and the filtering
            // happens here in memory.
            List<AccountInfo> accountInfoList = accountInfoService.selectAllByParams(new HashMap<>());
            //不返回禁用成员
            List<AccountInfo> resultList = new ArrayList<>();
            for (AccountInfo accountInfo : accountInfoList) {
                if (!"2".equals(accountInfo.getState())) {
                    // Password and remark are blanked on each returned object before
                    // serialization, so they are never included in the response.
                    accountInfo.setPasswd("");
                    accountInfo.setRemark("");
                    resultList.add(accountInfo);
                }
            }
            return ResDataUtils.resetSuccessJson(resultList);
        } catch (Exception e) {
            logger.error("数据开放接口查询所有成员错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

    @ResponseBody
    @RequestMapping(value = "/workTypeList")
    public String workTypeList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if (!StringUtils.isEmpty(checkResult)) {
            return checkResult;
        }
        logger.info("数据开放接口查询工单类型-------------" + agentJsonObject.toString());
        try {
            // A value of "a,b,c" yields ["a","b","c"]; a value with no comma yields a
            // single-element array. A null value makes split throw, and the catch below returns
            // the generic error.
            String[] workTypeArr = commonConfig.getWorkType().split(",");
            return ResDataUtils.resetSuccessJson(workTypeArr);
        } catch (Exception e) {
            logger.error("数据开放接口查询工单类型错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }


}
