/*
 * Manages attachment records for work items and the uploaded files behind them. saveAttachFile
 * checks each upload's extension, writes it under a dated folder below StaticKeys.JAR_PATH with a
 * generated name, and then saves a WorkFileInfo record that links the file to its workInfoId and
 * holds its relative path. delAttachFile removes records by a comma-separated id list taken from
 * the request. Other methods page, list, count, update and delete those records through
 * MongoTemplate and MongoBaseService.
 */
package com.melrorel.service;

import com.melrorel.config.CommonConfig;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.util.DateUtil;
import com.melrorel.util.FileUtils;
import com.melrorel.util.FormatUtil;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.MongoBaseService;
import com.melrorel.util.mongo.PageQueryDto;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.staticvar.StaticKeys;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WorkFileInfoService {

    private static final Logger logger = LoggerFactory.getLogger(WorkFileInfoService.class);

    @Autowired
    private LogInfoService logInfoService;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoBaseService mongoBaseService;

    @Autowired
    private CommonConfig commonConfig;

    /**
     * 按条件分页查询附件信息
     *
     * @param paramDtoList
     * @param currPage
     * @param pageSize
     * @return
     * @throws Exception
     */
    public PageResultDto selectByParams(List paramDtoList, int currPage, int pageSize, String orderName,
            String orderType) throws Exception {

    	PageQueryDto pageQueryDto = new PageQueryDto();
        pageQueryDto.setSize(pageSize);
        pageQueryDto.setCurrentPageNum(currPage);
        pageQueryDto.setParams(paramDtoList);
        // Sort field and direction come straight from the caller and are not checked here.
        return mongoBaseService.selectByParams(pageQueryDto, WorkFileInfo.class,
                orderName, orderType, "");
    }

    /**
     * 加载工单信息附件
     *
     * @param params workInfoId
     * @return
     * @throws Exception
     */
    public List<WorkFileInfo> selectAllByParams(Map<String, Object> params) throws Exception {

        String workInfoId = (String) params.get("workInfoId");
        try {
            // An empty or missing workInfoId returns an empty list without running a query.
            if (StringUtils.isEmpty(workInfoId)) {
                return new ArrayList<>();
            }
            Query query = new Query();
            Criteria criteria = new Criteria();
            criteria.and("workInfoId").is(workInfoId);
            query.addCriteria(criteria);
            return mongoBaseService.listByQuery(query, new WorkFileInfo());
        } catch (Exception e) {
            logger.error("查询错误", e);
        }
        // Reached only when the query failed, so errors and empty results look the same to the
        // caller.
        return new ArrayList<>();

    }

    /**
     * 保存
     */
    public void save(WorkFileInfo workFileInfo) throws Exception {

        // The id and creation time are always replaced, so the passed object must not carry an id
        // it needs to keep.
        workFileInfo.setId(UUIDUtil.getUUID());
        workFileInfo.setCreateTime(new Date());
        mongoBaseService.save(workFileInfo);
    }

    /**
     * 根据主键删除附件信息
     *
     * @param id
     */
    public void deleteById(String[] id) throws Exception {
        Query query = Query.query(Criteria.where("_id").in(id));
        mongoTemplate.remove(query, WorkFileInfo.class);
    }


    /**
     * 根据主键删除附件信息
     *
     * @param id
     * @throws Exception
     */
    public void deleteById(String id) throws Exception {
        Query query = Query.query(Criteria.where("_id").is(id));
        mongoTemplate.remove(query, WorkFileInfo.class);
    }

    /**
     * 根据主键更新
     */
    public void updateById(WorkFileInfo workFileInfo) throws Exception {

        mongoBaseService.update(workFileInfo, workFileInfo.getId());

    }

    public WorkFileInfo selectById(String id) throws Exception {
        return mongoTemplate.findById(id, WorkFileInfo.class);
    }


    /**
     * 按查询条件统计附件数量
     *
     * @param params 字段名与值相等的条件, 如 workInfoId
     * @throws Exception
     */
    public int countByParams(Map<String, Object> params) throws Exception {

        Query query = new Query();
        // Each map entry becomes an equality condition, and all conditions must match; an empty
        // map counts every record. The long count is then cast to int.
        params.forEach((key, value) -> query.addCriteria(Criteria.where(key).is(value)));
        return (int) mongoTemplate.count(query, WorkFileInfo.class);
    }

    /**
     * 删除文件
     */
    public void delAttachFile(HttpServletRequest request) {

        try {
            // Ids come from the "fileInfoIdsDel" request parameter as a comma-separated string; an
            // empty value deletes nothing, and any error is only logged.
            String delIds = request.getParameter("fileInfoIdsDel");
            if (!StringUtils.isEmpty(delIds)) {
                deleteById(delIds.split(","));
            }
        } catch (Exception e) {
            logger.error("删除文件错误", e);
        }
    }

    /**
     * 上传文件
     */
    public void saveAttachFile(List<MultipartFile> fileList, String workInfoId) {

        try {
            // An empty list returns at once; a null list throws inside the try and is only logged.
            if (fileList.size() < 1) {
                return;
            }
            for (MultipartFile file : fileList) {
                // The size is formatted from the file's byte count before the name check, and
                // stored as display text.
                String fileSize = FormatUtil.bytesFormatUnit(file.getSize() + "");
                String sourceFileName = file.getOriginalFilename();
                if (StringUtils.isEmpty(sourceFileName)) {
                    continue;
                }
                // The type is the text after the last dot, so "report.pdf" gives "pdf"; a name
                // with no dot gives the whole name.
                String fileType = sourceFileName.substring(sourceFileName.lastIndexOf(".") + 1);
                if (!commonConfig.getWorkAttachType().contains(fileType)) {
                    logger.error("不允许上传的附件类型:" + sourceFileName);
                    // A disallowed type ends the whole method, so files later in the list are not
                    // saved, while files saved earlier stay saved.
                    return;
                }
                // Files go into one folder per day, named from the current date with its dashes
                // removed, and existsFolder is called before the file is written there.
                String day = DateUtil.getCurrentDate().replace("-", "");
                String saveFolder = StaticKeys.JAR_PATH + "/uploadFile/" + day;
                FileUtils.existsFolder(saveFolder);

                // A generated UUID name keeps uploads with the same original name from overwriting
                // each other; the original name is kept only in the record.
                String newFileName = UUIDUtil.getUUID() + "." + fileType;
                String newFilePath = saveFolder + "/" + newFileName;
                Path path = Paths.get(newFilePath);
                file.transferTo(path);
                WorkFileInfo workFileInfo = new WorkFileInfo();
                workFileInfo.setFileName(sourceFileName);
                workFileInfo.setWorkInfoId(workInfoId);
                workFileInfo.setFilePath("/uploadFile/" + day + "/" + newFileName);
                workFileInfo.setFileSize(fileSize);
                // The record is saved only after transferTo has written the file, so a failed
                // write leaves no record for it.
                save(workFileInfo);
            }
        } catch (Exception e) {
            logger.error("上传文件错误", e);
            return;
        }

    }


}
