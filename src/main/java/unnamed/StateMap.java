/*
 * Adds an insertion-ordered map of entries to `AbstractState`.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class StateMap extends AbstractState {
   public final LinkedHashMap entries = new LinkedHashMap<>();
}
