/*
 * Main screen: it asks for missing runtime permissions, shows the Compose UI and can auto-start
 * BeatService. The constructor registers a permission launcher with the activity's result
 * registry; this must happen before the lifecycle reaches STARTED, so it cannot move to onResume.
 * onCreate sets up diagnostics, crash handling, legacy pref migration and the settings store, then
 * draws edge-to-edge bars through an implementation chosen by API level, and then installs the
 * Compose content. onResume refreshes the service-running flag, launches the permission request
 * through the registered launcher the first time anything is missing, and starts BeatService when
 * auto-start is on. onResume depends on settings and permissionLauncher having been set earlier.
 */
package io.github.alranex.rgbbeat.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.github.alranex.rgbbeat.data.CrashGuard;
import io.github.alranex.rgbbeat.data.DiagLog;
import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.service.BeatService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import unnamed.ActivityContentLambda;
import unnamed.Api29Helper;
import unnamed.Api29WindowHelper;
import unnamed.BarStyle;
import unnamed.BaseActivity;
import unnamed.CacheEntry;
import unnamed.ComposableContent;
import unnamed.ComposeHelpers;
import unnamed.ComposeRootView;
import unnamed.ConstrainedSequence;
import unnamed.ContentDefaults;
import unnamed.DarkModeDetector;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeImpl;
import unnamed.EmptyMarker;
import unnamed.ErrorHandler;
import unnamed.GeneratedSequence;
import unnamed.LaunchObserver;
import unnamed.LifecycleContainer;
import unnamed.LifecycleOwnerLookup;
import unnamed.LifecycleState;
import unnamed.LifecycleStateHolder;
import unnamed.RandomOffset;
import unnamed.ResultRegistry;
import unnamed.SavedStateOwnerLookup;
import unnamed.SequenceStep;
import unnamed.SettingsStore;
import unnamed.ViewModelStoreOwnerLookup;

public final class MainActivity extends BaseActivity {
    /**
     * Assigned in onCreate; onResume reads serviceRunning and autoStart from it, relying on
     * onCreate running first.
     */
    public SettingsStore settings;

    // Launcher for the runtime permission request.
    public final CacheEntry permissionLauncher;
    // Set by the first launch, so a denial is not asked again on every resume.
    private boolean permissionsRequested;

    /**
     * Runs while the activity is still being built, so the lifecycle is below STARTED and the
     * guard below passes.
     */
    public MainActivity() {
        EmptyMarker contract = new EmptyMarker((byte) 13);
        ErrorHandler callback = new ErrorHandler((byte) 16);
        ResultRegistry registry = this.resultRegistry;
        Map requestCodeToKey = registry.requestCodeToKey;
        LinkedHashMap keyToRequestCode = registry.keyToRequestCode;
        // Each registration takes the next counter value, for example a counter at 0 gives key
        // "activity_rq#0" and leaves the counter at 1.
        String key = "activity_rq#" + requestCounter.getAndIncrement();
        LinkedHashMap keyToContainer = registry.keyToLifecycleContainers;
        LifecycleStateHolder lifecycle = this.lifecycleRegistry;
        if (lifecycle.currentState.compareTo(LifecycleState.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this
                    + " is attempting to register while current state is " + lifecycle.currentState
                    + ". LifecycleOwners must call register before they are STARTED.");
        }
        // A key that already has a request code keeps it; only a new key gets one.
        if (keyToRequestCode.get(key) == null) {
            // Pick the first generated request code the registry does not use yet.
            SequenceStep step = new SequenceStep((byte) 1);
            GeneratedSequence generated = new GeneratedSequence(RandomOffset.INSTANCE, step, (byte) 2);
            Iterator iterator = new ConstrainedSequence(generated).iterator();
            Number candidate;
            // Draws candidates until one is not yet a key of requestCodeToKey; if the sequence
            // runs out first, NoSuchElementException is thrown.
            do {
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                }
                candidate = (Number) iterator.next();
            } while (requestCodeToKey.containsKey(candidate.intValue()));
            int requestCode = candidate.intValue();
            // Both maps are filled so code and key can be looked up either way; onResume later
            // reads keyToRequestCode.
            requestCodeToKey.put(requestCode, key);
            keyToRequestCode.put(key, requestCode);
        }
        // An existing container for the key is reused; otherwise a new one is bound to this
        // activity's lifecycle.
        LifecycleContainer container = (LifecycleContainer) keyToContainer.get(key);
        if (container == null) {
            container = new LifecycleContainer(lifecycle);
        }
        LaunchObserver observer = new LaunchObserver(registry, key, callback, contract);
        // The observer is added both to the lifecycle and to the container's list before the
        // container is stored under the key.
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        keyToContainer.put(key, container);
        // onResume reads exactly these three fields back: registry, key and contract.
        permissionLauncher = new CacheEntry(registry, key, contract);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiagLog.init(this);
        CrashGuard.install(this);
        Prefs.migrateLegacy(this);
        settings = new SettingsStore(this);
        // Edge-to-edge: the content draws behind the status and navigation bars.
        if (Build.VERSION.SDK_INT >= 29) {
            Api29Helper.applyToDecorView(getWindow().getDecorView());
            Api29Helper.applyToWindow(getWindow());
            Api29WindowHelper.apply(getWindow());
        }
        DarkModeDetector detectDarkMode = DarkModeDetector.DEFAULT;
        BarStyle styleLight = new BarStyle(0, 0, detectDarkMode);
        // Both bar styles share one dark-mode detector, which is then applied to the decor view's
        // resources to get the two flags passed to setUp.
        BarStyle styleDark = new BarStyle(0xE6FFFFFF, 0x801B1B1B, detectDarkMode);
        View decorView = getWindow().getDecorView();
        boolean isNightLight = (boolean) detectDarkMode.invoke(decorView.getResources());
        boolean isNightDark = (boolean) detectDarkMode.invoke(decorView.getResources());
        EdgeToEdgeImpl impl;
        // The highest matching level wins: SDK 31 or 30 uses EdgeToEdgeApi30, 29 uses
        // EdgeToEdgeApi29, 28 uses EdgeToEdgeApi28, anything lower uses the base class.
        if (Build.VERSION.SDK_INT >= 30) {
            impl = new EdgeToEdgeApi30();
        } else if (Build.VERSION.SDK_INT >= 29) {
            impl = new EdgeToEdgeApi29();
        } else if (Build.VERSION.SDK_INT >= 28) {
            impl = new EdgeToEdgeApi28();
        } else {
            impl = new EdgeToEdgeImpl();
        }
        impl.setUp(styleLight, styleDark, getWindow(), decorView, isNightLight, isNightDark);
        // setUp runs first with both styles and flags; adjustLayout is then applied to the same
        // window.
        impl.adjustLayout(getWindow());

        ComposableContent content = new ComposableContent(1932178520, true, new ActivityContentLambda(this, (byte) 0));
        ViewGroup shellParent = getWindow().getDecorView().findViewById(android.R.id.content);
        View directRoot = shellParent.getChildAt(0);
        // When the content frame's first child is already a ComposeRootView, only its content is
        // replaced and no second root view is added.
        ComposeRootView existing = directRoot instanceof ComposeRootView ? (ComposeRootView) directRoot : null;
        if (existing != null) {
            existing.setParentCompositionContext(null);
            existing.setContent(content);
        } else {
            ComposeRootView composeView = new ComposeRootView(this);
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            View rootDecor = getWindow().getDecorView();
            // Each tag is set only when the lookup finds no owner, so an owner already attached to
            // the decor view is kept.
            if (LifecycleOwnerLookup.get(rootDecor) == null) {
                rootDecor.setTag(0x7f070068, this);
            }
            if (SavedStateOwnerLookup.get(rootDecor) == null) {
                rootDecor.setTag(0x7f07006b, this);
            }
            if (ViewModelStoreOwnerLookup.get(rootDecor) == null) {
                rootDecor.setTag(0x7f07006a, this);
            }
            setContentView(composeView, ContentDefaults.LAYOUT_PARAMS);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshed on every resume, since the service may have started or stopped while the
        // activity was in the background.
        settings.serviceRunning.setValue(BeatService.isRunningNow());
        // Request the runtime permissions that are still missing.
        List<String> requestPerms = new ArrayList<String>();
        if (ComposeHelpers.checkPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPerms.add(Manifest.permission.RECORD_AUDIO);
        }
        // POST_NOTIFICATIONS is only a runtime permission from API 33, so older devices never
        // request it.
        if (Build.VERSION.SDK_INT >= 33 &&
                ComposeHelpers.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPerms.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // All missing permissions go out in one launch, once per activity; an empty list
        // launches nothing.
        if (!requestPerms.isEmpty() && !permissionsRequested) {
            permissionsRequested = true;
            Object[] input = requestPerms.toArray(new String[0]);
            CacheEntry launcher = permissionLauncher;
            ResultRegistry registry = launcher.registry;
            Object requestCodeObj = registry.keyToRequestCode.get(launcher.key);
            // The key gets its request code in the constructor; without one the launch fails with
            // IllegalStateException.
            if (requestCodeObj == null) {
                throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + launcher.contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
            }
            final int requestCode = ((Number) requestCodeObj).intValue();
            // The key is marked pending before onLaunch and removed again if onLaunch throws, so a
            // failed launch does not stay pending while the exception still propagates.
            registry.launchedKeys.add(launcher.key);
            try {
                registry.onLaunch(requestCode, launcher.contract, input);
            } catch (Exception e) {
                registry.launchedKeys.remove(launcher.key);
                throw e;
            }
        }
        try {
            // Checked only when the service is not running; any error here, including a null
            // autoStart value, is swallowed so onResume completes.
            if (!BeatService.isRunningNow() && (Boolean) settings.autoStart.getValue()) {
                BeatService.start(this);
            }
        } catch (Throwable t) {  }
    }
}
