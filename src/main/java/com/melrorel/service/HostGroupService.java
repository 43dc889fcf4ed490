/*
 * Reads host groups through HostGroupMapper, either as a list restricted to the caller's account
 * or to turn a comma-separated list of group ids into names.
 */
package com.melrorel.service;

import com.melrorel.entity.HostGroup;
import com.melrorel.mapper.HostGroupMapper;
import com.melrorel.util.HostUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HostGroupService {

    @Autowired
    private HostGroupMapper hostGroupMapper;

    /**
     * With a request, a non-admin account sees only its own groups; a null request lists all.
     */
    public List<HostGroup> selectAllByParams(Map<String, Object> params, HttpServletRequest request)
            throws Exception {
        if (request != null) {
            // HostUtil adds its account conditions to the caller's own params map, so that map is
            // changed by this call.
            HostUtil.addAccountquery(request, params);
        }
        return hostGroupMapper.selectAllByParams(params);
    }

    /**
     * Turns comma-separated group ids into their names, comma-separated; unknown ids are skipped.
     */
    public String returnGroupNames(String groupIds) throws Exception {
        if (StringUtils.isEmpty(groupIds)) {
            return "";
        }
        Map<String, String> names = new HashMap<>();
        // Every call loads all groups and builds an id-to-name map before resolving the ids.
        for (HostGroup hostGroup : hostGroupMapper.selectAllByParams(new HashMap<>())) {
            names.put(hostGroup.getId(), hostGroup.getGroupName());
        }
        List<String> result = new ArrayList<>();
        // Ids are matched exactly as split, without trimming; output keeps the input order and
        // repeats duplicates, e.g. "1,9,2" with 9 unknown gives "name1,name2".
        for (String id : groupIds.split(",")) {
            if (names.containsKey(id)) {
                result.add(names.get(id));
            }
        }
        return String.join(",", result);
    }
}
