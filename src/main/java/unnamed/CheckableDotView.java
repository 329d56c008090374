/*
 * Draws one palette swatch as a clickable, focusable view. The swatch is a rounded square in the
 * color at its index of MainActivity.colorPalette, dimmed when disabled, with a white check mark
 * when that index equals the host activity's current palette. The content description comes from
 * SettingsDialog.colorNames at the same index, so both arrays must cover the index.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.sydero.synco.MainActivity;

// Custom view for palette color selection dots
public final class CheckableDotView extends View {

  public final SettingsDialog host;
  public final Paint paint;
  public final Path path;
  public final int index;

  public CheckableDotView(SettingsDialog host, int index) {
    super(host.activity);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    path = new Path();
    this.host = host;
    this.index = index;
    setClickable(true);
    setFocusable(true);
    setContentDescription(SettingsDialog.colorNames[index]);
    // The selected state is set once, here; onDraw checks the palette again itself when it decides
    // whether to draw the check mark.
    setSelected(index == host.activity.palette);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    float density = getResources().getDisplayMetrics().density;
    canvas.save();
    // Scaling by density lets the sizes below be given in dp; width and height are divided by
    // density to match, and restore removes the scale.
    canvas.scale(density, density);
    float width = getWidth() / density;
    float height = getHeight() / density;
    float centerX = width / 2f;
    float centerY = height / 2f;

    int[] palette = MainActivity.colorPalette;
    int index = this.index;
    int color = palette[index];

    // Color fill
    Paint paint = this.paint;
    paint.setColor(color);
    paint.setAlpha(isEnabled() ? 255 : 102);
    paint.setStyle(Paint.Style.FILL);
    float half = 18f;
    canvas.drawRoundRect(
        centerX - half, centerY - half, centerX + half, centerY + half, 5f, 5f, paint);

    // Check mark for selected palette
    if (index == host.activity.palette) {
      paint.setColor(0xFFFFFFFF);
      paint.setAlpha(isEnabled() ? 255 : 102);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeWidth(2.5f);
      Path path = this.path;
      path.reset();
      path.moveTo(centerX - 5f, centerY);
      path.lineTo(centerX - 1f, centerY + 4f);
      path.lineTo(centerX + 6f, centerY - 5f);
      canvas.drawPath(path, paint);
    }
    canvas.restore();
  }
}
