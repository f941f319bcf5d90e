/*
 * Creates renderers; create is a shortcut that calls createWithListener with a null listener.
 */
package unnamed;

import java.util.Map;

public interface RendererFactory extends Resource {
    
    Renderer createWithListener(int width, int height, Map slots, Listener onInteraction, StateSetter onInside);

    default Renderer create(int width, int height, Map slots, StateSetter onInside) {
        return createWithListener(width, height, slots, null, onInside);
    }
}
