/*
 * Starts the Spring Boot worker app, scanning this package and the worker framework package, and
 * closes the context as soon as run returns.
 */
package com.dorsadex.odf2.jnw.datastores.example;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A worker app whose task {@code keep-note} keeps notes in the datastore of the task's digital worker
 * (the settings {@code jnw.dw-info.*}): the datastore is the H2 file {@code target/jnw/datastore} in SQL
 * Server mode unless {@code --spring.datasource.url=...} names another. The app ends when the task is done.
 */
@SpringBootApplication(scanBasePackages = {"com.dorsadex.odf2.jnw.datastores.example",
        "com.dorsadex.spa.jnative.worker"})
public class DatastoresExample {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(DatastoresExample.class);
        // Default properties have the lowest precedence in Spring Boot, so a
        // --spring.datasource.url argument replaces this file-based H2 URL.
        application.setDefaultProperties(Map.of("spring.datasource.url",
                "jdbc:h2:file:./target/jnw/datastore;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE"));
        application.run(args).close();
    }
}
