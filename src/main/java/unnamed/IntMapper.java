/*
 * A contract for four separate int-to-int mappings that an implementer provides.
 */
package unnamed;

public interface IntMapper {
    int mapFirst(int value);
    int mapSecond(int value);
    int mapThird(int value);
    int mapFourth(int value);
}
