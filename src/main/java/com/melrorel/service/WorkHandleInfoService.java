/*
 * Service over WorkHandleInfoMapper for work-handling records. It offers paged and unpaged
 * queries, counting, updates, transactional bulk delete, and inserts stamped with a fresh id and
 * creation time. Each method hands its arguments to the mapper, after any stamping.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.WorkHandleInfo;
import com.melrorel.mapper.WorkHandleInfoMapper;
import com.melrorel.util.UUIDUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WorkHandleInfoService {
	
	private static final Logger logger = LoggerFactory.getLogger(WorkHandleInfoService.class);

   @Autowired 
   private WorkHandleInfoMapper workHandleInfoMapper;
    
   @Autowired
   private LogInfoService logInfoService;
    
	
   /**
    * startPage must come right before the mapper call because it pages only the next query on this
    * thread; PageInfo then reads the totals from the returned list.
    */
   public PageInfo selectByParams(Map<String,Object> params,int currPage,int pageSize)  throws Exception {
	   //分页查询
	   PageHelper.startPage(currPage, pageSize);
	   List<WorkHandleInfo> list = workHandleInfoMapper.selectByParams(params);
	   return new PageInfo<>(list);
   }
	 
   /**
    * Id and creation time are always assigned here, overriding any values the caller set.
    */
   public void save(WorkHandleInfo workHandleInfo) throws Exception {
	   workHandleInfo.setId(UUIDUtil.getUUID());
	   workHandleInfo.setCreateTime(new Date());
	   workHandleInfoMapper.save(workHandleInfo);
   }

	/**
	 * All given ids are deleted within one transaction; the return value is the mapper's
	 * affected-row count.
	 */
	@Transactional
	public int deleteById(String[] id) throws Exception {
		return workHandleInfoMapper.deleteById(id);
	}

	public void updateById(WorkHandleInfo workHandleInfo) throws Exception {
		workHandleInfoMapper.updateById(workHandleInfo);
    }
    
    public WorkHandleInfo selectById(String id) throws Exception {
    	return workHandleInfoMapper.selectById(id);
    }
    
    /**
     * Takes the same kind of filter map as selectByParams but skips startPage, so all matching
     * rows are returned.
     */
    public List<WorkHandleInfo> selectAllByParams(Map<String,Object> params)  throws Exception {
		return workHandleInfoMapper.selectAllByParams(params);
	}

	public int countByParams(Map<String,Object> params) throws Exception {
		return workHandleInfoMapper.countByParams(params);
	}
    
}
