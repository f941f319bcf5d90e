/*
 * Stand-in for the Kotlin and Compose helpers the screen calls: lists, equality and composable
 * lambdas.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class ComposeCollections {
    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }

    public static List asList(Object[] items) {
        return Arrays.asList(items);
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static ComposableContent composableLambda(int key, Object block, Composer composer) {
        return new ComposableContent(key, true, block);
    }
}
