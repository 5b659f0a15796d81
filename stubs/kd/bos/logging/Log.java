// Stand-in for the platform's Log.
package kd.bos.logging;

public interface Log {
    void error(String message);
}
