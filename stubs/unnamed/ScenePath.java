/*
 * Stand-in: the path type a scene painter builds.
 */
package unnamed;

public class ScenePath extends Path {
}
