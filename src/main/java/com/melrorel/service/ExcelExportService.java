/*
 * Streams two kinds of exported lists to the HTTP response as single-sheet .xlsx downloads using
 * EasyExcel. Work orders get a header built at run time from WORK_INFO_HEADS and rows of plain
 * values, with the state code turned into its name through WorkInfoService. Equipment draws are
 * copied into EquipmentDrawExcelDto, and that class supplies their header. Both paths call
 * download first, which sets the content type and attachment file name and then returns the
 * response output stream, so the headers are in place before any bytes are written.
 */
package com.melrorel.service;

import com.alibaba.excel.EasyExcel;
import com.melrorel.dto.EquipmentDrawExcelDto;
import com.melrorel.entity.EquipmentDraw;
import com.melrorel.entity.WorkInfo;
import com.melrorel.util.DateUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Writes the exported lists as .xlsx downloads.
 */
@Service
public class ExcelExportService {

    /**
     * Column titles in the same order as the values built in exportWorkInfoListExcel; adding or
     * moving a title needs the same change in that Arrays.asList, or values land under the wrong
     * column.
     */
    private static final List<String> WORK_INFO_HEADS = Arrays.asList("工单编号", "工单标题", "工单类型", "优先级",
            "工单状态", "标签", "创建人", "受理人", "评分", "附件数量", "创建时间", "更新时间");

    @Autowired
    private WorkInfoService workInfoService;

    public void exportWorkInfoListExcel(List<WorkInfo> list, HttpServletResponse response) throws IOException {
        // EasyExcel takes each header column as a list of header rows, so one-element lists give a
        // single header line.
        List<List<String>> head = new ArrayList<>();
        for (String name : WORK_INFO_HEADS) {
            head.add(Collections.singletonList(name));
        }
        List<List<Object>> rows = new ArrayList<>();
        for (WorkInfo w : list) {
            // Null create or update times become "" through DateUtil, so a missing date leaves an
            // empty cell rather than failing.
            rows.add(Arrays.asList(w.getWorkCode(), w.getWorkTitle(), w.getWorkType(), w.getWorkLevel(),
                    workInfoService.getStateName(w.getState()), w.getGroupId(), w.getAddAccountName(),
                    w.getAcceptAccountName(), w.getWorkScore(), w.getFileCount(),
                    DateUtil.getDateTimeString(w.getCreateTime()), DateUtil.getDateTimeString(w.getUpdateTime())));
        }
        // An empty list still produces a sheet that holds only the header row.
        EasyExcel.write(download(response, "工单列表")).head(head).sheet("工单列表").doWrite(rows);
    }

    public void exportEquipmentDrawListExcel(List<EquipmentDraw> list, HttpServletResponse response)
            throws IOException {
        List<EquipmentDrawExcelDto> rows = new ArrayList<>();
        for (EquipmentDraw draw : list) {
            EquipmentDrawExcelDto dto = new EquipmentDrawExcelDto();
            // createTime is left out of the copy because the entity holds a Date while the DTO
            // gets the formatted string set on the next line.
            BeanUtils.copyProperties(draw, dto, "createTime");
            dto.setCreateTime(DateUtil.getDateTimeString(draw.getCreateTime()));
            rows.add(dto);
        }
        EasyExcel.write(download(response, "资产领用列表"), EquipmentDrawExcelDto.class).sheet("资产领用列表").doWrite(rows);
    }

    private static OutputStream download(HttpServletResponse response, String name) throws IOException {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("utf-8");
        // Encoding keeps the Chinese file name ASCII in the header; URLEncoder writes a space as
        // "+", which is replaced by "%20" so browsers don't show plus signs, e.g. "a b" becomes
        // "a%20b.xlsx".
        response.setHeader("Content-Disposition", "attachment;filename="
                + URLEncoder.encode(name, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20") + ".xlsx");
        return response.getOutputStream();
    }
}
