/*
 * Declares filtered listing, count, insert, batch delete, update, load by id and account
 * reassignment for knowledge-base entries.
 */
package com.melrorel.mapper;

import com.melrorel.entity.KnowledgeBase;

import java.util.List;
import java.util.Map;

/**
 * 知识库 knowledge_base
 */
public interface KnowledgeBaseMapper {

    /** params: knowTitle (part of the title) */
    List<KnowledgeBase> selectByParams(Map<String, Object> params) throws Exception;

    int countByParams(Map<String, Object> params) throws Exception;

    void save(KnowledgeBase knowledgeBase) throws Exception;

    int deleteById(String[] id) throws Exception;

    /**
     * Returns void, unlike the int-returning updateById of other mappers, so the caller cannot see
     * whether a row matched.
     */
    void updateById(KnowledgeBase knowledgeBase) throws Exception;

    KnowledgeBase selectById(String id) throws Exception;

    /**
     * Its parameters come in a map whose keys the mapping defines.
     */
    void updateToTargetAccount(Map<String, Object> params) throws Exception;
}
