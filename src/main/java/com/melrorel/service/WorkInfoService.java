/*
 * Manages work orders: creating them with a generated code and defaults, paged and filtered
 * queries, and state changes driven by HTTP request parameters (handle, assign, comment, receive,
 * reopen, close, score). Each change loads the stored order, checks the caller from the request
 * against the accepting account, the creating account or the admin role, and writes a partial
 * update. It then appends a handle record through saveWorkHandleInfo, writes an operation log
 * through saveLog, and queues a notification on the shared thread pool. A refused permission or
 * state only logs an error and a log entry and returns, while a missing order throws
 * RuntimeException. States are strings, mapped by getStateName: "1" pending receipt, "2"
 * processing, "3" closed, "4" rejected, "5" completed; handle records for comments and scores use
 * "0".
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.WorkHandleInfo;
import com.melrorel.entity.WorkInfo;
import com.melrorel.mapper.WorkInfoMapper;
import com.melrorel.util.HostUtil;
import com.melrorel.util.ThreadPoolUtil;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.WorkCodeUtil;
import com.melrorel.util.WorkUtil;
import com.melrorel.util.msg.WarnOtherUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WorkInfoService {
   
    private static final Logger logger = LoggerFactory.getLogger(WorkInfoService.class);

    @Autowired
    private WorkInfoMapper workInfoMapper;
    @Autowired
    private LogInfoService logInfoService;
    @Autowired
    private AccountInfoService accountInfoService;
    /**
     * Stores the per-order handle records written by saveWorkHandleInfo and removed by delComment.
     */
    @Resource
    private WorkHandleInfoService workHandleInfoService;
    @Resource
    private WorkFileInfoService workFileInfoService;
    @Autowired
    private CommonConfig commonConfig;
    /**
     * 分页查询
     * @param params
     * @return
     */
    public PageInfo selectByParams(Map<String, Object> params,int currPage,int pageSize) throws Exception {
        // PageHelper pages only the next mapper query run on this thread, so the select must
        // follow directly; page numbers start at 1 and PageInfo wraps the page with its totals.
        PageHelper.startPage(currPage, pageSize);
        List<WorkInfo> list =  workInfoMapper.selectByParams(params);
        return new PageInfo<>(list);
    }

    /**
     * 保存
     *
     * @throws Exception
     */
    public synchronized void save(WorkInfo workInfo) throws Exception {
        // The method is synchronized so that reading the current codes and inserting a new one
        // cannot interleave with another save on this service instance; without it, two saves
        // could derive the same code.
        List<String> lastWorkCodeList = workInfoMapper.selectMaxWorkCode();

        // Picks the highest sequence string from the returned codes, which generateCode then
        // combines with the work type to build the next code.
        String lastWorkCode = WorkCodeUtil.getMaxSeqStr(lastWorkCodeList);

        String workCode = WorkCodeUtil.generateCode(lastWorkCode, workInfo.getWorkType());
        //新工单，设置默认状态
        workInfo.setWorkCode(workCode);
        // New orders start with score "4" and state "1" (pending receipt); create and update time
        // are separate Date objects taken one after the other.
        workInfo.setWorkScore("4");
        workInfo.setId(UUIDUtil.getUUID());
        workInfo.setCreateTime(new Date());
        workInfo.setUpdateTime(new Date());
        workInfo.setState("1");

        // Real names are looked up from the account names and stored next to them, so
        // notifications and records can show names without another lookup.
        String addAccountRealName = WorkUtil.getRealName(workInfo.getAddAccount());
        workInfo.setAddAccountName(addAccountRealName);

        String acceptRealName = WorkUtil.getRealName(workInfo.getAcceptAccount());
        workInfo.setAcceptAccountName(acceptRealName);

        // A missing level defaults to "低" (low).
        if(StringUtils.isEmpty(workInfo.getWorkLevel())){
            workInfo.setWorkLevel("低");
        }

        // A missing privacy flag defaults to "2"; saveLog writes no log entry for orders flagged
        // "1".
        if(StringUtils.isEmpty(workInfo.getWorkPrivate())){
            workInfo.setWorkPrivate("2");
        }
        // The insert comes before the handle record so that the record points at an id that
        // already exists.
        workInfoMapper.save(workInfo);

        // The first handle record marks creation, with state "1" and the creator and accepter real
        // names.
        saveWorkHandleInfo(workInfo.getId(),"新建工单",workInfo.getState(),workInfo.getAddAccountName(),acceptRealName);


        // The notice is built and sent on the shared executor, so save returns, and releases its
        // lock, without waiting for delivery; blank content is shown as "无".
        Runnable runnable = () -> {
            String contentMsg = (StringUtils.isNotBlank(workInfo.getWorkContent()))?workInfo.getWorkContent():"无";
            String content = workInfo.getAddAccountName() + "新建了工单【" + workInfo.getWorkTitle() + "】，优先级【" +
                    workInfo.getWorkLevel() + "】，受理人：" + workInfo.getAcceptAccountName()
                    +"，工单内容：" + contentMsg;

            WarnOtherUtil.sendUtil("工单处理提醒：" + workInfo.getWorkTitle(), content, workInfo.getAcceptAccount(),workInfo);

        };
        ThreadPoolUtil.executor.execute(runnable);


    }


    /**
     * 删除
     *
     * @param id 主键ID
     * @return 影响的行数
     */
    @Transactional
    public int deleteById(String[] id) throws Exception {

        // All ids in the array are removed in one mapper call inside a Spring transaction.
        return workInfoMapper.deleteById(id);
    }

    /**
     * 更新
     * @param workInfo
     * @throws Exception
     */
    public void updateById(WorkInfo workInfo) throws Exception {
        // The update time is stamped on the passed object itself before the write; scoreHandle
        // calls the mapper directly and so leaves the update time unchanged.
        workInfo.setUpdateTime(new Date());
        workInfoMapper.updateById(workInfo);

    }

    /**
     * 根据Id查询工单
     * @param id
     * @return
     */
    public WorkInfo selectById(String id) throws Exception {
      return  workInfoMapper.selectById(id);

    }

    /**
     * 根据Id查询工单，不存在则抛出异常
     * @param id
     * @return
     */
    private WorkInfo selectByIdCheckExist(String id) throws Exception {
        // Shared by every state-change method: a missing order stops the request with a
        // RuntimeException that carries the id.
        WorkInfo savedData = selectById(id);
        if(savedData==null){
            logger.error("工单不存在，id="+id);
            throw new RuntimeException("工单不存在，id="+id);
        }
        return  savedData;
    }

    /**
     * 查询所有工单
     * @param params
     * @return
     * @throws Exception
     */
    public List<WorkInfo> selectAllByParams(Map<String, Object> params) throws Exception {
        return workInfoMapper.selectAllByParams(params);
    }

    /**
     * 查询所有，工单内容除外
     * @param params
     * @return
     * @throws Exception
     */
    public List<WorkInfo> selectAllByParamsNoContent(Map<String, Object> params) throws Exception {
        return workInfoMapper.selectAllByParamsNoContent(params);
    }

    public int countByParams(Map<String, Object> params) throws Exception {

        return workInfoMapper.countByParams(params);
    }

    /**
     * 自动关闭工单
     * @param params
     * @return
     */
    public int closeWorkInfoAuto(Map<String, Object> params) throws Exception {

        // Returns the mapper's affected-row count; which orders count for auto-close is decided by
        // params and the mapper query.
        return workInfoMapper.closeWorkInfoAuto(params);
    }

    //将列表中多个账号转换成用户名
    public void setRealNameInList(List<WorkInfo> recordList) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // An empty params map asks for every account.
        List<AccountInfo> accountInfoList = accountInfoService.selectAllByParams(params);

        // Maps account to real name; if an account appears twice, the later row wins.
        Map<String, String> accountMap = new HashMap<String, String>();
        for (AccountInfo accountInfo : accountInfoList) {
            accountMap.put(accountInfo.getAccount(), accountInfo.getRealName());
        }

        // Account fields are replaced in place only when a non-empty real name is found, so
        // unknown accounts keep their raw value; afterwards these objects hold display names in
        // their account fields.
        for (WorkInfo workInfo : recordList) {
            if (!StringUtils.isEmpty(workInfo.getAddAccount()) && !StringUtils.isEmpty(accountMap.get(workInfo.getAddAccount()))) {
                workInfo.setAddAccount(accountMap.get(workInfo.getAddAccount()));
            }
            if (!StringUtils.isEmpty(workInfo.getAcceptAccount()) && !StringUtils.isEmpty(accountMap.get(workInfo.getAcceptAccount()))) {
                workInfo.setAcceptAccount(accountMap.get(workInfo.getAcceptAccount()));
            }
        }
    }


    //查询条件添加
    public void addPrefixParams(WorkInfo workInfo, Map<String, Object> params, StringBuffer url, HttpServletRequest request, Model model) throws Exception {

        // Each non-empty filter goes both into the query params and, appended as-is, into the url
        // string used to rebuild paging links.
        if (!StringUtils.isEmpty(workInfo.getWorkTitle())) {
            params.put("workTitle", workInfo.getWorkTitle());
            url.append("&workTitle=").append(workInfo.getWorkTitle());
        }
        if (!StringUtils.isEmpty(workInfo.getWorkCode())) {
            params.put("workCode", workInfo.getWorkCode());
            url.append("&workCode=").append(workInfo.getWorkCode());
        }
        // The "startTime" parameter carries a whole range "A - B"; split on " - ", it gives
        // startTime "A 00:00:00" and endTime "B 23:59:59", so both end days are fully covered, and
        // the raw range is put back into the model for the form.
        String timeRange = request.getParameter("startTime");
        if (!StringUtils.isEmpty(timeRange)) {
            String startTime =timeRange.split(" - ")[0].trim();
            String endTime=timeRange.split(" - ")[1].trim();
            params.put("startTime", startTime+" 00:00:00");
            params.put("endTime", endTime+" 23:59:59");
            url.append("&startTime=").append(timeRange);
            model.addAttribute("startTime",timeRange);

        }
    }

    //处理工单
    public void handleWork(  WorkInfo workInfo, HttpServletRequest request,List<MultipartFile> fileList) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);

        // Nothing happens without an order id.
        if (!StringUtils.isEmpty(workInfo.getId())) {
            WorkInfo savedData = selectByIdCheckExist(workInfo.getId());
            // Only the current accepter or an admin may handle the order; others get an error log
            // and a log entry, and the method returns without any exception.
            if (!accountInfo.getAccount().equals(savedData.getAcceptAccount()) && !"admin".equals(accountInfo.getRole())) {
                logger.error("当前用户没有权限处理该工单:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("当前用户没有权限处理该工单:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }
            // Handling is allowed only while the order is pending receipt ("1") or processing
            // ("2").
            if (!"1".equals(savedData.getState()) && !"2".equals(savedData.getState())) {
                logger.error("工单已经结束，无法处理:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("工单已经结束，无法处理:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }
            // The update object carries only the id, the new state, the time and, when the request
            // names one, the new accepter with its real name.
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(workInfo.getId());
            workInfoUpdate.setState(workInfo.getState());
            workInfoUpdate.setUpdateTime(new Date());
            if (!StringUtils.isEmpty(workInfo.getAcceptAccount())) {
                workInfoUpdate.setAcceptAccount(workInfo.getAcceptAccount());
                String acceptRealName = WorkUtil.getRealName(workInfoUpdate.getAcceptAccount());
                workInfoUpdate.setAcceptAccountName(acceptRealName);
            }

            updateById(workInfoUpdate);

            // Empty content is replaced by a default for the new state, e.g. state "5" gives
            // "已完成工单"; state "1" gives an empty string.
            String workContent = workInfo.getWorkContent();
            if(StringUtils.isEmpty(workContent)){
                workContent = getDefaultWorkContent(workInfo.getState());
            }
            // The record's accepter name comes from the update object, so it stays null when the
            // request did not reassign the order.
            WorkHandleInfo workHandleInfo =  saveWorkHandleInfo(workInfoUpdate.getId(), workContent, workInfoUpdate.getState(), accountInfo.getRealName(),workInfoUpdate.getAcceptAccountName());
            // Uploaded files are attached to the handle record just written, not to the order
            // itself.
            workFileInfoService.saveAttachFile(fileList,workHandleInfo.getId());
            // The log is built from savedData, the order as it was before this update.
            saveLog(request,"更新",savedData);

            // State "4" or "5" notifies the creator, state "1" or "2" notifies the accepter named
            // in the request, and any other state sends nothing; the message uses the request
            // content, not the default, so empty input shows "无".
            Runnable runnable = () -> {
                String contentMsg = (StringUtils.isNotBlank(workInfo.getWorkContent()))?workInfo.getWorkContent():"无";
                if(workInfoUpdate.getState().equals("4")) {
                    WarnOtherUtil.sendUtil("工单处理提醒：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "拒绝了工单【" + savedData.getWorkTitle() +
                            "】，工单ID为【" + savedData.getWorkCode() + "】，拒绝原因：" + contentMsg, savedData.getAddAccount(),savedData);
                }
                if(workInfoUpdate.getState().equals("5")) {
                    WarnOtherUtil.sendUtil("工单处理提醒：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "处理完成了工单【" + savedData.getWorkTitle() +
                            "】，工单ID为【" + savedData.getWorkCode() + "】，处理内容：" + contentMsg, savedData.getAddAccount(),savedData);
                }
                if(workInfoUpdate.getState().equals("1") || workInfoUpdate.getState().equals("2")) {
                    String content = workHandleInfo.getHandleAccountName() + "更新了工单【" + savedData.getWorkTitle() + "】，工单ID为【" +
                            savedData.getWorkCode() + "】，工单当前状态：" + getStateName(workInfoUpdate.getState()) + "，受理人：" + workHandleInfo.getAcceptAccountName()
                            +"，处理内容：" + contentMsg;
                    WarnOtherUtil.sendUtil("工单处理提醒：" + savedData.getWorkTitle(), content, workInfo.getAcceptAccount(),savedData);

                }

            };
            ThreadPoolUtil.executor.execute(runnable);
        }
    }

    //根据状态获取默认处理内容
    private String getDefaultWorkContent(String state) {
        // Maps a new state to the handle-record text used when the caller gave none.
        if("4".equals(state)){
            return "已拒绝工单";
        }else if("5".equals(state)){
            return "已完成工单";
        }else if("2".equals(state)){
            return "正在处理中";
        }else{
            return "";
        }

    }


    //获取工单状态名称
    public String getStateName(String state){
       // Null or empty input gives ""; any unknown code is shown as "处理中", the same as "2".
       String result = "";
        if(StringUtils.isEmpty(state)){
            return result;
        }
        switch (state){
            case "1":
                result = "待接收";
                break;
            case "2":
                result ="处理中";
                break;
            case "3":
                result ="已关闭";
                break;
            case "4":
                result ="已拒绝";
                break;
            case "5":
                result ="已完成";
                break;
            default:{
                result ="处理中";
                break;
            }

        }
        return  result;
    }


    //指派工单
    public void assignWork(HttpServletRequest request) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);

        String id = request.getParameter("id");
        if (!StringUtils.isEmpty(id)) {
            WorkInfo savedData = selectByIdCheckExist(id);
            // Same checks as handleWork: accepter or admin, and the state must be "1" or "2".
            if (!accountInfo.getAccount().equals(savedData.getAcceptAccount()) && !"admin".equals(accountInfo.getRole())) {
                logger.error("当前用户没有权限处理该工单:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("当前用户没有权限处理该工单:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }
            if (!"1".equals(savedData.getState()) && !"2".equals(savedData.getState())) {
                logger.error("工单已经结束，无法指派:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("工单已经结束，无法指派:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            // Assigning always puts the order back to "1" so the new accepter must receive it
            // again; the accepter comes from the "acceptAccount" parameter.
            workInfoUpdate.setState("1");
            workInfoUpdate.setUpdateTime(new Date());
            workInfoUpdate.setAcceptAccount(request.getParameter("acceptAccount"));

            String acceptRealName = WorkUtil.getRealName(workInfoUpdate.getAcceptAccount());
            workInfoUpdate.setAcceptAccountName(acceptRealName);
            updateById(workInfoUpdate);

            String workContent =  request.getParameter("workContent");
            // Empty content defaults to "指派工单" (assign order).
            if(StringUtils.isEmpty(workContent)){
              workContent = "指派工单";
            }
            WorkHandleInfo workHandleInfo = saveWorkHandleInfo(workInfoUpdate.getId(), workContent, workInfoUpdate.getState(), accountInfo.getRealName(),acceptRealName);
            saveLog(request,"指派",savedData);
            Runnable runnable = () -> {
                String title= "工单指派提醒：" + savedData.getWorkTitle();
                String content = workHandleInfo.getHandleAccountName() + "指派了工单【" + savedData.getWorkTitle() +
                        "】，工单ID为【" + savedData.getWorkCode() + "】，受理人：" + workHandleInfo.getAcceptAccountName()
                        +"，处理内容：" + workHandleInfo.getWorkContent();

                // The notice goes to the newly assigned account.
                WarnOtherUtil.sendUtil(title, content, workInfoUpdate.getAcceptAccount(),savedData);

            };
            ThreadPoolUtil.executor.execute(runnable);

        }


    }
    //评论工单
    public void commentWork(HttpServletRequest request) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
        String id = request.getParameter("id");

        // Commenting has no permission check, so any caller that HostUtil resolves may comment.
        if (!StringUtils.isEmpty(id)) {
            //评论工单时，不判断是否已受理，都可以添加评论
            WorkInfo savedData = selectByIdCheckExist(id);
            // Only a closed order ("3") refuses comments; rejected or completed orders still
            // accept them.
            if("3".equals(savedData.getState())){
                logger.error("该工单已经关闭，无法评论:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("该工单已经关闭，无法评论:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            // The update carries only the id and the time, so the comment changes nothing but the
            // order's update time.
            workInfoUpdate.setUpdateTime(new Date());
            updateById(workInfoUpdate);

            // State "0" marks the record as a comment rather than a state change; the content is
            // taken straight from the request.
            WorkHandleInfo workHandleInfo = saveWorkHandleInfo(workInfoUpdate.getId(), request.getParameter("workContent"), "0", accountInfo.getRealName(),"");
            saveLog(request,"评论",savedData);

            Runnable runnable = () -> {
                WarnOtherUtil.sendUtil("工单评论提醒：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "评论了工单【" + savedData.getWorkTitle() +
                        "】，工单ID为【" + savedData.getWorkCode() + "】，评论内容：" + workHandleInfo.getWorkContent(), "",savedData);

            };
            ThreadPoolUtil.executor.execute(runnable);

        }
    }

    //接收工单
    public void receiveWork(HttpServletRequest request) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);

        if (!StringUtils.isEmpty(request.getParameter("id"))) {
            // "id" may list several orders separated by commas, and each is handled on its own; a
            // missing id throws and stops the ids after it, while the ones before stay updated.
            String[] ids = request.getParameter("id").split(",");
            for (String id:ids){
                WorkInfo savedData = selectByIdCheckExist(id);
                // An order the caller may not handle is skipped with continue instead of ending
                // the loop; unlike handleWork, the current state is not checked here.
                if (!accountInfo.getAccount().equals(savedData.getAcceptAccount()) && !"admin".equals(accountInfo.getRole())) {
                    logger.error("当前用户没有权限处理该工单:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                    logInfoService.save("当前用户没有权限处理该工单:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                    continue;
                }
                WorkInfo workInfoUpdate = new WorkInfo();
                workInfoUpdate.setId(id);
                // Receiving moves the order to processing ("2").
                workInfoUpdate.setState("2");
                workInfoUpdate.setUpdateTime(new Date());
                updateById(workInfoUpdate);

                WorkHandleInfo workHandleInfo = saveWorkHandleInfo(workInfoUpdate.getId(), "已接收工单", workInfoUpdate.getState(), accountInfo.getRealName(),"");
                saveLog(request,"接收了",savedData);
                // One notice is queued per received order and goes to the creator.
                Runnable runnable = () -> {
                    WarnOtherUtil.sendUtil("工单状态更新提醒：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "接收了工单【" + savedData.getWorkTitle() +
                            "】，工单ID为【" + savedData.getWorkCode() + "】", savedData.getAddAccount(),savedData);

                };
                ThreadPoolUtil.executor.execute(runnable);

            }
        }
    }

    //删除工单评论
    public void delComment(HttpServletRequest request) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
        String id = request.getParameter("id");

        if (!StringUtils.isEmpty(id)) {
            // Here "id" names a handle record; its order is loaded from the record's work order id
            // to check existence and build the log.
            WorkHandleInfo workHandleInfo = workHandleInfoService.selectById(id);
            WorkInfo savedData =  selectByIdCheckExist(workHandleInfo.getWorkInfoId());
            // Ownership is checked by comparing the caller's real name with the name stored on the
            // record, so two accounts that share a real name pass for each other; admins may
            // delete any comment.
            if(!accountInfo.getRealName().equals(workHandleInfo.getHandleAccountName()) && !"admin".equals(accountInfo.getRole())) {
                logger.error("当前用户没有权限删除该工单评论:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("当前用户没有权限删除该工单评论:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }
            // Only handle records are deleted; the order row and its update time are left as they
            // are.
            workHandleInfoService.deleteById(id.split(","));
            saveLog(request,"删除工单评论",savedData);

        }
    }

    //重新打开工单
    public void reopenWork(HttpServletRequest request) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
        String id = request.getParameter("id");
        String workContent = request.getParameter("workContent");

        if (!StringUtils.isEmpty(id)) {
            WorkInfo savedData = selectByIdCheckExist(id);
            // Only the creator or an admin may reopen, and the current state is not checked.
            if (!accountInfo.getAccount().equals(savedData.getAddAccount()) && !"admin".equals(accountInfo.getRole())) {
                logger.error("当前用户没有权限重新打开该工单:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("当前用户没有权限重新打开该工单:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            // Reopening sets the state back to "1" and assigns the accepter from the
            // "acceptAccount" parameter.
            workInfoUpdate.setState("1");

            workInfoUpdate.setAcceptAccount(request.getParameter("acceptAccount"));

            String acceptRealName = WorkUtil.getRealName(workInfoUpdate.getAcceptAccount());
            workInfoUpdate.setAcceptAccountName(acceptRealName);
            workInfoUpdate.setUpdateTime(new Date());
            updateById(workInfoUpdate);

            if(StringUtils.isEmpty(workContent)){
                workContent = "重新打开工单";
            }
            WorkHandleInfo workHandleInfo = saveWorkHandleInfo(workInfoUpdate.getId(), workContent, workInfoUpdate.getState(), accountInfo.getRealName(),acceptRealName);
            saveLog(request,"重新打开",savedData);
            // The lambda needs an effectively final copy because workContent may be reassigned
            // above.
            String finalWorkContent = workContent;
            Runnable runnable = () -> {
                WarnOtherUtil.sendUtil("工单重新打开提醒：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "重新打开了工单【" + savedData.getWorkTitle() +
                        "】，工单ID为【" + savedData.getWorkCode() + "】，受理人：" + workHandleInfo.getAcceptAccountName()
                        +"，处理内容：" + finalWorkContent, workInfoUpdate.getAcceptAccount(),savedData);

            };
            ThreadPoolUtil.executor.execute(runnable);

        }


    }

    //关闭工单
    public void closeWork(HttpServletRequest request) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
        String id = request.getParameter("id");
        if (!StringUtils.isEmpty(id)) {
            WorkInfo savedData = selectByIdCheckExist(id);
            // Only the creator or an admin may close; after this, commentWork refuses new
            // comments.
            if (!accountInfo.getAccount().equals(savedData.getAddAccount()) && !"admin".equals(accountInfo.getRole())) {
                logger.error("当前用户没有权限关闭该工单:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("当前用户没有权限关闭该工单:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;

            }
            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            // Closing sets state "3" and changes no other column except the update time.
            workInfoUpdate.setState("3");
            workInfoUpdate.setUpdateTime(new Date());
            updateById(workInfoUpdate);

            WorkHandleInfo workHandleInfo = saveWorkHandleInfo(workInfoUpdate.getId(), "关闭工单", workInfoUpdate.getState(), accountInfo.getRealName(),"");
            saveLog(request,"关闭",savedData);
            Runnable runnable = () -> {
                WarnOtherUtil.sendUtil("工单关闭提醒：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "关闭了工单【" + savedData.getWorkTitle() +
                        "】，工单ID为【" + savedData.getWorkCode() + "】", workInfoUpdate.getAcceptAccount(),savedData);

            };
            ThreadPoolUtil.executor.execute(runnable);

        }
    }


    //打分
    public void scoreHandle(HttpServletRequest request) throws Exception {
        AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
        String id = request.getParameter("id");
        if (!StringUtils.isEmpty(id)) {
            WorkInfo savedData = selectByIdCheckExist(id);

            // Only the creator or an admin may score, whatever the order's state.
            if (!accountInfo.getAccount().equals(savedData.getAddAccount()) && !"admin".equals(accountInfo.getRole())) {
                logger.error("当前用户没有权限打分该工单:" + accountInfo.getAccount() + "-------" + savedData.getWorkTitle());
                logInfoService.save("当前用户没有权限打分该工单:" + accountInfo.getAccount(), savedData.getWorkTitle(), "");
                return;
            }

            WorkInfo workInfoUpdate = new WorkInfo();
            workInfoUpdate.setId(id);
            workInfoUpdate.setWorkScore(request.getParameter("workScore"));
            // Calls the mapper directly, so unlike the other changes the update time is not
            // stamped.
            workInfoMapper.updateById(workInfoUpdate);

            // A score of "5" gives "工单打分5分"; if the request has content, it is added after a
            // comma.
            String handleContent = "工单打分" + workInfoUpdate.getWorkScore() + "分";
            if (!StringUtils.isEmpty(request.getParameter("workContent"))) {
                handleContent =  "工单打分" + workInfoUpdate.getWorkScore() + "分，" + request.getParameter("workContent");
            }

            // Stored with state "0", like comments, so it shows in the history without meaning a
            // state change.
            WorkHandleInfo workHandleInfo = saveWorkHandleInfo(workInfoUpdate.getId(), handleContent, "0", accountInfo.getRealName(),"");
            saveLog(request,"打分",savedData);
            Runnable runnable = () -> {
                WarnOtherUtil.sendUtil("工单已评分提醒：" + savedData.getWorkTitle(), workHandleInfo.getHandleAccountName() + "已对工单进行打分【" + savedData.getWorkTitle() +
                        "】，工单ID为【" + savedData.getWorkCode() + "】，工单评分结果为" + workInfoUpdate.getWorkScore() + "分", savedData.getAcceptAccount(),savedData);

            };
            // The notice goes to the order's current accepter.
            ThreadPoolUtil.executor.execute(runnable);

        }
    }

    //保存工单处理记录信息表
    public WorkHandleInfo saveWorkHandleInfo(String workInfoId, String workContent, String state, String handleAccountName,String acceptAccountName){
      // Any storage error is caught and logged, and the new object is still returned, so callers
      // carry on whether or not the record was saved.
      WorkHandleInfo workHandleInfo = new WorkHandleInfo();
        try {
            workHandleInfo.setWorkInfoId(workInfoId);
            workHandleInfo.setWorkContent(workContent);
            workHandleInfo.setState(state);
            workHandleInfo.setHandleAccountName(handleAccountName);
            workHandleInfo.setAcceptAccountName(acceptAccountName);
            workHandleInfoService.save(workHandleInfo);
        } catch (Exception e) {
            logger.error("保存工单处理记录信息表错误",e);
        }
       return  workHandleInfo;
    }

    public void saveLog(HttpServletRequest request, String action,WorkInfo workInfo){
        // A null order or a private one (flag "1") writes no operation log.
        if(null == workInfo){
            return;
        }
        if("1".equals(workInfo.getWorkPrivate())){
            return;
        }
        try {
            String acceptRealName="";
            // The accepter's real name comes from the static account cache, falling back to the
            // raw account when it is not cached.
            if(null == StaticKeys.ACCOUNT_INFO_MAP.get(workInfo.getAcceptAccount()) ){
                acceptRealName = workInfo.getAcceptAccount();
            }else{
                acceptRealName = StaticKeys.ACCOUNT_INFO_MAP.get(workInfo.getAcceptAccount()).getRealName();
            }

            // Written with category "2"; errors are caught and only logged, so a logging failure
            // never undoes or stops the change already saved.
            logInfoService.save(HostUtil.getAccountByRequest(request).getRealName() + action + "工单：" + workInfo.getWorkTitle(), "受理人：" + acceptRealName +
                    "，工单ID为【" + workInfo.getWorkCode() + "】","2");
        } catch (Exception e) {
            logger.error("保存工单操作日志错误",e);
        }
    }




}
