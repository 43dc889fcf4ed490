/*
 * Spring MVC controller for knowledge base entries: a paged list filtered by title, admin-only
 * add, edit and delete, a read-only view with its attachments, and an AJAX upload that stores
 * files in a folder for each day. Attachments are linked to an entry by passing the entry id as
 * workInfoId to WorkFileInfoService. The role check reads the account from the request through
 * HostUtil, and non-admins get the error/500 view. Each handler catches its exceptions, logs them
 * and records them through LogInfoService with level "2".
 */
package com.melrorel.controller;

import com.github.pagehelper.PageInfo;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.KnowledgeBase;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.service.KnowledgeBaseService;
import com.melrorel.service.LogInfoService;
import com.melrorel.service.WorkFileInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.FileUtils;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.HostUtil;
import com.melrorel.util.PageUtil;
import com.melrorel.util.ResDataUtils;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 知识库管理
 */
@Controller
@RequestMapping("/knowledgeBase")
public class KnowledgeBaseController {

    private static final Logger logger = LoggerFactory.getLogger(KnowledgeBaseController.class);
    @Resource
    private KnowledgeBaseService knowledgeBaseService;

    /**
     * Stores and looks up attachment records, keyed by the id of the owning knowledge base entry.
     */
    @Autowired
    private WorkFileInfoService workFileInfoService;

    @Resource
    private LogInfoService logInfoService;

    /**
     * Supplies the allowed attachment extensions, used both by the edit form and by the upload
     * check.
     */
    @Autowired
    private CommonConfig commonConfig;

    @RequestMapping("list")
    public String knowledgeBaseList(KnowledgeBase knowledgeBase, Model model, HttpServletRequest request) {
        // The query uses the trimmed title, while the page URL keeps the raw title, so page links
        // repeat the filter exactly as it was typed.
        Map<String, Object> params = new HashMap<>();
        try {

            StringBuffer url = new StringBuffer();
            String knowTitle = null;
            if (!StringUtils.isEmpty(knowledgeBase.getKnowTitle())) {
                knowTitle = knowledgeBase.getKnowTitle();
                params.put("knowTitle", knowTitle.trim());
                url.append("&knowTitle=").append(knowTitle);
            }

            PageInfo<KnowledgeBase> pageInfo = knowledgeBaseService.selectByParams(params, knowledgeBase.getPage(), knowledgeBase.getPageSize());
            PageUtil.initPageNumber(pageInfo, model);
            // The dummy "1=1" lets each filter start with "&"; a title of "java" gives
            // "/knowledgeBase/list?1=1&knowTitle=java".
            model.addAttribute("pageUrl", "/knowledgeBase/list?1=1" + url.toString());
            model.addAttribute("page", pageInfo);
            model.addAttribute("knowledgeBase", knowledgeBase);
        } catch (Exception e) {
            // On failure the list view is still rendered, so the page attributes may be missing
            // from the model.
            logger.error("查询知识库信息错误", e);
            logInfoService.save("查询知识库信息错误", e.toString(), "2");
        }
        return "knowledgeBase/list";
    }

    @RequestMapping("save")
    public String saveKnowledgeBase(@RequestParam("file") List<MultipartFile> fileList, KnowledgeBase knowledgeBase, Model model, HttpServletRequest request) {
        try {
            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
            // Any role other than exactly "admin" is refused before anything is written.
            if (!"admin".equals(accountInfo.getRole())) {
                logger.error("只有管理员能编辑知识库");
                return "error/500";
            }
            // An empty id means a new entry; it is saved and logged first, and the attachments
            // then use whatever id the entity holds after save.
            if (StringUtils.isEmpty(knowledgeBase.getId())) {
                knowledgeBaseService.save(knowledgeBase);
                knowledgeBaseService.saveLog(request, "添加", knowledgeBase);
                //保存附件信息
                workFileInfoService.saveAttachFile(fileList, knowledgeBase.getId());
            } else {
                //保存附件信息
                workFileInfoService.saveAttachFile(fileList, knowledgeBase.getId());
                // The whole request is passed, so which attachments are removed is decided by the
                // service from the request parameters.
                workFileInfoService.delAttachFile(request);
                knowledgeBaseService.updateById(knowledgeBase);
                knowledgeBaseService.saveLog(request, "修改", knowledgeBase);
            }

        } catch (Exception e) {
            logger.error("保存知识库错误", e);
            logInfoService.save("保存知识库错误", e.toString(), "2");
            return "error/500";
        }
        // Redirecting after the post sends the browser to the list, so a reload does not submit
        // the form again.
        return "redirect:/knowledgeBase/list";
    }

    @RequestMapping("edit")
    public String edit(Model model, HttpServletRequest request) {
        // The same text serves as the log message and as the stored error entry.
        String errorMsg = "添加知识库";
        String id = request.getParameter("id");
        KnowledgeBase knowledgeBase = new KnowledgeBase();
        try {
            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
            if (!"admin".equals(accountInfo.getRole())) {
                logger.error("只有管理员能编辑知识库");
                return "error/500";
            }
            model.addAttribute("workAttachType", commonConfig.getWorkAttachType());
            // Without an id a blank entity backs the form, so the add view doubles as the create
            // page.
            if (StringUtils.isEmpty(id)) {
                model.addAttribute("knowledgeBase", knowledgeBase);
                return "knowledgeBase/add";
            } else {
                knowledgeBase = knowledgeBaseService.selectById(id);
                model.addAttribute("knowledgeBase", knowledgeBase);

                Map<String, Object> params = new HashMap<>();
                // Attachments are found by the entry id under the workInfoId key, the same link
                // used when saving them.
                params.put("workInfoId", id);
                List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
                model.addAttribute("workFileInfoList", workFileInfoList);
            }
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        // Reached after a successful edit load or after an exception, in which case the model may
        // lack the entry or its attachments.
        return "knowledgeBase/add";
    }

    //保存上传的图片到文件,返回最后一个文件的访问路径
    @ResponseBody
    @RequestMapping("saveFileAjax")
    public String saveFileAjax(@RequestParam("file") List<MultipartFile> fileList, Model model, HttpServletRequest request) {
        // imageUrl is overwritten for each stored file, so only the last stored file's URL is
        // returned, or an empty string if every file was skipped.
        try {
            String imageUrl = "";
            for (MultipartFile file : fileList) {
                FormatUtil.bytesFormatUnit(file.getBytes().length + "");
                String sourceFileName = file.getOriginalFilename();
                if (StringUtils.isEmpty(sourceFileName)) {
                    continue;
                }
                // The extension is the text after the last dot, so "a.b.png" gives "png"; a name
                // with no dot yields the whole name.
                String fileType = sourceFileName.substring(sourceFileName.lastIndexOf(".") + 1);
                // Files whose extension is not among the configured attach types are skipped, and
                // the rest of the list is still processed.
                if (!commonConfig.getWorkAttachType().contains(fileType)) {
                    logger.error("不允许上传的附件类型:" + sourceFileName);
                    continue;
                }
                // The current date with its hyphens removed names the folder, so each day's
                // uploads share one folder.
                String day = DateUtil.getCurrentDate().replace("-", "");
                String saveFolder = StaticKeys.JAR_PATH + "/uploadFile/" + day;
                // The folder must exist before transferTo writes into it.
                FileUtils.existsFolder(saveFolder);

                // A UUID name prevents clashes between uploads with the same original name, while
                // the original extension is kept.
                String newFileName = UUIDUtil.getUUID() + "." + fileType;
                String newFilePath = saveFolder + "/" + newFileName;

                Path path = Paths.get(newFilePath);
                //保存文件
                file.transferTo(path);
                // The returned URL mirrors the folder layout under StaticKeys.JAR_PATH, starting
                // at /uploadFile.
                imageUrl = "/uploadFile/" + day + "/" + newFileName;

            }
            return ResDataUtils.resetSuccessJson(imageUrl);
        } catch (Exception e) {
            logger.error("粘贴图片错误", e);
            logInfoService.save("粘贴图片错误", e.toString(), "2");
            // On failure the body is the plain text "error" rather than the JSON from
            // ResDataUtils.
            return "error";
        }
    }


    @RequestMapping("view")
    public String viewChart(Model model, HttpServletRequest request) {
        String errorMsg = "查看知识库信息错误";
        // There is no role check here, so any user who reaches this handler can view an entry.
        String id = request.getParameter("id");
        KnowledgeBase knowledgeBase = new KnowledgeBase();
        try {
            knowledgeBase = knowledgeBaseService.selectById(id);
            model.addAttribute("knowledgeBase", knowledgeBase);

            Map<String, Object> params = new HashMap<>();
            params.put("workInfoId", id);
            List<WorkFileInfo> workFileInfoList = workFileInfoService.selectAllByParams(params);
            model.addAttribute("workFileInfoList", workFileInfoList);
        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        return "knowledgeBase/view";
    }

    @RequestMapping("del")
    public String delete(Model model, HttpServletRequest request) {
        String errorMsg = "删除知识库信息错误";
        KnowledgeBase knowledgeBase = new KnowledgeBase();
        try {
            AccountInfo accountInfo = HostUtil.getAccountByRequest(request);
            if (!"admin".equals(accountInfo.getRole())) {
                logger.error("只有管理员能编辑知识库");
                return "error/500";
            }
            if (!StringUtils.isEmpty(request.getParameter("id"))) {
                // Several ids can be sent at once, separated by commas; "3,7" gives the array
                // ["3", "7"].
                String[] ids = request.getParameter("id").split(",");
                for (String id : ids) {
                    // Each entry is loaded and logged before the batch delete, because once
                    // deleted it can no longer be read for the log.
                    knowledgeBase = knowledgeBaseService.selectById(id);
                    knowledgeBaseService.saveLog(request, "删除", knowledgeBase);
                }
                knowledgeBaseService.deleteById(ids);
            }

        } catch (Exception e) {
            logger.error(errorMsg, e);
            logInfoService.save(errorMsg, e.toString(), "2");
        }
        // The redirect happens even after an error, which is only logged.
        return "redirect:/knowledgeBase/list";
    }
}
