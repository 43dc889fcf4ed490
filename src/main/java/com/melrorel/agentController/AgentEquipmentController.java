/*
 * Exposes the asset-equipment records to outside systems through a token-checked JSON API, where
 * outside systems match records by an openId they supply. Every endpoint parses the raw request
 * body with Hutool and passes it to tokenUtils.preOpenDataAPICheck first; any non-empty result is
 * sent back as the response. Saves and updates copy the known keys onto an Equipment entity, write
 * the equipmentF* keys to an EquipmentExt row through saveEquipmentExtData, and record an
 * EquipmentHandle entry. Listing merges each equipment with its first extension row, and the QR
 * endpoint writes a PNG straight to the servlet response.
 */
package com.melrorel.agentController;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.github.pagehelper.PageInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.melrorel.config.CommonConfig;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.Equipment;
import com.melrorel.entity.EquipmentExt;
import com.melrorel.entity.EquipmentHandle;
import com.melrorel.entity.HostGroup;
import com.melrorel.service.EquipmentExtService;
import com.melrorel.service.EquipmentHandleService;
import com.melrorel.service.EquipmentService;
import com.melrorel.service.HostGroupService;
import com.melrorel.service.LogInfoService;
import com.melrorel.util.ResDataUtils;
import com.melrorel.util.ThreadPoolUtil;
import com.melrorel.util.TokenUtils;
import com.melrorel.util.UUIDUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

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
 * 资产设备接口对外开放的控制器
 * </p>
 */
@Controller
@RequestMapping("/agentEquipmentInfo")
public class AgentEquipmentController {

    /**
     * Shared by all endpoints for token failures, debug dumps of incoming bodies and caught
     * exceptions.
     */
    private static final Logger logger = LoggerFactory.getLogger(AgentEquipmentController.class);

    /**
     * Used only by agentHostGroupList to read the label groups.
     */
    @Resource
    private HostGroupService hostGroupService;
    /**
     * Used only by deleteByOpenId, which writes one log entry per successful delete.
     */
    @Resource
    private LogInfoService logInfoService;
    /**
     * Supplies preOpenDataAPICheck, the gate every endpoint runs on the parsed body before doing
     * any work; an empty return lets the request through.
     */
    @Autowired
    private TokenUtils tokenUtils;
    @Autowired
    private CommonConfig commonConfig;
    /**
     * Holds the main equipment rows; lookups by openId go through selectAllByParams and take the
     * first match.
     */
    @Resource
    private EquipmentService equipmentService;
    /**
     * Receives one EquipmentHandle history row per save or update, and also computes the field
     * diff for updates on a pool thread.
     */
    @Resource
    private EquipmentHandleService equipmentHandleService;
    /**
     * Holds the extension rows keyed by equipment id, where the equipmentF* values live.
     */
    @Resource
    private EquipmentExtService equipmentExtService;

    /**
     * 数据对外开放接口，新增资产设备数据
     *
     * {
     //     "openId": "wgclould_12365",
     //     "name": "设备名称",
     //     "xinghao": "设备型号",
     //     "person": "设备负责人",
     //     "dept": "设备负责人部门id",
     //     "code": "财务编号",
     //     "gongyingshang": "供应商",
     //     "price": "采购价格",
     //     "caigouDate": "采购日期",
     //     "remark": "备注备注",
     //     "weibaoDate": "下次维保日期",
     //     "account": "账号",
     //     "groupId": "归属类型",
     //     "ziChanLeiBie": "资产类别",
     //     "ziChanState": "使用状态",
     //     "ziChanLocation": "存放位置",
     //     "brand": "品牌",
     //     "orderCode": "订单编号",
     //     "contractCode": "合同编号",
     //     "supplierContact": "供应商联系人信息",
     //     "assetDesc": "资产描述",
     //     "assetCategory": "资产分类",
     //     "assetSerialNumber": "资产序列号\\sn号",
     //     "userCode": "使用人工号",
     //     "assetManager": "资产管理人",
     //     "expectServiceLife": "预期使用年限",
     //     "equipmentF0": "资产值",
     //     "equipmentF1": "设备购置型号",
     //     "equipmentF3": "拟报废日期",
     //     "equipmentF4": "实际报废日期",
     //     "equipmentF5": "采购申请订单关联",
     //     "equipmentF6": "预算类型",
     //     "equipmentF7": "审批人",
     //     "equipmentF8": "询价单",
     //     "equipmentF9": "IT设备型号",
     //     "equipmentF10": "资产原值",
     //     "equipmentF11": "开资产卡片单号",
     //     "equipmentF12": "开资产卡片日期",
     //     "equipmentF13": "关联账号",
     //     "equipmentF14": "故障说明",
     //     "equipmentF15": "解决方案",
     //     "equipmentF16": "解决人",
     //     "equipmentF17": "送修原因",
     //     "equipmentF18": "处置理由",
     //     "equipmentF19": "资产处置方式"
     // }
     */
    @ResponseBody
    @RequestMapping("/save")
    public String save(@RequestBody String paramBean) {
        // The body is parsed and cast to a JSONObject before the try block below, so the JSON must
        // be an object for the cast to succeed.
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        // The check runs before anything is logged or read, so a rejected request causes no
        // database work; the returned string is already the response body.
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if(!StringUtils.isEmpty(checkResult)){
            logger.error("数据开放接口错误: "+checkResult);
            return checkResult;
        }
        // Logs the whole request body at debug level, so the token fields are in it too.
        logger.debug("数据开放接口新增资产设备数据-------------"+agentJsonObject.toString());
        // A new entity with no id set; equipmentService.save is expected to assign the id that
        // later steps read back.
        Equipment equipment = new Equipment();
        try {
            // Each block below copies a key only when it is present, so absent keys leave the
            // entity field at its default; getStr turns numbers and other JSON values into their
            // string form, for example a price of 12.5 is stored as "12.5".
            if(null!= agentJsonObject.get("openId")){
                equipment.setOpenId( agentJsonObject.getStr("openId"));
            }
            if(null!= agentJsonObject.get("name")){
                equipment.setName( agentJsonObject.getStr("name"));
            }
            if(null!= agentJsonObject.get("xinghao")){
                equipment.setXinghao( agentJsonObject.getStr("xinghao"));
            }
            if(null!= agentJsonObject.get("person")){
                equipment.setPerson( agentJsonObject.getStr("person"));
            }
            if(null!= agentJsonObject.get("dept")){
                equipment.setDept( agentJsonObject.getStr("dept"));
            }
            if(null!= agentJsonObject.get("code")){
                equipment.setCode( agentJsonObject.getStr("code"));
            }
            if(null!= agentJsonObject.get("gongyingshang")){
                equipment.setGongyingshang( agentJsonObject.getStr("gongyingshang"));
            }
            if(null!= agentJsonObject.get("price")){
                equipment.setPrice( agentJsonObject.getStr("price"));
            }
            if(null!= agentJsonObject.get("caigouDate")){
                equipment.setCaigouDate( agentJsonObject.getStr("caigouDate"));
            }
            if(null!= agentJsonObject.get("remark")){
                equipment.setRemark( agentJsonObject.getStr("remark"));
            }
            if(null!= agentJsonObject.get("weibaoDate")){
                equipment.setWeibaoDate( agentJsonObject.getStr("weibaoDate"));
            }
            if(null!= agentJsonObject.get("account")){
                equipment.setAccount( agentJsonObject.getStr("account"));
            }
            if(null!= agentJsonObject.get("groupId")){
                equipment.setGroupId( agentJsonObject.getStr("groupId"));
            }
            if(null!= agentJsonObject.get("ziChanLeiBie")){
                equipment.setZiChanLeiBie( agentJsonObject.getStr("ziChanLeiBie"));
            }
            if(null!= agentJsonObject.get("ziChanState")){
                equipment.setZiChanState( agentJsonObject.getStr("ziChanState"));
            }
            if(null!= agentJsonObject.get("ziChanLocation")){
                equipment.setZiChanLocation( agentJsonObject.getStr("ziChanLocation"));
            }
            if(null!= agentJsonObject.get("brand")){
                equipment.setBrand( agentJsonObject.getStr("brand"));
            }
            if(null!= agentJsonObject.get("orderCode")){
                equipment.setOrderCode( agentJsonObject.getStr("orderCode"));
            }
            if(null!= agentJsonObject.get("contractCode")){
                equipment.setContractCode( agentJsonObject.getStr("contractCode"));
            }
            if(null!= agentJsonObject.get("supplierContact")){
                equipment.setSupplierContact( agentJsonObject.getStr("supplierContact"));
            }
            if(null!= agentJsonObject.get("assetDesc")){
                equipment.setAssetDesc( agentJsonObject.getStr("assetDesc"));
            }
            if(null!= agentJsonObject.get("assetCategory")){
                equipment.setAssetCategory( agentJsonObject.getStr("assetCategory"));
            }
            if(null!= agentJsonObject.get("assetSerialNumber")){
                equipment.setAssetSerialNumber( agentJsonObject.getStr("assetSerialNumber"));
            }
            if(null!= agentJsonObject.get("userCode")){
                equipment.setUserCode( agentJsonObject.getStr("userCode"));
            }
            if(null!= agentJsonObject.get("assetManager")){
                equipment.setAssetManager( agentJsonObject.getStr("assetManager"));
            }
            if(null!= agentJsonObject.get("expectServiceLife")){
                equipment.setExpectServiceLife( agentJsonObject.getStr("expectServiceLife"));
            }
            // Saves the main row first, because both the extension row and the history row are
            // keyed by the id it leaves on the entity.
            equipmentService.save(equipment);

            // Passing false makes the helper create and save a new extension row with its own
            // UUID. If the helper fails it logs and returns null, and this method still goes on
            // and reports success.
            this.saveEquipmentExtData(equipment.getId(), agentJsonObject, false);

            // Writes a history entry against the new equipment id, with a fixed account name that
            // marks the change as coming from the open API.
            EquipmentHandle equipmentHandle = new EquipmentHandle();
            equipmentHandle.setAccountName("数据开放接口新增");
            equipmentHandle.setWorkContent("数据开放接口新增资产设备数据");
            equipmentHandle.setEquipmentInfoId(equipment.getId());
            equipmentHandleService.save(equipmentHandle);
        }catch (Exception e) {
            logger.error("解析数据开放接口新增资产设备数据错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
        // On success the response carries the caller's own openId, or null if the body had none,
        // rather than the generated id.
        return ResDataUtils.resetSuccessJson(equipment.getOpenId());
    }


    /**
     * 数据对外开放接口，根据openId 更新资产设备数据
     *  openId为第三方系统每条数据的唯一一个标记
     *
     * {
     //     "openId": "wgclould_12365",
     //     "name": "设备名称",
     //     "xinghao": "设备型号",
     //     "person": "设备负责人",
     //     "dept": "设备负责人部门id",
     //     "code": "财务编号",
     //     "gongyingshang": "供应商",
     //     "price": "采购价格",
     //     "caigouDate": "采购日期",
     //     "remark": "备注备注",
     //     "weibaoDate": "下次维保日期",
     //     "account": "账号",
     //     "groupId": "归属类型",
     //     "ziChanLeiBie": "资产类别",
     //     "ziChanState": "使用状态",
     //     "ziChanLocation": "存放位置",
     //     "brand": "品牌",
     //     "orderCode": "订单编号",
     //     "contractCode": "合同编号",
     //     "supplierContact": "供应商联系人信息",
     //     "assetDesc": "资产描述",
     //     "assetCategory": "资产分类",
     //     "assetSerialNumber": "资产序列号\\sn号",
     //     "userCode": "使用人工号",
     //     "assetManager": "资产管理人",
     //     "expectServiceLife": "预期使用年限",
     //     "equipmentF0": "资产值",
     //     "equipmentF1": "设备购置型号",
     //     "equipmentF3": "拟报废日期",
     //     "equipmentF4": "实际报废日期",
     //     "equipmentF5": "采购申请订单关联",
     //     "equipmentF6": "预算类型",
     //     "equipmentF7": "审批人",
     //     "equipmentF8": "询价单",
     //     "equipmentF9": "IT设备型号",
     //     "equipmentF10": "资产原值",
     //     "equipmentF11": "开资产卡片单号",
     //     "equipmentF12": "开资产卡片日期",
     //     "equipmentF13": "关联账号",
     //     "equipmentF14": "故障说明",
     //     "equipmentF15": "解决方案",
     //     "equipmentF16": "解决人",
     //     "equipmentF17": "送修原因",
     //     "equipmentF18": "处置理由",
     //     "equipmentF19": "资产处置方式"
     }
     *
     */
    @ResponseBody
    @RequestMapping("/updateByOpenId")
    public String updateByOpenId(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if(!StringUtils.isEmpty(checkResult)){
            logger.error("数据开放接口错误: "+checkResult);
            return checkResult;
        }
        // openId is mandatory here because it is the only way the record is found. Only a missing
        // key is rejected; an empty string passes and is used as the lookup value.
        if(null==agentJsonObject.getStr("openId")){
            return ResDataUtils.resetErrorJson("Missing require parameters");
        }
        logger.debug("数据开放接口更新资产设备数据-------------"+agentJsonObject.toString());
        // A new, mostly empty entity instead of the loaded one, so it carries only the id and the
        // keys the caller actually sent.
        Equipment equipment = new Equipment();
        try {
            if(null!= agentJsonObject.get("openId")){
                equipment.setOpenId( agentJsonObject.getStr("openId"));
            }
            // Looks up by openId and uses only the first match, so if several rows share an
            // openId, only that one is updated.
            String openId = agentJsonObject.getStr("openId");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("openId", openId);
            List<Equipment> equipmentList = equipmentService.selectAllByParams(params);

            Equipment equipmentOld = new Equipment();
            // The loaded row is kept as equipmentOld so the diff further down can compare before
            // and after. With no match the method returns early and nothing is written.
            if (equipmentList.size() > 0) {
                equipment.setId(equipmentList.get(0).getId());
                equipmentOld = equipmentList.get(0);
            }else{
                return ResDataUtils.resetErrorJson("Data not find");
            }
            // Same copy-if-present rules as in save: a key left out of the body leaves the
            // matching field null on this partial entity.
            if(null!= agentJsonObject.get("name")){
                equipment.setName( agentJsonObject.getStr("name"));
            }
            if(null!= agentJsonObject.get("xinghao")){
                equipment.setXinghao( agentJsonObject.getStr("xinghao"));
            }
            if(null!= agentJsonObject.get("person")){
                equipment.setPerson( agentJsonObject.getStr("person"));
            }
            if(null!= agentJsonObject.get("dept")){
                equipment.setDept( agentJsonObject.getStr("dept"));
            }
            if(null!= agentJsonObject.get("code")){
                equipment.setCode( agentJsonObject.getStr("code"));
            }
            if(null!= agentJsonObject.get("gongyingshang")){
                equipment.setGongyingshang( agentJsonObject.getStr("gongyingshang"));
            }
            if(null!= agentJsonObject.get("price")){
                equipment.setPrice( agentJsonObject.getStr("price"));
            }
            if(null!= agentJsonObject.get("caigouDate")){
                equipment.setCaigouDate( agentJsonObject.getStr("caigouDate"));
            }
            if(null!= agentJsonObject.get("remark")){
                equipment.setRemark( agentJsonObject.getStr("remark"));
            }
            if(null!= agentJsonObject.get("weibaoDate")){
                equipment.setWeibaoDate( agentJsonObject.getStr("weibaoDate"));
            }
            if(null!= agentJsonObject.get("account")){
                equipment.setAccount( agentJsonObject.getStr("account"));
            }
            if(null!= agentJsonObject.get("groupId")){
                equipment.setGroupId( agentJsonObject.getStr("groupId"));
            }
            if(null!= agentJsonObject.get("ziChanLeiBie")){
                equipment.setZiChanLeiBie( agentJsonObject.getStr("ziChanLeiBie"));
            }
            if(null!= agentJsonObject.get("ziChanState")){
                equipment.setZiChanState( agentJsonObject.getStr("ziChanState"));
            }
            if(null!= agentJsonObject.get("ziChanLocation")){
                equipment.setZiChanLocation( agentJsonObject.getStr("ziChanLocation"));
            }
            if(null!= agentJsonObject.get("brand")){
                equipment.setBrand( agentJsonObject.getStr("brand"));
            }
            if(null!= agentJsonObject.get("orderCode")){
                equipment.setOrderCode( agentJsonObject.getStr("orderCode"));
            }
            if(null!= agentJsonObject.get("contractCode")){
                equipment.setContractCode( agentJsonObject.getStr("contractCode"));
            }
            if(null!= agentJsonObject.get("supplierContact")){
                equipment.setSupplierContact( agentJsonObject.getStr("supplierContact"));
            }
            if(null!= agentJsonObject.get("assetDesc")){
                equipment.setAssetDesc( agentJsonObject.getStr("assetDesc"));
            }
            if(null!= agentJsonObject.get("assetCategory")){
                equipment.setAssetCategory( agentJsonObject.getStr("assetCategory"));
            }
            if(null!= agentJsonObject.get("assetSerialNumber")){
                equipment.setAssetSerialNumber( agentJsonObject.getStr("assetSerialNumber"));
            }
            if(null!= agentJsonObject.get("userCode")){
                equipment.setUserCode( agentJsonObject.getStr("userCode"));
            }
            if(null!= agentJsonObject.get("assetManager")){
                equipment.setAssetManager( agentJsonObject.getStr("assetManager"));
            }
            if(null!= agentJsonObject.get("expectServiceLife")){
                equipment.setExpectServiceLife( agentJsonObject.getStr("expectServiceLife"));
            }
            // Writes the partial entity by the id found above. Whether null fields overwrite
            // stored values depends on updateById.
            equipmentService.updateById(equipment);

            // With ifUpdate true the helper neither assigns an id nor saves; it only builds the
            // extension from the equipmentF* keys, and this call then updates the row by equipment
            // id. A null return, from an empty id or a failure inside the helper, skips the
            // update.
            EquipmentExt equipmentExt = this.saveEquipmentExtData(equipment.getId(), agentJsonObject, true);
            if(null != equipmentExt) {
                equipmentExtService.updateByEquipmentId(equipmentExt);
            }

            // The history row is written on the request thread before the diff task starts, so it
            // is in place even if that task later fails.
            EquipmentHandle equipmentHandle = new EquipmentHandle();
            equipmentHandle.setAccountName("数据开放接口修改数据");
            equipmentHandle.setWorkContent("数据开放接口修改资产设备数据");
            equipmentHandle.setEquipmentInfoId(equipment.getId());
            equipmentHandleService.save(equipmentHandle);
            // The copy exists because equipmentOld is assigned twice and so cannot be captured by
            // the lambda; equipment is assigned once and can be captured as it is.
            Equipment finalEquipmentOld = equipmentOld;
            Runnable runnable = () -> {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setRealName("数据开放接口");
                equipmentHandleService.diffEquipmentData(equipment, finalEquipmentOld,accountInfo);
            };
            // The diff runs on the shared pool, after this method may already have returned, so
            // its errors never reach the caller or the catch block below. It compares the partial
            // new entity with the full old row.
            ThreadPoolUtil.executor.execute(runnable);
        }catch (Exception e) {
            logger.error("解析数据开放接口修改资产设备数据错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
        // Returns the caller's openId, which was confirmed to be non-null earlier in this method.
        return ResDataUtils.resetSuccessJson(equipment.getOpenId());
    }

    /**
     * 数据对外开放接口，查询资产设备列表
     *
     * page  当前页
     * pageSize 每页的记录数
     * name 资产名称
     * account 资产账号
     * groupId 归属类型
     * ziChanLeiBie 资产类别
     * ziChanState 使用状态
     * assetCategory 资产分类
     * openId 外部系统的openid
     *
     * @param paramBean
     * @return
     */
    @ResponseBody
    @RequestMapping("agentList")
    public String agentList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if(!StringUtils.isEmpty(checkResult)){
            logger.error("数据开放接口错误: "+checkResult);
            return checkResult;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Both paging values must be present as integers; getInt returns null for a missing key,
        // and that case is rejected before any query runs.
        if(null==agentJsonObject.getInt("page") || null==agentJsonObject.getInt("pageSize")){
            return ResDataUtils.resetErrorJson("Missing require parameters");
        }
        // Each filter is added only when non-empty, so an empty string for name or openId means no
        // filter rather than a match on empty. Unlike the save paths, these checks use isEmpty.
        if(!StringUtils.isEmpty(agentJsonObject.getStr("name"))){
            params.put("name", agentJsonObject.get("name").toString());
        }
        if(!StringUtils.isEmpty(agentJsonObject.getStr("account"))){
            params.put("account", agentJsonObject.get("account").toString());
        }
        if(!StringUtils.isEmpty(agentJsonObject.getStr("groupId"))){
            params.put("groupId", agentJsonObject.get("groupId").toString());
        }
        if(!StringUtils.isEmpty(agentJsonObject.getStr("ziChanLeiBie"))){
            params.put("ziChanLeiBie", agentJsonObject.getStr("ziChanLeiBie"));
        }
        if(!StringUtils.isEmpty(agentJsonObject.getStr("ziChanState"))){
            params.put("ziChanState", agentJsonObject.getStr("ziChanState"));
        }
        if(!StringUtils.isEmpty(agentJsonObject.getStr("assetCategory"))){
            params.put("assetCategory", agentJsonObject.getStr("assetCategory"));
        }
        if(!StringUtils.isEmpty(agentJsonObject.getStr("openId"))){
            params.put("openId", agentJsonObject.getStr("openId"));
        }
        try {
            // The page number and page size are passed through as given; the filters go in the
            // params map built above.
            PageInfo pageInfo = equipmentService.selectByParams(params,agentJsonObject.getInt("page"), agentJsonObject.getInt("pageSize"));
            List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
            for(Object object : pageInfo.getList()){
                JSONObject jsonObject = JSONUtil.parseObj(object);
                // The cast expects the page list to hold Equipment objects; the JSON copy above is
                // taken before it, so the id read here matches the row being built.
                Equipment equipment = (Equipment)object;

                List<EquipmentExt> equipmentExtList = equipmentExtService.selectByEquipmentId(equipment.getId());
                // Only the first extension row is merged, and only when one exists, so equipment
                // without extension data is returned with its base fields alone.
                if(equipmentExtList.size() > 0){
                    EquipmentExt equipmentExt=equipmentExtList.get(0);
                    JSONObject jsonObjectExt = JSONUtil.parseObj(equipmentExt);
                    // putAll overwrites, so when both objects have the same key the extension's
                    // value replaces the equipment's in the output.
                    jsonObject.putAll(jsonObjectExt);
                }
                jsonObjectList.add(jsonObject);
            }
            // Swaps the entity list for the merged JSON objects in the same PageInfo, so the
            // paging totals computed by the query are kept as they were.
            pageInfo.setList(jsonObjectList);
            return ResDataUtils.resetSuccessJson(pageInfo);
        }catch (Exception e) {
            logger.error("数据开放接口查询列表错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }


    /**
     * 数据对外开放接口，删除资产设备数据（openId 为必填项，其它条件可以不填）
     *  openId为第三方系统每条数据的唯一一个标记
     * {"openId":"wgclould_12366"}
     *
     */
    @ResponseBody
    @RequestMapping("deleteByOpenId")
    public String deleteByOpenId(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if(!StringUtils.isEmpty(checkResult)){
            logger.error("数据开放接口错误: "+checkResult);
            return checkResult;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // A missing openId is rejected here and an empty one a few lines below, so deletion never
        // runs with a blank lookup value.
        if(null==agentJsonObject.getStr("openId")){
            return ResDataUtils.resetErrorJson("Missing require parameters");
        }
        try {
            String openId = agentJsonObject.getStr("openId");
            if (StringUtils.isEmpty(openId)) {
                return ResDataUtils.resetErrorJson("Missing require parameters");
            }
            params.put("openId", openId);
            // Only the first row with this openId is deleted; any other rows with the same openId
            // are left in place.
            List<Equipment> equipmentList = equipmentService.selectAllByParams(params);
            if(equipmentList.size()>0){
                Equipment equipment = equipmentList.get(0);
                // Both delete calls take an array of ids, so the single id is split on commas; an
                // id with no comma gives a one-element array.
                equipmentService.deleteById(equipment.getId().split(","));
                equipmentExtService.deleteByEquipmentId(equipment.getId().split(","));

                // Logs the openId plus name and model, so the log entry still identifies the asset
                // after the row is gone; the type is passed as the fixed string "2".
                logInfoService.save("数据开放接口删除资产设备信息：" + equipment.getOpenId(), "资产信息：" + equipment.getName()+"，"+equipment.getXinghao(), "2");
                return ResDataUtils.resetSuccessJson(null);
            }else{
                return ResDataUtils.resetErrorJson("Data not find");
            }
        }catch (Exception e) {
            logger.error("数据开放接口删除数据错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

    /**
     * 根据资产设备的id或openId,生成资产设备的二维码
     * openId 为自己系统设备的编号记录
     * @param paramBean
     * @param response
     * @return
     */
    @ResponseBody
    @RequestMapping("getEquipmentQRCode")
    public String getEquipmentQRCode(@RequestBody String paramBean,HttpServletResponse response) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if(!StringUtils.isEmpty(checkResult)){
            logger.error("数据开放接口错误: "+checkResult);
            return checkResult;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        String id = agentJsonObject.getStr("id");
        String openId = agentJsonObject.getStr("openId");
        // At least one of id or openId is required; when both are given, id wins and openId is
        // ignored.
        if(StringUtils.isEmpty(openId) && StringUtils.isEmpty(id)){
            return ResDataUtils.resetErrorJson("Missing require parameters");
        }
        try {
            // Resolves an openId to the internal id through its first match, so both ways in end
            // at the same selectById call below.
            if(StringUtils.isEmpty(id)){
                params.put("openId", openId);
                List<Equipment> equipmentList = equipmentService.selectAllByParams(params);
                if(equipmentList.size()<=0){
                    return ResDataUtils.resetErrorJson("Data not find");
                }
                Equipment equipment = equipmentList.get(0);
                id = equipment.getId();
            }
            // Encoding hints: error-correction level M, UTF-8 text so non-ASCII content survives,
            // and a one-module quiet zone to keep the image tight.
            Map<EncodeHintType, Object> map = new HashMap<EncodeHintType, Object>();
            map.put(EncodeHintType.ERROR_CORRECTION,
                    ErrorCorrectionLevel.M);
            map.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 设置图片的边距
            map.put(EncodeHintType.MARGIN, 1);

            // The id is loaded again even when it came from the openId lookup, so an id supplied
            // directly by the caller is also checked to exist.
            Equipment equipment = equipmentService.selectById(id);
            if(null == equipment){
                return ResDataUtils.resetErrorJson("Data not find");
            }
            // The text placed in the code comes from the service, not from this method.
            String data = equipmentService.getQRCodeData(equipment);

            MultiFormatWriter writer = new MultiFormatWriter();
            // Asks for 290 by 290 pixels. The width and height are then read back from the matrix,
            // so the loops below follow whatever size the encoder actually produced.
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 290, 290, map);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            BufferedImage image = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set modules become opaque black and unset ones opaque white; with
                    // TYPE_INT_RGB the alpha byte is dropped, so the values are plain black and
                    // white.
                    image.setRGB(x, y, bitMatrix.get(x, y) ? 0xff000000 : 0xFFFFFFFF);
                }
            }

            // The PNG bytes go straight into the servlet output stream. The empty string returned
            // next adds no text to the body, while the error paths above still return JSON text
            // instead of an image.
            ImageIO.write(image, "png", response.getOutputStream());
            return "";
        } catch (Exception e) {
            logger.error("生成资产设备二维码错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

    /**
     * 数据对外开放接口，查询标签列表
     * groupName 标签名称
     * @param paramBean
     * @return
     */
    @ResponseBody
    @RequestMapping("agentHostGroupList")
    public String agentHostGroupList(@RequestBody String paramBean) {
        JSONObject agentJsonObject = (JSONObject) JSONUtil.parse(paramBean);
        String checkResult = tokenUtils.preOpenDataAPICheck(agentJsonObject);
        if(!StringUtils.isEmpty(checkResult)){
            logger.error("数据开放接口错误: "+checkResult);
            return checkResult;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Only a null check is made here, unlike the isEmpty checks in agentList, so an empty
        // groupName is still passed as a filter.
        if(null != agentJsonObject.get("groupName")){
            params.put("groupName", agentJsonObject.get("groupName").toString());
        }
        try {
            // The second argument is passed as null, and the whole matching list is returned with
            // no paging.
            List<HostGroup> hostGroups = hostGroupService.selectAllByParams(params, null);
            return ResDataUtils.resetSuccessJson(hostGroups);
        }catch (Exception e) {
            logger.error("数据接口查询标签列表错误", e);
            return ResDataUtils.resetErrorJson("系统处理异常，请稍后重试");
        }
    }

    /**
     * Builds an extension row from the equipmentF0 to equipmentF19 keys for the given equipment
     * id. In create mode (ifUpdate false) it assigns a UUID and saves the row itself. In update
     * mode it only returns the object for the caller to update by equipment id. It returns null on
     * an empty id or on any exception, which it logs and absorbs, so callers must allow for null.
     */
    private EquipmentExt saveEquipmentExtData(String equipmentInfoId,JSONObject agentJsonObject,boolean ifUpdate){
        try{
            // Without an equipment id the row could not be linked, so nothing is built; in save
            // this happens if the main save left no id.
            if(StringUtils.isEmpty(equipmentInfoId)){
                return null;
            }
            EquipmentExt equipmentExt = new EquipmentExt();
            // In update mode no id is set, because the row is found by equipment id instead.
            if(!ifUpdate){
                equipmentExt.setId(UUIDUtil.getUUID());
            }
            equipmentExt.setEquipmentInfoId(equipmentInfoId);
            // Same copy-if-present rules as in the endpoints: absent keys stay null on the object,
            // so in update mode the effect on stored columns depends on updateByEquipmentId.
            if(null != agentJsonObject.get("equipmentF0")){
                equipmentExt.setEquipmentF0(agentJsonObject.getStr("equipmentF0"));
            }
            if(null != agentJsonObject.get("equipmentF1")){
                equipmentExt.setEquipmentF1(agentJsonObject.getStr("equipmentF1"));
            }
            if(null != agentJsonObject.get("equipmentF2")){
                equipmentExt.setEquipmentF2(agentJsonObject.getStr("equipmentF2"));
            }
            if(null != agentJsonObject.get("equipmentF3")){
                equipmentExt.setEquipmentF3(agentJsonObject.getStr("equipmentF3"));
            }
            if(null != agentJsonObject.get("equipmentF4")){
                equipmentExt.setEquipmentF4(agentJsonObject.getStr("equipmentF4"));
            }
            if(null != agentJsonObject.get("equipmentF5")){
                equipmentExt.setEquipmentF5(agentJsonObject.getStr("equipmentF5"));
            }
            if(null != agentJsonObject.get("equipmentF6")){
                equipmentExt.setEquipmentF6(agentJsonObject.getStr("equipmentF6"));
            }
            if(null != agentJsonObject.get("equipmentF7")){
                equipmentExt.setEquipmentF7(agentJsonObject.getStr("equipmentF7"));
            }
            if(null != agentJsonObject.get("equipmentF8")){
                equipmentExt.setEquipmentF8(agentJsonObject.getStr("equipmentF8"));
            }
            if(null != agentJsonObject.get("equipmentF9")){
                equipmentExt.setEquipmentF9(agentJsonObject.getStr("equipmentF9"));
            }
            if(null != agentJsonObject.get("equipmentF10")){
                equipmentExt.setEquipmentF10(agentJsonObject.getStr("equipmentF10"));
            }
            if(null != agentJsonObject.get("equipmentF11")){
                equipmentExt.setEquipmentF11(agentJsonObject.getStr("equipmentF11"));
            }
            if(null != agentJsonObject.get("equipmentF12")){
                equipmentExt.setEquipmentF12(agentJsonObject.getStr("equipmentF12"));
            }
            if(null != agentJsonObject.get("equipmentF12")){
                equipmentExt.setEquipmentF12(agentJsonObject.getStr("equipmentF12"));
            }
            if(null != agentJsonObject.get("equipmentF13")){
                equipmentExt.setEquipmentF13(agentJsonObject.getStr("equipmentF13"));
            }
            if(null != agentJsonObject.get("equipmentF14")){
                equipmentExt.setEquipmentF14(agentJsonObject.getStr("equipmentF14"));
            }
            if(null != agentJsonObject.get("equipmentF15")){
                equipmentExt.setEquipmentF15(agentJsonObject.getStr("equipmentF15"));
            }
            if(null != agentJsonObject.get("equipmentF16")){
                equipmentExt.setEquipmentF16(agentJsonObject.getStr("equipmentF16"));
            }
            if(null != agentJsonObject.get("equipmentF17")){
                equipmentExt.setEquipmentF17(agentJsonObject.getStr("equipmentF17"));
            }
            if(null != agentJsonObject.get("equipmentF18")){
                equipmentExt.setEquipmentF18(agentJsonObject.getStr("equipmentF18"));
            }
            if(null != agentJsonObject.get("equipmentF19")){
                equipmentExt.setEquipmentF19(agentJsonObject.getStr("equipmentF19"));
            }
            // createTime is set to now in both modes, so an update also replaces the stored
            // creation time if the update writes that column.
            equipmentExt.setCreateTime(new Date());
            // Only create mode saves here; in update mode the caller does the write.
            if(!ifUpdate) {
                equipmentExtService.save(equipmentExt);
            }
            return equipmentExt;
        }catch (Exception e){
            logger.error("保存资产设备从表数据错误", e);
            return null;
        }
    }

}
