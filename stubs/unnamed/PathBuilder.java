/*
 * Stand-in: the path type an icon painter builds.
 */
package unnamed;

public class PathBuilder extends ScenePath {
}
