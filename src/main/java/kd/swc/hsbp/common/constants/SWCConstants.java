/*
 * Names the database route that the salary-slip module's statements run on.
 */
package kd.swc.hsbp.common.constants;

public final class SWCConstants {
    // 工资条模块的数据库路由
    public static final String HSPP_ROUETE = "hspp";

    private SWCConstants() {
    }
}
