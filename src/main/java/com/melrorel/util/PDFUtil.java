/*
 * Builds landscape A4 PDF reports for a purchase order, an asset, or an asset change record, and
 * streams each one straight into an HTTP servlet response as a downloadable file. The three public
 * export methods share one sequence: set the download headers, load a bold and a normal 14-point
 * Chinese font, create the page, bind a PdfWriter to the response stream, open, add paragraphs,
 * and close in a finally block. Most fields are written as a label paragraph followed by a value
 * paragraph, with a fixed 25-point leading. The asset export instead uses a private helper that
 * puts label and value on one line. Exceptions raised while writing are printed, not rethrown.
 */
package com.melrorel.util;

import cn.hutool.core.collection.CollectionUtil;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.RectangleReadOnly;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.melrorel.entity.Equipment;
import com.melrorel.entity.EquipmentChange;
import com.melrorel.entity.OrderInfo;
import com.melrorel.entity.OrderInstance;
import com.melrorel.entity.WorkFileInfo;
import com.melrorel.util.staticvar.StaticKeys;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFUtil {
	
	/**
	 * Starts a background thread that logs one info message through the class logger and then
	 * ends; no other member in this class calls it.
	 */
	private void testThread() {
		 new Thread(() -> {
			 logger.info("启动子线程测试");
	        }).start();
	}
	
	private static final Logger logger = LoggerFactory.getLogger(PDFUtil.class);
	
	public static void exportPDF(OrderInfo orderInfo,List<OrderInstance> orderInstanceList,List<WorkFileInfo> workFileInfoList,HttpServletResponse response) throws Exception {
		// The download name is a timestamp from DateUtil, the Chinese word for purchase order, and
		// the order code. A null order code is appended as the text "null".
		String fileName = DateUtil.getCurrentDateTimeNoChar()+"_采购订单"+orderInfo.getOrderCode();
		response.setContentType("application/pdf");
		response.setCharacterEncoding("utf-8");
		// The name is URL-encoded as UTF-8 so the Chinese characters fit in an HTTP header.
		// URLEncoder also turns any space into "+".
		String encodedFileName = URLEncoder.encode(fileName,"UTF-8");
		// Headers are set before the response stream is obtained below, because a servlet ignores
		// headers added after the response is committed. The ".pdf" suffix is appended after
		// encoding, so it stays literal.
		response.addHeader("Content-Disposition","filename="+encodedFileName+".pdf");
		//中文正文字体
		Font titlefont = null;
		Font content = null;
		try {
			// Loads the iText built-in Chinese Song font with horizontal UCS-2 encoding; the false
			// flag means the font is not embedded in the file. If this fails, the exception is
			// printed and both fonts stay null.
			BaseFont bfChinese= BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			titlefont= new Font(bfChinese, 14, Font.BOLD);
			content= new Font(bfChinese, 14, Font.NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//横向
		Document document = new Document(new RectangleReadOnly(842, 595));
		// iText margins are in left, right, top, bottom order, in points.
		document.setMargins(50, 50, 60, 60);
		// Everything from here that can fail is caught below, so a failure produces a truncated
		// PDF rather than an exception to the caller. Only the header and encoding steps above can
		// propagate.
		try {
			// 固定行间距
			float fixedLeadingVal = 25;
			// 1. 创建PdfWriter实例
			PdfWriter.getInstance(document, response.getOutputStream());
			// 设置pdf属性
			document.addTitle("采购订单信息PDF");
			// 3. 打开文档
			document.open();
			//1.基本信息
			document.add(new Paragraph(fixedLeadingVal,"采购订单ID：  ", titlefont));
			// Each value is concatenated with a trailing space, so a null getter result prints as
			// "null " rather than failing.
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderCode() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"采购订单标题：  ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderTitle() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"供应商：  ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderGys() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"采购时间： ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderDate() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"经办人： ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderJbr() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"供应商联系人：  ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderContact() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"供应商联系方式： ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderPhone() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"不含税总价： ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getTotalAmount() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"含税总价： ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getTotalAmountTax() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"备注说明： ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,orderInfo.getOrderRemark() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"采购订单创建时间：", titlefont));
			// The creation time is formatted by DateUtil and, unlike the fields above, gets no
			// trailing space.
			document.add(new Paragraph(fixedLeadingVal,DateUtil.getDateTimeString(orderInfo.getCreateTime()), content));
			document.add(new Paragraph(fixedLeadingVal,"采购订单附件信息：", titlefont));
			// CollectionUtil.isEmpty treats both null and an empty list as no attachments, which
			// prints a single "无" paragraph. That paragraph uses the default leading, not the
			// fixed 25.
			if(CollectionUtil.isEmpty(workFileInfoList)) {
				document.add(new Paragraph("无", content));
			}else {
				for (WorkFileInfo workFileInfo : workFileInfoList) {
					document.add(new Paragraph(fixedLeadingVal,workFileInfo.getFileName(), content));
				}
			}
            // A paragraph holding one space acts as a blank separator line before the detail
            // section.
            document.add(new Paragraph(" "));
            //2.明细信息
            document.add(new Paragraph("以下为采购订单明细：", titlefont));
            // Unlike the attachment list, this list is iterated directly: an empty list leaves
            // only the heading above, while a null list throws inside the try, is printed by the
            // catch, and the document is still closed.
            for (OrderInstance orderInstance : orderInstanceList) {
            	// Builds one comma-separated line per item from six getters. For example, name
            	// Pen, model A4, quantity 2 and unit price 1.5 start as
            	// "商品名称：Pen，规格型号：A4，数量：2，单价：1.5，…". Null fields appear as "null".
            	String orderInsStr="商品名称："+orderInstance.getProdName()+"，规格型号："+orderInstance.getProdDesc()+"，数量："+orderInstance.getProdNum()+"，单价："+orderInstance.getProdUnitPrice()+"，不含税总价："+orderInstance.getTotalAmount()+"，含税总价："+orderInstance.getTotalAmountTax();
				document.add(new Paragraph(fixedLeadingVal, orderInsStr, content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the document flushes the finished PDF to the response. It runs in finally,
			// so content added before a failure is still sent.
			document.close();
		}
}
	
	/**
	 * 添加pdf内容：分块
	 * @param document
	 * @param leading
	 * @param name
	 * @param value
	 * @param titlefont
	 * @param content
	 */
	private static void addInlineField(Document document, float leading, String name, String value, Font titlefont, Font content)
	        throws DocumentException {
	    // The paragraph gets the caller's leading, so inline fields keep the same line spacing as
	    // the stand-alone paragraphs.
	    Paragraph p = new Paragraph(leading);
	    // The label gets a full-width colon and the bold font, and the value follows on the same
	    // line in the normal font. A null name is concatenated as "null".
	    p.add(new Chunk(name + "：", titlefont));
	    // A null value becomes an empty chunk, so the line shows just the label. Callers in this
	    // class already pass "无" for blank values.
	    p.add(new Chunk(value == null ? "" : value, content));
	    document.add(p);
	}

	/**
	 * 导出资产信息
	 * @param equipment
	 * @param workFileInfoList
	 * @param response
	 * @throws Exception
	 */
	public static void exportEquipmentPDF(Equipment equipment,List<WorkFileInfo> workFileInfoList,HttpServletResponse response) throws Exception {
		// A null asset name is appended as "null" in the download file name.
		String fileName = DateUtil.getCurrentDateTimeNoChar()+"_资产详情"+equipment.getName();
		response.setContentType("application/pdf");
		response.setCharacterEncoding("utf-8");
		String encodedFileName = URLEncoder.encode(fileName,"UTF-8");
		response.addHeader("Content-Disposition","filename="+encodedFileName+".pdf");
		Font titlefont = null;
		Font content = null;
		try {
			//中文正文字体
			BaseFont bfChinese= BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			titlefont= new Font(bfChinese, 14, Font.BOLD);
			content= new Font(bfChinese, 14, Font.NORMAL);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		//横向
		Document document = new Document(new RectangleReadOnly(842, 595));
		document.setMargins(50, 50, 60, 60);
		try {
			// 固定行间距
			float fixedLeadingVal = 25;
			// 1. 创建PdfWriter实例
			PdfWriter.getInstance(document, response.getOutputStream());
			// 设置pdf属性
			document.addTitle("资产信息PDF");
			// 3. 打开文档
			document.open();
			
			//1.基本信息
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentName"), StringUtils.isNotBlank(equipment.getName()) ? equipment.getName() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentCode"), StringUtils.isNotBlank(equipment.getCode()) ? equipment.getCode() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentXinghao"), StringUtils.isNotBlank(equipment.getXinghao()) ? equipment.getXinghao() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentDept"), StringUtils.isNotBlank(equipment.getDept()) ? equipment.getDept() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentPerson"), StringUtils.isNotBlank(equipment.getPerson()) ? equipment.getPerson() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentCaigouDate"), StringUtils.isNotBlank(equipment.getCaigouDate()) ? equipment.getCaigouDate() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentGongyingshang"), StringUtils.isNotBlank(equipment.getGongyingshang()) ? equipment.getGongyingshang() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentPrice"), StringUtils.isNotBlank(equipment.getPrice()) ? equipment.getPrice() : "无",titlefont,content);
			// The tag row appears only when the common config's host group setting is exactly the
			// string "true". It prints the raw group id under the fixed label "标签".
			if("true".equals(BeanHelperUtil.getCommonConfig().getHostGroup())) {
				addInlineField(document, fixedLeadingVal, "标签", StringUtils.isNotBlank(equipment.getGroupId()) ? equipment.getGroupId() : "无",titlefont,content);
			}
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("ziChanLeiBie"), StringUtils.isNotBlank(equipment.getZiChanLeiBie()) ? equipment.getZiChanLeiBie() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("ziChanState"), StringUtils.isNotBlank(equipment.getZiChanState()) ? equipment.getZiChanState() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentBrand"), StringUtils.isNotBlank(equipment.getBrand()) ? equipment.getBrand() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentSupplierContact"), StringUtils.isNotBlank(equipment.getSupplierContact()) ? equipment.getSupplierContact() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentAssetDesc"), StringUtils.isNotBlank(equipment.getAssetDesc()) ? equipment.getAssetDesc() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentAssetCategory"), StringUtils.isNotBlank(equipment.getAssetCategory()) ? equipment.getAssetCategory() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentAssetSerialNumber"), StringUtils.isNotBlank(equipment.getAssetSerialNumber()) ? equipment.getAssetSerialNumber() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentUserCode"), StringUtils.isNotBlank(equipment.getUserCode()) ? equipment.getUserCode() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentAssetManager"), StringUtils.isNotBlank(equipment.getAssetManager()) ? equipment.getAssetManager() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentExpectServiceLife"), StringUtils.isNotBlank(equipment.getExpectServiceLife()) ? equipment.getExpectServiceLife() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentOrderCode"), StringUtils.isNotBlank(equipment.getOrderCode()) ? equipment.getOrderCode() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentContractCode"), StringUtils.isNotBlank(equipment.getContractCode()) ? equipment.getContractCode() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("ziChanLocation"), StringUtils.isNotBlank(equipment.getZiChanLocation()) ? equipment.getZiChanLocation() : "无",titlefont,content);
			addInlineField(document, fixedLeadingVal, StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentWeibaoDate"), StringUtils.isNotBlank(equipment.getWeibaoDate()) ? equipment.getWeibaoDate() : "无",titlefont,content);
			// The remark is not inline: its label and value go in two separate paragraphs, so the
			// value starts on its own line below the label.
			document.add(new Paragraph(fixedLeadingVal,StaticKeys.EQUIPMENT_COLNAMES_MAP.get("equipmentRemark")+"：  ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,StringUtils.isNotBlank(equipment.getRemark()) ? equipment.getRemark() : "无",content));
			// These two labels are literal Chinese text rather than entries from the column-name
			// map.
			addInlineField(document, fixedLeadingVal, "所属账号", StringUtils.isNotBlank(equipment.getAccount()) ? equipment.getAccount() : "无",titlefont,content);
			// The creation time skips the blank check and is passed through DateUtil formatting as
			// is.
			addInlineField(document, fixedLeadingVal, "创建时间", DateUtil.getDateTimeString(equipment.getCreateTime()),titlefont,content);
			
			document.add(new Paragraph(fixedLeadingVal,"附件信息：", titlefont));
			if(CollectionUtil.isEmpty(workFileInfoList)) {
				document.add(new Paragraph("无", content));
			}else {
				for (WorkFileInfo workFileInfo : workFileInfoList) {
					document.add(new Paragraph(fixedLeadingVal,workFileInfo.getFileName(), content));
				}
			}
           
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			document.close();
		}
}
	
	/**
	 * 资产变更信息导出
	 * @param equipmentChange
	 * @param workFileInfoList
	 * @param response
	 * @throws Exception
	 */
	public static void exportEquipmentChangePDF(EquipmentChange equipmentChange,List<WorkFileInfo> workFileInfoList,HttpServletResponse response) throws Exception {
		// The change type defaults to "处置". Code "1" maps to "维修" and "3" to "盘点"; any other code,
		// including null, keeps the default. The checks use "1".equals(...), so a null code does
		// not throw.
		String changeType="处置";
		if("1".equals(equipmentChange.getChangeType())) {
			changeType="维修";
		}
		if("3".equals(equipmentChange.getChangeType())) {
			changeType="盘点";
		}
		// The change type appears in the file name, the document title and the date label, so all
		// three always use the same wording.
		String fileName = DateUtil.getCurrentDateTimeNoChar()+"_资产"+changeType+"详情";
		response.setContentType("application/pdf");
		response.setCharacterEncoding("utf-8");
		String encodedFileName = URLEncoder.encode(fileName,"UTF-8");
		// As in the other exports, headers are set before the writer obtains the response stream.
		response.addHeader("Content-Disposition","filename="+encodedFileName+".pdf");
		Font titlefont = null;
		Font content = null;
		try {
			//中文正文字体
			BaseFont bfChinese= BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			titlefont= new Font(bfChinese, 14, Font.BOLD);
			content= new Font(bfChinese, 14, Font.NORMAL);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		//横向
		Document document = new Document(new RectangleReadOnly(842, 595));
		document.setMargins(50, 50, 60, 60);
		try {
			// 固定行间距
			float fixedLeadingVal = 25;
			// 1. 创建PdfWriter实例
			PdfWriter.getInstance(document, response.getOutputStream());
			// 设置pdf属性
			document.addTitle("资产"+changeType+"信息PDF");
			// 3. 打开文档
			document.open();
			//1.基本信息
			document.add(new Paragraph(fixedLeadingVal,"标题：  ", titlefont));
			// Values are concatenated with a trailing space, so null fields print as "null "
			// instead of "无".
			document.add(new Paragraph(fixedLeadingVal,equipmentChange.getChangeName() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,changeType+"日期：  ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,equipmentChange.getChangeDate() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"备注说明：  ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,equipmentChange.getChangeDesc() + " ", content));
			document.add(new Paragraph(fixedLeadingVal,"添加时间：  ", titlefont));
			document.add(new Paragraph(fixedLeadingVal,DateUtil.getDateTimeString(equipmentChange.getCreateTime()), content));
			document.add(new Paragraph(fixedLeadingVal,"附件信息：", titlefont));
			// Null or empty attachment lists print "无" with the default leading; otherwise each
			// file name gets its own paragraph.
			if(CollectionUtil.isEmpty(workFileInfoList)) {
				document.add(new Paragraph("无", content));
			}else {
				for (WorkFileInfo workFileInfo : workFileInfoList) {
					document.add(new Paragraph(fixedLeadingVal,workFileInfo.getFileName(), content));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally sends whatever was added to the response, even after a printed
			// exception.
			document.close();
		}
	}

}
