/*
 * Checks that JnwOrmSupportParameterHandler keeps one OrmSupport per TestScope over one shared H2
 * database, and that each after-callback drops only its own scope's tables: afterTest drops those
 * of TEST, afterEach those of EACH_TEST and afterAll those of CLASS. The use case, code "INV" and
 * version "1.2", comes from the mocked environment properties given to DigitalWorkerInfoProvider.
 */
package com.dorsadex.odf2.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorsadex.jnw.test.junit.TestScope;
import com.dorsadex.jnw.test.utils.DigitalWorkerInfoProvider;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.env.MockEnvironment;

class JnwOrmSupportParameterHandlerTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so tables created
     * through one scope's source are visible to the existence checks made through another.
     */
    private final JnwOrmSupportParameterHandler handler = new JnwOrmSupportParameterHandler(
            new DriverManagerDataSource("jdbc:h2:mem:scopes;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1"),
            new DigitalWorkerInfoProvider(new MockEnvironment().withProperty("jnw.dw-info.use-case-code", "INV")
                    .withProperty("jnw.dw-info.use-case-version", "1.2")));

    JnwOrmSupportParameterHandlerTest() throws SQLException {
    }

    @Test
    void dropsTheTablesOfEachScopeWhenTheScopeEnds() throws SQLException {
        handler.resolve(TestScope.CLASS).createTables(ConfigEntity.class);
        handler.resolve(TestScope.EACH_TEST).createTables(ErrorEntity.class);
        handler.resolve(TestScope.TEST).createTables(Transaction.class);

        handler.afterTest();
        // After afterTest, ORMLite's DAO cache is expected to hold no DAO for Transaction on the
        // TEST scope's source.
        assertNull(DaoManager.lookupDao(handler.resolve(TestScope.TEST).getConnectionSource(), Transaction.class));
        // The flags follow the order CLASS, EACH_TEST, TEST; each callback turns one more of them
        // to false, from the right.
        assertEquals(List.of(true, true, false), tablesExist());
        handler.afterEach();
        assertEquals(List.of(true, false, false), tablesExist());
        handler.afterAll();
        assertEquals(List.of(false, false, false), tablesExist());
    }

    private List<Boolean> tablesExist() throws SQLException {
        return List.of(exists(TestScope.CLASS, ConfigEntity.class), exists(TestScope.EACH_TEST, ErrorEntity.class),
                exists(TestScope.TEST, Transaction.class));
    }

    private boolean exists(TestScope scope, Class<?> entity) throws SQLException {
        return DaoManager.createDao(handler.resolve(scope).getConnectionSource(), entity).isTableExists();
    }
}
