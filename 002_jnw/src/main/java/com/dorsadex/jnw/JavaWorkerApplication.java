/*
 * Starts the worker as a Spring application with the Elastic APM agent attached first, component
 * scanning over the worker's own and shared packages, scheduling enabled, and two listeners added
 * before the context runs.
 */
package com.dorsadex.jnw;

import co.elastic.apm.attach.ElasticApmAttacher;

import com.dorsadex.spa.jnative.worker.core.listener.ApplicationFailedListener;
import com.dorsadex.spa.jnative.worker.core.listener.ApplicationReadyListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@ComponentScan({"com.dorsadex.jnw",
    "com.dorsadex.spa",
    "com.dorsadex.task.execution.configuration",
    "com.dorsadex.spa.jnative.worker.core.config"})
@EnableScheduling
public class JavaWorkerApplication {

  public static void main(String[] args) {
    // Runs before the SpringApplication is created, so the agent is in place for everything the
    // application then starts.
    ElasticApmAttacher.attach();
    SpringApplication app = new SpringApplication(JavaWorkerApplication.class);
    app.addListeners(new ApplicationReadyListener(),
        new ApplicationFailedListener());
    app.run(args);
  }
}
