/*
 * Hands out the random generator of the calling thread.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomCompanion {
    public Random current() {
        return ThreadLocalRandom.current();
    }
}
