package com.melrorel.mapper;

import com.melrorel.entity.AccountInfo;

import java.util.List;
import java.util.Map;

/**
 * 账号 account_info
 */
public interface AccountInfoMapper {

    /** params: account, role, state */
    List<AccountInfo> selectAllByParams(Map<String, Object> params) throws Exception;
}
