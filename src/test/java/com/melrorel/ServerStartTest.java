/*
 * Smoke test: the full context starts on a random port and the knowledge-base list page answers
 * with HTTP 200.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

class ServerStartTest extends ServerTestBase {

    /**
     * This field hides the protected rest field inherited from ServerTestBase.
     */
    @Autowired
    private TestRestTemplate rest;

    @Test
    void serverStartsAndOpensTheKnowledgeBaseList() {
        ResponseEntity<String> page = rest.getForEntity("/knowledgeBase/list", String.class);
        assertEquals(200, page.getStatusCodeValue());
    }
}
