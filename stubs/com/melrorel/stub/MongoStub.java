/*
 * Stand-in for the MongoDB server, which these machines do not have: starts the in-memory
 * de.bwaldvogel mongo-java-server on the given port (default 27017, the port that
 * spring.data.mongodb.uri names in application.yml) and keeps it up until the process ends.
 * Data lives only as long as the process.
 */
package com.melrorel.stub;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStub {

    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        start(port);
        System.out.println("in-memory Mongo replacement listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
