/*
 * Manages agent host records through HostInfoMapper: hostname or account lists, paged queries
 * through PageHelper, saving, updating and deleting, plus choosing an icon file from the platform
 * text. The two list methods without a throws clause log a mapper error and return null instead of
 * propagating it, so callers must check for null.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.HostInfo;
import com.melrorel.mapper.HostInfoMapper;
import com.melrorel.util.UUIDUtil;
import com.melrorel.util.mongo.PageResultDto;
import com.melrorel.util.mongo.ParamDto;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 日志采集主机(agent)
 */
@Service
public class HostInfoService {

    private static final Logger logger = LoggerFactory.getLogger(HostInfoService.class);

    /** 有图标的系统类型, 其它按 linux 显示 */
    private static final String[] SYS_IMAGES = {"windows", "darwin", "centos", "ubuntu", "debian", "redhat", "suse", "kylin"};

    @Autowired
    private HostInfoMapper hostInfoMapper;

    /**
     * 全部主机, 查询出错时返回 null (调用方保留原来的主机列表)
     */
    public List<HostInfo> selectAllByParams() {
        // "" means no hostname filter, so all hosts are returned.
        return selectAllByParams("");
    }

    /**
     * 按主机IP模糊查询, hostname 为空时查询全部; 查询出错时返回 null
     */
    public List<HostInfo> selectAllByParams(String hostname) {
        Map<String, Object> params = new HashMap<>();
        params.put("hostname", hostname);
        try {
            return hostInfoMapper.selectAllByParams(params);
        } catch (Exception e) {
            logger.error("查询主机列表错误", e);
            return null;
        }
    }

    /**
     * 账号的主机
     */
    public List<HostInfo> selectAllByAccount(String account) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // Both null and "" are replaced, since StringUtils.isEmpty covers both.
        if (StringUtils.isEmpty(account)) {
            // 空账号不应看到全部主机
            params.put("account", "-");
        }
        return hostInfoMapper.selectAllByParams(params);
    }

    /**
     * 分页查询, 条件为 hostname、state、account 的 eq/like
     */
    public PageResultDto<HostInfo> selectByParams(List<ParamDto> paramDtoList, Integer currPage, Integer pageSize) throws Exception {
        // PageHelper pages only the next mapper query on the current thread, so this call has to
        // stay directly before selectByParamDtos.
        PageHelper.startPage(currPage, pageSize);
        List<HostInfo> list = hostInfoMapper.selectByParamDtos(paramDtoList);
        // PageInfo reads the total and page count that PageHelper attached to the returned list.
        PageInfo<HostInfo> pageInfo = new PageInfo<>(list);
        PageResultDto<HostInfo> result = new PageResultDto<>();
        result.setTotal(pageInfo.getTotal());
        result.setPages((long) pageInfo.getPages());
        result.setPageNum(pageInfo.getPageNum());
        result.setList(pageInfo.getList());
        return result;
    }

    /**
     * 按系统类型设置图标文件名, 如 centos.png; 未知的系统为 linux.png
     */
    public void setSysImage(HostInfo hostInfo) {
        // A null platform becomes "", which matches no name and gives linux.png.
        String platForm = StringUtils.lowerCase(StringUtils.trimToEmpty(hostInfo.getPlatForm()));
        String image = "linux";
        // The first name in SYS_IMAGES order that appears in the lowercased platform wins, e.g.
        // "Kylin Linux V10" gives kylin.png.
        for (String name : SYS_IMAGES) {
            if (platForm.contains(name)) {
                image = name;
                break;
            }
        }
        hostInfo.setSysImage(image + ".png");
    }

    public HostInfo selectById(String id) throws Exception {
        return hostInfoMapper.selectById(id);
    }

    /**
     * 新主机, 生成id, 上报时间为当前时间
     */
    public void save(HostInfo hostInfo) {
        // The id and report time are always overwritten, so an id set by the caller is replaced.
        hostInfo.setId(UUIDUtil.getUUID());
        hostInfo.setCreateTime(new Date());
        // A host saved without a state defaults to "1".
        if (StringUtils.isEmpty(hostInfo.getState())) {
            hostInfo.setState("1");
        }
        hostInfoMapper.save(hostInfo);
    }

    /**
     * 只修改不为 null 的字段
     */
    public void updateById(HostInfo hostInfo) {
        hostInfoMapper.updateById(hostInfo);
    }

    public int deleteById(String[] id) throws Exception {
        // Deletes every id in the array and returns the count the mapper reports.
        return hostInfoMapper.deleteById(id);
    }
}
