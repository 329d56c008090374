/*
 * Robolectric tests with native graphics. Each launches MainActivity at 1080x2340 px, draws its
 * MetronomeView into a shared bitmap, and drives it with synthetic touches and accessibility
 * actions. They check four things: stored preferences are clamped on load, and every change
 * reaches both the activity fields and the player's MetronomeEngine. The settings sheet's pickers
 * stay disabled until the session holds a token, the unlocked flag and a future expiry. Choices
 * survive a destroy and relaunch. setUp clears the PlaybackManager singleton so each launch builds
 * a new player.
 */
package com.sydero.synco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.AndroidKeyStoreStandIn;
import unnamed.ApiClient;
import unnamed.MetronomeEngine;
import unnamed.MetronomeView;
import unnamed.PercussionPlayer;
import unnamed.PlaybackManager;
import unnamed.SettingsDialog;
import unnamed.ToggleTile;

/** Jobs 1, 3, 4, 5, 9 and 14: the metronome screen, its settings sheet and the About dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class MetronomeScreenTest {
    /**
     * Expected surface colours for dark and light themes, compared with the status bar and with
     * the drawn card's top-left pixel.
     */
    private static final int DARK = 0xFF111318, LIGHT = 0xFFF1F3F7;
    /**
     * Static so launch can fill it and tests can redraw into it; every launch replaces it.
     */
    private static Bitmap screen;

    @Before public void setUp() {
        AndroidKeyStoreStandIn.register();
        PlaybackManager.instance = null; // a new process for each test
        Context app = RuntimeEnvironment.getApplication();
        // commit finishes writing before the activity starts, so the launch reads the entry.
        app.getSharedPreferences("synco-privacy", 0).edit().putInt("seen", 2026112202).commit();
    }

    @After public void tearDown() {
        if (PlaybackManager.instance != null) PlaybackManager.instance.audioEngine.close(); // ends a preview's audio thread
    }

    private static ActivityController<MainActivity> launch() {
        // setup drives the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MetronomeView view = c.get().cardView;
        View root = c.get().getWindow().getDecorView();
        // A fixed 1080x2340 px measure and layout gives the card the same size and hit rects in
        // every test.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen)); // also lays out the hit rects
        return c;
    }

    /**
     * Touches a rect's centre in dp, shifted by dxDp and the card's offset, then scaled to pixels.
     * For example, centreX 100, dxDp -36, offsetX 10 and density 2 give x = (100 - 36 + 10) * 2 =
     * 148.
     */
    private static void touch(MetronomeView v, int action, RectF r, float dxDp, long t) {
        MotionEvent e = MotionEvent.obtain(0, t, action, (r.centerX() + dxDp + v.offsetX) * v.density, (r.centerY() + v.offsetY) * v.density, 0);
        v.dispatchTouchEvent(e);
        // The event came from MotionEvent.obtain, so it is recycled after dispatch.
        e.recycle();
    }

    private static void unlock(MainActivity a) throws Exception {
        // Sets the token, the unlocked flag and an expiry an hour ahead, the three conditions
        // locksUnlessTokenFlagAndExpiryHold shows are all needed, then saves them.
        a.clock.data.put("service", ApiClient.SERVICE).put("session_token", "t").put("unlocked", true)
                .put("session_expires", System.currentTimeMillis() / 1000 + 3600);
        a.clock.saveEncrypted();
    }

    private static View byDescription(SettingsDialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws if no view carries that description, which fails the test.
        return found.get(0);
    }

    @Test public void launchLoadsClampedSettingsAndDarkSurface() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putInt("bpm", 999).putInt("beats", 9)
                .putInt("division", 0).putInt("tone", -1).putInt("accents", 0xFF).putInt("palette", 13).putInt("surface", 4)
                .putInt("style", 7).commit();
        MainActivity a = launch().get();
        // Out-of-range stored values come back clamped or masked: bpm 999 to 240, beats 9 to 6,
        // division 0 to 1, tone -1 to 5, accents 0xFF to 0x3F for six beats, palette 13 to 3,
        // surface 4 to 1 and style 7 to 0.
        assertArrayEquals(new int[] {240, 6, 1, 5, 0x3F, 3, 1, 0},
                new int[] {a.bpm, a.beats, a.division, a.tone, a.accents, a.palette, a.surface, a.style});
        MetronomeEngine m = a.player.mixer;
        // The player's mixer receives the same loaded values.
        assertArrayEquals(new int[] {240, 6, 1, 5, 0x3F}, new int[] {m.bpm, m.beats, m.division, m.tone, m.accents});
        assertTrue(a.isDarkTheme());
        assertEquals(DARK, a.getWindow().getStatusBarColor());
        // Surface 1 is dark, which is checked on the status bar and on the drawn card's corner
        // pixel.
        assertEquals(DARK, screen.getPixel(5, 5));
    }

    @Test public void systemSurfaceFollowsNightModeInPlace() {
        RuntimeEnvironment.setQualifiers("notnight");
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putInt("surface", 2).commit();
        ActivityController<MainActivity> c = launch();
        // Surface 2 follows the system: light outside night mode, then dark after the night
        // configuration is pushed through the same controller.
        assertEquals(LIGHT, c.get().getWindow().getStatusBarColor());
        RuntimeEnvironment.setQualifiers("+night");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertTrue(c.get().isDarkTheme());
        assertEquals(DARK, c.get().getWindow().getStatusBarColor());
    }

    @Test public void tempoFromButtonsStripAndAccessibility() {
        MainActivity a = launch().get();
        MetronomeView v = a.cardView;
        touch(v, MotionEvent.ACTION_DOWN, v.incButtonRect, 0, 0);
        touch(v, MotionEvent.ACTION_UP, v.incButtonRect, 0, 50);
        // One tap on the increase button adds one to the tempo.
        assertEquals(81, a.bpm);
        touch(v, MotionEvent.ACTION_DOWN, v.tempoTrackRect, 0, 1000);
        touch(v, MotionEvent.ACTION_MOVE, v.tempoTrackRect, -36, 2000); // 9 dp a step, dragged left = faster
        // Dragging 36 dp left at 9 dp a step adds four: 81 + 4 = 85.
        assertEquals(85, a.bpm);
        assertEquals(0.01f, a.player.mixer.clickGain, 0); // the short click while stopped
        touch(v, MotionEvent.ACTION_UP, v.tempoTrackRect, -36, 3000);
        assertTrue(v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
        // Scroll backward lowers the tempo by one and the mixer follows. setBpm then clamps 1000
        // to 240.
        assertEquals(84, a.bpm);
        assertEquals(84, a.player.mixer.bpm);
        a.setBpm(1000, false);
        assertEquals(240, a.bpm);
        assertEquals(240, a.player.mixer.bpm);
    }

    @Test public void meterSubdivisionAndAccents() {
        MainActivity a = launch().get();
        MetronomeView v = a.cardView;
        for (int i = 0; i < 3; i++) v.performAccessibilityAction(R.id.accessibility_next_meter, null);
        // Three next-meter steps give four beats. The cycle later wraps from six back to one,
        // where accents become 0.
        assertEquals(4, a.beats);
        assertTrue(v.performAccessibilityAction(R.id.accessibility_accent_3, null));
        // 0b101 is the first beat, already accented, plus bit 2 for the third beat.
        assertEquals(0b101, a.accents);
        assertEquals(0b101, a.player.mixer.accents);
        assertFalse(v.performAccessibilityAction(R.id.accessibility_accent_5, null)); // no fifth beat
        v.performAccessibilityAction(R.id.accessibility_next_meter, null);
        assertEquals(5, a.beats);
        assertEquals(1, a.accents); // reset to the first beat
        for (int i = 0; i < 2; i++) v.performAccessibilityAction(R.id.accessibility_next_meter, null);
        assertEquals(1, a.beats);
        assertEquals(0, a.accents);
        touch(v, MotionEvent.ACTION_DOWN, v.subdivisionRect, 0, 0);
        touch(v, MotionEvent.ACTION_UP, v.subdivisionRect, 0, 50);
        // A tap on the subdivision button moves division from 1 to 2 in both the activity and the
        // mixer.
        assertEquals(2, a.division);
        assertEquals(2, a.player.mixer.division);
    }

    /** On an accented beat that is sounding, its dot flashes brighter than the palette colour. */
    @Test public void accentedBeatFlashesItsDot() {
        MainActivity a = launch().get();
        MetronomeView v = a.cardView;
        a.accents = 1;
        PercussionPlayer p = a.player;
        // A built AudioTrack plus running and ready flags, set under the mixer's lock, make the
        // draw treat audio as sounding without any audio thread being started.
        p.track = new AudioTrack.Builder().build();
        p.running = true;
        synchronized (p.mixer) { p.mixer.running = true; p.mixer.ready = true; }
        p.sync.push(0, 0, 80); // beat 0 sounds at frame 0, where the head stands
        v.draw(new Canvas(screen));
        float[] hsv = new float[3];
        Color.colorToHSV(MainActivity.colorPalette[a.palette], hsv);
        // Expected flash colour: the palette colour's saturation times 0.7 and its brightness plus
        // 0.35, capped at 1. Comparing hex strings makes a failure readable.
        hsv[1] = (float) (hsv[1] * 0.7);
        hsv[2] = Math.min(1.0f, hsv[2] + 0.35f);
        RectF dot = v.beatRects.get(0);
        // The dot centre is mapped from dp to pixels the same way touch does it.
        int pixel = screen.getPixel((int) ((dot.centerX() + v.offsetX) * v.density), (int) ((dot.centerY() + v.offsetY) * v.density));
        assertEquals(Integer.toHexString(Color.HSVToColor(hsv)), Integer.toHexString(pixel));
    }

    @Test public void settingsSheetLockedThenUnlockedPicks() throws Exception {
        MainActivity a = launch().get();
        a.cardView.performAccessibilityAction(R.id.accessibility_open_settings, null);
        SettingsDialog d = a.settingsDialog;
        assertTrue(d.isShowing());
        // Before unlock, the sound tiles, the swatches and the lock-screen switch are disabled.
        assertFalse(((View) d.soundTiles.get(0)).isEnabled());
        assertFalse(((View) d.colorSwatches.get(0)).isEnabled());
        assertFalse(d.lockScreenSwitch.isEnabled());
        byDescription(d, "关闭设置").performClick();
        assertFalse(d.isShowing());

        unlock(a);
        // Reopening after unlock builds the sheet with enabled pickers.
        a.showSettings();
        d = a.settingsDialog;
        ToggleTile tone = (ToggleTile) d.soundTiles.get(3);
        assertTrue(tone.isEnabled());
        tone.performClick();
        MetronomeEngine m = a.player.mixer;
        assertEquals(3, a.tone);
        assertEquals(3, m.tone);
        // Picking tone 3 also starts a preview, with voice 0 playing table entry 3.
        assertSame(m.table[3], m.voices[0].samples); // the preview
        // The tiles are rebuilt on a pick, so the old reference is stale and the new tile at index
        // 3 is the checked one.
        assertNotSame(tone, d.soundTiles.get(3)); // rebuilt
        assertTrue(((ToggleTile) d.soundTiles.get(3)).isChecked());
        ((View) d.colorSwatches.get(4)).performClick();
        ((View) d.styleTiles.get(3)).performClick();
        ((View) d.themeTiles.get(1)).performClick();
        // Swatch 4, style tile 3 and theme tile 1 give palette 4, style 2 and surface 1, the dark
        // surface.
        assertArrayEquals(new int[] {4, 2, 1}, new int[] {a.palette, a.style, a.surface});
        assertTrue(((ToggleTile) d.themeTiles.get(1)).isChecked());
        assertEquals(DARK, a.getWindow().getStatusBarColor());
        byDescription(d, "关闭设置").performClick();
        assertFalse(d.isShowing());
    }

    @Test public void locksUnlessTokenFlagAndExpiryHold() throws Exception {
        MainActivity a = launch().get();
        long now = System.currentTimeMillis() / 1000;
        // Each row breaks one condition: an empty token, unlocked set to false, or an expiry one
        // second ago. All three keep the pickers and the lock switch disabled.
        Object[][] bad = {{"", true, now + 3600}, {"t", false, now + 3600}, {"t", true, now - 1}};
        for (Object[] s : bad) {
            a.clock.data.put("session_token", s[0]).put("unlocked", s[1]).put("session_expires", s[2]);
            a.showSettings();
            assertFalse(((View) a.settingsDialog.soundTiles.get(0)).isEnabled());
            assertFalse(a.settingsDialog.lockScreenSwitch.isEnabled());
        }
    }

    @Test public void settingsPersistAcrossLaunches() throws Exception {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        MetronomeView v = a.cardView;
        // Starting from one beat, two steps give three beats. Accent 3 then makes 0b101, next
        // subdivision gives 2, and scroll forward raises 80 to 81.
        v.performAccessibilityAction(R.id.accessibility_next_meter, null);
        v.performAccessibilityAction(R.id.accessibility_next_meter, null);
        v.performAccessibilityAction(R.id.accessibility_accent_3, null);
        v.performAccessibilityAction(R.id.accessibility_next_subdivision, null);
        v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        unlock(a);
        a.showSettings();
        ((View) a.settingsDialog.soundTiles.get(2)).performClick();
        ((View) a.settingsDialog.colorSwatches.get(7)).performClick();
        ((View) a.settingsDialog.styleTiles.get(1)).performClick();
        ((View) a.settingsDialog.themeTiles.get(2)).performClick();
        // Destroying the activity and clearing the singleton make the next launch load every value
        // afresh.
        c.pause().stop().destroy();
        PlaybackManager.instance = null;
        MainActivity b = launch().get();
        assertArrayEquals(new int[] {81, 3, 2, 2, 0b101, 7, 2, 1},
                new int[] {b.bpm, b.beats, b.division, b.tone, b.accents, b.palette, b.surface, b.style});
        assertEquals(81, b.player.mixer.bpm);
    }

    @Test public void aboutRowOpensAboutDialog() {
        MainActivity a = launch().get();
        a.showSettings();
        String title = a.getString(R.string.about_synco);
        // The About row is found by a content description equal to the About title.
        byDescription(a.settingsDialog, title).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(title, shadowOf(about).getTitle().toString());
        // The About dialog is tracked in the activity's dialogs list.
        assertTrue(a.dialogs.contains(about));
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal that the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
    }
}
