/*
 * Stand-in for the Compose runtime's empty-slot marker.
 */
package unnamed;

public final class SlotMarkers {
    public static final EmptyMarker EMPTY = ComposerDefaults.EMPTY;
}
