/*
 * Passes account queries straight to AccountInfoMapper and adds a lookup of one account by its
 * name.
 */
package com.melrorel.service;

import com.melrorel.entity.AccountInfo;
import com.melrorel.mapper.AccountInfoMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountInfoService {

    @Autowired
    private AccountInfoMapper accountInfoMapper;

    public List<AccountInfo> selectAllByParams(Map<String, Object> params) throws Exception {
        return accountInfoMapper.selectAllByParams(params);
    }

    /**
     * The account of that name, or null where there is none.
     */
    public AccountInfo selectByAccount(String account) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Only the account key is set, so accounts in any role or state match.
        params.put("account", account);
        List<AccountInfo> list = accountInfoMapper.selectAllByParams(params);
        // Takes the first row when several match, so the mapper's ordering decides which. An empty
        // list gives null rather than an exception.
        return list.isEmpty() ? null : list.get(0);
    }
}
