/*
 * Service over KnowledgeBaseMapper for knowledge base entries. It pages and counts queries, stamps
 * new entries with an id and creation time, deletes in a transaction, updates entries and writes
 * log entries through LogInfoService. Every method except saveLog hands its arguments straight to
 * the mapper.
 */
package com.melrorel.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.melrorel.entity.KnowledgeBase;
import com.melrorel.mapper.KnowledgeBaseMapper;
import com.melrorel.util.HostUtil;
import com.melrorel.util.UUIDUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class KnowledgeBaseService {

   @Autowired 
   private KnowledgeBaseMapper knowledgeBaseMapper;
    
   @Autowired
   private LogInfoService logInfoService;
    
	
   /**
    * startPage applies only to the next query on the calling thread, so nothing may run between it
    * and the mapper call.
    */
   public PageInfo<KnowledgeBase> selectByParams(Map<String,Object> params,int currPage,int pageSize)  throws Exception {
	   //分页查询
	   PageHelper.startPage(currPage, pageSize);
	   List<KnowledgeBase> list = knowledgeBaseMapper.selectByParams(params);
	   return new PageInfo<>(list);
   }
	 
   /**
    * A new UUID and the current time replace whatever the caller set, so each call adds a new
    * entry.
    */
   public void save(KnowledgeBase knowledgeBase) throws Exception {
	   knowledgeBase.setId(UUIDUtil.getUUID());
	   knowledgeBase.setCreateTime(new Date());
	   knowledgeBaseMapper.save(knowledgeBase);
   }

	/**
	 * All listed ids are deleted within one transaction; the return value is the mapper's row
	 * count.
	 */
	@Transactional
	public int deleteById(String[] id) throws Exception {
		return knowledgeBaseMapper.deleteById(id);
	}

	public void updateById(KnowledgeBase knowledgeBase) throws Exception {
		knowledgeBaseMapper.updateById(knowledgeBase);
    }
    
    public KnowledgeBase selectById(String id) throws Exception {
    	return knowledgeBaseMapper.selectById(id);
    }

	public int countByParams(Map<String,Object> params) throws Exception {
		return knowledgeBaseMapper.countByParams(params);
	}

	public void updateToTargetAccount(Map<String, Object> params) throws  Exception {
		knowledgeBaseMapper.updateToTargetAccount(params);
	}

    /**
     * Skips a null entry; otherwise the log text names the requesting account, the action and the
     * entry title.
     */
    public void saveLog(HttpServletRequest request, String action, KnowledgeBase knowledgeBase) {
    	if(null ==  knowledgeBase) {
    		return;
    	}
        logInfoService.save(HostUtil.getAccountByRequest(request).getAccount() + action + "知识库信息：" + knowledgeBase.getKnowTitle(),
                "知识库信息：" + knowledgeBase.getKnowTitle(), "2");
    }
    
}
