/*
 * The scenes ScenePainter draws: the lit body, the leaves, the sunset tower, and the split of two.
 */
package unnamed;

public enum SceneVariant {
    BODY, LEAVES, SUNSET, SPLIT
}
