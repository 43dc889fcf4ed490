/*
 * Exercises the work-order flow through the agent JSON endpoints, the browser pages, MockMvc with
 * a chosen session account, and the code generator. Most tests create their own order through
 * submit, which clears earlier orders of that title, posts a new one, and looks it up by title to
 * get its id. That id then feeds the receive, handle and score calls, which must come in that
 * order for scoring to be accepted. Notifications are checked by counting matching lines in
 * captured standard output, and access rules by the view and model that MockMvc returns.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.LogInfo;
import com.melrorel.entity.WorkInfo;
import com.melrorel.service.WorkInfoService;
import com.melrorel.util.DateUtil;
import com.melrorel.util.HostUtil;
import com.melrorel.util.WorkCodeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * OutputCaptureExtension lets a test take a CapturedOutput parameter that holds what was printed
 * while it ran.
 */
@ExtendWith(OutputCaptureExtension.class)
class WorkOrderTest extends ServerTestBase {

    @Autowired
    private WorkInfoService workInfoService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private MockMvc mvc;

    private String submit(String title, String workPrivate) throws Exception {
        // Deleting by title keeps exactly one match for the lookup below, whatever earlier runs
        // left in MariaDB.
        jdbc.update("delete from work_info where work_title = ?", title);
        assertEquals("success", post("/agentSubmitWorkInfo/save", "{\"title\":\"" + title
                + "\",\"content\":\"c\",\"addAccount\":\"admin\",\"acceptAccount\":\"admin\",\"workType\":\"咨询\","
                + "\"workLevel\":\"1\",\"workPrivate\":\"" + workPrivate + "\"}").getStr("result"));
        Map<String, Object> params = new HashMap<>();
        params.put("workTitle", title);
        List<WorkInfo> saved = workInfoService.selectAllByParams(params);
        // This fails if an order with the same title survived the delete.
        assertEquals(1, saved.size());
        return saved.get(0).getId();
    }

    @Test
    void workOrderIsReceivedHandledScoredAndShown() throws Exception {
        String id = submit("wo-life", "2");
        // This is the start of a JSON body, and each call appends its own fields and the closing
        // brace.
        String ids = "{\"id\":\"" + id + "\",";
        assertEquals("success", post("/agentSubmitWorkInfo/receiveWork", ids + "\"handleAccount\":\"admin\"}").getStr("result"));
        // State '5' finishes the order, which scoring requires.
        assertEquals("success", post("/agentSubmitWorkInfo/handleWork",
                ids + "\"handleAccount\":\"admin\",\"state\":\"5\",\"workContent\":\"fixed\"}").getStr("result"));
        assertEquals("success", post("/agentSubmitWorkInfo/scoreWork",
                ids + "\"addAccount\":\"admin\",\"workScore\":\"5\"}").getStr("result"));
        // Reads state and score back from MariaDB to confirm both updates were stored.
        WorkInfo done = workInfoService.selectById(id);
        assertEquals("5", done.getState());
        assertEquals("5", done.getWorkScore());
        // handled without acceptAccount: the operation log is still written
        assertTrue(mongoTemplate.exists(Query.query(Criteria.where("title").is("管理员通过数据接口处理工单：wo-life")), LogInfo.class));

        assertTrue(rest.getForObject("/myWorkInfo/list?workTitle=wo-life", String.class).contains("wo-life"));
        String view = rest.getForObject("/myWorkInfo/view?id=" + id, String.class);
        // The view must show the handling text and the finished-state label.
        assertTrue(view.contains("fixed") && view.contains("已完成"));
        assertEquals(200, rest.getForEntity("/reportInfo/viewReport?days=30", String.class).getStatusCodeValue());
        // Excel export is refused with the professional-version notice.
        assertTrue(rest.getForObject("/myWorkInfo/exportListExcel", String.class).contains("professional version"));
    }

    /** Waits up to ten seconds for the notification threads to log the account and title so many times. */
    private boolean notified(CapturedOutput output, String accountAndTitle, int times) throws Exception {
        // Counts occurrences across all output captured so far in this test, so earlier lines with
        // the same text count toward times.
        for (int i = 0; i < 100 && StringUtils.countMatches(output.getOut(), "通知账号" + accountAndTitle) < times; i++) {
            Thread.sleep(100);
        }
        // Counts once more after the loop, so the result reflects the final output whether the
        // loop ended early or ran out at ten seconds.
        return StringUtils.countMatches(output.getOut(), "通知账号" + accountAndTitle) >= times;
    }

    @Test
    void acceptorIsNotifiedOfProcessingAndScore(CapturedOutput output) throws Exception {
        String id = submit("wo-notify", "2");
        String ids = "{\"id\":\"" + id + "\",";
        // set to processing without a new acceptAccount: the current acceptor is notified, after the notice of the new order
        assertEquals("success", post("/agentSubmitWorkInfo/handleWork", ids + "\"handleAccount\":\"admin\",\"state\":\"2\"}").getStr("result"));
        // Waits for two matching lines rather than one, since the submission already produced a
        // line with this text.
        assertTrue(notified(output, "admin：工单处理提醒：wo-notify", 2));
        // The order is finished before scoring, because scoring an unfinished order is refused.
        assertEquals("success", post("/agentSubmitWorkInfo/handleWork", ids + "\"handleAccount\":\"admin\",\"state\":\"5\"}").getStr("result"));
        assertEquals("success", post("/agentSubmitWorkInfo/scoreWork", ids + "\"addAccount\":\"admin\",\"workScore\":\"5\"}").getStr("result"));
        assertTrue(notified(output, "admin：工单已评分提醒：wo-notify", 1));
    }

    @Test
    void handlePageFinishesAnOrderWithAFile() throws Exception {
        String id = submit("wo-handle", "2");
        // The handle page's form must post to /myWorkInfo/handleWork, the path used next.
        assertTrue(rest.getForObject("/workInfoPrivate/viewHandleWork?id=" + id, String.class).contains("/myWorkInfo/handleWork"));
        // postForm also attaches note.txt, which must then appear on the handle page.
        postForm("/myWorkInfo/handleWork", "id", id, "state", "5", "acceptAccount", "admin", "workContent", "done by page");
        assertEquals("5", workInfoService.selectById(id).getState());
        String page = rest.getForObject("/myWorkInfo/viewHandleWork?id=" + id, String.class);
        assertTrue(page.contains("done by page") && page.contains("note.txt"));
        // An unknown id still yields a 2xx page rather than an error status.
        assertTrue(rest.getForEntity("/myWorkInfo/view?id=no-such-id", String.class).getStatusCode().is2xxSuccessful());
    }

    @Test
    void closedOrUnfinishedOrdersAndBadTokensAreRefused() throws Exception {
        // The wgToken in this body replaces the default, since post adds TOKEN only when the key
        // is absent.
        assertEquals("Token is error",
                post("/agentSubmitWorkInfo/save", "{\"wgToken\":\"wrong\",\"title\":\"x\"}").getStr("msg"));
        String id = submit("wo-refuse", "2");
        String ids = "{\"id\":\"" + id + "\",";
        // Scoring a just-submitted order is refused with the not-yet-finished message.
        assertEquals("工单未处理完成，无法处理", post("/agentSubmitWorkInfo/scoreWork",
                ids + "\"addAccount\":\"admin\",\"workScore\":\"5\"}").getStr("msg"));
        // State '3' is rejected, and the message names processing, rejected and finished as the
        // only settable states.
        assertEquals("工单状态只能设置为处理中，已拒绝，已完成这三种状态", post("/agentSubmitWorkInfo/handleWork",
                ids + "\"handleAccount\":\"admin\",\"state\":\"3\"}").getStr("msg"));
        // Its reply is not checked, but afterwards receiving the order is refused as already
        // ended.
        post("/agentSubmitWorkInfo/handleWork", ids + "\"handleAccount\":\"admin\",\"state\":\"4\"}");
        assertEquals("工单已经结束，无法处理", post("/agentSubmitWorkInfo/receiveWork",
                ids + "\"handleAccount\":\"admin\"}").getStr("msg"));
    }

    @Test
    void privateOrdersListOnlyInThePrivateList() throws Exception {
        // workPrivate '1' makes this a private order.
        submit("wo-private", "1");
        assertTrue(rest.getForObject("/workInfoPrivate/list?workTitle=wo-private", String.class).contains("wo-private"));
        // Each open order is matched by its JSON text, so the title anywhere in the serialized
        // order counts as a match.
        assertTrue(post("/agentSubmitWorkInfo/queryOpenList", "{\"acceptAccount\":\"admin\"}").getJSONArray("data")
                .stream().noneMatch(w -> w.toString().contains("wo-private")));
    }

    @Test
    void anotherAccountsOrderIsShownOnlyToItsAcceptor() throws Exception {
        String id = submit("wo-others", "1");
        // This session account differs from admin, who accepts the submitted order.
        AccountInfo clerk = new AccountInfo();
        clerk.setAccount("clerk1");
        clerk.setRole("user");
        String[] pages = { "/myWorkInfo/view", "/myWorkInfo/viewHandleWork", "/workInfoPrivate/view", "/workInfoPrivate/viewHandleWork" };
        for (String page : pages) {
            // While admin is the acceptor, each of the four pages must render error/500 for this
            // account.
            mvc.perform(get(page).param("id", id).sessionAttr(HostUtil.SESSION_ACCOUNT, clerk)).andExpect(view().name("error/500"));
        }
        // Once clerk1 is made the acceptor directly in the table, all four pages must load the
        // order into the model as workInfo.
        jdbc.update("update work_info set accept_account = 'clerk1' where id = ?", id);
        for (String page : pages) {
            mvc.perform(get(page).param("id", id).sessionAttr(HostUtil.SESSION_ACCOUNT, clerk))
                    .andExpect(model().attribute("workInfo", hasProperty("workTitle", is("wo-others"))));
        }
    }

    @Test
    void workCodesContinueTodaysHighestSequence() {
        // Today's date as eight digits, matching the date part of a code.
        String today = DateUtil.getCurrentDate().replace("-", "");
        // initials ending in a digit, an unparseable code, and a higher sequence from an earlier day
        String last = WorkCodeUtil.getMaxSeqStr(List.of("bad", "A1" + today + "0002", "ZS202001019999"));
        // Codes are initials, eight date digits and a four-digit sequence. 'bad' is skipped and
        // the earlier day's 9999 is ignored, so today's 0002 leads to 0003, and the initials come
        // out as A1 from a1.
        assertEquals("A1" + today + "0003", WorkCodeUtil.generateCode(last, "a1"));
    }
}
