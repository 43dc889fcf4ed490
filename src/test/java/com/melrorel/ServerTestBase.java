/*
 * Subclasses share one Spring Boot test configuration: the full server on a random port, with
 * MockMvc also available. The static Mongo server is bound when the class loads, which happens
 * before the @DynamicPropertySource method reads its port. The two helpers post to the server the
 * way agents and browser pages do. The JSON helper adds the token and parses the reply, while the
 * form helper sends a multipart form with one attached file.
 */
package com.melrorel;

import com.melrorel.stub.MongoStub;
import de.bwaldvogel.mongo.MongoServer;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the server against the local MariaDB (scripts/db-setup.sh) and the in-memory Mongo
 * replacement from stubs/, on a free port.
 */
@SpringBootTest(classes = ServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class ServerTestBase {

    /**
     * This value is added as wgToken to each JSON post unless the body already has one, which lets
     * a test send a wrong token.
     */
    static final String TOKEN = "change-me-token";

    /**
     * Port 0 lets the operating system pick a free port. No code in this class stops the server,
     * so it lives as long as the JVM.
     */
    private static final MongoServer MONGO = MongoStub.start(0);

    @Autowired
    protected TestRestTemplate rest;

    @DynamicPropertySource
    static void mongo(DynamicPropertyRegistry registry) {
        // The bound port is read back here, because binding to 0 leaves it unknown until the
        // server is listening.
        InetSocketAddress address = MONGO.getLocalAddress();
        registry.add("spring.data.mongodb.uri",
                () -> "mongodb://127.0.0.1:" + address.getPort() + "/melrorel");
    }

    /** Posts a JSON body with the agent token added and returns the parsed reply. */
    protected JSONObject post(String path, String json) {
        JSONObject body = JSONUtil.parseObj(json);
        // putIfAbsent keeps any wgToken the caller wrote into the JSON.
        body.putIfAbsent("wgToken", TOKEN);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The reply is parsed as a JSON object, so an endpoint that answers with non-JSON text
        // makes parseObj throw.
        String reply = rest.postForObject(path, new HttpEntity<>(body.toString(), headers), String.class);
        return JSONUtil.parseObj(reply);
    }

    /** Posts a page form as the browser does, with a small text file in its "file" input. */
    protected void postForm(String path, String... namesAndValues) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Arguments are taken as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        // ByteArrayResource has no filename of its own, so the override supplies note.txt, which
        // the handle-page test later looks for on the page.
        form.add("file", new ByteArrayResource("attached text".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return "note.txt";
            }
        });
        // The response is ignored, and callers check the outcome through the database or later
        // pages.
        rest.postForEntity(path, form, String.class);
    }
}
