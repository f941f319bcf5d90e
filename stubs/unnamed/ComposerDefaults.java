/*
 * Stand-in for the Compose runtime: the marker of a remembered slot that holds nothing.
 */
package unnamed;

public final class ComposerDefaults {
    public static final EmptyMarker EMPTY = new EmptyMarker((byte) 0);
}
