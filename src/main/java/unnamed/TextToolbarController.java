/*
 * Text toolbar controller for a View. It holds the selection and dismiss handlers, a mutex, and
 * three TextMenuCallback objects tagged 0, 1 and 2, the first wrapped in a MenuCallbackHolder.
 * lockAndRun serializes its ActionModeBlock through the mutex.
 */
package unnamed;

import android.view.ActionMode;
import android.view.View;

import java.util.Objects;

public final class TextToolbarController implements SelectionToolbar {
    public ActionMode actionMode;
    public final StateSetter selectionHandler;
    public final MutatorLock mutex;

    public Runnable hideRunnable;
    public ActionModeCallbackImpl actionModeCallback;
    public final MenuCallbackHolder menuCallbackHolder;
    public final TextMenuCallback showCallback;
    public final View view;
    public final Supplier dismissHandler;
    public final TextMenuCallback hideCallback;

    public TextToolbarController(View view, StateSetter selectionHandler, Supplier dismissHandler) {
        this.view = view;
        this.selectionHandler = selectionHandler;
        this.dismissHandler = dismissHandler;
        this.mutex = new MutatorLock();
        this.menuCallbackHolder = new MenuCallbackHolder(new TextMenuCallback(this, (byte) 0));
        this.showCallback = new TextMenuCallback(this, (byte) 1);
        this.hideCallback = new TextMenuCallback(this, (byte) 2);
    }

    @Override
    public final Object lockAndRun(ActionScope view, ToolbarContinuation y) {
        ActionModeBlock runBlock = new ActionModeBlock(this, view, null, (byte) 0);
        MutatorLock lockOwner = this.mutex;
        Objects.requireNonNull(lockOwner);
        // The block runs inside withLock on this mutex, so concurrent calls execute one at a time.
        // If the lock suspends, the suspension marker is returned unchanged; otherwise the call
        // returns Unit.
        Object result = ComposeCollections.withLock(new MutexLockBlock(lockOwner, runBlock, null, (byte) 0), y);
        if (result == CoroutineIntrinsics.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
