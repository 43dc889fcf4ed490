package com.melrorel;

import com.melrorel.stub.MongoStub;
import de.bwaldvogel.mongo.MongoServer;

import java.net.InetSocketAddress;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the server against the local MariaDB (scripts/db-setup.sh) and the in-memory Mongo
 * replacement from stubs/, on a free port.
 */
@SpringBootTest(classes = ServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServerTestBase {

    private static final MongoServer MONGO = MongoStub.start(0);

    @DynamicPropertySource
    static void mongo(DynamicPropertyRegistry registry) {
        InetSocketAddress address = MONGO.getLocalAddress();
        registry.add("spring.data.mongodb.uri",
                () -> "mongodb://127.0.0.1:" + address.getPort() + "/melrorel");
    }
}
