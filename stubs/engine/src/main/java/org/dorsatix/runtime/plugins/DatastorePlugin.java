package org.dorsatix.runtime.plugins;

import com.dorsadex.utils.security.DatabaseProperties;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.DataStoreRow;
import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.DataStoreTransaction;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.dorsatix.exception.PluginException;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.Variable;

/**
 * Stand-in: the DorsaTix engine's datastore plugin, on the run's datastore database
 * ({@code dataStoreProperties}), where a datastore is a table of text columns.
 * {@code <datastore-insert name create>} inserts the row its body gives (a map, JSON object text or
 * DataStoreRow), creating the table first when {@code create} is "true", and gives the row's id;
 * {@code <datastore-query name>} runs the SQL of its body, {@code @this} standing for the table, and
 * gives a select's rows or the count of changed rows. {@code datastore-begin-transaction},
 * {@code datastore-commit-transaction} and {@code datastore-get-transaction} keep one transaction of
 * the run open across plugin runs.
 */
public class DatastorePlugin extends AbstractPlugin {
    private static final String TRANSACTION = "__datastoreTransaction";

    @Override
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        DataStoreTransaction transaction = (DataStoreTransaction) context.get(TRANSACTION);
        try {
            switch (getDef().getNode().getName()) {
                case "datastore-begin-transaction":
                    if (transaction == null) {
                        Connection connection = connect(context);
                        connection.setAutoCommit(false);
                        transaction = new DataStoreTransaction(connection, UUID.randomUUID().toString());
                        scraper.addVariableToContext(TRANSACTION, transaction);
                    }
                    return new Variable(transaction.getId());
                case "datastore-get-transaction":
                    return new Variable(transaction == null ? null : transaction.getId());
                case "datastore-commit-transaction":
                    if (transaction == null) {
                        throw new PluginException("No datastore transaction is open");
                    }
                    try (Connection connection = transaction.getConnection()) {
                        connection.commit();
                    }
                    scraper.addVariableToContext(TRANSACTION, null);
                    return new Variable(transaction.getId());
                case "datastore-insert":
                    Map<String, String> row = row(executeChildren(scraper).getWrappedObject());
                    return new Variable(onConnection(context, transaction, connection -> insert(connection, row)));
                case "datastore-query":
                    return new Variable(onConnection(context, transaction, this::query));
                default:
                    throw new PluginException("No datastore plugin <" + getDef().getNode().getName() + ">");
            }
        } catch (SQLException e) {
            throw new PluginException("Datastore " + getDef().getAttribute("name") + ": " + e.getMessage(), e);
        }
    }

    /**
     * On the open transaction's connection, or else on a connection of its own.
     */
    private static <T> T onConnection(ScraperContext context, DataStoreTransaction transaction, SqlWork<T> work)
            throws SQLException {
        if (transaction != null) {
            return work.run(transaction.getConnection());
        }
        try (Connection connection = connect(context)) {
            return work.run(connection);
        }
    }

    private static Connection connect(ScraperContext context) throws SQLException {
        DatabaseProperties properties = (DatabaseProperties) context.get("dataStoreProperties");
        if (properties == null) {
            throw new PluginException("The run has no dataStoreProperties");
        }
        return DriverManager.getConnection(properties.getUrl(), properties.getUser(), properties.getPassword());
    }

    private long insert(Connection connection, Map<String, String> row) throws SQLException {
        String table = quote(getDef().getAttribute("name"));
        List<String> columns = row.keySet().stream().map(DatastorePlugin::quote).collect(Collectors.toList());
        try (Statement statement = connection.createStatement()) {
            if ("true".equals(getDef().getAttribute("create"))) {
                statement.execute("CREATE TABLE IF NOT EXISTS " + table + " (id BIGINT IDENTITY PRIMARY KEY, "
                        + columns.stream().map(column -> column + " NVARCHAR(MAX)").collect(Collectors.joining(", ")) + ")");
            }
        }
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO " + table + " ("
                + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?"))
                + ")", Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            for (String value : row.values()) {
                statement.setString(index++, value);
            }
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            return keys.next() ? keys.getLong(1) : -1;
        }
    }

    private Object query(Connection connection) throws SQLException {
        String sql = getDef().getNode().getElementList().stream().filter(String.class::isInstance)
                .map(Serializable::toString).collect(Collectors.joining("\n"))
                .replace("@this", quote(getDef().getAttribute("name")));
        try (Statement statement = connection.createStatement()) {
            if (!statement.execute(sql)) {
                return statement.getUpdateCount();
            }
            List<Map<String, String>> rows = new ArrayList<>();
            ResultSet resultSet = statement.getResultSet();
            while (resultSet.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int column = 1; column <= resultSet.getMetaData().getColumnCount(); column++) {
                    row.put(resultSet.getMetaData().getColumnLabel(column), resultSet.getString(column));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(Object row) {
        if (row instanceof DataStoreRow) {
            return ((DataStoreRow) row).getValues();
        }
        if (row instanceof Map) {
            return (Map<String, String>) row;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> column : JsonParser.parseString(String.valueOf(row)).getAsJsonObject().entrySet()) {
            JsonElement value = column.getValue();
            values.put(column.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return values;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private interface SqlWork<T> {
        T run(Connection connection) throws SQLException;
    }
}
