/*
 * Hosts the metronome screen. It loads tempo, meter, sound and appearance settings from private
 * preferences, clamps them into range and pushes them into the audio mixer of the PlaybackManager
 * from getInstance, which holds only a weak reference back to this activity. onCreate builds a
 * scrolling MetronomeView, applies the theme and creates the session clock. onStart begins
 * collecting window layout updates into layoutListener, and onStop cancels that collection under
 * the same lock. Setting changes go through pushMetronomeState and savePrefs, and dialogs in the
 * dialogs list are sized and centred inside the largest screen area not covered by blockedRects.
 */
package com.sydero.synco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.ApiClient;
import unnamed.Version;
import unnamed.ColorUtil;
import unnamed.AreaScorer;
import unnamed.ArrayWrapper;
import unnamed.BufferedFlow;
import unnamed.CollectTask;
import unnamed.ContextOps;
import unnamed.CoroutineBase;
import unnamed.RemovePredicate;
import unnamed.DismissListener;
import unnamed.DoubleRect;
import unnamed.EmptyContext;
import unnamed.ExecutorDispatcher;
import unnamed.ExtensionBackendHolder;
import unnamed.InsetsListener;
import unnamed.JobHandle;
import unnamed.LaunchedTask;
import unnamed.LayoutCallbackHolder;
import unnamed.FlowHolder;
import unnamed.LayoutFlowProducer;
import unnamed.MainThreadExecutor;
import unnamed.MetricsRegistry;
import unnamed.MetronomeEngine;
import unnamed.MetronomeView;
import unnamed.NoOpRunnable;
import unnamed.NoisyAudioReceiver;
import unnamed.PercussionPlayer;
import unnamed.PlaybackManager;
import unnamed.ScopeJob;
import unnamed.ScrollContainer;
import unnamed.WindowLayoutListener;
import unnamed.SessionManager;
import unnamed.SettingsDialog;
import unnamed.SharedLambdas;
import unnamed.ActivityRegistry;
import unnamed.SidecarSupport;
import unnamed.StartMode;
import unnamed.ContextChain;
import unnamed.DisplayRectProvider;
import unnamed.TickTask;
import unnamed.StateMachine;
import unnamed.UiDispatcher;
import unnamed.UiDispatchers;
import unnamed.WorkerDispatcher;
import unnamed.WorkerDispatchers;

public final class MainActivity extends Activity {
    /**
     * Ten fixed accent colours. onCreate reduces the saved palette index modulo 10, so it always
     * selects one of these entries.
     */
    public static final int[] colorPalette = {0xFF0552FF, 0xFF00A3B5, 0xFF19A36B, 0xFF874AF0,
            0xFFD68514, 0xFFE8523B, 0xFFCC4A7D, 0xFF4F54BF, 0xFF1485D6, 0xFF667B91};
    /**
     * onCreate clamps each loaded value: bpm to 30..240, beats to 1..6, division to 1..4, tone to
     * 0..5, palette to 0..9, surface to 0..2 and style to 0..3. accents is a bit mask with one bit
     * per beat.
     */
    public int bpm = 80, beats = 1, division = 1, tone = 0, accents, palette, surface, style;
    /**
     * Random only until onCreate copies the session's seed. togglePlayback replaces it each time
     * playback starts.
     */
    public long seed = new Random().nextLong();
    public boolean receiverRegistered;
    /**
     * System.nanoTime of the last audible drag click, which setBpm uses to keep clicks more than
     * 55 ms apart.
     */
    public long lastKickNanos;
    /**
     * Main-looper handler that carries tickTask. scheduleTick and onPause remove pending ticks,
     * and onDestroy clears everything posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TickTask tickTask = new TickTask(this, (byte) 0);
    /**
     * Screen regions that usableBounds excludes when it picks the area dialogs may occupy.
     */
    public final ArrayList<Rect> blockedRects = new ArrayList<>();
    /**
     * Dialogs that layoutDialogs resizes and centres. onDestroy dismisses them all and empties the
     * list.
     */
    public final ArrayList<Dialog> dialogs = new ArrayList<>();
    public final WindowLayoutListener layoutListener = new WindowLayoutListener(this, (byte) 0);
    public final NoisyAudioReceiver noisyReceiver = new NoisyAudioReceiver(this, (byte) 0);
    public PercussionPlayer player;
    public MetronomeView cardView;
    public SettingsDialog settingsDialog;
    public SessionManager clock;
    public PlaybackManager session;
    public ApiClient layoutCollectors;

    /**
     * Rounds to the nearest pixel. For example, 14 at density 2.75 is 38.5, which Math.round turns
     * into 39.
     */
    public final int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * surface 1 forces dark, surface 2 follows the system night-mode flag, and surface 0 gives the
     * light theme.
     */
    public final boolean isDarkTheme() {
        return surface == 1 || (surface == 2 && (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    public final int backgroundColor() {
        return isDarkTheme() ? 0xFF111318 : 0xFFF1F3F7;
    }

    public final int textColor() { return isDarkTheme() ? Color.WHITE : 0xFF0F0F0F; }

    /**
     * Light themes also request dark status and navigation bar icons, so the icons stay visible on
     * the pale bars tinted with backgroundColor.
     */
    public final void applyTheme() {
        setTheme(isDarkTheme() ? android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Material_Light_NoActionBar);
        getWindow().setStatusBarColor(backgroundColor());
        getWindow().setNavigationBarColor(backgroundColor());
        getWindow().getDecorView().setSystemUiVisibility(isDarkTheme() ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    @Override public final void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Out-of-range saved values are clamped rather than rejected. For example, a stored bpm of
        // 300 becomes 240 and 10 becomes 30.
        bpm = Math.max(30, Math.min(240, prefs.getInt("bpm", 80)));
        beats = Math.max(1, Math.min(6, prefs.getInt("beats", 1)));
        division = Math.max(1, Math.min(4, prefs.getInt("division", 1)));
        // floorMod keeps negative stored values in range. tone -1 becomes 5, where % would give
        // -1.
        tone = Math.floorMod(prefs.getInt("tone", 0), 6);
        // Keeps only the low beats bits. With beats 3, a stored 13 (binary 1101) becomes 101, i.e.
        // 5. The default accents only the first beat unless there is a single beat.
        accents = prefs.getInt("accents", beats == 1 ? 0 : 1) & ((1 << beats) - 1);
        palette = Math.floorMod(prefs.getInt("palette", 0), 10);
        surface = Math.floorMod(prefs.getInt("surface", 0), 3);
        int savedStyle = prefs.getInt("style", 0);
        // An invalid style falls back to 0 instead of wrapping like the other indices.
        style = savedStyle < 0 || savedStyle >= 4 ? 0 : savedStyle;
        try {
            // If the manager cannot be obtained, an error dialog is shown and onCreate returns
            // early. This leaves cardView, clock and player null, which is why later methods test
            // these fields before use.
            session = PlaybackManager.getInstance(this);
            player = session.audioEngine;
            seed = session.seed;
            // Only a weak reference is handed over, so the manager cannot keep this activity
            // alive. onDestroy clears it only while it still points here.
            session.activityRef = new WeakReference<>(this);
        } catch (Exception unused) {
            ColorUtil.showDialog(this, new AlertDialog.Builder(this)
                    .setMessage("音色加载失败，请重新安装测试包。")
                    .setPositiveButton("关闭", new DismissListener(this, (byte) 0)));
            return;
        }
        // The mixer receives the loaded settings before any view is built.
        pushMetronomeState();

        cardView = new MetronomeView(this);
        ScrollContainer scroll = new ScrollContainer(this, this);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        scroll.addView(cardView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
        cardView.setOnApplyWindowInsetsListener(new InsetsListener(this));
        cardView.requestApplyInsets();
        applyTheme();
        clock = new SessionManager(this);
        // Schedules the session resume from the clock's stored expiry. onResume repeats this each
        // time the activity returns.
        refreshSession();
        TickTask start = new TickTask(this, (byte) 1);
        // With consent already given, the start task runs at once. Otherwise it is passed to the
        // privacy prompt as the accept action.
        if (ColorUtil.hasConsent(this)) {
            start.run();
            return;
        }
        // Ask for privacy consent unless the current notice version was already seen.
        if (getSharedPreferences("synco-privacy", MODE_PRIVATE).getInt("seen", 0) != 2026112202)
            ColorUtil.showPrivacyPrompt(this, start, new NoOpRunnable());
    }

    /**
     * Does nothing until both session and clock exist.
     */
    public final void refreshSession() {
        if (session == null || clock == null) return;
        boolean unlocked = clock.isUnlocked();
        // session_expires is kept in seconds and converted to milliseconds, e.g. 90 becomes 90000.
        session.scheduleResume(clock.data.optLong("session_expires") * 1000L, unlocked);
    }

    /**
     * Starts collecting window layout updates for layoutListener. onStop cancels the collection under
     * the same registry lock.
     */
    @Override public final void onStart() {
        super.onStart();
        // Reports visibility to the manager. onStop sends the matching false.
        if (session != null) session.onActivityVisible(this, true);
        // Window layout updates come from the extension backend, else from the sidecar backend.
        LayoutCallbackHolder backend = (LayoutCallbackHolder) ExtensionBackendHolder.backend.getValue();
        if (backend == null) {
            // Double-checked locking: the instance is tested again after taking LOCK, so at most
            // one ActivityRegistry is ever created.
            if (ActivityRegistry.instance == null) {
                ReentrantLock instanceLock = ActivityRegistry.LOCK;
                instanceLock.lock();
                try {
                    if (ActivityRegistry.instance == null) {
                        SidecarSupport sidecar;
                        try {
                            // A sidecar is used only when its reported version is at least 0.1.0
                            // and validate() passes. A missing version, an older one, a failed
                            // check or any thrown error leaves sidecar null, and the registry is
                            // built with that null.
                            Version version = SidecarSupport.getSidecarVersion();
                            if (version != null) {
                                Version minimum = Version.VERSION_0_1_0;
                                // Versions compare through their BigInteger values, so exactly
                                // 0.1.0 qualifies because compareTo returns 0.
                                BigInteger current = (BigInteger) version.comparableValue.getValue();
                                if (current.compareTo((BigInteger) minimum.comparableValue.getValue()) >= 0) {
                                    sidecar = new SidecarSupport(this);
                                    if (!sidecar.validate()) {
                                        sidecar = null;
                                    }
                                } else {
                                    sidecar = null;
                                }
                            } else {
                                sidecar = null;
                            }
                        } catch (Throwable e) {
                            sidecar = null;
                        }
                        ActivityRegistry.instance = new ActivityRegistry(sidecar);
                    }
                } finally {
                    instanceLock.unlock();
                }
            }
            backend = ActivityRegistry.instance;
        }
        SharedLambdas metricsDecorator = new SharedLambdas((byte) 16);
        new ArrayList<>(new ArrayWrapper(new Integer[]{1, 2, 4, 8, 16, 32, 64, 128}, true));
        SharedLambdas trackerDecorator = new SharedLambdas((byte) 17);
        MetricsRegistry.prepare();
        // The chosen backend is wrapped with two decorators into a FlowHolder. ApiClient exposes
        // that holder as baseUri, and its state holds the consumer registry used below and in
        // onStop.
        FlowHolder tracker = new FlowHolder(metricsDecorator, backend, trackerDecorator);
        ApiClient client = new ApiClient(tracker);
        layoutCollectors = client;
        MainThreadExecutor executor = new MainThreadExecutor(this);
        WindowLayoutListener consumer = layoutListener;
        ApiClient registry = (ApiClient) client.state;
        FlowHolder source = (FlowHolder) client.baseUri;
        LayoutFlowProducer producer = new LayoutFlowProducer(source, this, null, (byte) 1);
        EmptyContext empty = EmptyContext.INSTANCE;
        // The layout producer is wrapped in a BufferedFlow that starts with an empty context.
        BufferedFlow flow = new BufferedFlow(producer, empty, -2);
        UiDispatcher main = UiDispatchers.MAIN;
        // A flow context may not carry a job, so a main dispatcher holding one is rejected with
        // IllegalArgumentException.
        if (main.getContextElement(DisplayRectProvider.jobKey) != null) {
            throw new IllegalArgumentException("Flow context cannot contain job in it. Had " + main);
        }
        // The flow is rebuilt with the main dispatcher merged into its context only when the merge
        // actually differs from the empty context.
        if (!main.equals(empty)) {
            ContextChain merged = ContextOps.combine(main, empty);
            if (!ContextOps.same(merged, empty)) {
                flow = new BufferedFlow(flow.source, merged, -2);
            }
        }
        // consumers maps each consumer to its running job. registryLock guards the map here and in
        // onStop.
        LinkedHashMap consumers = (LinkedHashMap) registry.state;
        ReentrantLock registryLock = (ReentrantLock) registry.baseUri;
        registryLock.lock();
        try {
            // Start collecting layout updates for this consumer once.
            if (consumers.get(consumer) == null) {
                ExecutorDispatcher dispatcher = new ExecutorDispatcher(executor);
                ContextChain scopeContext = dispatcher.getContextElement(DisplayRectProvider.jobKey) == null
                        ? ContextOps.combine(dispatcher, new ScopeJob()) : dispatcher;
                CollectTask task = new CollectTask(flow, consumer, null);
                ContextChain launchContext = ColorUtil.newContext(scopeContext, EmptyContext.INSTANCE, true);
                WorkerDispatcher fallback = WorkerDispatchers.DEFAULT;
                // WorkerDispatchers.DEFAULT is appended only when the context is not already that
                // dispatcher and has no interceptor element.
                ContextChain finalContext = launchContext != fallback && launchContext.getContextElement(DisplayRectProvider.interceptorKey) == null
                        ? launchContext.plus(fallback) : launchContext;
                CoroutineBase job = new LaunchedTask(finalContext, true);
                job.start(StartMode.DEFAULT, job, task);
                // Storing the job lets onStop cancel it. It also makes a repeated onStart skip
                // starting a second collection for the same listener.
                consumers.put(consumer, job);
            }
        } finally {
            registryLock.unlock();
        }
    }

    /**
     * Stops layout collection first, then saves preferences and reports the activity hidden before
     * super.onStop.
     */
    @Override public final void onStop() {
        ApiClient client = layoutCollectors;
        if (client != null) {
            WindowLayoutListener consumer = layoutListener;
            ApiClient registry = (ApiClient) client.state;
            LinkedHashMap consumers = (LinkedHashMap) registry.state;
            ReentrantLock registryLock = (ReentrantLock) registry.baseUri;
            registryLock.lock();
            try {
                JobHandle job = (JobHandle) consumers.get(consumer);
                if (job != null) {
                    job.cancel(null);
                }
                // The entry is removed even when no job was stored, so the map keeps nothing for
                // this listener afterwards.
                consumers.remove(consumer);
            } finally {
                registryLock.unlock();
            }
        }
        savePrefs();
        if (session != null) session.onActivityVisible(this, false);
        super.onStop();
    }

    @Override public final void onResume() {
        super.onResume();
        refreshSession();
        IntentFilter becomingNoisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // On Android 13 and later the receiver is registered as not exported, so only the system
        // and this app can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(noisyReceiver, becomingNoisy, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(noisyReceiver, becomingNoisy);
        // The flag lets onPause unregister only a registered receiver. unregisterReceiver throws
        // IllegalArgumentException for one that is not registered.
        receiverRegistered = true;
    }

    @Override public final void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
        // Ends any touch in progress so no drag state survives the pause.
        if (cardView != null) cardView.finishTouch();
        handler.removeCallbacks(tickTask);
        // The player is closed only when its mixer is not running, so a metronome that is playing
        // keeps sounding while the activity is paused.
        if (player != null && !player.mixer.isRunning()) player.close();
        savePrefs();
    }

    @Override public final void onDestroy() {
        // A null token removes every pending callback and message on handler, not just tickTask.
        handler.removeCallbacksAndMessages(null);
        if (settingsDialog != null) settingsDialog.dismiss();
        // Iterates over a copy so that changes to dialogs made while dismissing cannot disturb the
        // loop. The list is cleared afterwards.
        ArrayList<Dialog> open = new ArrayList<>(dialogs);
        for (Dialog dialog : open) dialog.dismiss();
        dialogs.clear();
        // Clears the back-reference only if it still names this instance, so a newer activity that
        // already registered itself is left in place.
        if (session != null && session.activityRef.get() == this) session.activityRef.clear();
        if (clock != null) {
            // Increments the clock's epoch. shutdownNow then interrupts the clock executor's
            // running tasks and drops any queued ones.
            clock.epoch += 1L;
            clock.executor.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Rebuilds in place for the new configuration. The theme is reapplied because surface 2
     * follows night mode, the card is reset and re-inset, an open settings dialog is rebuilt, and
     * tracked dialogs are re-placed in the new bounds.
     */
    @Override public final void onConfigurationChanged(Configuration next) {
        super.onConfigurationChanged(next);
        applyTheme();
        if (cardView != null) {
            cardView.reset();
            cardView.requestApplyInsets();
            cardView.invalidate();
        }
        if (settingsDialog != null && settingsDialog.isShowing()) settingsDialog.buildContent();
        layoutDialogs();
    }

    /**
     * The mixer gets bpm, beats, division, tone and accents first, and then the manager persists
     * and refreshes. Either step is skipped if its object is null.
     */
    public final void pushMetronomeState() {
        if (player != null) player.mixer.configure(bpm, beats, division, tone, accents);
        if (session != null) session.persistAndRefresh();
    }

    /**
     * Writes all eight settings with apply(), which updates memory at once and writes to disk in
     * the background.
     */
    public final void savePrefs() {
        getPreferences(MODE_PRIVATE).edit().putInt("bpm", bpm).putInt("beats", beats)
                .putInt("division", division).putInt("tone", tone).putInt("accents", accents)
                .putInt("palette", palette).putInt("surface", surface).putInt("style", style).apply();
    }

    public final void cycleBeats() {
        // Cycles 1 to 6 and wraps. For example, 3 % 6 + 1 = 4 and 6 % 6 + 1 = 1.
        beats = beats % 6 + 1;
        // The old accent mask may not fit the new beat count, so it resets to the first beat only,
        // or to none for a single beat.
        accents = beats == 1 ? 0 : 1;
        pushMetronomeState();
        savePrefs();
        cardView.invalidate();
    }

    /**
     * Replaces any pending tick with one 80 ms later. Nothing is posted while the mixer is
     * running.
     */
    public final void scheduleTick() {
        handler.removeCallbacks(tickTask);
        if (player != null && !player.mixer.isRunning()) handler.postDelayed(tickTask, 80);
    }

    /**
     * session must be non-null. A start draws a new seed, while a stop leaves the seed untouched.
     */
    public final void togglePlayback() {
        handler.removeCallbacks(tickTask);
        if (!session.state.isPlaying()) {
            seed = new Random().nextLong();
            session.seed = seed;
            pushMetronomeState();
        }
        StateMachine state = session.state;
        int command;
        // Playing sets phase 1 and sends command 4, and stopped sets phase 2 and sends command 2.
        // The phase is set before the manager receives the command.
        if (state.isPlaying()) {
            state.phase = 1;
            command = 4;
        } else {
            state.phase = 2;
            command = 2;
        }
        session.onStateChanged(command);
    }

    public final void setBpm(int value, boolean feedback) {
        int next = Math.max(30, Math.min(240, value));
        // After clamping, an unchanged value returns early, so dragging past a limit neither
        // reconfigures the mixer nor clicks.
        if (next == bpm) return;
        bpm = next;
        pushMetronomeState();
        long now = System.nanoTime();
        // Short audible click while dragging, rate-limited to one per 55 ms.
        if (feedback && now - lastKickNanos > 55_000_000L && player.start()) {
            MetronomeEngine metronome = player.mixer;
            // The click is reset under the mixer's monitor, the same lock taken elsewhere when
            // mixer fields are read.
            synchronized (metronome) {
                metronome.clickFrame = 0;
                metronome.clickGain = 0.01f;
            }
            // The timestamp moves only when a click plays. With changes every 20 ms, clicks sound
            // at 0 and 60 ms but not at 20 or 40, since only gaps over 55 ms pass.
            lastKickNanos = now;
        }
        cardView.invalidate();
    }

    /**
     * An open settings dialog is rebuilt rather than stacked with a second one.
     */
    public final void showSettings() {
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.buildContent();
            return;
        }
        settingsDialog = new SettingsDialog(this);
        settingsDialog.show();
    }

    /**
     * setTextSize with a plain number uses sp units. The text colour follows the theme at the
     * moment the label is created.
     */
    public final TextView makeLabel(int textSize, String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(textSize);
        label.setTextColor(textColor());
        label.setPadding(0, dp(14), 0, dp(8));
        return label;
    }

    public final void layoutDialogs() {
        dialogs.removeIf(new RemovePredicate((byte) 1));
        Rect bounds = usableBounds();
        for (Dialog dialog : dialogs) {
            Window window = dialog.getWindow();
            if (window == null) continue;
            // Width is at most 560 dp and leaves 12 dp on each side. At density 2 and a 1080 px
            // wide area this gives min(1120, 1032) = 1032 px. max(1, …) keeps the size positive in
            // a tiny area.
            int maxWidth = Math.max(1, Math.min(dp(560), bounds.width() - dp(24)));
            int maxHeight = Math.max(1, bounds.height() - dp(32));
            View decor = window.getDecorView();
            decor.measure(
                    View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
            // The decor is measured at the exact width with height capped at maxHeight, and the
            // result is capped again.
            int height = Math.min(maxHeight, decor.getMeasuredHeight());
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = maxWidth;
            attrs.height = height;
            // START|TOP makes x and y absolute offsets from the top-left. The dialog is therefore
            // centred in bounds, e.g. left + (1080 - 1032) / 2 = left + 24.
            attrs.gravity = Gravity.START | Gravity.TOP;
            attrs.x = bounds.left + (bounds.width() - maxWidth) / 2;
            attrs.y = bounds.top + (bounds.height() - height) / 2;
            window.setAttributes(attrs);
        }
    }

    public final Rect usableBounds() {
        Rect screen;
        // Android 11 and later use the current window's size, and earlier versions use display
        // metrics. Both rects start at 0,0, so blockedRects must use the same coordinates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect window = getWindowManager().getCurrentWindowMetrics().getBounds();
            screen = new Rect(0, 0, window.width(), window.height());
        } else {
            screen = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
        }
        ArrayList<DoubleRect> occupied = new ArrayList<>();
        for (Rect rect : blockedRects) occupied.add(new DoubleRect(rect.left, rect.top, rect.right, rect.bottom));
        // Largest free area of the screen that no blocked rect covers.
        DoubleRect best = ColorUtil.freeSlots(screen.width(), screen.height(), occupied).stream()
                .max(Comparator.comparingDouble(new AreaScorer()))
                .orElse(new DoubleRect(0.0, 0.0, screen.width(), screen.height()));
        // Casting back to int truncates the double coordinates toward zero.
        return new Rect((int) best.left, (int) best.top, (int) best.right, (int) best.bottom);
    }

}
