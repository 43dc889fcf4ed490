package com.melrorel.mapper;

import com.melrorel.entity.HostGroup;

import java.util.List;
import java.util.Map;

/**
 * 标签 host_group
 */
public interface HostGroupMapper {

    /** params: account, groupName */
    List<HostGroup> selectAllByParams(Map<String, Object> params) throws Exception;
}
