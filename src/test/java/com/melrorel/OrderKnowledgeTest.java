/*
 * Tests purchase orders with their detail rows, and knowledge base entries, through form posts,
 * page fetches and MockMvc calls with a session account. Detail rows are read back as product
 * names, and the order test shows that a refused save leaves earlier rows in place and that a
 * plain user cannot delete. The knowledge test follows the attachment link from the view page and
 * checks that a guest cannot open the editor.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.OrderInfo;
import com.melrorel.entity.OrderInstance;
import com.melrorel.service.OrderInfoService;
import com.melrorel.service.OrderInstanceService;
import com.melrorel.util.HostUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

class OrderKnowledgeTest extends ServerTestBase {

    @Autowired
    private OrderInfoService orderInfoService;
    @Autowired
    private OrderInstanceService orderInstanceService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private MockMvc mvc;

    /**
     * Returns the product names of an order's detail rows in the order the service lists them.
     */
    private List<String> rows(String orderId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("orderInfoId", orderId);
        return orderInstanceService.selectAllByParams(params).stream()
                .map(OrderInstance::getProdName).collect(Collectors.toList());
    }

    @Test
    void orderIsSavedWithItsRowsEditedViewedAndDeleted() throws Exception {
        // Detail fields are numbered by suffix, prodName_1 and prodName_2 here with orderIndex 2,
        // and both rows must come back in that order.
        postForm("/orderInfo/save", "orderTitle", "po-one", "orderIndex", "2",
                "prodName_1", "toner", "prodName_2", "paper", "prodNum_2", "10");
        Map<String, Object> params = new HashMap<>();
        params.put("orderTitle", "po-one");
        OrderInfo order = orderInfoService.selectAllByParams(params).get(0);
        assertEquals(List.of("toner", "paper"), rows(order.getId()));

        // Resaving with the id replaces the rows: paper in row 2 is gone and ink in row 3 is
        // added, leaving toner and ink.
        postForm("/orderInfo/save", "id", order.getId(), "orderTitle", "po-one", "orderIndex", "3",
                "prodName_1", "toner", "prodName_3", "ink");
        assertEquals(List.of("toner", "ink"), rows(order.getId()));
        // a master row or a detail row that the database refuses leaves the stored rows as they were
        postForm("/orderInfo/save", "orderTitle", "t".repeat(300), "orderIndex", "1", "prodName_1", "orphan");
        // Counting by product name shows no detail row was stored for the refused 300-character
        // title.
        assertEquals(0, jdbc.queryForObject("select count(*) from order_instance where prod_name = 'orphan'", Integer.class));
        // This time the order itself is valid and only its single 300-character product name is
        // too long.
        postForm("/orderInfo/save", "id", order.getId(), "orderTitle", "po-one", "orderIndex", "1", "prodName_1", "p".repeat(300));
        assertEquals(List.of("toner", "ink"), rows(order.getId()));
        String view = rest.getForObject("/orderInfo/view?id=" + order.getId(), String.class);
        assertTrue(view.contains("ink") && view.contains("note.txt"));
        assertTrue(rest.getForObject("/orderInfo/exportPDF?id=" + order.getId(), String.class).contains("professional version"));
        // A plain user's delete must leave the order in place, while the later delete through rest
        // removes it.
        AccountInfo clerk = new AccountInfo();
        clerk.setAccount("clerk1");
        clerk.setRole("user");
        mvc.perform(get("/orderInfo/del").param("id", order.getId()).sessionAttr(HostUtil.SESSION_ACCOUNT, clerk));
        assertEquals(1, orderInfoService.selectAllByParams(params).size());
        rest.getForObject("/orderInfo/del?id=" + order.getId(), String.class);
        assertTrue(orderInfoService.selectAllByParams(params).isEmpty());
    }

    @Test
    void knowledgeEntryKeepsItsUploadedFileAndOnlyAdminsEdit() throws Exception {
        postForm("/knowledgeBase/save", "knowTitle", "kb-printer", "knowContent", "steps");
        String id = jdbc.queryForObject("select id from knowledge_base where know_title = 'kb-printer'", String.class);
        String view = rest.getForObject("/knowledgeBase/view?id=" + id, String.class);
        // Cuts the /uploadFile/ link of the attachment named note.txt out of the view HTML and
        // fetches it; the file must return its text unchanged.
        String filePath = view.replaceAll("(?s).*href=\"(/uploadFile/[^\"]+)\">note.txt.*", "$1");
        assertEquals("attached text", rest.getForObject(filePath, String.class));

        AccountInfo guest = new AccountInfo();
        guest.setAccount("guest1");
        guest.setRole("guest");
        // A guest opening the editor must end on the error/500 view, and the delete through rest
        // must then remove the entry.
        mvc.perform(get("/knowledgeBase/edit").param("id", id).sessionAttr(HostUtil.SESSION_ACCOUNT, guest))
                .andExpect(view().name("error/500"));
        rest.getForObject("/knowledgeBase/del?id=" + id, String.class);
        assertEquals(0, jdbc.queryForObject("select count(*) from knowledge_base where id = ?", Integer.class, id));
    }
}
