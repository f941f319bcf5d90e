/*
 * Stand-in for Compose's DrawScope.() -> Unit: apply takes the DrawScope.
 */
package unnamed;

public interface DrawLambda extends StateSetter {
}
