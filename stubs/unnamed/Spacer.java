/*
 * Stand-in for the Compose spacer: an empty node of the modifier's size.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class Spacer {
    public static void compose(Composer composer, ModifierChain modifier) {
        View space = new View(composer.context());
        space.setLayoutParams(new ViewGroup.LayoutParams(
                modifier.width < 0 ? 1 : composer.dp(modifier.width),
                modifier.height < 0 ? 1 : composer.dp(modifier.height)));
        composer.emit(space);
    }
}
