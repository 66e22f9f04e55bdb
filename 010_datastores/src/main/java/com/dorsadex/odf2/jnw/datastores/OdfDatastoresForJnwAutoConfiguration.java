/*
 * Registers a ConnectionSourceProvider built from the application's DataSource and task context
 * holder, which turns the current task's use-case details into ORMLite connection sources.
 */
package com.dorsadex.odf2.jnw.datastores;

import com.dorsadex.spa.jnative.worker.core.processor.ITaskContextHolder;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/**
 * Skipped entirely when the application already defines its own ConnectionSourceProvider bean.
 */
@AutoConfiguration
@ConditionalOnMissingBean(ConnectionSourceProvider.class)
public class OdfDatastoresForJnwAutoConfiguration {

  @Bean
  public ConnectionSourceProvider connectionSource(
      final DataSource dataSource,
      final ITaskContextHolder contextHolder
  ) {
    return new ConnectionSourceProvider(dataSource, contextHolder);
  }
}
