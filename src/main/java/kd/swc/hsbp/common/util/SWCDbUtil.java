package kd.swc.hsbp.common.util;

import kd.bos.db.DB;

public final class SWCDbUtil {
    private SWCDbUtil() {
    }

    /**
     * Runs one statement with its parameters on the database of the route.
     */
    public static void execute(String route, String sql, Object[] params) {
        DB.execute(route, sql, params);
    }
}
