/*
 * Renders one frame of a beat visualisation into an offscreen half-float bitmap, then draws that
 * bitmap scaled into the target canvas and may add a centred prompt label. drawFrame chooses a
 * look by style. Style 0 draws a sweeping lens with fading ghost bands. Any other style draws a
 * noise-driven trail of bands, a glow oval and a wobbling blob card. All fills go through
 * drawPaintedPath, which draws a path directly or through a blurred alpha mask, and through
 * drawGlowOval, which builds a radial gradient from a precomputed falloff table. The instance
 * shares paints, a path, scratch arrays and per-frame state such as useSrgb, bufferScale and
 * tintColor, so drawFrame sets these before the helpers run and calls on one instance must not
 * overlap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;

public final class BeatVisualRenderer {
	/**
	 * Scratch arrays reused every frame: spectra holds 193 trail samples, kernels holds one
	 * 386-point outline per band, and samples and coefficients hold the blob and petal points.
	 */
	public final SpectrumBuffers wavePoints = new SpectrumBuffers();
	/**
	 * Shared by every draw. Each helper sets the shader, colour, alpha and transfer mode it needs
	 * before drawing, and clears the transfer mode afterwards.
	 */
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	public final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The shared target of buildSmoothPath and drawGlowOval. Each call replaces its contents, so a
	 * built path must be drawn before the next build.
	 */
	public final Path scratchPath = new Path();
	/**
	 * drawPaintedPath overwrites this with the bounds of the path being blurred. Inside drawFrame,
	 * the bounds parameter shadows this field.
	 */
	public final RectF bounds = new RectF();
	public final float[] hsvBuffer = new float[3];
	/**
	 * Filled once in the constructor. radialColors is refilled for each glow oval.
	 */
	public final float[] radialStops = new float[65];
	public final double[] radialAlphas = new double[65];
	public final long[] radialColors = new long[65];
	/**
	 * Receives the blurred bitmap's offset from extractAlpha.
	 */
	public final int[] offsetBuffer = new int[2];
	/**
	 * The tint of the latest frame. In style 0 the final SRC_IN filter is built from it.
	 */
	public int tintColor;
	public Bitmap buffer;
	public Canvas bufferCanvas;
	/**
	 * bitmapSrgb records the colour space the buffer was created with, and useSrgb is the current
	 * frame's choice. A mismatch between them forces a new buffer.
	 */
	public boolean bitmapSrgb;
	public boolean useSrgb;
	/**
	 * The scale from view units to buffer pixels. drawPaintedPath also sizes its masks with it.
	 */
	public float bufferScale = 1f;
	public PorterDuffColorFilter colorFilter;
	/**
	 * The tint that colorFilter was built for.
	 */
	public int lastFilterColor;
	public final RectF destRect = new RectF();
	// A negative value means the fade is derived from the phase of each frame.
	public double fadeAmount = -1;

	public BeatVisualRenderer() {
		for (int i = 0; i < 65; i++) {
			double stop = i / 64.0;
			radialStops[i] = (float)stop;
			// Falloff (1 - s^2)^3: stop 0.5 gives 0.42, and the edge gives 0.
			radialAlphas[i] = Math.pow(Math.max(0, 1 - stop * stop), 3);
		}
	}

	// Builds a closed curve through the midpoints of the points, using the points as quadratic control points.
	public final void buildSmoothPath(double[] points, int count) {
		Path path = scratchPath;
		path.reset();
		// The curve starts at the midpoint of the last and first points, so it closes smoothly.
		// This needs count >= 1 and at least 2 * count values.
		double p0x = points[(count - 1) * 2];
		double p0y = points[(count - 1) << 1 | 1];
		double p1x = points[0];
		double p1y = points[1];
		path.moveTo((float)((p0x + p1x) / 2), (float)((p0y + p1y) / 2));
		// Each segment ends at the midpoint between the current and next points, so neighbouring
		// quadratics share endpoints. For points (0,0), (10,0) and (10,10), the path starts at
		// (5,5) and bends toward (0,0) to end at (5,0).
		for (int i = 0; i < count; i++) {
			double cx = points[i << 1];
			double cy = points[i << 1 | 1];
			// This wraps to the first point on the last step.
			double nx = points[(i + 1) % count << 1];
			double ny = points[(i + 1) % count << 1 | 1];
			path.quadTo((float)cx, (float)cy, (float)((cx + nx) / 2), (float)((cy + ny) / 2));
		}
		path.close();
	}

	/**
	 * Draws one frame into bounds on canvas. The whole part of phase picks the cycle, and its
	 * fraction times beatSeconds is the time since the beat. accents is a bit mask of accented
	 * cycles, seed fixes the noise, and color is the base tint. Nothing is drawn for empty or
	 * inverted bounds.
	 */
	public final void drawFrame(
			Canvas canvas,
			RectF bounds,
			int style,
			double phase,
			double beatSeconds,
			int beats,
			int accents,
			boolean playing,
			boolean dark,
			boolean reducedMotion,
			long seed,
			int color) {
		if (bounds.width() <= 0 || bounds.height() <= 0) {
			return;
		}
		// Sizes round up, so bounds 300.2 wide give width 301.
		int width = (int)Math.ceil(bounds.width());
		int height = (int)Math.ceil(bounds.height());
		// Style 0 renders in sRGB at one third of the size; a 300x120 view uses a 100x40 buffer.
		// Other styles use linear extended sRGB at full size.
		useSrgb = style == 0;
		bufferScale = useSrgb ? 1f / 3f : 1f;
		int bw = (int)Math.ceil(width * bufferScale);
		int bh = (int)Math.ceil(height * bufferScale);
		// The buffer is reallocated only when its size or colour space changes.
		if (buffer == null || buffer.getWidth() != bw || buffer.getHeight() != bh || bitmapSrgb != useSrgb) {
			if (buffer != null) {
				buffer.recycle();
			}
			// RGBA_F16 keeps values outside 0..1 in the linear extended space. The true flag makes
			// the bitmap carry alpha.
			buffer = Bitmap.createBitmap(bw, bh, Bitmap.Config.RGBA_F16, true,
					ColorSpace.get(useSrgb ? ColorSpace.Named.SRGB : ColorSpace.Named.LINEAR_EXTENDED_SRGB));
			bitmapSrgb = useSrgb;
			bufferCanvas = new Canvas(buffer);
		}
		Canvas offscreen = bufferCanvas;
		buffer.eraseColor(Color.TRANSPARENT);
		// This save is paired with the bufferCanvas.restore after drawing. Every inner save ends
		// with restoreToCount, so that restore reaches this one.
		offscreen.save();
		// After this scale all drawing uses full-size view coordinates.
		offscreen.scale(bufferScale, bufferScale);
		offscreen.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// floorMod throws on beats 0, and the result always lies in [0, beats). For example, phase
		// -0.5 with beats 4 gives cycle 3.
		int cycle = Math.floorMod((int)Math.floor(phase), beats);
		// For example, phase 2.25 with beatSeconds 0.5 gives progress 0.125.
		double progress = (phase - Math.floor(phase)) * beatSeconds;
		// The bit at index cycle of accents selects accented cycles. Java uses only the low five
		// bits of cycle for this shift.
		double accentOn = playing && (accents & (1 << cycle)) != 0 ? 1 : 0;
		// flash is the accent brightness for this frame. When derived it lies between 0 and 1, and
		// a set fadeAmount replaces it.
		double flash = fadeAmount;

		Path path = scratchPath;
		Paint paint = fillPaint;

		// The trail look uses the linear buffer at full size, so packColor keeps the real tint
		// here.
		if (style != 0) {
			// The negated test also treats NaN as unset. The fade holds at 1 for the first 0.07 of
			// progress and then decays: progress 0.17 gives exp(-1.3), about 0.27.
			if (!(flash >= 0)) {
				flash = Math.exp(-Math.max(0, progress - 0.07) * 13) * accentOn;
			}
			// Only bit 2 of accents is passed on to samplePoint.
			boolean accentOnThird = (accents & 4) != 0;
			boolean highSaturation = style == 3;
			// Style 3 never lets the lightening factor fall below 0.35.
			double lighten = highSaturation ? flash * 0.65 + 0.35 : flash;
			tintColor = adjustColor(color, lighten);
			// This ranges from 1 to 3.8.
			double glowBoost = 1 + 2.8 * flash;
			// For a 400x300 view this is min(258, 440) = 258, with cardTop 21.
			double cardHeight = Math.min(height * 0.86, width * 1.1);
			double cardTop = (height - cardHeight) / 2;
			// With reduced motion the card sits at the centre. The heading is still computed but
			// is not used for rotation.
			Point2D sample = reducedMotion ? new Point2D(0.5, 0.5) : NoisePoints.samplePoint(phase, beats, accentOnThird, seed);
			// A point slightly earlier on the path. The direction from it to sample gives the
			// heading.
			Point2D behind = NoisePoints.samplePoint(phase - 0.015, beats, accentOnThird, seed);
			// Width and cardHeight scale the difference, so the heading is in pixels.
			double heading = Math.atan2((sample.y - behind.y) * cardHeight, (sample.x - behind.x) * width);
			// The trail is built only while playing with motion, and only for phase above 0, where
			// stretch is positive.
			if (playing && !reducedMotion && phase > 0) {
				double[][] spectra = wavePoints.spectra;
				// The trail reaches back at most 1.62 phase units, and less near the start.
				double stretch = Math.min(1.62, phase);
				// 193 samples run from the head at lag 0 back to lag stretch. At phase 0.81 each
				// step covers 0.81/192 of phase.
				for (int i = 0; i < 193; i++) {
					double ratio = i / 192.0;
					double lag = ratio * stretch;
					double samplePhase = phase - lag;
					Point2D point = NoisePoints.samplePoint(samplePhase, beats, accentOnThird, seed);
					// A central difference over 0.003 on each side gives the local direction of
					// travel in pixels.
					Point2D before = NoisePoints.samplePoint(samplePhase - 0.003, beats, accentOnThird, seed);
					Point2D after = NoisePoints.samplePoint(samplePhase + 0.003, beats, accentOnThird, seed);
					double dx = (after.x - before.x) * width;
					double dy = (after.y - before.y) * cardHeight;
					// The floor avoids dividing by zero where the path stands still.
					double len = Math.max(0.001, Math.hypot(dx, dy));
					// At the head, with lag 0 and life 1, the half width is (9 + 24) * 0.95 =
					// 31.35. At the tail, life 0 makes it 0.
					double life = 1 - ratio;
					double[] spec = spectra[i];
					spec[0] = point.x * width;
					spec[1] = point.y * cardHeight + cardTop;
					// Layout: 0-1 position, 2-3 unit normal, 4-5 unit tangent, 6 sample phase, 7
					// lag, 8 intensity, 9 half width.
					spec[2] = -dy / len;
					spec[3] = dx / len;
					spec[4] = dx / len;
					spec[5] = dy / len;
					spec[6] = samplePhase;
					spec[7] = lag;
					// Intensity is 0 at the head and 1 at the maximum lag of 1.62.
					spec[8] = Math.pow(lag / 1.62, 0.8);
					spec[9] = (9 + 24 * Math.pow(life, 0.7) + Math.sin(lag * 8) * 6) * Math.pow(life, 0.18) * 0.95;
				}
				// Four bands, or five in style 3, so kernels needs that many arrays.
				int bandCount = highSaturation ? 5 : 4;
				for (int band = 0; band < bandCount; band++) {
					// Each band reads its own noise channels channel..channel+3.
					int channel = band * 8;
					double[] out = wavePoints.kernels[band];
					for (int i = 0; i < 193; i++) {
						double[] spec = spectra[i];
						double samplePhase = spec[6];
						double lag = spec[7];
						double intensity = spec[8];
						double lateralNoise = NoisePoints.valueNoise(seed, samplePhase * 1.7 + lag * 0.55, channel);
						double forwardNoise = NoisePoints.valueNoise(seed, samplePhase * 4.1 - lag * 0.7, channel + 1);
						double offset;
						double curl;
						if (highSaturation) {
							offset = 14 * (band - 2) + 30 * lateralNoise + 10 * forwardNoise;
							curl = 18 * NoisePoints.valueNoise(seed, samplePhase * 1.3 + lag * 0.65, channel + 2) * intensity;
						} else {
							offset = (band - 1.5) * 18 + 40 * lateralNoise + 16 * forwardNoise;
							curl = 18 * NoisePoints.valueNoise(seed, samplePhase * 1.3 + lag * 0.65, channel + 2) * intensity;
						}
						// Intensity is 0 at the head, so every band starts on the path and spreads
						// out toward the tail.
						offset = offset * intensity;
						// offset moves the point sideways along the normal, and curl moves it
						// along the tangent.
						double x = spec[0] + spec[2] * offset + spec[4] * curl;
						double y = spec[1] + spec[3] * offset + spec[5] * curl;
						double bandMask;
						if (highSaturation) {
							double maskNoise = NoisePoints.valueNoise(seed, samplePhase * 1.4 + lag * 0.9, channel + 3);
							// In style 3 the middle band 2 gets 0.8 and the others 0.48, times a
							// noise factor between 0.56 and 1.
							bandMask = (0.78 + 0.22 * maskNoise) * (band == 2 ? 0.8 : 0.48);
						} else {
							// Outside style 3, band 1 keeps full strength and the others 0.9,
							// times a sine ripple between 0.3 and 1 along the trail.
							bandMask = (0.65 + 0.35 * Math.sin(samplePhase * 17 + band * 2)) * (band == 1 ? 1 : 0.9);
						}
						double glow = spec[9] * bandMask;
						int left = i << 1;
						// (385 - i) << 1, since the shift binds looser than the minus: i = 0 gives
						// 770 and i = 192 gives 386. The outline runs out along one side and back
						// along the other, 386 points in all, so each kernels[band] needs at least
						// 772 doubles.
						int right = 385 - i << 1;
						out[left] = x + glow * spec[2];
						out[left + 1] = y + glow * spec[3];
						out[right] = x - glow * spec[2];
						out[right + 1] = y - glow * spec[3];
					}
				}
				// The gradient runs from the tail position, 1.62 phase back and clamped at 0, to
				// the head.
				Point2D colorSample = NoisePoints.samplePoint(Math.max(0, phase - 1.62), beats, accentOnThird, seed);
				float[] stops = new float[33];
				double[] alphas = new double[33];
				for (int k = 0; k <= 32; k++) {
					stops[k] = k / 32f;
					// Alpha rises with the square root toward the head and is multiplied by
					// glowBoost. At the head with flash 1 outside style 3 this is 0.23 * 3.8 =
					// 0.874. packColor clamps anything above 1.
					alphas[k] = (highSaturation ? 0.035 + 0.12 * Math.sqrt(k / 32.0) : 0.085 + 0.145 * Math.sqrt(k / 32.0)) * glowBoost;
				}
				LinearGradient shader = createGradient((float)(colorSample.x * width), (float)(colorSample.y * cardHeight + cardTop),
						(float)(sample.x * width), (float)(sample.y * cardHeight + cardTop), tintColor, stops, alphas);
				for (int band = 0; band < bandCount; band++) {
					// Each band's 386-point outline becomes one smooth closed path in scratchPath.
					buildSmoothPath(wavePoints.kernels[band], 386);
					// Band 0, or every band in style 3, gets an extra wide halo.
					if (highSaturation || band == 0) {
						drawPaintedPath(offscreen, path, tintColor, shader, 1, 25, false);
					}
					drawPaintedPath(offscreen, path, tintColor, shader, 1, highSaturation ? 2.5f : 14, false);
				}
			}
			// The card centre in view pixels, which is also the centre of the glow oval behind it.
			float centerX = (float)(sample.x * width);
			float centerY = (float)(sample.y * cardHeight + cardTop);
			// The glow is capped at 420 by 350 pixels.
			float glowW = Math.min(420, width * 1.1f);
			float glowH = (float)Math.min(350, cardHeight * 0.95);
			// Its alpha follows flash alone, so with no flash it draws fully transparent.
			drawGlowOval(offscreen, centerX, centerY, glowW / 2, glowH / 2, tintColor, 0.88 * flash, 0);
			// Card transforms apply in order: move to the centre, rotate to the heading, squash
			// for the heartbeat, then shift the blob origin.
			int cardSave = offscreen.save();
			offscreen.translate(centerX, centerY);
			offscreen.rotate(reducedMotion ? 0 : (float)Math.toDegrees(heading));
			// Only beats 1 pulses. The pulse is strongest at each whole phase, squashing to 0.76
			// wide and 1.22 tall, and it decays as exp(-15 * fraction).
			double heartbeat = beats == 1 && playing && !reducedMotion ? Math.exp(-(phase - Math.floor(phase)) * 15) : 0;
			offscreen.scale((float)(1 - heartbeat * 0.24), (float)(1 + heartbeat * 0.22));
			// Blob coordinates are built around (130, 120), so this puts that point at the card
			// centre.
			offscreen.translate(-130, -120);
			// The layer confines the DST_OUT petals to the card, so the trail and glow already in
			// the buffer are not cut.
			int layer = offscreen.saveLayer(-80, -80, 340, 320, null);
			// With reduced motion time stays 0, so blobs and petals keep a fixed shape.
			double time = reducedMotion ? 0 : phase;
			int blobCount = highSaturation ? 7 : 9;
			// Seven blobs in style 3 and nine otherwise. Each gets a soft 16-unit halo at 0.65 of
			// its opacity, then a sharper core.
			for (int blob = 0; blob < blobCount; blob++) {
				// samples holds 20 points (40 doubles). coefficients holds 16 points.
				double[] pts = wavePoints.samples;
				// angle drives each blob's wobble, size and rotation. The 2.4 step per blob
				// staggers them.
				double angle = 2.4 * blob + time * (1.9 + blob * 0.17) + Math.sin(time * 3.1 + blob) * 0.6;
				double cx = 130 + Math.cos(time * 1.7 + blob * 2.3) * (highSaturation ? 12 : 22) - blob * (highSaturation ? 1.0 : 1.2);
				double cy = 120 + Math.sin(time * 2.1 + blob * 3.1) * (highSaturation ? 12 : 20);
				double rx = (highSaturation ? 21 : 25) + blob * (highSaturation ? 1.9 : 2.2) + Math.sin(angle) * (highSaturation ? 6 : 10);
				double ry = (highSaturation ? 15 : 19) + blob * (highSaturation ? 1.4 : 1.5) + Math.cos(angle * 0.8) * (highSaturation ? 5 : 8);
				double blobRotation = Math.sin(angle * 0.6) * 0.8;
				for (int i = 0; i < 20; i++) {
					double theta = i / 20.0 * Math.PI * 2;
					// Lobes of 3, 5 and 7 perturb the radius, keeping radialScale between 0.5 and
					// 1.5.
					double radialScale = 1 + 0.24 * Math.sin(theta * 3 + angle) + 0.18 * Math.cos(theta * 5 - angle * 0.7) + 0.08 * Math.sin(theta * 7 + angle * 1.3);
					double px = rx * Math.cos(theta) * radialScale;
					double py = ry * Math.sin(theta) * radialScale;
					int off = i << 1;
					// Rotates the point about the blob centre by blobRotation, which is at most
					// 0.8 radians.
					pts[off] = cx + px * Math.cos(blobRotation) - py * Math.sin(blobRotation);
					pts[off + 1] = cy + px * Math.sin(blobRotation) + py * Math.cos(blobRotation);
				}
				buildSmoothPath(wavePoints.samples, 20);
				// The base opacity ranges from 0.04 to 0.13 before glowBoost.
				double opacity = (0.085 + 0.045 * Math.sin(angle * 1.4)) * glowBoost;
				drawPaintedPath(offscreen, path, tintColor, null, opacity * 0.65, 16, false);
				drawPaintedPath(offscreen, path, tintColor, null, opacity, highSaturation ? 4 : 8, false);
			}
			// Style 3 draws three stacked glow ovals instead of cutting petals: a lightened core,
			// a white highlight and a wide tint halo.
			if (highSaturation) {
				drawGlowOval(offscreen, 135, 118, 34, 23, adjustColor(color, 0.65 + 0.35 * flash), 0.7 + 0.3 * flash, 4);
				drawGlowOval(offscreen, 136, 117, 22, 13, 0xFFFFFFFF, 0.32 + 0.25 * flash, 4);
				drawGlowOval(offscreen, 121, 125, 49, 31, tintColor, 0.46 * glowBoost, 16);
			} else {
				// Three moving petals are cut out of the card layer.
				for (int petal = 0; petal < 3; petal++) {
					double[] petalPts = wavePoints.coefficients;
					double petalAngle = petal * 2.1 + time * (0.37 * petal + 2.2);
					double petalX = 130 + Math.sin(petalAngle) * 18 - 4;
					double petalY = 120 + Math.cos(petalAngle * 1.3) * 16;
					for (int i = 0; i < 16; i++) {
						double theta = i / 16.0 * Math.PI * 2;
						double rr = 1 + 0.3 * Math.sin(theta * 3 + petalAngle);
						int off = i << 1;
						// Petal radii are 17 plus or minus 5 by 10 plus or minus 3 units, with a
						// three-lobe ripple of up to 30%.
						petalPts[off] = petalX + (17 + 5 * Math.sin(petalAngle)) * Math.cos(theta) * rr;
						petalPts[off + 1] = petalY + (10 + 3 * Math.cos(petalAngle)) * Math.sin(theta) * rr;
					}
					buildSmoothPath(wavePoints.coefficients, 16);
					// This erases: DST_OUT uses only the alpha, so the black colour does not show.
					drawPaintedPath(offscreen, path, 0xFF000000, null, 0.24 + 0.08 * Math.sin(petalAngle), 7, true);
				}
			}
			// Restoring the layer composites the card and its cut petals onto the buffer. The card
			// transform is popped after that.
			offscreen.restoreToCount(layer);
			offscreen.restoreToCount(cardSave);
		} else {
			// Style 0 decays at rate 14, faster than the trail style's 13.
			if (!(flash >= 0)) {
				flash = Math.exp(-Math.max(0, progress - 0.07) * 14) * accentOn;
			}
			// slowFlash is always 0 when fadeAmount is set.
			double slowFlash = fadeAmount >= 0 ? 0 : Math.exp(-Math.max(0, progress - 0.085) * 8) * accentOn;
			// Nearly all of the lightening comes from flash. slowFlash adds at most 0.08.
			tintColor = adjustColor(color, 0.92 * flash + 0.08 * slowFlash);
			double sweep = playing ? phase : 0;
			double margin = Math.max(12, width * 0.035);
			double halfSpan = Math.max(0, width / 2.0 - margin);
			// The card is 86% of the view height, capped at 360.
			double cardHeight = Math.min(360, height * 0.86);
			double centerY = height / 2.0;
			// Lens x follows a cosine sweep. With width 400 (margin 14, halfSpan 186), phase 0,
			// 0.5 and 1 give 14, 200 and 386.
			double lensX = width / 2.0 - (reducedMotion ? 0 : Math.cos(Math.PI * sweep)) * halfSpan;
			// The layer confines the DST_IN edge fade to the lens drawing.
			int layer = offscreen.saveLayer(0, 0, width, height, null);
			if (playing && !reducedMotion) {
				int count = 40;
				// Oldest ghosts are drawn first, so newer ones cover them. Ghosts older than the
				// sweep so far are skipped.
				for (int ti = count; ti >= 1; ti--) {
					// age runs from 1.24/40 = 0.031 up to 1.24 phase units behind the lens.
					double age = ti / (double)count * 1.24;
					if (sweep < age) {
						continue;
					}
					double t = sweep - age;
					// Each ghost follows the same cosine sweep as the lens, taken at its earlier
					// phase t.
					double ghostX = width / 2.0 - Math.cos(Math.PI * t) * halfSpan;
					// Dividing by 41 rather than 40 keeps the oldest ghost visible, at a life of
					// about 0.02.
					double life = Math.pow(1 - ti / 41.0, 1.05);
					double intensity = Math.cos(7.3 * t) * 0.25 + Math.sin(t * 4.1) * 0.55;
					// Noise channels 41 to 46 give each ghost its own variation in height,
					// vertical drift, width and cone shape.
					double bandHeight = cardHeight * (0.93 + 0.09 * (0.55 * NoisePoints.valueNoise(seed, t * 0.85, 41) + 0.25 * NoisePoints.valueNoise(seed, t * 1.7, 42)));
					double bandTop = NoisePoints.valueNoise(seed, age * 0.3 + t * 1.1, 43) * cardHeight * 0.035 + (centerY - bandHeight / 2);
					double enter = width * (0.2 + 0.035 * NoisePoints.valueNoise(seed, t * 0.7, 44));
					double coneIn = width * 0.065 * NoisePoints.valueNoise(seed, t * 1.2 + age * 0.2, 45);
					double coneOut = width * 0.05 * NoisePoints.valueNoise(seed, t * 0.9 - age * 0.2, 46);
					path.reset();
					// The outline is a bulged band. A cubic runs down the left side, a quad
					// crosses the bottom and a cubic climbs the right side, about 1.6 times enter
					// wide.
					path.moveTo((float)(ghostX - enter * 0.8), (float)bandTop);
					path.cubicTo((float)(ghostX - enter + coneIn), (float)(bandTop + bandHeight * 0.3), (float)(ghostX - enter + coneOut), (float)(bandTop + bandHeight * 0.72),
							(float)(ghostX - enter * 0.8 + coneOut), (float)(bandTop + bandHeight));
					path.quadTo((float)(ghostX + coneOut), (float)(bandTop + bandHeight * 1.04), (float)(ghostX + enter * 0.8 + coneOut), (float)(bandTop + bandHeight * 0.97));
					path.cubicTo((float)(ghostX + enter + coneOut), (float)(bandTop + bandHeight * 0.68), (float)(ghostX + enter * 0.7 + coneIn), (float)(bandTop + bandHeight * 0.3),
								(float)(ghostX + enter * 0.8), (float)(bandTop + bandHeight * 0.015));
					path.close();
					double boost = 1 + 3 * flash + 0.5 * slowFlash;
					// With no flash, intensity 0 and life 1 in dark mode, alpha is 0.85 * 0.052 =
					// 0.0442.
					double alpha = boost * ((0.85 + 0.15 * intensity) * ((dark ? 0.052 : 0.048) * life));
					// The vertical gradient is transparent at the top and bottom and strongest
					// from 58% down.
					LinearGradient gradient = createGradient((float)ghostX, (float)bandTop, (float)ghostX, (float)(bandTop + bandHeight), tintColor,
							new float[] {0, 0.18f, 0.58f, 0.84f, 1}, new double[] {0, 0.75 * alpha, alpha, alpha * 0.65, 0});
					// Each ghost is drawn twice, with blurs of 38 and 24, adding a wide glow and a
					// tighter one.
					drawPaintedPath(offscreen, path, tintColor, gradient, 1, 38, false);
					drawPaintedPath(offscreen, path, tintColor, gradient, 1, 24, false);
				}
			}
			// Thirteen overlapping glow ovals stacked across 76% of the card height form the lens
			// at lensX. With no flash, each oval has alpha 0.38 * 0.34, about 0.13.
			for (int li = 0; li <= 12; li++) {
				double depth = li / 12.0;
				drawGlowOval(offscreen, (float)lensX, (float)(centerY + (depth - 0.5) * cardHeight * 0.76), (float)Math.max(54, width * 0.17),
						(float)(cardHeight * 0.2), tintColor, 0.38 * (0.34 + 0.64 * flash + 0.12 * slowFlash), 0);
			}
			// Fade the edges of the lens layer out horizontally and vertically.
			fillPaint.setShader(new LinearGradient(0, 0, width, 0, new int[] {0, 0xFF000000, 0xFF000000, 0},
					new float[] {0, 0.025f, 0.975f, 1}, Shader.TileMode.CLAMP));
			fillPaint.setAlpha(255);
			// DST_IN multiplies the layer alpha by each gradient. The two passes fade 2.5% of each
			// side and 10% of the top and bottom.
			fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			offscreen.drawRect(0, 0, width, height, fillPaint);
			fillPaint.setShader(new LinearGradient(0, 0, 0, height, new int[] {0, 0xFF000000, 0xFF000000, 0},
					new float[] {0, 0.1f, 0.9f, 1}, Shader.TileMode.CLAMP));
			offscreen.drawRect(0, 0, width, height, fillPaint);
			// The paint is reset before the lens layer is restored, so later draws use normal
			// blending.
			fillPaint.setXfermode(null);
			fillPaint.setShader(null);
			offscreen.restoreToCount(layer);
		}

		// The buffer is drawn in bounds-local coordinates, clipped to bounds.
		int outer = canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.clipRect(0, 0, bounds.width(), bounds.height());
		// A neutral paint, so the bitmap keeps its own colours apart from the style 0 tint filter.
		paint.setShader(null);
		paint.setColor(0xFFFFFFFF);
		paint.setAlpha(255);
		paint.setXfermode(null);
		// In the sRGB style everything in the buffer is white. SRC_IN recolours it with tintColor
		// and keeps its alpha. The filter is rebuilt only when the tint changes.
		if (useSrgb) {
			if (colorFilter == null || lastFilterColor != tintColor) {
				lastFilterColor = tintColor;
				colorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
			}
			paint.setColorFilter(colorFilter);
		}
		// This pops the scale saved before drawing, so the buffer canvas starts every frame
		// unscaled.
		bufferCanvas.restore();
		// Stretching the buffer to width by height undoes bufferScale. In style 0 each buffer
		// pixel covers three view pixels.
		destRect.set(0, 0, width, height);
		canvas.drawBitmap(buffer, null, destRect, paint);
		// Cleared so the label is not tinted.
		paint.setColorFilter(null);
		// The label is hidden while playing, except during the first sweep of the lens style.
		if (!playing || style == 0 && phase < 1) {
			double reveal = 0;
			if (playing) {
				double center = bounds.width() / 2;
				double legendLeft = center - 90;
				double span = Math.max(0, bounds.width() / 2 - Math.max(12, bounds.width() * 0.035));
				// Recomputes the lens x from bounds with the same margin and cosine sweep as the
				// style 0 branch. For width 400 at phase 0.5 the lens is at 200, which gives
				// reveal 0.5 and leaves the right half of the label visible.
				double lensX = center - Math.cos(Math.PI * phase) * span;
				// reveal goes from 0 to 1 as the lens crosses the 180-unit label box. The clip's
				// left edge follows the lens.
				reveal = Math.min(1, Math.max(0, (lensX - legendLeft) / 180));
			}
			int clip = canvas.save();
			canvas.clipRect((float)(bounds.width() / 2 - 90 + reveal * 180), 0, bounds.width() / 2 + 90, bounds.height());
			paint.setShader(null);
			// The label has alpha 0x52, about 32%: light on a dark background, dark on a light
			// one.
			paint.setColor(dark ? 0x52FFFFFF : 0x520F0F0F);
			paint.setTextSize(13);
			paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
			paint.setTextAlign(Paint.Align.CENTER);
			float textStart = bounds.width() / 2 - 24;
			for (int i = 0; i < 4; i++) {
				// Each of the four characters is drawn separately at a 16-unit pitch, centred on
				// -24, -8, 8 and 24 from the middle.
				canvas.drawText("轻点开始", i, i + 1, textStart + i * 16, bounds.height() / 2 + 4.5f, paint);
			}
			canvas.restoreToCount(clip);
		}
		canvas.restoreToCount(outer);
	}

	// Fills the path; with a positive blur radius it is drawn through a blurred alpha mask at buffer scale.
	public final void drawPaintedPath(Canvas canvas, Path path, int color, Shader shader, double opacity, float blurRadius, boolean erase) {
		Paint paint = fillPaint;
		paint.setShader(shader);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			paint.setColor(packColor(color, opacity));
		} else {
			paint.setColor(ColorUtil.withAlpha(color, (float)Math.max(0, Math.min(1, opacity))));
		}
		// With a shader, the stop alphas carry the opacity.
		if (shader != null) {
			paint.setAlpha(255);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(null);
		// With a radius of 0 or less the path is filled directly, using DST_OUT when erasing. The
		// transfer mode is cleared again before returning.
		if (blurRadius <= 0) {
			if (erase) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			}
			canvas.drawPath(path, paint);
			paint.setXfermode(null);
			return;
		}
		RectF rect = bounds;
		// The bounds are in path coordinates. When the blurred bitmap is drawn back, the canvas's
		// own transform is applied to these same units.
		path.computeBounds(rect, true);
		// One unit of padding around the path bounds.
		int left = (int)Math.floor(rect.left) - 1;
		int top = (int)Math.floor(rect.top) - 1;
		// For example, bounds from 10.4 to 20.6 give left 9 and width 21 - 9 + 1 = 13.
		int width = Math.max(1, (int)Math.ceil(rect.right) - left + 1);
		int height = Math.max(1, (int)Math.ceil(rect.bottom) - top + 1);
		// The mask is at buffer scale, so a path 300 wide gives a mask 100 wide at scale 1/3.
		Bitmap mask = Bitmap.createBitmap(Math.max(1, (int)Math.ceil(width * bufferScale)),
				Math.max(1, (int)Math.ceil(height * bufferScale)), Bitmap.Config.ALPHA_8);
		Canvas maskCanvas = new Canvas(mask);
		// The mask canvas repeats the buffer scale and moves the padded corner (left, top) to the
		// mask origin.
		maskCanvas.scale(bufferScale, bufferScale);
		maskCanvas.translate(-left, -top);
		// The paint's alpha, or the shader's alphas, end up in the ALPHA_8 mask. Opacity is
		// therefore carried by the mask, and the final draw uses alpha 255.
		maskCanvas.drawPath(path, paint);
		// The radius passed is (r * bufferScale - 0.5) / 0.57735. For example, a blur of 14 at
		// scale 1/3 gives about 7.2. The 0.01 floor keeps it positive for small blurs, such as 1
		// at scale 1/3.
		BlurMaskFilter blur = new BlurMaskFilter(Math.max(0.01f, (blurRadius * bufferScale - 0.5f) / 0.57735026f), BlurMaskFilter.Blur.NORMAL);
		Paint blurP = blurPaint;
		blurP.setMaskFilter(blur);
		int[] offsets = offsetBuffer;
		// extractAlpha grows the bitmap for the blur. offsets gives its position relative to the
		// mask origin, in mask pixels.
		Bitmap blurred = mask.extractAlpha(blurP, offsets);
		// The shader's colours are dropped here, and only its alpha survives, through the mask.
		paint.setShader(null);
		// The same rule as packColor: white in the sRGB style, so the final filter can tint it.
		paint.setColor(useSrgb ? 0xFFFFFFFF : color);
		paint.setAlpha(255);
		if (erase) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		}
		// The mask-pixel offsets are turned back into canvas units.
		float drawLeft = left + offsets[0] / bufferScale;
		float drawTop = top + offsets[1] / bufferScale;
		float drawRight = left + (offsets[0] + blurred.getWidth()) / bufferScale;
		float drawBottom = top + (offsets[1] + blurred.getHeight()) / bufferScale;
		RectF dest = destRect;
		dest.set(drawLeft, drawTop, drawRight, drawBottom);
		canvas.drawBitmap(blurred, null, dest, paint);
		paint.setXfermode(null);
		// A new pair of temporary bitmaps is allocated for every blurred draw and recycled here.
		mask.recycle();
		blurred.recycle();
	}

	public final LinearGradient createGradient(float x0, float y0, float x1, float y1, int color, float[] stops, double[] alphas) {
		// A zero-length gradient is nudged by 0.001 so it has a direction.
		boolean degenerate = Math.abs(x1 - x0) + Math.abs(y1 - y0) < 0.001f;
		// Only x is nudged and y1 is kept, so a degenerate gradient becomes horizontal.
		float endX = degenerate ? x0 + 0.001f : x1;
		int size = stops.length;
		long[] packed = new long[size];
		for (int i = 0; i < size; i++) {
			packed[i] = packColor(color, alphas[i]);
		}
		// From Q the packed long colours are used. Below Q, int colours with clamped alphas are
		// built instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return ShaderUtils.createLinearGradient(x0, y0, endX, y1, packed, stops);
		}
		int[] ints = new int[stops.length];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = ColorUtil.withAlpha(color, (float)Math.max(0, Math.min(1, alphas[i])));
		}
		return new LinearGradient(x0, y0, endX, y1, ints, stops, Shader.TileMode.CLAMP);
	}

	/**
	 * Lightens the colour: at factor 1, saturation drops by 36% and value rises by 0.35, capped at
	 * 1. For example, s 0.8 and v 0.6 become 0.512 and 0.95.
	 */
	public final int adjustColor(int color, double factor) {
		// Uses the shared hsvBuffer, so calls must not overlap.
		float[] hsv = hsvBuffer;
		Color.colorToHSV(color, hsv);
		// Factors below 0 or above 1 act as 0 and 1.
		double amount = Math.max(0, Math.min(1, factor));
		hsv[1] = (float)(hsv[1] * (1 - 0.36 * amount));
		hsv[2] = (float)Math.min(1, hsv[2] + 0.35 * amount);
		return Color.HSVToColor(hsv);
	}

	public final void drawGlowOval(Canvas canvas, float centerX, float centerY, float rX, float rY, int color, double alpha, float blur) {
		if (rX <= 0 || rY <= 0) {
			return;
		}
		// Each stop's alpha is alpha, capped at 1, times the falloff table, so the centre gets the
		// full alpha and the edge none.
		for (int i = 0; i < radialColors.length; i++) {
			radialColors[i] = packColor(color, Math.min(1, alpha) * radialAlphas[i]);
		}
		Shader shader;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			shader = ShaderUtils.createRadialGradient(radialColors, radialStops);
		} else {
			int[] ints = new int[65];
			for (int i = 0; i < 65; i++) {
				ints[i] = ColorUtil.withAlpha(color, (float)(Math.min(1, alpha) * radialAlphas[i]));
			}
			// The gradient is built at the origin with radius 1, and the matrix below places it.
			shader = new RadialGradient(0, 0, 1, ints, radialStops, Shader.TileMode.CLAMP);
		}
		// The unit-radius gradient is scaled to rX by rY and moved to the oval's centre.
		Matrix matrix = new Matrix();
		matrix.setScale(rX, rY);
		matrix.postTranslate(centerX, centerY);
		shader.setLocalMatrix(matrix);
		Path path = scratchPath;
		path.reset();
		path.addOval(centerX - rX, centerY - rY, centerX + rX, centerY + rY, Path.Direction.CW);
		// The shader carries the alphas, so drawPaintedPath sets paint alpha 255 and the opacity
		// of 1 adds nothing.
		drawPaintedPath(canvas, path, color, shader, 1, blur, false);
	}

	/**
	 * In the sRGB style this returns white with only the alpha kept, because the tint is applied
	 * afterwards by the SRC_IN colour filter. Alpha is clamped to 0..1.
	 */
	public final long packColor(int color, double alpha) {
		// For example, 0xFFFF0000 at alpha 0.5 packs as (1, 0, 0, 0.5) outside style 0 and as (1,
		// 1, 1, 0.5) in style 0.
		return Color.pack(
				useSrgb ? 1 : Color.red(color) / 255f,
				useSrgb ? 1 : Color.green(color) / 255f,
				useSrgb ? 1 : Color.blue(color) / 255f,
				(float)Math.max(0, Math.min(1, alpha)),
				ColorSpace.get(ColorSpace.Named.SRGB));
	}
}
