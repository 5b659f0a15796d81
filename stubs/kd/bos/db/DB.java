// Stand-in for the platform's database access: one H2 connection, shared by ORM and TX, serves every route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public final class DB {
    // The JDBC URL; by default an in-memory database that creates the tables when it opens.
    public static final String URL_PROPERTY = "hspp.db.url";
    private static final String DEFAULT_URL = "jdbc:h2:mem:hspp;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:hspp.sql'";
    private static Connection connection;

    private DB() {
    }

    public interface Work<A, T> {
        T apply(A arg) throws SQLException;
    }

    // Runs the work on the shared connection; a database error is thrown unchecked, as the platform does.
    public static synchronized <T> T with(Work<Connection, T> work) {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection(System.getProperty(URL_PROPERTY, DEFAULT_URL));
            }
            return work.apply(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T run(String sql, List<?> params, Work<PreparedStatement, T> work) {
        return with(c -> {
            try (PreparedStatement statement = c.prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    statement.setObject(i + 1, params.get(i));
                }
                return work.apply(statement);
            }
        });
    }

    public static void execute(String route, String sql, Object[] params) {
        run(sql, Arrays.asList(params), PreparedStatement::execute);
    }
}
