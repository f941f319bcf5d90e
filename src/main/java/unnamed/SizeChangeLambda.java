/*
 * StateSetter that receives Bounds, reads their width and height, packs them with IntSize.pack
 * into an IntSize and returns Unit. The variant byte selects between two branches that run these
 * same steps.
 */
package unnamed;

import java.util.Objects;

public final class SizeChangeLambda implements StateSetter {
    public final byte variant;
    public final SizeOwner owner;
    public final SizeHost host;

    public SizeChangeLambda(SizeOwner sizeOwner, SizeHost sizeHost, byte b) {
        this.variant = b;
        this.owner = sizeOwner;
        this.host = sizeHost;
    }

    @Override // unnamed.StateSetter
    public final Object invoke(Object obj) {
        byte b = this.variant;
        Unit unit = Unit.INSTANCE;
        // Starting at 0 means null bounds produce a 0 by 0 size.
        int width = 0;
        SizeHost sizeHost = this.host;
        SizeOwner sizeOwner = this.owner;
        // Any non-null argument that is not Bounds throws ClassCastException here, before the
        // switch.
        Bounds bounds = (Bounds) obj;
        switch (b) {
            case 0: {
                int height;
                if (bounds != null) {
                    // requireNonNull on host throws NullPointerException if host is null while bounds
                    // are present.
                    Objects.requireNonNull(sizeHost);
                    width = bounds.getWidth();
                    height = bounds.getHeight();
                } else {
                    height = 0;
                }
                long packed = IntSize.pack(width, height);
                new IntSize(packed);
                Objects.requireNonNull(sizeOwner);
                return unit;
            }
            default: {
                int height;
                if (bounds != null) {
                    Objects.requireNonNull(sizeHost);
                    width = bounds.getWidth();
                    height = bounds.getHeight();
                } else {
                    height = 0;
                }
                long packed = IntSize.pack(width, height);
                new IntSize(packed);
                Objects.requireNonNull(sizeOwner);
                return unit;
            }
        }
    }
}
