// Stand-in for the platform's TX: a transaction on the shared connection.
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
