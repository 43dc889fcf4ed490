/*
 * Records the metadata of one uploaded file as a MongoDB document: the owning record's id, the
 * file name, the stored path, the size and the creation time.
 */
package com.melrorel.entity;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A file uploaded to a work order or a knowledge-base entry, kept in the MongoDB collection
 * WORK_FILE_INFO; the file itself lies under /uploadFile/.
 */
@Document(collection = "WORK_FILE_INFO")
public class WorkFileInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The owning record can be of either kind, so this id alone does not tell whether it is a work
     * order or a knowledge-base entry.
     */
    private String workInfoId;

    private String fileName;

    /**
     * Holds the path as given; the class does not check where it points.
     */
    private String filePath;

    /**
     * Size kept as text, with no unit fixed here.
     */
    private String fileSize;

    private Date createTime;

    public String getWorkInfoId() {
        return workInfoId;
    }

    public void setWorkInfoId(String workInfoId) {
        this.workInfoId = workInfoId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
