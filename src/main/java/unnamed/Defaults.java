/*
 * Declares defaultFlag, set to zero once during class initialization.
 */
package unnamed;

public abstract class Defaults {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }
}
