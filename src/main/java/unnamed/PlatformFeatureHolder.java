/*
 * Static holders set at class load: a RandomHolder default, and a PlatformImpl chosen by SDK
 * level. The choice is ModernPlatform for an unknown level or one of 34 or above, so level 33 gets
 * LegacyPlatform.
 */
package unnamed;

public abstract class PlatformFeatureHolder {
    public static final RandomHolder defaultInstance;
    public static final PlatformImpl platformImpl;

    static {
        defaultInstance = new RandomHolder();
        Integer num = VersionHolder.sdkVersion;
        platformImpl = (num == null || num.intValue() >= 34) ? new ModernPlatform() : new LegacyPlatform();
    }

    public PlatformFeatureHolder() {
    }

    public PlatformFeatureHolder(int i) {
    }
}
