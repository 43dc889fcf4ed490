/*
 * Drives the equipment module of the running server through its HTTP entry points and checks the
 * outcome straight in the database with JdbcTemplate and the mappers. Each test first deletes the
 * rows its own keys could collide with, so reruns on a shared database start from the same state.
 * The agent API test saves, updates, lists and deletes assets by open id, waits for the change
 * record written in the background, and decodes the returned QR code image with ZXing. The other
 * tests cover draw, change, check and repair records, per-account ownership through MockMvc with a
 * session account, and PDF writing.
 */
package com.melrorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.melrorel.entity.AccountInfo;
import com.melrorel.entity.Equipment;
import com.melrorel.entity.EquipmentChange;
import com.melrorel.entity.EquipmentDraw;
import com.melrorel.mapper.EquipmentChangeMapper;
import com.melrorel.mapper.EquipmentDrawMapper;
import com.melrorel.service.EquipmentService;
import com.melrorel.util.HostUtil;
import com.melrorel.util.PDFUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

class EquipmentTest extends ServerTestBase {

    @Autowired
    private EquipmentService equipmentService;
    @Autowired
    private EquipmentDrawMapper equipmentDrawMapper;
    @Autowired
    private EquipmentChangeMapper equipmentChangeMapper;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private MockMvc mvc;

    /**
     * Returns every asset whose openId matches; an empty list means the asset is gone, which the
     * delete checks rely on.
     */
    private List<Equipment> byOpenId(String openId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("openId", openId);
        return equipmentService.selectAllByParams(params);
    }

    @Test
    void agentEquipmentApiSavesUpdatesListsDeletesAndDrawsTheQrCode() throws Exception {
        // Clears both open ids left by earlier runs; otherwise save could meet an existing row and
        // get(0) below could pick a stale asset.
        jdbc.update("delete from equipment_info where open_id in ('eq-a', 'eq-b')");
        // Only the first asset carries the extension field equipmentF0, which is later read back
        // from equipment_ext rather than equipment_info.
        post("/agentEquipmentInfo/save", "{\"openId\":\"eq-a\",\"name\":\"laptop\",\"code\":\"C1\",\"person\":\"zhang\",\"equipmentF0\":\"5000\"}");
        post("/agentEquipmentInfo/save", "{\"openId\":\"eq-b\",\"name\":\"screen\"}");
        // The update by open id changes only the person, and the old -> new text of that field is
        // what the change record must hold.
        assertEquals("success", post("/agentEquipmentInfo/updateByOpenId", "{\"openId\":\"eq-a\",\"person\":\"li\"}").getStr("result"));
        String id = byOpenId("eq-a").get(0).getId();
        assertEquals("li", equipmentService.selectById(id).getPerson());
        String diffSql = "select count(*) from equipment_handle where equipment_info_id = ? and work_content like '%zhang -> li%'";
        // Polls at most 50 times with 100 ms pauses, about five seconds in all, and stops as soon
        // as the count is non-zero.
        for (int i = 0; i < 50 && jdbc.queryForObject(diffSql, Integer.class, id) == 0; i++) {
            Thread.sleep(100); // the change record is written on the thread pool
        }
        // Exactly one match: a second one would mean the update logged its change twice.
        assertEquals(1, jdbc.queryForObject(diffSql, Integer.class, id));
        assertEquals("5000", jdbc.queryForObject("select equipment_f0 from equipment_ext where equipment_info_id = ?", String.class, id));
        // agentList filtered by the second open id must report a total of one.
        assertEquals(1, post("/agentEquipmentInfo/agentList", "{\"page\":1,\"pageSize\":10,\"openId\":\"eq-b\"}")
                .getJSONObject("data").getInt("total"));
        assertEquals("success", post("/agentEquipmentInfo/deleteByOpenId", "{\"openId\":\"eq-b\"}").getStr("result"));
        assertTrue(byOpenId("eq-b").isEmpty());
        // Deleting an open id that no longer exists answers with msg "Data not find" rather than a
        // second success.
        assertEquals("Data not find", post("/agentEquipmentInfo/deleteByOpenId", "{\"openId\":\"eq-b\"}").getStr("msg"));

        // The QR code call goes through rest with the token in the JSON body, because the reply is
        // read as PNG bytes, not as a JSON object.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        byte[] png = rest.postForObject("/agentEquipmentInfo/getEquipmentQRCode",
                new HttpEntity<>("{\"wgToken\":\"" + TOKEN + "\",\"openId\":\"eq-a\"}", headers), byte[].class);
        // ZXing binarizes and decodes the PNG; the text must hold the asset name and the updated
        // person, so the code is drawn from the saved and updated row.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))))).getText();
        assertTrue(text.contains("laptop") && text.contains("li"));
    }

    @Test
    void drawIsSavedCopiedAndGivenBack() throws Exception {
        // Draw persons are matched by prefix, so both an original and its copy from an earlier run
        // are removed.
        jdbc.update("delete from equipment_draw where draw_person like 'draw-wang%'");
        postForm("/equipDrawInfo/save", "drawPerson", "draw-wang", "drawDept", "finance");
        Map<String, Object> params = new HashMap<>();
        params.put("drawPerson", "draw-wang");
        EquipmentDraw draw = equipmentDrawMapper.selectByParams(params).get(0);
        // copyDraw adds a second draw with the same person and backEquipment marks the original;
        // the person query must then find exactly two rows.
        rest.getForObject("/equipDrawInfo/copyDraw?id=" + draw.getId(), String.class);
        rest.getForObject("/equipDrawInfo/backEquipment?id=" + draw.getId(), String.class);
        assertEquals(2, equipmentDrawMapper.selectByParams(params).size());
        // 已退库 is the state the original draw must carry after backEquipment.
        assertEquals("已退库", equipmentDrawMapper.selectById(draw.getId()).getDrawState());
        // The view must list the attachment named note.txt, and the Excel export answers with a
        // page naming the professional version instead of a file.
        assertTrue(rest.getForObject("/equipDrawInfo/view?id=" + draw.getId(), String.class).contains("note.txt"));
        assertTrue(rest.getForObject("/equipDrawInfo/exportListExcel", String.class).contains("professional version"));
    }

    @Test
    void changesChecksAndRepairsKeepTheirOwnLists() throws Exception {
        // Each pair is a URL prefix and the changeType it saves (equipChange 2, equipCheck 3,
        // equipRepair 1); all three store into equipment_change.
        String[][] kinds = { { "equipChange", "2" }, { "equipCheck", "3" }, { "equipRepair", "1" } };
        jdbc.update("delete from equipment_change where change_name like 'chg-%'");
        for (String[] kind : kinds) {
            postForm("/" + kind[0] + "/save", "changeType", kind[1], "changeName", "chg-" + kind[0]);
        }
        for (String[] kind : kinds) {
            String list = rest.getForObject("/" + kind[0] + "/list", String.class);
            for (String[] other : kinds) {
                // Each list must show its own record and hide the other two; kind == other
                // compares array identity, so it is true only when both loops hold the same pair.
                assertEquals(kind == other, list.contains("chg-" + other[0]));
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("changeName", "chg-equipRepair");
        EquipmentChange repair = equipmentChangeMapper.selectAllByParams(params).get(0);
        // Saving with an existing id updates that row, and the new changeDesc must appear on the
        // view page.
        postForm("/equipRepair/save", "id", repair.getId(), "changeType", "1", "changeName", "chg-equipRepair", "changeDesc", "new disk");
        assertTrue(rest.getForObject("/equipRepair/view?id=" + repair.getId(), String.class).contains("new disk"));
        assertTrue(rest.getForObject("/equipRepair/exportPDF?id=" + repair.getId(), String.class).contains("professional version"));
        rest.getForObject("/equipRepair/del?id=" + repair.getId(), String.class);
        // After del, selectById answers null.
        assertNull(equipmentChangeMapper.selectById(repair.getId()));
    }

    @Test
    void anotherAccountsRecordsAreNeitherOverwrittenNorDeletedAndOwnOnesKeepTheirAccount() throws Exception {
        // Seeds one admin-owned record per page kind, with id "own-" plus the URL prefix so each
        // loop pass targets the row of its own path, plus one change owned by clerk1.
        jdbc.update("delete from equipment_change where change_name like 'own-%'");
        jdbc.update("delete from equipment_draw where draw_person like 'own-%'");
        jdbc.update("insert into equipment_change (id, change_name, change_type, account) values"
                + " ('own-equipChange', 'own-a', '2', 'admin'), ('own-equipCheck', 'own-a', '3', 'admin'),"
                + " ('own-equipRepair', 'own-a', '1', 'admin'), ('own-mine', 'own-a', '2', 'clerk1')");
        jdbc.update("insert into equipment_draw (id, draw_person, account) values ('own-equipDrawInfo', 'own-a', 'admin')");
        // A plain user session; every write it tries on the admin rows must fail.
        AccountInfo clerk = new AccountInfo();
        clerk.setAccount("clerk1");
        clerk.setRole("user");
        MockMultipartFile file = new MockMultipartFile("file", "note.txt", "text/plain", "x".getBytes());
        // For each page, saving over the admin's id must end on the error/500 view, del must leave
        // the row, and view must be refused too.
        for (String path : new String[] { "equipChange", "equipCheck", "equipRepair", "equipDrawInfo" }) {
            String field = path.equals("equipDrawInfo") ? "drawPerson" : "changeName";
            mvc.perform(multipart("/" + path + "/save").file(file).param("id", "own-" + path).param(field, "own-b")
                    .sessionAttr(HostUtil.SESSION_ACCOUNT, clerk)).andExpect(view().name("error/500"));
            mvc.perform(get("/" + path + "/del").param("id", "own-" + path).sessionAttr(HostUtil.SESSION_ACCOUNT, clerk));
            mvc.perform(get("/" + path + "/view").param("id", "own-" + path).sessionAttr(HostUtil.SESSION_ACCOUNT, clerk))
                    .andExpect(view().name("error/500"));
        }
        // Three admin rows and the clerk's own row still carry the name own-a, so no save renamed
        // one and no del removed one.
        assertEquals(4, jdbc.queryForObject("select count(*) from equipment_change where change_name = 'own-a'", Integer.class));
        // Giving back a draw of another account is ignored as well: its person stays own-a and its
        // state stays null.
        mvc.perform(get("/equipDrawInfo/backEquipment").param("id", "own-equipDrawInfo").sessionAttr(HostUtil.SESSION_ACCOUNT, clerk));
        EquipmentDraw draw = equipmentDrawMapper.selectById("own-equipDrawInfo");
        assertEquals("own-a null", draw.getDrawPerson() + " " + draw.getDrawState());

        // The clerk saves its own record and sends account=admin; the stored account must stay
        // clerk1 while the name changes to own-b.
        mvc.perform(multipart("/equipChange/save").file(file).param("id", "own-mine").param("changeName", "own-b")
                .param("account", "admin").sessionAttr(HostUtil.SESSION_ACCOUNT, clerk));
        EquipmentChange mine = equipmentChangeMapper.selectById("own-mine");
        assertEquals("own-b clerk1", mine.getChangeName() + " " + mine.getAccount());
    }

    @Test
    void changePdfIsWrittenWithOpenPdf() throws Exception {
        // A change with only a name and a date and an empty row list is enough to write a PDF into
        // a mock response.
        EquipmentChange change = new EquipmentChange();
        change.setChangeName("更换硬盘");
        change.setChangeDate("2026-12-25");
        MockHttpServletResponse response = new MockHttpServletResponse();
        PDFUtil.exportEquipmentChangePDF(change, Collections.emptyList(), response);
        // Only the first five bytes are checked, for the %PDF header.
        assertTrue(new String(response.getContentAsByteArray(), 0, 5).startsWith("%PDF"));
    }
}
