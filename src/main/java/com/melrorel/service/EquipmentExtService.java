/*
 * Manages user-defined extension fields for equipment, stored as one EquipmentExt row per
 * equipment with properties equipmentF0 to equipmentF19. setEquipmentExtColNames reads the field
 * names from a properties file into the shared StaticKeys.EQUIPMENT_EXT_DTO_LIST. That list must
 * be loaded before setExtValueHandle can show any fields: it copies the definitions, fills them
 * from the stored row and puts them on the model. saveFormData replaces the stored row from
 * request parameters. All three do nothing unless StaticKeys.LICENSE_STATE equals "1".
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.dto.EquipmentExtDynDto;
import com.melrorel.entity.EquipmentExt;
import com.melrorel.mapper.EquipmentExtMapper;
import com.melrorel.util.PropertyUtil;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.staticvar.StaticKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;

@Service
public class EquipmentExtService {

  private static final Logger logger = LoggerFactory.getLogger(EquipmentExtService.class);
  private static final String EXT_CONFIG_FILE = "/config/equipmentExt.properties";
  private static final String EXT_FIELD_PREFIX = "equipmentF";
  /**
   * Inclusive upper bound, so valid indices are 0 to 19, which is twenty fields.
   */
  private static final int EXT_FIELD_MAX_INDEX = 19;
  /**
   * Allows one or two digits, so "99" still matches; the range check against EXT_FIELD_MAX_INDEX
   * is done separately.
   */
  private static final Pattern EXT_KEY_PATTERN = Pattern.compile("^equipmentF(\\d{1,2})$");

  @Autowired
  private EquipmentExtMapper equipmentExtMapper;

  public PageInfo<EquipmentExt> selectByParams(Map<String, Object> params, int currPage,
      int pageSize) throws Exception {
    PageHelper.startPage(currPage, pageSize);
    List<EquipmentExt> list = equipmentExtMapper.selectByParams(params);
    return new PageInfo<>(list);
  }

  public void save(EquipmentExt equipmentExt) throws Exception {
    equipmentExt.setId(UUIDUtil.getUUID());
    equipmentExt.setCreateTime(new Date());
    equipmentExtMapper.save(equipmentExt);
  }

  /**
   * Nothing is saved when the id is empty or the license state is not "1".
   */
  @Transactional(rollbackFor = Exception.class)
  public void saveFormData(String equipmentInfoId, HttpServletRequest request) {
    if (StringUtils.isEmpty(equipmentInfoId)) {
      return;
    }
    if (!StaticKeys.LICENSE_STATE.equals("1")) {
      return;
    }
    try {
      // Rows for each comma-separated id are deleted first; the single new row then stores
      // equipmentInfoId exactly as passed.
      String[] ids = equipmentInfoId.split(",");
      equipmentExtMapper.deleteByEquipmentId(ids);
      EquipmentExt equipmentExt = new EquipmentExt();
      equipmentExt.setId(UUIDUtil.getUUID());
      equipmentExt.setEquipmentInfoId(equipmentInfoId);
      BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(equipmentExt);
      // Reads request parameters equipmentF0 to equipmentF19 by the same names as the bean
      // properties. Absent or empty parameters leave that property as the new entity has it.
      for (int i = 0; i <= EXT_FIELD_MAX_INDEX; i++) {
        String name = EXT_FIELD_PREFIX + i;
        String val = request.getParameter(name);
        if (StringUtils.isNotEmpty(val)) {
          bw.setPropertyValue(name, val);
        }
      }
      equipmentExt.setCreateTime(new Date());
      equipmentExtMapper.save(equipmentExt);
    } catch (Exception e) {
      logger.error("保存资产设备从表数据错误", e);
      throw new IllegalStateException("保存资产设备从表数据错误", e);
    }
  }

  /**
   * The model always receives equipmentExtFieldList. It is empty when unlicensed or no fields are
   * configured, and may be partial if copying or filling fails.
   */
  public void setExtValueHandle(String equipmentInfoId, Model model) {
    List<EquipmentExtDynDto> dataExList = new ArrayList<>();
    try {
      if (StaticKeys.LICENSE_STATE.equals("1")) {
        List<EquipmentExtDynDto> source = StaticKeys.EQUIPMENT_EXT_DTO_LIST;
        // Each definition is copied so that values filled for one equipment never change the
        // shared list; the source value serves as the default.
        for (EquipmentExtDynDto tmp : source) {
          EquipmentExtDynDto dto = new EquipmentExtDynDto();
          dto.setKey(tmp.getKey());
          dto.setName(tmp.getName());
          dto.setValue(tmp.getValue());
          dto.setOrderNum(tmp.getOrderNum());
          dataExList.add(dto);
        }
        if (!StringUtils.isEmpty(equipmentInfoId)) {
          fillExtValues(equipmentInfoId, dataExList);
        }
      }
    } catch (Exception e) {
      logger.error("组装资产设备自定义扩展字段错误", e);
    }
    model.addAttribute("equipmentExtFieldList", dataExList);
  }

  /**
   * Only the first row returned is used. Keys with no readable property on EquipmentExt are
   * skipped. A null or empty stored value keeps the definition's default.
   */
  private void fillExtValues(String equipmentInfoId, List<EquipmentExtDynDto> dataExList)
      throws Exception {
    EquipmentExt tmpExt;
    List<EquipmentExt> equipmentExtList = this.selectByEquipmentId(equipmentInfoId);
    if (equipmentExtList == null || equipmentExtList.isEmpty()) {
      return;
    }
    tmpExt = equipmentExtList.get(0);
    BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(tmpExt);
    for (EquipmentExtDynDto dto : dataExList) {
      if (bw.isReadableProperty(dto.getKey())) {
        Object propValue = bw.getPropertyValue(dto.getKey());
        if (propValue != null && !"".equals(propValue)) {
          dto.setValue(propValue.toString());
        }
      }
    }
  }

  /**
   * A null or empty properties map leaves the previously loaded list in place; any error is logged
   * and also keeps it.
   */
  public void setEquipmentExtColNames() {
    try {
      if (!StaticKeys.LICENSE_STATE.equals("1")) {
        return;
      }
      String filePath = StaticKeys.JAR_PATH + EXT_CONFIG_FILE;
      Map<String, String> mapColNames = PropertyUtil.getKeys(filePath);
      if (mapColNames == null || mapColNames.isEmpty()) {
        return;
      }
      List<EquipmentExtDynDto> newList = new ArrayList<>();
      for (Map.Entry<String, String> entry : mapColNames.entrySet()) {
        String key = entry.getKey() == null ? "" : entry.getKey().trim();
        Matcher matcher = EXT_KEY_PATTERN.matcher(key);
        // Keys are trimmed before matching. "equipmentF7" is kept with order 7, "equipmentF25"
        // matches the pattern but exceeds 19, and "equipmentFx" does not match; the last two are
        // logged and skipped.
        if (!matcher.matches()
            || Integer.parseInt(matcher.group(1)) > EXT_FIELD_MAX_INDEX) {
          logger.warn("资产扩展字段配置的键不合法，已忽略：{}", entry.getKey());
          continue;
        }
        EquipmentExtDynDto dto = new EquipmentExtDynDto();
        dto.setKey(key);
        dto.setName(StringUtils.trimToEmpty(entry.getValue()));
        dto.setOrderNum(Integer.valueOf(matcher.group(1)));
        newList.add(dto);
      }
      // Sorting by the numeric index puts equipmentF2 before equipmentF10, the reverse of plain
      // string order.
      newList.sort(Comparator.comparingInt(EquipmentExtDynDto::getOrderNum));
      // The shared list is replaced as a whole with an unmodifiable one, so readers such as
      // setExtValueHandle see either the old or the new list, never a half-built one.
      StaticKeys.EQUIPMENT_EXT_DTO_LIST = Collections.unmodifiableList(newList);
      logger.info("当前已使用自定义资产扩展字段");
    } catch (Exception e) {
      logger.error("解析自定义资产扩展字段错误", e);
    }
  }

  @Transactional
  public int deleteById(String[] id) throws Exception {
    return equipmentExtMapper.deleteById(id);
  }

  public EquipmentExt selectById(String id) throws Exception {
    return equipmentExtMapper.selectById(id);
  }

  public int countByParams(Map<String, Object> params) throws Exception {
    return equipmentExtMapper.countByParams(params);
  }

  public List<EquipmentExt> selectByEquipmentId(String equipmentInfoId) throws Exception {
    return equipmentExtMapper.selectByEquipmentId(equipmentInfoId);
  }

  @Transactional
  public int deleteByEquipmentId(String[] equipmentInfoId) throws Exception {
    return equipmentExtMapper.deleteByEquipmentId(equipmentInfoId);
  }

  public int updateByEquipmentId(EquipmentExt equipmentExt) throws Exception {
    return equipmentExtMapper.updateByEquipmentId(equipmentExt);
  }

}
