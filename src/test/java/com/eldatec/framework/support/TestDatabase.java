/*
 * Each call opens a named H2 in-memory database in Oracle mode. It runs the function stubs and the
 * schema, then any extra scripts in the order given. DB_CLOSE_DELAY=-1 keeps the database alive
 * between the separate connections DriverManagerDataSource opens, so a reused name reaches the
 * same data and runs the scripts against it again.
 */
package com.eldatec.framework.support;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/** A new in-memory H2 database in Oracle mode with the stubs script and the schema. */
public class TestDatabase {

    public static DriverManagerDataSource create(String name, String... moreScripts) {
        DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("stubs/h2-oracle-functions.sql"),
                new ClassPathResource("sql/eldatec-schema.sql"));
        // Extra scripts run after the schema, so they can fill its tables.
        for (String script : moreScripts) {
            populator.addScript(new ClassPathResource(script));
        }
        populator.execute((DataSource) dataSource);
        return dataSource;
    }
}
