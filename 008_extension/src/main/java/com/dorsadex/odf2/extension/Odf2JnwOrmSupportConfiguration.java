/*
 * Spring configuration that registers the handler as a bean, wiring in the context's DataSource
 * and DigitalWorkerInfoProvider; an SQLException from the constructor fails creation of that bean.
 */
package com.dorsadex.odf2.extension;

import com.dorsadex.jnw.test.utils.DigitalWorkerInfoProvider;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;

public class Odf2JnwOrmSupportConfiguration {

    @Bean
    public JnwOrmSupportParameterHandler jnwOrmSupportParameterHandler(DataSource dataSource,
                                                                       DigitalWorkerInfoProvider dwInfoProvider)
            throws SQLException {
        return new JnwOrmSupportParameterHandler(dataSource, dwInfoProvider);
    }
}
