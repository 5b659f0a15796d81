// Stand-in for the platform's TXHandle: close() commits, or rolls back after markRollback().
package kd.bos.db.tx;

import kd.bos.db.DB;

public class TXHandle {
    private boolean rollback;

    TXHandle() {
        DB.with(c -> {
            c.setAutoCommit(false);
            return null;
        });
    }

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        DB.with(c -> {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
            c.setAutoCommit(true);
            return null;
        });
    }
}
