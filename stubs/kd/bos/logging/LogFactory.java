// Stand-in for the platform's LogFactory, over java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return Logger.getLogger(type.getName())::severe;
    }
}
