/*
 * Draws a glowing horizontal line, with an optional beat-driven spike, into an offscreen tile,
 * then copies the tile centered on the target rectangle. drawGlow sizes or reuses the tile bitmap,
 * derives pulse and accent strength from the beat position, builds the shape in the shared path
 * and calls drawBlurredStroke three times with narrowing widths. drawBlurredStroke reads the path,
 * paint and tile canvas that drawGlow prepared, so it only works once drawGlow has created the
 * canvas.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public final class GlowRenderer {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public final Path path = new Path();
    public final float[] hsvBuffer = new float[3];
    public Bitmap bitmap;
    public Canvas canvas;

    public final void drawGlow(
        Canvas root,
        RectF target,
        double beat,
        double bpm,
        int stepCount,
        int accentMask,
        long seed,
        int glowColor,
        boolean dark,
        boolean playing,
        boolean reducedMotion
    ) {
        // The tile is the target size rounded up, capped at 610 by 180 and at least 1 by 1; a
        // 400.5 by 90 target gives a 401 by 90 tile.
        int tileWidth = Math.max(1, (int) Math.ceil(Math.min(target.width(), 610.0F)));
        int tileHeight = Math.max(1, (int) Math.ceil(Math.min(target.height(), 180.0F)));
        // The bitmap and its canvas are kept between calls and recreated only when the tile size
        // changes; the old bitmap is recycled first to release its pixels.
        if (bitmap == null || bitmap.getWidth() != tileWidth || bitmap.getHeight() != tileHeight) {
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        // Clearing on every call keeps the previous frame's strokes from showing through.
        bitmap.eraseColor(Color.TRANSPARENT);
        // When not playing the idle branch runs: no pulse, no accent and no spike.
        if (!playing) {
            beat = -1;
        }

        double pulse;
        double accented;
        double shapeDrift;
        double widthScale;
        double heightScale;
        if (beat < 0) {
            pulse = 0;
            accented = 0;
            shapeDrift = 0;
            widthScale = 1;
            heightScale = 1;
        } else {
            double wholeBeat = Math.floor(beat);
            double beatSpan = 60 / bpm;
            // flash falls linearly from 1 at the start of each beat to 0 over min(0.46 s, 84% of a
            // beat). At 120 bpm a beat lasts 0.5 s and the window is 0.42 s; at beat 3.25 the
            // elapsed 0.125 s gives flash about 0.70 and pulse about 0.49.
            double flash = Math.max(0, 1 - ((beat - wholeBeat) * beatSpan) / Math.min(0.46, beatSpan * 0.84));
            pulse = flash * flash;
            // Bit (beat index mod stepCount) of accentMask marks an accented step; with stepCount
            // 4, beat 5 tests bit 1. stepCount must be non-zero, since floorMod throws on a zero
            // divisor.
            boolean accentBeat = (accentMask & (1 << Math.floorMod((int) wholeBeat, stepCount))) != 0;
            accented = accentBeat ? pulse : 0;
            // The noise is keyed on the seed and the whole beat, so the spike's offset and size
            // stay fixed within a beat and change at each new one.
            shapeDrift = NoisePoints.valueNoise(seed, wholeBeat, 0) * 0.1;
            widthScale = 1 + NoisePoints.valueNoise(seed, wholeBeat, 1) * 0.2;
            heightScale = 1 + NoisePoints.valueNoise(seed, wholeBeat, 2) * 0.17;
        }

        // Reduced motion dims both halo and core to 68%.
        double halo = 1 * (reducedMotion ? 0.68 : 1) * pulse;
        double core = 1 * (reducedMotion ? 0.68 : 1) * accented;
        // The line spans -baseWidth to baseWidth around the origin; a 400 px wide target gives
        // baseWidth 176, and baseHeight is then at most 28.
        float baseWidth = Math.min(target.width() * 0.44f, 260);
        double baseHeight = Math.min(target.height() * 0.1, Math.min(baseWidth * 0.22, 28));
        Path wave = this.path;
        wave.reset();
        wave.moveTo(-baseWidth, 0);

        // A spike on the flat line, sized by the current beat pulse.
        if (!reducedMotion && pulse > 0) {
            // Points are placed as fractions of notchWidth around xCenter; negative y is up on the
            // canvas, so the peak at -notchHeight rises above the line while the smaller dips at
            // positive y fall below it. Accented beats make the peak 1.55 times taller.
            double xCenter = baseWidth * shapeDrift;
            double notchWidth = Math.min(baseWidth * 0.3, 60) * widthScale;
            double notchHeight = baseHeight * heightScale * Math.sqrt(pulse) * (accented > 0 ? 1.55 : 1);
            wave.lineTo((float) (xCenter - notchWidth), 0);
            wave.quadTo(
                (float) (xCenter - notchWidth * 0.75),
                (float) (-notchHeight * 0.22),
                (float) (xCenter - notchWidth * 0.5),
                0
            );
            wave.lineTo((float) (xCenter - notchWidth * 0.34), 0);
            wave.lineTo((float) (xCenter - notchWidth * 0.24), (float) (notchHeight * 0.18));
            wave.lineTo((float) xCenter, (float) (-notchHeight));
            wave.lineTo((float) (xCenter + notchWidth * 0.21), (float) (notchHeight * 0.4));
            wave.lineTo((float) (xCenter + notchWidth * 0.38), 0);
            wave.quadTo(
                (float) (xCenter + notchWidth * 0.71),
                (float) (-notchHeight * 0.32),
                (float) (xCenter + notchWidth),
                0
            );
        }

        wave.lineTo(baseWidth, 0);
        canvas.save();
        // The path is built around the origin, so translating to the tile center centers the line;
        // restore undoes the translation before the next call.
        canvas.translate(tileWidth / 2f, tileHeight / 2f);
        // Two wide, faint halo passes are drawn first and the narrow core goes on top; when idle
        // their alphas are 0.11, 0.09 and 0.25, rising with halo and core.
        drawBlurredStroke(glowColor, 0.11 + 0.31 * halo + 0.13 * core, baseWidth, 23, 8);
        drawBlurredStroke(glowColor, 0.09 + 0.25 * halo + 0.1 * core, baseWidth, 12, 1.8f);

        int coreColor = glowColor;
        if (dark) {
            Color.colorToHSV(glowColor, hsvBuffer);
            // In the dark theme the core stroke is lightened: saturation times 0.766 and brightness
            // plus 0.2275, capped at 1.
            hsvBuffer[1] *= 0.76600003f;
            hsvBuffer[2] = Math.min(1, hsvBuffer[2] + 0.22749999f);
            coreColor = Color.HSVToColor(hsvBuffer);
        }

        drawBlurredStroke(coreColor, 0.25 + 0.46 * halo + 0.16 * core, baseWidth, 5, 1.8f);
        canvas.restore();

        // Clearing the shader and blur left by the last stroke and using opaque white keeps them
        // from altering the bitmap as it is copied to root.
        paint.setShader(null);
        paint.setMaskFilter(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        root.drawBitmap(bitmap, target.centerX() - tileWidth / 2f, target.centerY() - tileHeight / 2f, paint);
    }

    /**
     * Strokes the current path with a gradient. color & 0xffffff drops the alpha, so both ends
     * fade to transparent, and midAlpha holds from 30% to 70% of the width.
     */
    public final void drawBlurredStroke(int color, double midAlpha, float baseWidth, float lineWidth, float blurWidth) {
        int midColor = ColorUtil.withAlpha(color, (float) midAlpha);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // A new gradient and mask filter are created on every call and replace the paint's
        // previous ones.
        paint.setShader(new LinearGradient(
            -baseWidth,
            0,
            baseWidth,
            0,
            new int[]{color & 0xffffff, midColor, midColor, color & 0xffffff},
            new float[]{0, 0.3f, 0.7f, 1},
            Shader.TileMode.CLAMP
        ));
        // The blur radius grows with blurWidth: 8 gives about 12.99 and 1.8 about 2.25.
        paint.setMaskFilter(new BlurMaskFilter(
            (blurWidth - 0.5f) / 0.57735026f,
            BlurMaskFilter.Blur.NORMAL
        ));
        canvas.drawPath(path, paint);
    }
}
