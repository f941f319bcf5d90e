/*
 * Declares defaultFlag, set to zero once during class initialization.
 */
package unnamed;

public abstract class Defaults {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
        // 读取静态字段以触发 Color 的类初始化
        int unused = Color.value;
    }
}
