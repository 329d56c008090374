/*
 * Settings-sheet preview that draws one of two sketches in dp coordinates: a fixed-size three-bar
 * card tinted light or dark, or a scaled frame from BeatVisualRenderer or from the card view's
 * glow renderer. The host SettingsDialog supplies the activity, which gives the context, the
 * palette accent and the theme. The view lifecycle calls onSizeChanged before the first onDraw, so
 * bounds already holds the 300x180 preview area when drawing starts.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.sydero.synco.MainActivity;

/**
 * Preview drawn in dp units. When animated it draws a small three-bar card; otherwise it draws a
 * beat-visual frame scaled to the view width.
 */
public final class StylePreviewView extends View {

  public final SettingsDialog host;
  public final Paint paint;
  public final RectF bounds;
  public final BeatVisualRenderer renderer;
  /**
   * In the animated card, 1 means dark and 2 follows night mode. Otherwise 2 selects the glow
   * sketch, and any other value is passed to drawFrame as its mode.
   */
  public final int mode;
  public final boolean animated;

  public StylePreviewView(SettingsDialog host, int mode, boolean animated) {
    super(host.activity);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bounds = new RectF();
    renderer = new BeatVisualRenderer();
    this.host = host;
    this.mode = mode;
    this.animated = animated;
    // Screen readers skip this view.
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  @Override
  public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    // Always the same 300x180 area, whatever the view size. onDraw scales it to the width and
    // centres it at (150, 90).
    bounds.set(0f, 0f, 300f, 180f);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Scaling the canvas by density lets every later coordinate be written in dp, and width and
    // height are divided by density to match.
    float density = getResources().getDisplayMetrics().density;
    // Paired with restore at the end, which undoes the density scale and any translate so no
    // canvas state leaks out.
    canvas.save();
    canvas.scale(density, density);
    float width = getWidth() / density;
    float height = getHeight() / density;
    int[] palette = MainActivity.colorPalette;
    MainActivity activity = host.activity;
    // Read on every draw, so a newly picked palette shows at the next redraw.
    int accent = palette[activity.palette];
    if (animated) {
      // Dark when mode is 1, or when mode is 2 and the system night mode is on.
      boolean dark = mode == 1
          || (mode == 2
              && (activity.getResources().getConfiguration().uiMode
                      & Configuration.UI_MODE_NIGHT_MASK)
                  == Configuration.UI_MODE_NIGHT_YES);

      // Card is 44x36 centred in the view. For a width of 100: left 28, right 72.
      float left = width / 2f - 22f;
      float top = height / 2f - 18f;
      float right = left + 44f;
      float bottom = top + 36f;
      Paint paint = this.paint;
      paint.setColor(dark ? 0xFF111319 : 0xFFF1F3F7);
      canvas.drawRoundRect(left, top, right, bottom, 9f, 9f, paint);

      // Outline pass on the shared paint. The style goes back to FILL afterwards because the bars
      // below need a fill.
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(0.6f);
      // The outline is the text colour at 9 percent opacity, 0.6 dp wide.
      paint.setColor(ColorUtil.withAlpha(activity.textColor(), 0.09f));
      canvas.drawRoundRect(left, top, right, bottom, 9f, 9f, paint);
      paint.setStyle(Paint.Style.FILL);

      for (int index = 0; index < 3; index++) {
        int color;
        if (index == 0) {
          color = accent;
        } else {
          // The first bar uses the accent; the other two are white or black by theme, at 60 and 25
          // percent opacity.
          int base = dark ? 0xFFFFFFFF : 0xFF000000;
          float alpha = index == 1 ? 0.6f : 0.25f;
          color = ColorUtil.withAlpha(base, alpha);
        }
        paint.setColor(color);
        // Bars start 11, 20 and 29 from the left edge and are 5 wide. Heights 17, 23 and 12 are
        // centred on top + 18, the card's middle.
        float offset = 11f + index * 9f;
        float barHeight = index == 0 ? 17f : index == 1 ? 23f : 12f;
        canvas.drawRoundRect(
            left + offset,
            top + 18f - barHeight / 2f,
            left + offset + 5f,
            top + 18f + barHeight / 2f,
            2.5f,
            2.5f,
            paint);
      }
    } else {
      // Translate to the view centre, scale, then shift by (-150, -90) so the centre of the
      // 300x180 bounds lands on the view centre. Only the width sets the scale: at width 150 the
      // preview is drawn 150 by 90 dp whatever the height.
      canvas.translate(width / 2f, height / 2f);
      // Maps the 300-unit width onto the view. For a width of 150 the scale is 0.5.
      float scale = width / 300f;
      canvas.scale(scale, scale);
      canvas.translate(-150f, -90f);
      RectF previewArea = bounds;
      if (mode == 2) {
        // The glow takes its colour and theme from the card view's own activity rather than from
        // the accent local.
        MetronomeView metronome = activity.cardView;
        metronome.glowRenderer.drawGlow(
            canvas,
            previewArea,
            0.06,
            80.0,
            3,
            1,
            410L,
            palette[metronome.activity.palette],
            metronome.activity.isDarkTheme(),
            true,
            false);
      } else {
        boolean dark = activity.isDarkTheme();
        activity.backgroundColor();
        BeatVisualRenderer visualRenderer = renderer;
        // Set only for this frame and put back to -1.0 right after drawFrame.
        visualRenderer.fadeAmount = 0.15;
        visualRenderer.drawFrame(
            canvas,
            previewArea,
            mode,
            mode == 0 ? 3.5 : 2.65,
            0.75,
            3,
            1,
            true,
            dark,
            false,
            410L,
            accent);
        visualRenderer.fadeAmount = -1.0;
      }
    }
    canvas.restore();
  }
}
