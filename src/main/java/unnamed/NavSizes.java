/*
 * Shared rounded-corner shapes at eight radii, built through CornerRadiiFactory, plus a zero
 * Dimension held in ZeroSize.
 */
package unnamed;

public abstract class NavSizes {
    public static final CornerRadii Size48 = CornerRadiiFactory.of(48.0f);
    public static final CornerRadii Size28 = CornerRadiiFactory.of(28.0f);
    public static final CornerRadii Size32 = CornerRadiiFactory.of(32.0f);
    public static final CornerRadii Size4 = CornerRadiiFactory.of(4.0f);
    public static final CornerRadii Size16 = CornerRadiiFactory.of(16.0f);
    public static final CornerRadii Size20 = CornerRadiiFactory.of(20.0f);
    public static final CornerRadii Size12 = CornerRadiiFactory.of(12.0f);
    public static final CornerRadii Size8 = CornerRadiiFactory.of(8.0f);
    public static final Dimension ZeroSize;

    static {
        new Dimension(48.0f);
        new Dimension(28.0f);
        new Dimension(32.0f);
        new Dimension(4.0f);
        new Dimension(16.0f);
        new Dimension(20.0f);
        new Dimension(12.0f);
        // Of the Dimension values built in this block, only the zero one is stored in a field.
        ZeroSize = new Dimension(0.0f);
        new Dimension(8.0f);
    }
}
