/*
 * Hover-icon node that pushes a pointer icon to the host view through the PointerIconService read
 * from composition locals. A null icon becomes PointerIcons.DEFAULT, and nothing happens when no
 * service is provided.
 */
package unnamed;

import java.util.Objects;

public final class PointerHoverIconModifier extends HoverIconNode {
    @Override
    public final void setPointerIcon(PointerIcon pointerIcon) {
        PointerIconService service = (PointerIconService) ModifierFactory.currentValueOf(this, CompositionLocals.LocalPointerIconService);
        if (service != null) {
            if (pointerIcon == null) {
                Objects.requireNonNull(PointerIconDefaults.Companion);
                pointerIcon = PointerIcons.DEFAULT;
            }
            // The service must be a ViewPointerIconService, or this cast throws
            // ClassCastException.
            PointerIconSetter.INSTANCE.setIcon(((ViewPointerIconService) service).host, pointerIcon);
        }
    }

    @Override
    public final Object getTraverseKey() {
        // A fixed key groups nodes of this kind when the tree is traversed.
        return "androidx.compose.ui.input.pointer.PointerHoverIcon";
    }

    public PointerHoverIconModifier(PointerIcon pointerIcon, HoverIconConfig config) {
        super(pointerIcon, config);
    }
}
