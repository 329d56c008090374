/*
 * Draws the whole metronome screen by hand and turns touches and accessibility actions into tempo,
 * meter, subdivision, accent and playback changes on the owning MainActivity. Each onDraw pass
 * works in density-independent units: it lays out a beat area and a tempo block around any overlay
 * rectangles, reads the current beat from the audio player, then paints the beat animation, accent
 * dots, BPM readout, step buttons and a scrollable tick strip. Tempo scrolling keeps a position in
 * sync with activity.bpm at 9 units per BPM (30 BPM at 0, 240 BPM at 1890), driven by finger drags
 * and then by a SpringEnvelope that computeScroll advances frame by frame. Press feedback, drag
 * state and the velocity tracker live in fields shared by the touch, reset and draw paths.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;

import com.sydero.synco.MainActivity;
import com.sydero.synco.R;

import java.util.ArrayList;
import java.util.Comparator;

public final class MetronomeView extends View {
    /**
     * Custom accessibility action ids, indexed by beat number: entry i toggles the accent of beat
     * i + 1 in both onInitializeAccessibilityNodeInfo and performAccessibilityAction.
     */
    public static final int[] ACCESSIBILITY_ACTION_IDS = {
        R.id.accessibility_accent_1,
        R.id.accessibility_accent_2,
        R.id.accessibility_accent_3,
        R.id.accessibility_accent_4,
        R.id.accessibility_accent_5,
        R.id.accessibility_accent_6
    };
    public final MainActivity activity;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Animates the tempo scroll position after a fling or release; its value is in the same units
     * as scrollPosition, and a nonzero phase means an animation is in progress.
     */
    public final SpringEnvelope tempoScroller;
    public final RectF barTrackRect = new RectF(), tempoTrackRect = new RectF();
    public final RectF decButtonRect = new RectF(), incButtonRect = new RectF(), settingsRect = new RectF();
    public final RectF subdivisionRect = new RectF(), meterRect = new RectF();
    /**
     * Hit targets of the beat dots, rebuilt on every frame as 44-unit squares centred on each dot,
     * so a tap toggles the accent of the dot drawn last.
     */
    public final ArrayList<RectF> beatRects = new ArrayList<>();
    /**
     * Scratch array reused by Color.colorToHSV on every frame to avoid allocating while
     * brightening the accent colour.
     */
    public final float[] hsvBuffer = new float[3];
    public final RectF clipRect = new RectF();
    public final GlowRenderer glowRenderer = new GlowRenderer();
    /**
     * BPM reported by the playback position on the last frame, handed to the beat renderers; it
     * can differ from activity.bpm while the mixer has not caught up.
     */
    public double bpm = 80.0;
    /**
     * lastDarkMode and lastHeight are the cache key for buttonGradient; the gradient is rebuilt
     * only when the theme or the button height changes.
     */
    public boolean lastDarkMode;
    public float lastHeight;
    public final BeatVisualRenderer visualRenderer = new BeatVisualRenderer();
    public LinearGradient buttonGradient;
    /**
     * Overlay rectangles converted to view-local units, cleared and refilled at the start of every
     * onDraw.
     */
    public final ArrayList<DoubleRect> occludedRects = new ArrayList<>();
    /**
     * Overlay rectangles in window pixel coordinates; onDraw subtracts windowLocation, divides by
     * density and subtracts the offsets to get view-local units.
     */
    public final ArrayList<Rect> overlayRects = new ArrayList<>();
    public final int[] windowLocation = new int[2];
    /**
     * All layout and touch geometry is in units of density-scaled pixels; viewWidth and viewHeight
     * are the drawable area after removing offsets and margins.
     */
    public float density, viewWidth, viewHeight;
    public float offsetX, offsetY, marginRight, marginBottom;
    /**
     * scrollPosition is the tempo strip offset in units, 9 per BPM above 30; downX and downY mark
     * the touch start used to detect movement, and pressProgress runs from 0 to 1 for the pressed
     * button's dim-and-shrink feedback.
     */
    public float scrollPosition, lastTouchX, downX, downY, pressProgress;
    /**
     * Pressed control: 1 decrement, 2 increment, 3 settings, 4 subdivision, 5 meter, 0 none.
     */
    public byte pressedButton;
    /**
     * System.nanoTime of the last tick haptic, used to space haptics at least 95 ms apart during a
     * drag.
     */
    public long lastHapticTime;
    /**
     * dragging is true while a touch that began on the tempo track is held; moved marks a touch
     * that travelled more than 8 units; settling stays true from release until the scroller stops,
     * when prefs are saved.
     */
    public boolean dragging, moved, settling;
    /**
     * +1 or -1 while a touch that started on a step button is held, which suppresses the tap
     * actions on release.
     */
    public int stepDirection;
    public ValueAnimator pressAnimator;
    public VelocityTracker velocityTracker;

    /**
     * Binds the view to the activity, reads the display density and puts the tempo strip at the
     * activity's current BPM without animation.
     */
    public MetronomeView(MainActivity activity) {
        super(activity);
        tempoScroller = new SpringEnvelope();
        tempoScroller.trackWidth = 240.0;
        this.activity = activity;
        density = getResources().getDisplayMetrics().density;
        // Example: 80 BPM gives (80 - 30) * 9 = 450 units of scroll.
        tempoScroller.snapTo(scrollPosition = (activity.bpm - 30) * 9);
        // Below Android P the view draws in a software layer instead of hardware acceleration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFocusable(true);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setContentDescription("Synco节拍器，轻点光影开始或暂停");
    }

    /**
     * Saves the canvas and, when this button is pressed, adds a translucent layer and a slight
     * shrink about its centre; callers pass the returned count to restoreToCount, which removes
     * the layer and the scale together.
     */
    public final int saveButtonLayer(Canvas canvas, RectF rect, int id) {
        int count = canvas.save();
        if (pressedButton == id && pressProgress > 0) {
            // At full press, alpha is round(255 * 0.8) = 204 and the scale is 0.965.
            int alpha = Math.round(255 * (1.0f - pressProgress * 0.2f));
            canvas.saveLayerAlpha(rect, alpha);
            float scale = 1.0f - pressProgress * 0.035f;
            canvas.scale(scale, scale, rect.centerX(), rect.centerY());
        }
        return count;
    }

    /**
     * Drops any press, step or drag state and puts the scroller back on activity.bpm without
     * committing the scroller's current value; used when the view size changes.
     */
    public final void reset() {
        if (pressAnimator != null) pressAnimator.cancel();
        pressedButton = 0;
        pressProgress = 0;
        stepDirection = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        tempoScroller.snapTo(scrollPosition = (activity.bpm - 30) * 9);
        dragging = false;
        settling = false;
        // Reschedules the activity's tick task, which a drag removes on touch down.
        activity.scheduleTick();
    }

    /**
     * Ends any touch interaction; unlike reset, a scroll animation still in motion is first
     * advanced to the present and its BPM is committed, so the tempo stops where it visibly is.
     */
    public final void finishTouch() {
        if (pressAnimator != null) pressAnimator.cancel();
        pressedButton = 0;
        pressProgress = 0;
        stepDirection = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (tempoScroller.phase != 0) {
            tempoScroller.advance(System.nanoTime());
            // The BPM is derived from the scroller value by SpringEnvelope.toBucket and stored
            // with a false flag, unlike the true flag that applyScroll passes.
            activity.setBpm(SpringEnvelope.toBucket(scrollPosition = (float) tempoScroller.value), false);
        }
        // Snapping to scrollPosition ends any remaining animation at the committed position.
        tempoScroller.snapTo(scrollPosition);
        dragging = false;
        settling = false;
        activity.scheduleTick();
    }

    /**
     * Called by the framework on every frame; while the scroller reports motion it applies the new
     * position and requests another frame.
     */
    @Override
    public final void computeScroll() {
        long now = System.nanoTime();
        if (tempoScroller.advance(now)) {
            applyScroll();
            postInvalidateOnAnimation();
        }
        // The first frame after a released drag comes to rest persists the settings and restarts
        // the tick task, once, because settling is cleared here.
        if (settling && tempoScroller.phase == 0) {
            settling = false;
            activity.savePrefs();
            activity.scheduleTick();
        }
    }

    /**
     * Resets the shared paint to a plain fill of the given colour; the alpha is clamped to 0..255
     * and overrides the colour's own alpha.
     */
    public final void setPaint(int color, int alpha) {
        paint.setShader(null);
        paint.setColor(color);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws a rounded step button: decrement (id 1) shows a minus sign, increment (id 2) a plus;
     * the button is faded at the tempo limit in its direction.
     */
    public final void drawButton(Canvas canvas, RectF rect, boolean forward) {
        int layer = saveButtonLayer(canvas, rect, forward ? 2 : 1);
        // The increment button is disabled at 240 BPM, the decrement at 30.
        boolean disabled = forward ? activity.bpm == 240 : activity.bpm == 30;
        // Alpha 89 of 255 leaves a disabled button at about 35 percent opacity.
        if (disabled) canvas.saveLayerAlpha(rect, 89);
        canvas.save();
        canvas.translate(rect.left, rect.top);
        // Translating first makes the gradient's coordinates start at the button's top-left, so
        // one cached gradient serves both buttons of the same height.
        if (buttonGradient == null || lastDarkMode != activity.isDarkTheme() || lastHeight != rect.height()) {
            lastDarkMode = activity.isDarkTheme();
            lastHeight = rect.height();
            buttonGradient = new LinearGradient(0, 0, 0, rect.height(), lastDarkMode ? 0xff292929 : 0xfffefefe, lastDarkMode ? 0xff1c1c1c : 0xfff0f2f6, Shader.TileMode.CLAMP);
        }
        // A solid base drawn with a drop shadow, then the gradient on top without the shadow, then
        // a thin inset outline.
        setPaint(activity.isDarkTheme() ? 0xff1c1c1c : 0xfff0f2f6, 255);
        paint.setShadowLayer(4f, 0, 3f, activity.isDarkTheme() ? 0x38000000 : 0x0e000000);
        canvas.drawRoundRect(0, 0, rect.width(), rect.height(), 15f, 15f, paint);
        paint.clearShadowLayer();
        paint.setShader(buttonGradient);
        canvas.drawRoundRect(0, 0, rect.width(), rect.height(), 15f, 15f, paint);
        paint.setShader(null);
        setPaint(activity.isDarkTheme() ? 0x17ffffff : 0x17000000, 23);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.6f);
        canvas.drawRoundRect(0.3f, 0.3f, rect.width() - 0.3f, rect.height() - 0.3f, 15f, 15f, paint);
        setPaint(activity.textColor(), 240);
        paint.setStrokeWidth(2.2f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(rect.width() / 2 - 9f, rect.height() / 2f, rect.width() / 2 + 9f, rect.height() / 2f, paint);
        // Only the increment button gets the vertical stroke that turns the minus into a plus.
        if (forward) canvas.drawLine(rect.width() / 2f, rect.height() / 2f - 9f, rect.width() / 2f, rect.height() / 2f + 9f, paint);
        // Restoring to the count from saveButtonLayer also undoes the disabled layer and the
        // translate save.
        canvas.restoreToCount(layer);
    }

    /**
     * Animates or sets the press feedback for a button; releasing keeps pressedButton so the
     * fade-out still applies to the same button.
     */
    public final void pressButton(int button, boolean pressed) {
        if (pressAnimator != null) pressAnimator.cancel();

        float target = pressed ? 1.0f : 0;
        if (pressed) pressedButton = (byte) button;

        // The step buttons change state instantly, without an animation.
        if (button == 1 || button == 2) {
            pressProgress = target;
            invalidate();
        } else if (!ValueAnimator.areAnimatorsEnabled()) {
            pressProgress = target;
            invalidate();
        } else {
            pressAnimator = ValueAnimator.ofFloat(pressProgress, target);
            pressAnimator.setDuration(120);
            pressAnimator.setInterpolator(new DecelerateInterpolator());
            pressAnimator.addUpdateListener(new AnimatorUpdateHandler(this));
            pressAnimator.start();
        }
    }

    /**
     * Draws text centred horizontally at x with y as the baseline, resetting the shared paint
     * first.
     */
    public final void drawText(Canvas canvas, String text, float x, float y, float size, int color, int alpha, boolean bold) {
        setPaint(color, alpha);
        paint.setTypeface(Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Copies the scroller value into scrollPosition and the derived BPM into the activity, ticking
     * the haptic when a drag crosses into a new BPM.
     */
    public final void applyScroll() {
        scrollPosition = (float) tempoScroller.value;
        int oldBpm = activity.bpm;
        activity.setBpm(SpringEnvelope.toBucket(scrollPosition), true);
        long now = System.nanoTime();
        // Haptics fire only during a finger drag and only when the BPM changed, at most one per
        // 95,000,000 ns (95 ms).
        if (dragging && oldBpm != activity.bpm && now - lastHapticTime > 95_000_000) {
            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            lastHapticTime = now;
        }
    }

    /**
     * Each pass recomputes the layout and reads the playback position, so nothing drawn depends on
     * state older than this frame.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = this.paint;
        canvas.drawColor(activity.backgroundColor());
        canvas.save();
        // After this scale and translate, all drawing below is in view-local units measured from
        // the offset corner.
        canvas.scale(density, density);
        canvas.translate(offsetX, offsetY);
        viewWidth = getWidth() / density - offsetX - marginRight;
        viewHeight = getHeight() / density - offsetY - marginBottom;
        int[] windowLoc = windowLocation;
        getLocationInWindow(windowLoc);
        ArrayList<DoubleRect> occluded = occludedRects;
        occluded.clear();
        // Example: an overlay at window x 1080 with the view at window x 0, density 2 and offsetX
        // 0 starts at 540 units.
        for (Rect rect : overlayRects) {
            occluded.add(new DoubleRect(
                    (rect.left - windowLoc[0]) / density - offsetX,
                    (rect.top - windowLoc[1]) / density - offsetY,
                    (rect.right - windowLoc[0]) / density - offsetX,
                    (rect.bottom - windowLoc[1]) / density - offsetY));
        }
        double width = viewWidth;
        double height = viewHeight;
        // Side margin: 20 below 360 units wide, otherwise 4.5 percent of width kept within 26..64;
        // a 1000-unit width gives 45.
        double sideMargin = width < 360 ? 20 : Math.min(64, Math.max(26, width * 0.045));
        double contentBottomMargin = Math.min(28, Math.max(14, height * 0.025));
        MetronomeLayout layout;
        // Height of the tempo block in the stacked layout: 20 percent of height, at least 132 and
        // at most 160, or 220 on widths of 600 or more; a height of 600 gives 132.
        double stripHeight = Math.min(width >= 600 ? 220 : 160, Math.max(132, height * 0.2));
        if (!occluded.isEmpty()) {
            // Place the bar and the tempo block around the occluded regions
            ArrayList<DoubleRect> slots = ColorUtil.freeSlots(width, height, occluded);
            DoubleRect first = slots.get(0);
            DoubleRect last = slots.get(slots.size() - 1);
            // Side-by-side when the last free slot lies to the right of the first and both are
            // wide enough; the beat area then fills everything left of that slot.
            if (last.left > first.left && last.width() >= 220 && first.width() >= 180) {
                double sideWidth = Math.min(400, last.width() - 24);
                double sideLeft = last.left + (last.width() - sideWidth) / 2;
                double sideHeight = Math.min(190, Math.max(132, last.height() * 0.25));
                DoubleRect sideBar = new DoubleRect(0, 44, last.left - 16, height - contentBottomMargin);
                DoubleRect sideTempo = new DoubleRect(sideLeft, Math.max(48, (height - sideHeight - 98) / 2), sideLeft + sideWidth, height - contentBottomMargin);
                layout = new MetronomeLayout(sideBar, sideTempo, true, sideHeight, contentBottomMargin, 86);
            } else {
                double bottomTop = first.top;
                // Otherwise, stacked when the last slot lies below the first and both are tall
                // enough; shorter slots get a smaller button row, 54 under 180 units and 64 under
                // 240.
                if (last.top > bottomTop && last.height() >= 118 && first.height() >= 100) {
                    double buttonRowHeight = 86;
                    if (last.height() < 180) {
                        buttonRowHeight = 54;
                    } else if (last.height() < 240) {
                        buttonRowHeight = 64;
                    }
                    double bottomWidth = Math.min(650, last.width() - 48);
                    double bottomLeft = last.left + (last.width() - bottomWidth) / 2;
                    double optimalTempoHeight = Math.max(54, Math.min(160, last.height() - buttonRowHeight - 12));
                    DoubleRect bottomBar = new DoubleRect(first.left, 44, first.right, first.bottom);
                    double tempoTop = last.top + (last.height() - optimalTempoHeight - buttonRowHeight - 12) / 2;
                    DoubleRect bottomTempo = new DoubleRect(bottomLeft, tempoTop, bottomLeft + bottomWidth, last.bottom);
                    layout = new MetronomeLayout(bottomBar, bottomTempo, true, optimalTempoHeight, contentBottomMargin, buttonRowHeight);
                } else {
                    // Last resort: both blocks share the slot that AreaScorer ranks highest, or
                    // the full view if there are no slots.
                    DoubleRect largest = slots.stream().max(Comparator.comparingDouble(new AreaScorer())).orElse(new DoubleRect(0, 0, width, height));
                    double contentWidth = largest.width();
                    double fallbackTempoWidth = Math.max(160, contentWidth - 40);
                    double fallbackTempoHeight = Math.min(160, Math.max(96, largest.height() * 0.25));
                    double fallbackBarHeight = Math.max(80, largest.height() - 44 - fallbackTempoHeight - 98);
                    double contentLeft = largest.left;
                    double fallbackBarTop = largest.top + 44;
                    double fallbackTempoTop = fallbackBarTop + fallbackBarHeight;
                    DoubleRect fallbackBar = new DoubleRect(contentLeft, fallbackBarTop, largest.right, fallbackTempoTop);
                    DoubleRect fallbackTempo = new DoubleRect((contentWidth - fallbackTempoWidth) / 2 + contentLeft, fallbackTempoTop, (contentWidth + fallbackTempoWidth) / 2 + contentLeft, largest.bottom);

                    layout = new MetronomeLayout(fallbackBar, fallbackTempo, false, fallbackTempoHeight, contentBottomMargin, 86);
                }
            }
        } else {
            // Without overlays, the side-by-side layout is used only when the view is at least 560
            // units wide and at least 1.05 times wider than tall.
            boolean wide = width >= 560 && width >= height * 1.05;
            double gap = Math.min(48, Math.max(20, width * 0.025));
            double wideWidth = width - sideMargin * 2;
            double rightWidth = wide ? Math.min(400, Math.max(260, (wideWidth - gap) * 0.36)) : Math.min(760, wideWidth);
            double rightLeft = wide ? width - sideMargin - rightWidth : (width - rightWidth) / 2;
            if (wide) {
                double numberSize = Math.min(190, Math.min(Math.max(72, (height - 52) * 0.29), rightWidth * 0.4));
                DoubleRect barBlock = new DoubleRect(sideMargin, 48, rightLeft - gap, height - 10);
                DoubleRect tempoBlock = new DoubleRect(rightLeft, Math.max(50, (height - 220) / 2), rightLeft + rightWidth, height - contentBottomMargin);
                layout = new MetronomeLayout(barBlock, tempoBlock, true, 38 + numberSize, contentBottomMargin, 86);
            } else {
                double bottomSeparation = 12;
                double trackHeight = 86;
                // Example: height 800, strip 160, margin 20 gives 800 - 44 - 160 - 86 - 12 - 20 =
                // 478 units for the beat area, never less than 160.
                double barHeight = Math.max(160, height - 44 - stripHeight - trackHeight - bottomSeparation - contentBottomMargin);
                DoubleRect barBlock = new DoubleRect(0, 44, width, 44 + barHeight);
                DoubleRect tempoBlock = new DoubleRect(rightLeft, 44 + barHeight, rightLeft + rightWidth, height - contentBottomMargin);
                layout = new MetronomeLayout(barBlock, tempoBlock, false, stripHeight, contentBottomMargin, trackHeight);
            }
        }
        boolean stacked = layout.second;
        // Same margin rule as sideMargin, in float, used to place the settings icon in the top 44
        // units at the right edge.
        float marginX = viewWidth < 360 ? 20 : Math.min(64f, Math.max(26f, viewWidth * 0.045f));
        settingsRect.set(viewWidth - marginX - 44, 0, viewWidth - marginX, 44);
        int saveSettings = saveButtonLayer(canvas, settingsRect, 3);
        setPaint(activity.textColor(), 184);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        float centerX = settingsRect.centerX(), centerY = settingsRect.centerY();
        for (int i = -1; i <= 1; i++) {
            float y = centerY + i * 6;
            canvas.drawLine(centerX - 9, y, centerX + 9, y, paint);
            canvas.drawCircle(centerX + (i == 0 ? 4 : -3), y, 2.5f, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.restoreToCount(saveSettings);
        DoubleRect barRect = layout.barRect;
        barTrackRect.set((float) barRect.left, (float) barRect.top, (float) barRect.right, (float) barRect.bottom);
        PercussionPlayer player = activity.player;
        PlaybackPosition transport;
        // Holding the player lock keeps the track, timestamp and wrap counters consistent while
        // they are read; the mixer's own lock guards the bpm, anchor and ready snapshot.
        synchronized (player) {
            double bpmValue;
            long anchorFrame;
            boolean ready;
            synchronized (player.mixer) {
                bpmValue = player.mixer.bpm;
                anchorFrame = player.mixer.anchorFrame;
                ready = player.mixer.ready;
            }
            // A stopped or unready player yields an invalid position, which later makes the frame
            // draw idle.
            if (!ready || player.track == null || !player.running) {
                transport = new PlaybackPosition(0, bpmValue, false);
            } else {
                try {
                    if (player.track.getTimestamp(player.timestamp)) {
                        long now = System.nanoTime();
                        // Extrapolates the timestamp by the time since it was taken, clamped to
                        // 0..0.1 s at 48,000 frames per second, and never past
                        // player.playbackFrame.
                        double unwrapped = Math.max(0.0, Math.min(0.1, (now - player.timestamp.nanoTime) / 1e9)) * 48000.0 + player.timestamp.framePosition;
                        transport = player.sync.positionAt(Math.min(player.playbackFrame, unwrapped), anchorFrame);
                    } else {
                        // The playback head position is a 32-bit counter; track its wrap-arounds
                        long read = Integer.toUnsignedLong(player.track.getPlaybackHeadPosition());
                        // A raw reading lower than the previous one means the counter passed 2^32,
                        // so one full range is added to the running offset.
                        if (read < player.lastRawFrame) player.wrapOffset += 4_294_967_296L;
                        player.lastRawFrame = read;
                        transport = player.sync.positionAt(Math.min(player.playbackFrame, player.wrapOffset + read), anchorFrame);
                    }
                } catch (IllegalStateException stopped) {
                    transport = new PlaybackPosition(0, bpmValue, false);
                }
            }
        }
        // Beats animate only while the mixer runs and the position is valid; otherwise beat 0 is
        // drawn.
        boolean running = activity.player.mixer.isRunning();
        boolean active = running && transport.valid;
        bpm = transport.bpm;
        double beat = active ? transport.beat : 0;
        ArrayList<RectF> dotRects = beatRects;
        float[] hsv = hsvBuffer;
        int intBeat = (int) Math.floor(beat);
        int currentBeat = Math.floorMod(intBeat, activity.beats);
        // phase is the fraction of the current beat elapsed, from 0 up to but not including 1.
        double phase = beat - Math.floor(beat);
        boolean instantAnimation = !ValueAnimator.areAnimatorsEnabled();
        RectF barTrack = barTrackRect;
        DoubleRect safeRect = new DoubleRect(barTrack.left, barTrack.top, barTrack.right, barTrack.bottom);
        // Among the free slots, the dots are centred in the one whose horizontal overlap with the
        // beat area is widest and that covers the bottom 44 units of it.
        if (!occluded.isEmpty()) {
            double bestSafe = 0;
            ArrayList<DoubleRect> safeRects = ColorUtil.freeSlots(viewWidth, viewHeight, occluded);
            for (DoubleRect slot : safeRects) {
                double left = Math.max(barTrack.left, slot.left);
                double right = Math.min(barTrack.right, slot.right);
                double safeWidth = right - left;
                if (safeWidth > bestSafe && slot.top < barTrack.bottom && slot.bottom > barTrack.bottom - 44) {
                    bestSafe = safeWidth;
                    safeRect = new DoubleRect(left, barTrack.top, right, barTrack.bottom);
                }
            }
        }
        // Dots are 44 units apart with 8 units of slack; a 200-unit safe width gives (192 / 44) =
        // 4 columns, and 6 beats then need 2 rows.
        int columns = Math.max(1, Math.min(activity.beats, (int) ((safeRect.width() - 8) / 44)));
        int rows = (activity.beats + columns - 1) / columns;
        // The animation area stops 10 units above the dot rows, 44 units per row.
        clipRect.set(barTrack.left, barTrack.top, barTrack.right, barTrack.bottom - (44 * rows + 10));
        boolean accented = (activity.accents & 1 << currentBeat) != 0;
        // Accented beats flash: at phase 0 the flash is 1, giving 70 percent saturation and +0.35
        // brightness, and by phase 0.25 it has decayed to exp(-3), about 0.05.
        double flash = active && accented ? Math.exp(-phase * 12) : 0;
        int accent = MainActivity.colorPalette[activity.palette];
        Color.colorToHSV(accent, hsv);
        hsv[1] = (float) (hsv[1] * (1 - flash * 0.3));
        hsv[2] = Math.min(1.0f, hsv[2] + (float) flash * 0.35f);
        accent = Color.HSVToColor(hsv);
        canvas.save();
        // The animation is clipped to the beat area minus every overlay rectangle.
        canvas.clipRect(barTrack);
        for (DoubleRect slot : occluded) {
            canvas.clipOutRect((float) slot.left, (float) slot.top, (float) slot.right, (float) slot.bottom);
        }
        // Style 2 uses the glow renderer; any other style goes to BeatVisualRenderer with the beat
        // length in seconds, 0.75 s at 80 BPM.
        if (activity.style == 2) {
            glowRenderer.drawGlow(canvas, clipRect, beat, bpm, activity.beats, activity.accents, activity.seed, accent, activity.isDarkTheme(), active, instantAnimation);
        } else {
            double beatSeconds = 60.0 / bpm;
            boolean dark = activity.isDarkTheme();
            visualRenderer.drawFrame(canvas, clipRect, activity.style, beat, beatSeconds, activity.beats, activity.accents, active, dark, instantAnimation, activity.seed, accent);
        }
        if (!active && activity.style == 2) {
            drawText(canvas, "轻点开始", clipRect.centerX(), clipRect.centerY() + 45, 13, activity.textColor(), 107, false);
        }
        canvas.restore();
        dotRects.clear();
        // Pulse for the current dot, decaying as exp(-9 * phase).
        double dropPulse = active ? Math.exp(-phase * 9) : 0;
        for (int dot = 0; dot < activity.beats; dot++) {
            int row = dot / columns;
            int column = dot % columns;
            int rowBeats = Math.min(columns, activity.beats - row * columns);
            // Each row is centred on the safe area, so a short last row is centred too; the last
            // row sits 28 units above the bottom of the beat area.
            float x = (float) ((safeRect.left + safeRect.right) / 2) + (column - (rowBeats - 1) / 2.0f) * 44;
            float y = barTrack.bottom - 28 - (rows - 1 - row) * 44;
            boolean dotAccented = (activity.accents & 1 << dot) != 0;
            boolean current = active && dot == currentBeat;
            if (dotAccented) {
                float haloRadius = current ? 24 : 18;
                paint.setShader(new RadialGradient(x, y, haloRadius, accent, 0, Shader.TileMode.CLAMP));
                // The current accented dot's halo pulses up to 16 percent opacity; other accented
                // dots keep a faint fixed 5.5 percent halo.
                paint.setAlpha((int) ((current ? 0.16 * dropPulse : 0.055) * 255));
                canvas.drawCircle(x, y, haloRadius, paint);
                paint.setShader(null);
            }
            int fill = dotAccented ? ColorUtil.scaleAlpha(accent, current ? 1 : 0.62f)
                    : (current ? ColorUtil.scaleAlpha(activity.textColor(), 0.45f) : (activity.isDarkTheme() ? 0xff454545 : 0xffd9dee6));
            setPaint(fill, Color.alpha(fill));
            double activeScale = current && !instantAnimation ? 1 + dropPulse * 0.09 : 1;
            canvas.drawCircle(x, y, (float) (11 * activeScale), paint);
            // Hit squares are twice the dot pitch's half, 44 by 44, larger than the 11-unit dot
            // radius.
            dotRects.add(new RectF(x - 22, y - 22, x + 22, y + 22));
        }
        DoubleRect tempoRect = layout.tempoRect;
        float tempoWidth = (float) tempoRect.width();
        float tempoHeight = (float) layout.tempoHeight;
        float tempoX = (float) tempoRect.left;
        float tempoY = (float) tempoRect.top;
        // The BPM size is capped at 190 (124 when not stacked on narrow views) and otherwise
        // follows the tempo block height and width.
        float bpmTextSize = Math.min(stacked || viewWidth >= 600 ? 190 : 124, stacked ? Math.min(tempoHeight < 100 ? tempoHeight * 0.66f : tempoHeight - 38, tempoWidth * 0.4f) : Math.min(tempoWidth * 0.42f, tempoHeight * 0.66f));
        paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        paint.setTextSize(bpmTextSize);
        float bpmTextWidth = paint.measureText(String.valueOf(activity.bpm));
        // Leaves 128 units for the side controls; e.g. a 300-unit-wide number in 200 units of room
        // is scaled by 2/3.
        float reservedWidth = Math.max(48, tempoWidth - 128);
        if (bpmTextWidth > reservedWidth) bpmTextSize *= reservedWidth / bpmTextWidth;
        float labelCenterX = tempoX + tempoWidth / 2;
        float tempoRight = tempoX + tempoWidth;
        // The subdivision and meter controls are 56-unit squares at the left and right ends of the
        // tempo block, centred on its mid-height.
        subdivisionRect.set(tempoX, tempoY + tempoHeight / 2 - 28, tempoX + 56, tempoY + tempoHeight / 2 + 28);
        meterRect.set(tempoRight - 56, subdivisionRect.top, tempoRight, subdivisionRect.bottom);
        drawText(canvas, String.valueOf(activity.bpm), labelCenterX, tempoY + tempoHeight * 0.64f, bpmTextSize, activity.textColor(), 255, true);
        if (tempoHeight >= 100) {
            int bpm = activity.bpm;
            // The first threshold above the BPM picks the name; 80 BPM passes 76 but not 92, so
            // index 5, Andante, and 200 or more falls through to Prestissimo.
            int[] thresholds = {40, 50, 60, 66, 76, 92, 108, 112, 120, 156, 176, 200};
            String[] names = {"Grave", "Largo", "Lento", "Larghetto", "Adagio", "Andante", "Andantino", "Moderato", "Allegretto", "Allegro", "Vivace", "Presto", "Prestissimo"};
            String tempoName = names[12];
            // The name line is drawn only when the tempo block is at least 100 units tall.
            for (int band = 0; band < 12; band++) {
                if (bpm < thresholds[band]) {
                    tempoName = names[band];
                    break;
                }
            }
            drawText(canvas, tempoName, labelCenterX, tempoY + tempoHeight * 0.64f + 32, 15, activity.textColor(), 125, false);
        }
        int saveSubdivision = saveButtonLayer(canvas, subdivisionRect, 4);
        centerX = subdivisionRect.centerX();
        centerY = subdivisionRect.centerY();
        if (activity.division != 1) {
            setPaint(activity.textColor(), 255);
            paint.setStrokeWidth(2.0f);
            // Notes are spaced 12 units apart and centred; for a division of 3 the heads sit at
            // centerX - 12, centerX and centerX + 12.
            float chainStartX = centerX - (activity.division - 1) * 6;
            for (int dot = 0; dot < activity.division; dot++) {
                float dotX = chainStartX + dot * 12;
                canvas.drawOval(new RectF(dotX - 4, centerY + 6, dotX + 3, centerY + 12), paint);
                canvas.drawLine(dotX + 3, centerY + 9, dotX + 3, centerY - 12, paint);
            }
            // One beam joins every stem; a division of 4 adds a second beam spanning its 3 * 12 +
            // 3 = 39-unit width.
            canvas.drawRect(chainStartX + 3, centerY - 12, chainStartX + (activity.division - 1) * 12 + 3, centerY - 9, paint);
            if (activity.division == 3)
                drawText(canvas, "3", centerX, centerY - 17, 12, activity.textColor(), 255, false);
            if (activity.division == 4)
                canvas.drawRect(chainStartX + 3, centerY - 7, chainStartX + 39, centerY - 4, paint);
        } else {
            // A division of 1 is shown as a single quarter-note glyph.
            drawText(canvas, "♩", centerX, centerY + 12, 34, activity.textColor(), 255, false);
        }
        canvas.restoreToCount(saveSubdivision);
        int saveMeter = saveButtonLayer(canvas, meterRect, 5);
        drawText(canvas, String.valueOf(activity.beats), meterRect.centerX(), meterRect.centerY() + 10, 28, activity.textColor(), 255, false);
        canvas.restoreToCount(saveMeter);
        // The button row starts below the tempo block; the step buttons are 44 by 54 units and the
        // tick strip fills the gap between them with 12 units on each side.
        float controlTop = tempoY + tempoHeight + (stacked ? 10 : 12);
        decButtonRect.set(tempoX, controlTop + 8, tempoX + 44, controlTop + 62);
        incButtonRect.set(tempoRight - 44, controlTop + 8, tempoRight, controlTop + 62);
        tempoTrackRect.set(decButtonRect.right + 12, controlTop, incButtonRect.left - 12, controlTop + (float) layout.trackHeight);
        drawButton(canvas, decButtonRect, false);
        drawButton(canvas, incButtonRect, true);
        canvas.save();
        canvas.clipRect(tempoTrackRect);
        centerX = tempoTrackRect.centerX();
        // Ticks are 9 units apart, so the tick of the current BPM lands on the strip's centre when
        // scrollPosition equals (bpm - 30) * 9.
        for (int tick = 30; tick <= 240; tick++) {
            float x = centerX + (tick - 30) * 9 - scrollPosition;
            if (x < tempoTrackRect.left - 10 || x > tempoTrackRect.right + 10) continue;
            // Ticks fade out towards both edges of the track
            float alpha = Math.max(0, Math.min(1, Math.min((x - tempoTrackRect.left) / (tempoTrackRect.width() * 0.15f), (tempoTrackRect.right - x) / (tempoTrackRect.width() * 0.15f))));
            // Every tenth BPM gets a long tick and a label, every fifth a medium tick.
            boolean major = tick % 10 == 0;
            boolean minor = tick % 5 == 0;
            float lineHeight = major ? 34 : minor ? 27 : 18;
            setPaint(activity.textColor(), Math.round(255 * alpha * (major ? 0.45f : 0.2f)));
            paint.setStrokeWidth(major ? 2 : 1.5f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(x, tempoTrackRect.top + 37 - lineHeight / 2, x, tempoTrackRect.top + 37 + lineHeight / 2, paint);
            if (major)
                drawText(canvas, String.valueOf(tick), x, tempoTrackRect.top + 71, 10, activity.textColor(), Math.round(255 * alpha * 0.4f), false);
        }
        setPaint(MainActivity.colorPalette[activity.palette], 255);
        paint.setStrokeWidth(2.5f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The fixed centre marker in the palette colour shows the selected BPM.
        canvas.drawLine(centerX, tempoTrackRect.top + 15, centerX, tempoTrackRect.top + 58, paint);
        canvas.restore();
        // Matches the save before the density scale, returning the canvas to its state on entry.
        canvas.restore();
        // While the metronome runs the view redraws every frame to follow the beat.
        if (running) postInvalidateOnAnimation();
    }

    /**
     * Presents the view as a single button whose text reports tempo, beat count and play state,
     * with custom actions for each control.
     */
    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName("android.widget.Button");
        info.setText("Synco，速度" + activity.bpm + "，" + activity.beats + "拍，" + (activity.player.mixer.isRunning() ? "播放中" : "已暂停"));
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, "播放或暂停"));
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, "加快速度"));
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, "减慢速度"));
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_open_settings, "打开设置"));
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_next_meter, "切换拍数，当前" + activity.beats + "拍"));
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_next_subdivision, "切换细分，当前每拍" + activity.division + "音"));
        // One accent action per beat, labelled by whether it will add or remove the accent.
        for (int beat = 0; beat < activity.beats; beat++) {
            boolean accented = (activity.accents & 1 << beat) != 0;
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(ACCESSIBILITY_ACTION_IDS[beat], (accented ? "取消" : "增加") + "第" + (beat + 1) + "拍重音"));
        }
    }

    /**
     * Takes the full width offered; the height is the offer or the suggested minimum, whichever is
     * larger, and just the minimum when unconstrained.
     */
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) height = getSuggestedMinimumHeight();
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    /**
     * A new size changes the tick strip width, so the scroller is reset to the current BPM.
     */
    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        reset();
    }

    /**
     * Always reports the click as handled; the actions themselves run from onTouchEvent.
     */
    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Maps accessibility actions onto the same activity calls that touches use, returning true for
     * each action handled here.
     */
    @Override
    public final boolean performAccessibilityAction(int action, Bundle arguments) {
        MainActivity main = activity;
        boolean bpmAction = action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD || action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            main.togglePlayback();
            return true;
        }
        if (bpmAction) {
            // Any running scroll is committed first so it cannot overwrite the one-step change.
            finishTouch();
            main.setBpm(main.bpm + (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD ? 1 : -1), false);
            scrollPosition = (main.bpm - 30) * 9;
            return true;
        }
        if (action == R.id.accessibility_open_settings) {
            main.showSettings();
            return true;
        }
        if (action == R.id.accessibility_next_meter) {
            main.cycleBeats();
            return true;
        }
        if (action == R.id.accessibility_next_subdivision) {
            // Cycles the subdivision 1, 2, 3, 4, then back to 1.
            main.division = main.division % 4 + 1;
            main.pushMetronomeState();
            main.savePrefs();
            invalidate();
            return true;
        }
        // Accessibility accent changes are saved immediately, whereas a touch toggle is saved on
        // ACTION_UP.
        for (int beat = 0; beat < main.beats; beat++) {
            if (action == ACCESSIBILITY_ACTION_IDS[beat]) {
                main.accents ^= 1 << beat;
                main.pushMetronomeState();
                main.savePrefs();
                invalidate();
                return true;
            }
        }
        return super.performAccessibilityAction(action, arguments);
    }

    /**
     * Every event is consumed; a touch's role is fixed on ACTION_DOWN by which control it started
     * on.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Converts pixels into the same view-local units used for layout.
        float x = event.getX() / density - offsetX;
        float y = event.getY() / density - offsetY;
        switch (event.getActionMasked()) {
            // Cancels any previous interaction and commits a running fling before this touch
            // starts.
            case MotionEvent.ACTION_DOWN -> {
                finishTouch();
                lastTouchX = x;
                downX = x;
                downY = y;
                moved = false;
                // A touch starting on the tempo track becomes a drag even if it also hits a button
                // rectangle.
                dragging = tempoTrackRect.contains(x, y);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                int button = 0;
                if (decButtonRect.contains(x, y)) {
                    button = 1;
                } else if (incButtonRect.contains(x, y)) {
                    button = 2;
                } else if (settingsRect.contains(x, y)) {
                    button = 3;
                } else if (subdivisionRect.contains(x, y)) {
                    button = 4;
                } else if (meterRect.contains(x, y)) {
                    button = 5;
                }
                if (button != 0) pressButton(button, true);
                if (dragging) {
                    double tempoTrackWidth = tempoTrackRect.width();
                    // Stops the animation and starts the finger offset from the scroller's current
                    // value, so grabbing a moving strip does not jump.
                    tempoScroller.phase = 0;
                    tempoScroller.trackWidth = Math.max(1, tempoTrackWidth);
                    tempoScroller.dragValue = tempoScroller.value;
                    // The tick task is paused for the whole drag and the player is started.
                    activity.handler.removeCallbacks(activity.tickTask);
                    if (activity.player != null) activity.player.start();
                    // Keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if (decButtonRect.contains(x, y) || incButtonRect.contains(x, y)) {
                    // A step button changes the BPM by one on touch down, with no repeat while
                    // held.
                    stepDirection = incButtonRect.contains(x, y) ? 1 : -1;
                    activity.setBpm(activity.bpm + stepDirection, false);
                    tempoScroller.snapTo(scrollPosition = (activity.bpm - 30) * 9);
                    return true;
                }
            }
            case MotionEvent.ACTION_MOVE -> {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // Movement of more than 8 units from the down point cancels the tap actions on
                // release.
                if (Math.hypot(x - downX, y - downY) > 8) moved = true;
                if (dragging) {
                    // dragValue follows the finger without limits. Dragging left raises it and so
                    // the tempo, because the tick strip moves with the finger.
                    tempoScroller.dragValue += lastTouchX - x;
                    // 1890 units is the scroll position of 240 BPM.
                    double moveClamped = Math.max(0, Math.min(1890, tempoScroller.dragValue));
                    // Overshoot is eased so it approaches, but never reaches, the track width:
                    // with a 240-unit track, 100 units past an end shows as 100 * 132 / 295, about
                    // 44.7.
                    double deviation = tempoScroller.dragValue - moveClamped;
                    // Rubber-band resistance when dragged past either end of the track
                    tempoScroller.value = moveClamped + Math.copySign(Math.abs(deviation) * (tempoScroller.trackWidth * 0.55) / (tempoScroller.trackWidth + Math.abs(deviation) * 0.55), deviation);
                    // Updates the BPM live as the finger moves.
                    applyScroll();
                    invalidate();
                }
                lastTouchX = x;
                return true;
            }
            // Releases the press feedback, then either hands a drag over to the scroller or treats
            // a still touch as a tap.
            case MotionEvent.ACTION_UP -> {
                pressButton(pressedButton, false);
                if (dragging) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    // Velocity in units per second, negated because a leftward finger raises the
                    // scroll value.
                    float velocity = -velocityTracker.getXVelocity() / density;
                    long startTime = System.nanoTime();
                    // Capped at 12,000 units per second in either direction.
                    tempoScroller.amplitude = Math.max(-12_000, Math.min(12_000, velocity));
                    tempoScroller.start = tempoScroller.value;
                    // target is the projected fling end; endValue is the grid position of the BPM
                    // derived from it, and curvature is the distance from target to that grid
                    // position.
                    tempoScroller.target = tempoScroller.start + tempoScroller.amplitude * 0.49949983316645474;
                    tempoScroller.endValue = (SpringEnvelope.toBucket(tempoScroller.target) - 30) * 9.0;
                    tempoScroller.curvature = tempoScroller.endValue - tempoScroller.target;
                    tempoScroller.startNanos = startTime;
                    // Phase 2 is chosen when the release is beyond either end or slower than 40
                    // units per second, with its end set from the release position instead of the
                    // projection; otherwise phase 1.
                    tempoScroller.phase = (byte) (tempoScroller.start < 0 || tempoScroller.start > 1890 || Math.abs(velocity) < 40 ? 2 : 1);
                    if (tempoScroller.phase == 2) {
                        tempoScroller.endValue = (SpringEnvelope.toBucket(tempoScroller.start) - 30) * 9;
                    }
                    // computeScroll saves prefs and restarts the tick task once this animation
                    // ends.
                    settling = true;
                    postInvalidateOnAnimation();
                } else if (stepDirection == 0 && !moved) {
                    boolean beatToggled = false;
                    for (int i = 0; i < beatRects.size(); i++) {
                        if (beatRects.get(i).contains(x, y)) {
                            activity.accents ^= 1 << i;
                            activity.pushMetronomeState();
                            beatToggled = true;
                            break;
                        }
                    }
                    if (!beatToggled) {
                        if (settingsRect.contains(x, y)) {
                            activity.showSettings();
                        } else if (subdivisionRect.contains(x, y)) {
                            activity.division = activity.division % 4 + 1;
                            activity.pushMetronomeState();
                        } else if (meterRect.contains(x, y)) {
                            activity.cycleBeats();
                        } else if (barTrackRect.contains(x, y)) {
                            activity.togglePlayback();
                        }
                    }
                    // Lets the framework perform its click handling for accessibility; the return
                    // value is ignored.
                    super.performClick();
                }
                stepDirection = 0;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
                // Persists the state after every release, including a fling that is still
                // settling.
                activity.savePrefs();
                invalidate();
                return true;
            }
            // A cancelled gesture commits any running scroll and clears the touch state, with no
            // tap action.
            case MotionEvent.ACTION_CANCEL -> {
                finishTouch();
                return true;
            }
        }
        return true;
    }
}
