package com.melrorel.util;

import cn.hutool.json.JSONObject;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Posts JSON to the server. The token of this program (base.wgToken) is added to every body as
 * "wgToken", which the server's TokenUtils checks.
 */
@Component
public class RestUtil {

    private static final Logger logger = LoggerFactory.getLogger(RestUtil.class);

    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${base.wgToken:}")
    private String wgToken;

    public RestUtil() {
        restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
    }

    /** POST the JSON body to url and return the response body. */
    public String post(String url, JSONObject paramsJson) {
        paramsJson.set("wgToken", wgToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<String> entity = new HttpEntity<>(paramsJson.toString(), headers);
        String result = restTemplate.postForObject(url, entity, String.class);
        logger.debug("post {} result {}", url, result);
        return result;
    }
}
