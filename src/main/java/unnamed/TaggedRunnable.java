/*
 * Packs many small deferred jobs into one Runnable: the byte tag picks a branch in run(), and the
 * target supplies that branch's state, cast to the type the branch expects. The branches cover
 * semantics measurement and change checks, content-capture appear and disappear reporting, closing
 * a text toolbar, trigger-service calls, a guarded back press, emoji font loading, lifecycle pause
 * and stop, focus and soft-keyboard requests, and a fold of queued input commands. Tag and target
 * are final, so an instance runs the same job each time it is posted. Branches share no state
 * beyond what each target carries.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import io.github.alranex.rgbbeat.render.LightRenderer;
import io.github.alranex.rgbbeat.service.AppTriggerService;
import io.github.alranex.rgbbeat.ui.MainActivity;

import java.nio.MappedByteBuffer;

public final class TaggedRunnable implements Runnable
{
    /**
     * Selects the branch in run(); values outside 0 to 14, negatives included, fall to the default
     * input-command branch.
     */
    public final byte tag;
    /**
     * Object handed to the selected branch; it must have the type that branch casts to, or run()
     * fails with ClassCastException.
     */
    public final Object target;


    public TaggedRunnable(final Object target, final byte tag)
    {
        this.tag = tag;
        this.target = target;
    }


    @Override
    public final void run()
    {
        final Object target = this.target;

        switch(this.tag)
        {
            case 0:
                ((ActionCallback)target).invoke();
                break;
            case 1:
                ((ViewUpdater)target).apply();
                break;
            case 2:
            {
                final SemanticsHost host = (SemanticsHost)target;
                Trace.beginSection("Compose:semantics:measureAndLayout");
                try
                {
                    // Remeasure runs first and the semantics check second, each inside its own
                    // trace section; the finally blocks close the section even when a step throws.
                    host.owner.remeasure(true);
                }
                finally
                {
                    Trace.endSection();
                }
                Trace.beginSection("Compose:semantics:checkForSemanticsChanges");
                try
                {
                    host.checkSemantics();
                }
                finally
                {
                    Trace.endSection();
                }
                // Cleared only after both steps return; if either one throws, the flag stays set.
                host.semanticsDirty = false;
                break;
            }
            case 3:
            {
                final ContentCaptureTracker tracker = (ContentCaptureTracker)target;
                // When the tracker reports no changes, nothing runs, not even the remeasure, and
                // changeCheckPending keeps its value.
                final boolean hasChanges = tracker.hasChanges();
                final SemanticsRoot semanticsRoot = tracker.root;
                if(hasChanges)
                {
                    Trace.beginSection("ContentCapture:changeChecker");

                    try
                    {
                        semanticsRoot.remeasure(true);
                        testBits testbits = tracker.changes;
                        int[] iArr = testbits.ids;
                        long[] metaArr = testbits.bits;
                        // last is the index of the final group scanned; an array shorter than two
                        // longs skips the scan entirely.
                        int last = metaArr.length - 2;
                        if(last >= 0)
                        {
                            // Each long packs eight control bytes; a byte below 0x80 marks an occupied slot.
                            int i = 0;
                            while(true)
                            {
                                long slot = metaArr[i];
                                // The decimal constant has the same bit pattern as the mask, so
                                // equality means every byte in the group has its high bit set and
                                // none is occupied; such a group is passed over whole.
                                if((~slot << 7 & slot & 0x8080808080808080L) != -9187201950435737472L)
                                {
                                    // Eight bytes per group except the last: for i below last,
                                    // ~(negative) is non-negative and shifts to 0, but at i ==
                                    // last ~0 >>> 31 is 1 and count is 7. With three longs, last
                                    // is 1, so group 0 reads 8 bytes, group 1 reads 7, and the
                                    // loop ends.
                                    int count = 8 - (~(i - last) >>> 31);
                                    for(int j = 0; j < count; ++j)
                                    {
                                        if((0xFFL & slot) < 128L)
                                        {
                                            // Byte j of group i maps to id index i*8 + j, so byte
                                            // 2 of group 1 reads ids[10].
                                            int semanticsId = iArr[(i << 3) + j];
                                            // An occupied id that is no longer visible gets a
                                            // disappear event queued, and the sender is signalled
                                            // once for each such id.
                                            if(!tracker.visibleIds().contains(semanticsId))
                                            {
                                                tracker.pending.add(new AppearEvent(semanticsId, tracker.sessionId, EventType.VIEW_DISAPPEAR, null));
                                                tracker.sender.send(Unit.INSTANCE);
                                            }
                                        }
                                        // The arithmetic shift brings the next control byte into
                                        // the low eight bits; only the low byte is tested, so the
                                        // sign fill has no effect.
                                        slot >>= 8;
                                    }
                                    // A short count means the last group has just been read, so
                                    // the scan stops here; groups passed over by the test reach
                                    // the i == last check instead.
                                    if(count != 8)
                                    {
                                        break;
                                    }
                                }
                                if(i == last)
                                {
                                    break;
                                }
                                i++;
                            }
                        }
                        Trace.beginSection("ContentCapture:sendAppearEvents");
                        try
                        {
                            // Appear events go out from the root semantics node after the
                            // disappear scan, followed in order by the bulk sendDisappear, the
                            // node refresh and the flag reset, all inside the changeChecker
                            // section.
                            tracker.sendAppear(semanticsRoot.getSemanticsOwner().getRootSemanticsNode(), tracker.rootId);
                        }
                        finally
                        {
                            Trace.endSection();
                        }
                        tracker.sendDisappear(tracker.visibleIds());
                        tracker.refreshNodes();
                        // If any earlier step throws, this flag stays true, while the outer
                        // finally still ends the trace section.
                        tracker.changeCheckPending = false;
                    }
                    finally
                    {
                        Trace.endSection();
                    }
                }
                break;
            }
            case 4:
            {
                final TextToolbarController textToolbarController = (TextToolbarController)target;
                final ActionMode actionMode = textToolbarController.actionMode;
                // With no action mode open there is nothing to finish, so the job does nothing.
                if(actionMode != null)
                {
                    actionMode.finish();
                }
                break;
            }
            case 5:
                AppTriggerService.startTriggerFor((String)target);
                break;
            case 6:
                AppTriggerService.probeService((AppTriggerService)target);
                return;
            case 7:
            {
                final PendingHolder pendingHolder = (PendingHolder)target;
                final Runnable pending = pendingHolder.pending;
                if(pending != null)
                {
                    // The pending runnable is cleared only after it returns, so an exception from
                    // it leaves the runnable in place.
                    pending.run();
                    pendingHolder.pending = null;
                }
                break;
            }
            case 8:
            {
                final MainActivity activity = (MainActivity)target;
                // Only these two exception types with these exact messages are swallowed; the same
                // types with any other message, and every other type, are rethrown.
                try
                {
                    BackPressHelper.performBackPressed(activity);
                }
                catch(java.lang.IllegalStateException illegalStateException)
                {
                    if(!ComposeCollections.internalEquals(illegalStateException.getMessage(), "Can not perform this action after onSaveInstanceState"))
                    {
                        throw illegalStateException;
                    }
                }
                catch(java.lang.NullPointerException exception)
                {
                    if(!ComposeCollections.internalEquals(exception.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference"))
                    {
                        throw exception;
                    }
                }
                break;
            }
            case 9:
                Reparenter.flush((Reparenter)target);
                break;
            case 10:
            {
                final EmojiFontLoader fontLoader = (EmojiFontLoader)target;
                synchronized(fontLoader.lock)
                {
                    // With no callback registered, the job returns before fetching, and finish()
                    // is not called.
                    if(fontLoader.callback == null)
                    {
                        return;
                    }
                }
                try
                {
                    final FetchedFont fetchFonts = fontLoader.fetch();
                    final int resultCode = fetchFonts.resultCode;
                    if(resultCode == 2)
                    {
                        synchronized(fontLoader.lock)
                        {
                        }
                    }
                    // Any non-zero result code becomes a RuntimeException, which the catch below
                    // turns into onFailed followed by finish().
                    if(resultCode != 0)
                    {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    int traceLevel = EmojiConfig.TRACE_LEVEL;
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    final EmojiMetadata metadataRepo;
                    try
                    {
                        final Context context = fontLoader.context;
                        final FetchedFont[] fonts = new FetchedFont[]
                        {
                                fetchFonts
                        };
                        TypefaceImpl impl = TypefaceHelper.impl;
                        Tracing.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface create;
                        try
                        {
                            create = TypefaceHelper.impl.create(context, fonts);
                        }
                        finally
                        {
                            Trace.endSection();
                        }
                        final MappedByteBuffer mapBuffer = FontFiles.mapBuffer(fontLoader.context, fetchFonts.path);
                        // A missing mapped file or typeface is likewise reported through onFailed.
                        if(mapBuffer == null || create == null)
                        {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try
                        {
                            // The metadata repository pairs the created typeface with metadata
                            // read from the mapped font file.
                            metadataRepo = new EmojiMetadata(create, MetadataCallback.readMetadata(mapBuffer));
                        }
                        finally
                        {
                            Trace.endSection();
                        }
                    }
                    finally
                    {
                        Trace.endSection();
                    }
                    synchronized(fontLoader.lock)
                    {
                        // The callback is read again under the lock instead of reusing the first
                        // check, so if it is null by now nothing is delivered, while finish()
                        // still runs.
                        final MetadataCallback callback = fontLoader.callback;
                        if(callback != null)
                        {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    // Once the try is entered, finish() runs on both the success path and the
                    // failure path.
                    fontLoader.finish();
                }
                catch(java.lang.Throwable t)
                {
                    synchronized(fontLoader.lock)
                    {
                        final MetadataCallback callback = fontLoader.callback;
                        if(callback != null)
                        {
                            callback.onFailed(t);
                        }
                    }
                    fontLoader.finish();
                }
                break;
            }
            case 11:
                LightRenderer.runLoop((LightRenderer)target);
                break;
            case 12:
            {
                LifecycleTracker tracker = (LifecycleTracker)target;
                LifecycleStateMachine reg = tracker.registry;
                // With no resumes left, the state becomes paused and ON_PAUSE goes out first; that
                // flag lets the stop check below fire in the same call, so with both counts at
                // zero the registry gets ON_PAUSE and then ON_STOP.
                if(tracker.resumeCount == 0)
                {
                    tracker.paused = true;
                    reg.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                // Stopping needs no starts and a paused state, which an earlier run or the block
                // above may have set.
                if(tracker.startCount == 0 && tracker.paused)
                {
                    reg.handleEvent(LifecycleEvent.ON_STOP);
                    tracker.stopped = true;
                }
                break;
            }
            case 13:
                FocusRequest.perform((FocusRequest)target);
                break;
            case 14:
            {
                // showSoftInput with flags 0 asks the input method manager, fetched by its service
                // name, to show the keyboard for this view.
                final View view = (View)target;
                ((InputMethodManager)view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                break;
            }
            default:
            {
                final ImeRequest imeRequest = (ImeRequest)target;
                CacheEntry session = imeRequest.session;
                // The pending reference is cleared before any early return, so every path leaves
                // it null.
                imeRequest.pending = null;
                final TextQueue queue = imeRequest.queue;
                final View view2 = imeRequest.view;
                // When another view that edits text holds focus, the queued commands are discarded
                // and nothing is applied to this view.
                if(!view2.isFocused())
                {
                    final View focused = view2.getRootView().findFocus();
                    if(focused != null && focused.onCheckIsTextEditor())
                    {
                        queue.flush();
                        return;
                    }
                }
                final Object[] items = queue.items;
                final int int1 = queue.size;
                // booleanValue2: restart request, booleanValue: keyboard visibility request
                Boolean booleanValue2 = null;
                Boolean booleanValue = null;
                // Later commands override earlier ones, folding the queue into at most one restart
                // request and one visibility request.
                for(int j = 0; j < int1; ++j)
                {
                    InputCommand imeAction = (InputCommand)items[j];
                    switch(imeAction.ordinal())
                    {
                        case 0:
                            booleanValue2 = Boolean.TRUE;
                            booleanValue = booleanValue2;
                            break;
                        case 1:
                            booleanValue2 = Boolean.FALSE;
                            booleanValue = booleanValue2;
                            break;
                        case 2:
                        case 3:
                            // A show or hide is ignored once a FALSE restart has been seen, so
                            // [ordinal 1, ShowKeyboard] ends with visibility false and the
                            // keyboard hidden.
                            if(!ComposeCollections.internalEquals(booleanValue2, Boolean.FALSE))
                            {
                                // ShowKeyboard yields true, and the other of these two commands
                                // yields false.
                                booleanValue = imeAction == InputCommand.ShowKeyboard;
                            }
                            break;
                        default:
                            // An unknown command returns without flushing the queue or applying
                            // anything.
                            ErrorHandler.fail();
                            return;
                    }
                }
                queue.flush();

                // A TRUE restart restarts input before the keyboard is shown or hidden, and a
                // FALSE one restarts it afterwards; for [ordinal 0, ordinal 1] both values end
                // FALSE, giving a hide and then a restart.
                if(ComposeCollections.internalEquals(booleanValue2, Boolean.TRUE))
                {
                    ((InputMethodManager)((ImeProvider)session.imeProvider).getValue()).restartInput((View)session.canvas);
                }
                if(booleanValue != null)
                {
                    if(booleanValue)
                    {
                        ((Canvas)((Canvas)(session.canvasHolder)).target).show();
                    }
                    else
                    {
                        ((Canvas)((Canvas)(session.canvasHolder)).target).hide();
                    }
                }
                if(ComposeCollections.internalEquals(booleanValue2, Boolean.FALSE))
                {
                    ((InputMethodManager)((ImeProvider)session.imeProvider).getValue()).restartInput((View)session.canvas);
                }
                break;
            }
        }
    }
}
