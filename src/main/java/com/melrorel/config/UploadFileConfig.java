package com.melrorel.config;

import com.melrorel.util.staticvar.StaticKeys;

import java.io.File;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves the uploaded attachments (JAR_PATH/uploadFile) under the /uploadFile/ paths that
 * WorkFileInfo.filePath and the knowledge base image urls hold.
 */
@Configuration
public class UploadFileConfig implements WebMvcConfigurer {

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("/uploadFile/**")
                .addResourceLocations("file:" + new File(StaticKeys.JAR_PATH, "uploadFile").getAbsolutePath() + "/");
    }
}
