/*
 * Declares start and stop checks that default to true, plus activity, measure and resolve
 * operations.
 */
package unnamed;

public interface Controller
{
    default boolean canStart()
    {
        return true;
    }


    default boolean canStop()
    {
        return true;
    }


    boolean isActive();


    float measure(float tag);


    Object resolve(Environment environment, ComposableFunction placeable, ContinuationFrame continuation);
}
