/*
 * Stand-in for the Compose runtime's composer, which no registry here serves. A composition runs
 * the composable calls once from the top; the nodes they emit become plain Android views added to
 * the current parent. Nothing is skipped and nothing is kept between compositions: every group
 * runs, changed() reports no change and rememberedValue() gives the empty marker, so each
 * composition builds its callbacks anew and reads the current state.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public final class Composer {
    private final ArrayDeque<ViewGroup> parents = new ArrayDeque<>();

    public Composer(ViewGroup root) {
        parents.push(root);
    }

    public Context context() {
        return parents.peek().getContext();
    }

    public void startRestartGroup(int key) {
    }

    /** Null: the whole screen composes again, so no group restarts on its own. */
    public RecomposeScope endRestartGroup() {
        return null;
    }

    public boolean shouldExecute(int flags, boolean changed) {
        return true;
    }

    public void skipToGroupEnd() {
    }

    public boolean changed(Object value) {
        return false;
    }

    public boolean changed(float value) {
        return false;
    }

    public boolean changedInstance(Object value) {
        return false;
    }

    public Object rememberedValue() {
        return ComposerDefaults.EMPTY;
    }

    public void updateRememberedValue(Object value) {
    }

    /** Adds a node to the current parent. */
    public void emit(View view) {
        parents.peek().addView(view);
    }

    /** Adds a node and makes it the parent of the nodes emitted until end(). */
    public void begin(ViewGroup group) {
        emit(group);
        parents.push(group);
    }

    public void end() {
        parents.pop();
    }

    public int dp(float value) {
        return Math.round(value * context().getResources().getDisplayMetrics().density);
    }
}
