/*
 * Draws one movable, resizable dashboard gauge onto an Android Canvas in one of seven styles
 * chosen by gaugeType: plain number, analog dial, labelled number, ring, scrolling graph, trip
 * meter or rotating compass. Callers feed data through the setters, pushSpeedSample and
 * pushRateSample, and draw(canvas, paint, value), which stores the reading and then calls the
 * style switch in draw(canvas, paint). Position and size live in left, top, width and height.
 * After a size change updateTextSizes, updateInsets and createGradients are rerun, because text
 * sizes, paddings and shaders all derive from the box; after a move only the gradients are
 * rebuilt. Touch handling runs setDragging on press and dragTo or scale while moving, and draw
 * counts hideCountdown down to hide the red outline and handles again.
 */
package com.evlatix.GPSSpeedLte;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import java.text.DecimalFormat;

public final class GaugeView {

	private final static String TAG = GPSSpeedLte.class.getSimpleName();

	/**
	 * Dash patterns: 5 on and 2 off for the dial's dashed ring and the graph guide lines, 7 on and
	 * 4 off for the drag outline. Being static, one pair is built once and shared by every
	 * instance.
	 */
	private static DashPathEffect dashShort = new DashPathEffect(new float[]{5, 2}, 1);
	private static DashPathEffect dashLong = new DashPathEffect(new float[]{7, 4}, 1);
	private static DecimalFormat wholeFormat = new DecimalFormat("##0"); // no decimal point
	private static DecimalFormat decimalFormat = new DecimalFormat("##0.0"); // 1 decimal point
	private static double EARTH_RADIUS_KM = 6378.7;
	private static double EARTH_RADIUS_MI = 3963.0;
	private static double KM_TO_MILES = 0.621371192;

	/**
	 * maxWidth and maxHeight stay 0 until setLayout sets them to 1.4 times the screen size, so
	 * scale and corner resizing reject every size before that call.
	 */
	private float mediumTextSize, bigTextSize, smallTextSize, maxHeight, maxWidth; // text sizes and limits for pinch expand gestures
	private float labelTextSize; // text size for characters in small text field
	private float padX, padY; // extra padding between corner drag area and bezel
	private float insetX, insetY; // drawing area changes according to size or orientation

	private float left, top, height, width; // android home pos is upper left for each component
	/**
	 * Screen limits that dragTo uses to stop following a move once the touch is more than half a
	 * gauge beyond the screen; setLayout replaces them.
	 */
	private int maxPixelWidth = 240; // screen space available
	private int maxPixelHeight = 240; // screen space available

	private boolean showBezel; // Show bezel?
	private boolean modeA; // trip meter A (true) or B (false)
	private boolean dragging; // moving *this* one
	private boolean cornerActive; // drag state for pitch out/in, or position change via drag to point x,y
	private boolean nightMode;
	/**
	 * Cleared by setLayout and set by scale and dragTo, even when they reject the new size; read
	 * through isChanged.
	 */
	private boolean changed; // unsaved changes to this object since last save
	private float dragOffsetX, dragOffsetY; // position of the longpress hold
	/**
	 * Opposite corner of the grabbed one, held fixed while resizing; drawResizeHandles compares it
	 * with the box corners to decide which grip to draw. Both are 0 in move mode.
	 */
	private float snapX, snapY; // corner point from which to draw from or pitch

	private String topValue = "          ", midValue = "          ", leftLabel = "                   ", rightLabel = "                   ";
	private String modeLetter = "A"; // A or B for trip meter
	/**
	 * Written as a side effect of compassDirection each time the compass is drawn.
	 */
	private int compassIndex; // 1 through 16 for N to nnw
	private String unitLabel = "   ", subtitle = "        ";

	private int heading = 0; // 0-360 value for compass
	private String headingText = "    "; // text for compass bearing
	/**
	 * Read by every alarm check against warnLevel, so it must be current before draw runs.
	 */
	private int currentValue = 0; // value shown on the gauge
	private String valueText = "   ", centerText = "          ";
	private String rightTop = "          ", leftTop = "          ";
	private int accentColor;
	private String prefix = "          ", titleText = "                ";
	private String leftCombined = "               ", rightCombined = "              ";
	private String unitText = "          ";
	private String suffix = "          ";

	private Boolean useImperial = true;
	private String speedLabel = "      ", rateLabel = "      ";

	/**
	 * Indexed by value / 10; the analog dial prints the entries for 0 up to 150.
	 */
	private static String scaleLabels[] = {"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160"};
	/**
	 * 45 samples each, index 0 newest. Because these arrays are static, all GaugeView instances
	 * share the same two buffers, so samples pushed through one gauge show in every graph gauge.
	 */
	private static float speedHistory[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static float rateHistory[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private int gaugeType; // 0 - text, 1 - analog dial, 2 - text with labels, 3 - circular, 4 - graph, 5 - trip meter, 6 - compass
	/**
	 * Degrees of arc spanned by dialMax units: 240 / 150 gives 1.6 degrees per unit, and reading v
	 * maps to canvas angle v × 1.6 − 210, so 0 sits at −210 (lower left), 75 at −90 (straight up)
	 * and 150 at 30 (lower right).
	 */
	private int dialSweep = 240; // leaves spots on bottom of dials for readability
	private float dialMax = 150f;

	/**
	 * tickRadius and needleAngle are scratch values that draw overwrites for the labels and then
	 * for the needle.
	 */
	private float flowRate = 0, tickRadius, needleAngle;
	/**
	 * Alarm threshold in display units; every alarm check also requires it to be above 0, so a
	 * value of 0 turns the alarm off.
	 */
	private int warnLevel = 0;
	/**
	 * alarmActive flips on each draw while the reading exceeds warnLevel, so the red fill appears
	 * on every other frame and the normal shading on the rest.
	 */
	private boolean alarmEnabled = true, alarmActive = false;
	private int hideCountdown = 0; // number of updates until we hide the selection outline

	/**
	 * Start and end readings of the highlighted arc on the analog dial; the primary pair is drawn
	 * in mode A, the secondary pair in mode B.
	 */
	private double primaryValue, secondaryValue, primaryEnd, secondaryEnd;

	/**
	 * Scratch rectangle reset before each arc, rectangle or rounded-rectangle call, so it carries
	 * nothing between draws.
	 */
	private RectF bounds;
	/**
	 * Gauge-owned Paint. draw styles it alongside the caller's paint so two colours or widths can
	 * be used in turn, such as the black edges and white centre of each dial tick.
	 */
	private Paint paint;
	/**
	 * Overlay for the analog dial and rotating face for the compass; when null those styles log an
	 * error and draw without it.
	 */
	private Bitmap faceBitmap;
	private Matrix rotationMatrix;
	/**
	 * These shaders hold absolute canvas coordinates taken from left, top, width and height, so
	 * after any move or resize they are out of place until createGradients runs again.
	 */
	private LinearGradient bezelGradient, ringGradient, shadeGradient, accentGradient, highlightGradient;
	private RadialGradient glowGradient;

	/**
	 * Order matters: text sizes and insets must exist before createGradients, because four
	 * gradients start at left + insetX and top + insetY. headingText begins with one decimal,
	 * "0.0°"; draw(canvas, paint, value) reformats it with no decimals only once the heading
	 * changes.
	 */
	public GaugeView(int type, int x, int y, int wide, int tall, int accent) {
		gaugeType = type;
		left = x;
		top = y;
		width = wide;
		height = tall;
		showBezel = true;
		bounds = new RectF();
		accentColor = accent;
		paint = new Paint();
		updateTextSizes();
		updateInsets();
		createGradients();
		valueText = wholeFormat.format(currentValue);
		headingText = decimalFormat.format(heading) + "\u00B0"; // zero to 360 with degree symbol
		rotationMatrix = new Matrix();
	}
	/**
	 * Lowers the paint's text size one unit at a time until s fits in the width minus padX on each
	 * side, and leaves the paint at that size, which is why callers read paint.getTextSize()
	 * afterwards. Example: width 200 gives padX 11, so the limit is 178 pixels. Text that never
	 * fits stops once the size reaches zero or below.
	 */
	private float fitTextSize(String s, float ts, Paint paint) {
		paint.setTextSize(ts);
		while ((paint.measureText(s) > width - padX * 2) && (ts > 0.0f)) {
			ts -= 1;
			paint.setTextSize(ts);
		}
		return ts;
	}
	/**
	 * The glow radius matches the glow circle in the analog dial, 12/28 of the shorter side. Its
	 * colours AND the accent with alpha masks, so an opaque accent yields stops of alpha 0x00,
	 * 0x03, 0x22 and 0xDD: clear in the middle and dense at the rim.
	 */
	private void createGradients() {
		// create gradients here so we don't create new objects on every draw
		bezelGradient = new LinearGradient(left, top, left, top + height,
				new int[]{0xFF4B4C52, 0xFFE8E8E8, 0xFF4B4C52, 0xFFE8E8E8, 0xFF4B4C52},
				new float[]{0, 0.17f, 0.5f, 0.82f, 1}, Shader.TileMode.CLAMP);
		// Four shaders run from the inset top to the inset bottom, so their bands line up with the
		// inset outline that drawFrame and the ring draw.
		ringGradient = new LinearGradient(left + insetX, top + insetY, left + insetX, top + height - insetY, new int[]{0x99FF5F5F, 0xFFFF3030, 0xFFFF0000, 0xFFFF0000},
				new float[]{0, 0.33f, 0.66f, 1}, Shader.TileMode.CLAMP);
		shadeGradient = new LinearGradient(left + insetX, top + insetY, left + insetX, top + height - insetY, new int[]{0xC6EBEBEB, 0xFF989898, 0xFF989898, 0xFF545554},
				new float[]{0, 0.13f, 0.87f, 1}, Shader.TileMode.CLAMP);
		accentGradient = new LinearGradient(left + insetX, top + insetY, left + insetX, top + height - insetY, new int[]{0xFF000000, 0xFFAAAAAA},
				new float[]{0, 1}, Shader.TileMode.CLAMP);
		highlightGradient = new LinearGradient(left + insetX, top + insetY, left + insetX, top + height - insetY, new int[]{0xFF696969, 0xFF3B3B3B, 0xFF000000, 0xFF000000},
				new float[]{0, 0.33f, 0.66f, 1}, Shader.TileMode.CLAMP);
		glowGradient = new RadialGradient(left + width / 2, top + height / 2, width > height ? height * 12 / 28 : width * 12 / 28,
				new int[]{accentColor & 0x00FFFFFF, accentColor & 0x03FFFFFF, accentColor & 0x22FFFFFF, accentColor & 0xDDFFFFFF},
				new float[]{0, 0.7f, 0.9f, 1}, Shader.TileMode.CLAMP);
	}
	/**
	 * Both insets are 3% of the width, so a 200-wide box gets insetX = insetY = 6 and padX = padY
	 * = 11. Outlines are drawn at the inset, and text and handles are kept inside the padding.
	 */
	private void updateInsets() {
		insetX = width * 3 / 100;
		padX = insetX + 5;
		insetY = width * 3 / 100;
		padY = insetY + 5;
	}
	/**
	 * Each size is a fixed fraction of height: 240 high gives 120, 60, 30 and 15.
	 */
	private void updateTextSizes() {
		bigTextSize = height / 2;
		mediumTextSize = height / 4;
		smallTextSize = height / 8;
		labelTextSize = height / 16;
	} // size the text to fit inside half of the bounding box
	/**
	 * Same shrinking loop as fitTextSize but against half the width: 200 wide leaves 100 − 22 = 78
	 * pixels. Used where two columns share the gauge.
	 */
	private float fitHalfTextSize(String s, float ts, Paint paint) {
		paint.setTextSize(ts);
		while ((paint.measureText(s) > width / 2 - padX * 2) && (ts > 0.0f)) {
			ts -= 1;
			paint.setTextSize(ts);
		}
		return ts;
	}
	public final void setAccentColor(int color) {
		accentColor = color;
		createGradients(); // set our colors again if the user changed it
	}
	/**
	 * The three helpers differ only in Paint.Style. Each resets stroke width, colour (which also
	 * resets alpha), antialiasing and text size, but leaves the shader and path effect as they
	 * were, which is why draw clears or sets those itself.
	 */
	private static void setFillStrokePaint(float width, int color, float ts, Paint paint) {
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setTextSize(ts);
	}
	private static void setFillPaint(float width, int color, float ts, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setTextSize(ts);
	}
	private static void setStrokePaint(float width, int color, float ts, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setTextSize(ts);
	}
	/**
	 * Shown in the trip meter's middle row at 1.25 × smallTextSize, without shrinking to fit.
	 */
	public final void setMidValue(String startString) {
		midValue = startString;
	}
	/**
	 * Renders the current style. Most branches draw the bezel through drawFrame first, then layer
	 * the rest in order, each on top of the one before. The caller's paint is restyled freely, so
	 * its state after the call is whatever the last step left.
	 */
	public final void draw(Canvas canvas, Paint paint) {
		switch (gaugeType) {
			case 0:
				if (showBezel) {
					drawFrame(canvas, paint, gaugeType);
				}
				// Starts at 1.5 × bigTextSize, three quarters of the height, and shrinks to fit;
				// the baseline sits half a text size below the centre.
				setFillPaint(2, accentColor, bigTextSize * 3 / 2, paint);
				paint.setAlpha(255);
				fitTextSize(valueText, bigTextSize * 3 / 2, paint);
				canvas.drawText(valueText, left + width / 2 - paint.measureText(valueText) / 2, top + height / 2 + paint.getTextSize() / 2, paint); // no offset applied to x
				break;
			case 1:
				if (showBezel) {
					drawFrame(canvas, paint, gaugeType);
				}
				// Every radius below is a fraction of the shorter side so the dial stays round in
				// a non-square box: glow 12/28, face 13/28, dashed ring 14/28, bezel and outline
				// 15/28.
				setStrokePaint(width > height ? height / 50 : width / 50, accentColor, width / 8, paint);
				paint.setShader(glowGradient);
				paint.setStrokeWidth(width / 4);
				paint.setAlpha(255);
				canvas.drawCircle(left + width / 2, top + height / 2, width > height ? height * 12 / 28 : width * 12 / 28, paint);
				paint.setShader(null);
				setStrokePaint(width > height ? height / 9 : width / 9, Color.WHITE, width > height ? height / 8 : width / 8, paint);
				paint.setAlpha(255);
				paint.setShader(bezelGradient);
				canvas.drawCircle(left + width / 2, top + height / 2, width > height ? height * 15 / 28 : width * 15 / 28, paint);
				paint.setShader(null);
				setFillStrokePaint(width > height ? height / 9 : width / 9, Color.WHITE, width > height ? height / 2 : width / 2, paint);
				paint.setAlpha(180);
				// Example: with warnLevel 55 and currentValue 60, the first draw paints the face
				// red and sets alarmActive, the next finds it set and restores the gradient, and
				// this repeats while the reading stays over the limit.
				if (alarmEnabled && currentValue > warnLevel && warnLevel > 0 && !alarmActive) {
					alarmActive = !alarmActive;
					paint.setColor(0xFFFF0000);
					paint.setShader(null);
				} else {
					paint.setShader(accentGradient);
					alarmActive = false;
				}
				canvas.drawCircle(left + width / 2, top + height / 2, width > height ? height * 13 / 28 : width * 13 / 28, paint);
				paint.setShader(null);
				paint.setPathEffect(dashShort);
				setStrokePaint(width > height ? height / 18 : width / 18, 0xFF888888, width > height ? height / 8 : width / 8, paint);
				paint.setShader(bezelGradient);
				canvas.drawCircle(left + width / 2, top + height / 2, width > height ? height * 14 / 28 : width * 14 / 28, paint);
				paint.setPathEffect(null);
				setStrokePaint(width > height ? height / 50 : width / 50, 0xFF000000, width / 8, paint);
				paint.setShader(highlightGradient);
				canvas.drawCircle(left + width / 2, top + height / 2, width > height ? height * 15 / 28 : width * 15 / 28, paint);
				paint.setShader(null);
				setFillPaint(width > height ? height / 16 : width / 16, Color.BLACK, smallTextSize, paint);
				setFillPaint(1, nightMode ? Color.WHITE : Color.BLACK, smallTextSize, this.paint);
				this.paint.setAlpha(255);
				canvas.drawText(unitLabel, left + width / 2 - this.paint.measureText(unitLabel) / 2, top + height / 2 + (width > height ? height * 11 / 20 : width * 11 / 20) - smallTextSize, this.paint); // no offset applied to x
				paint.setPathEffect(null);
				// Tick ring rectangle at 18/40 of the shorter side, between the face and the
				// dashed ring.
				bounds.set(left + width / 2 - (width > height ? height * 18 / 40 : width * 18 / 40), top + height / 2 - (width > height ? height * 18 / 40 : width * 18 / 40),
						left + width / 2 + (width > height ? height * 18 / 40 : width * 18 / 40), top + height / 2 + (width > height ? height * 18 / 40 : width * 18 / 40));
				setStrokePaint(width > height ? height / 20 : width / 20, Color.WHITE, labelTextSize * 3, paint);
				setStrokePaint(width > height ? height / 20 : width / 20, Color.BLACK, labelTextSize * 3, this.paint);
				// i takes 150, 166, … 390: sixteen ticks 16 degrees apart, which at 1.6 degrees
				// per unit are the marks for 0, 10, … 150; 390 is the same direction as 30, the
				// 150 position. Each tick is a 1-degree white arc between two black ones.
				for (int i = 150; i < 392; i += 16) { // tick marks around the dial, each with a dark edge on both sides
					canvas.drawArc(bounds, i - 1, 1, false, this.paint);
					canvas.drawArc(bounds, i, 1, false, paint);
					canvas.drawArc(bounds, i + 1, 1, false, this.paint);
				}
				// Trip arc rectangle on the dashed ring's radius, 14/28.
				bounds.set(left + width / 2 - (width > height ? height * 14 / 28 : width * 14 / 28), top + height / 2 - (width > height ? height * 14 / 28 : width * 14 / 28),
						left + width / 2 + (width > height ? height * 14 / 28 : width * 14 / 28), top + height / 2 + (width > height ? height * 14 / 28 : width * 14 / 28));
				setStrokePaint(width > height ? height / 18 : width / 18, accentColor, labelTextSize * 3, this.paint);
				setStrokePaint(1, Color.BLACK, labelTextSize, paint);
				this.paint.setAlpha(65);
				// The sweep is the angle of the end reading minus the angle of the start: primary
				// 30 to 60 starts at −162 degrees and sweeps 48.
				if (modeA) {
					canvas.drawArc(bounds, (float) primaryValue * dialSweep / dialMax - dialSweep / 2 - 90,
							(float) ((primaryEnd * dialSweep / dialMax - dialSweep / 2 - 90) - (primaryValue * dialSweep / dialMax - dialSweep / 2 - 90)), false, this.paint);
				} else {
					canvas.drawArc(bounds, (float) secondaryValue * dialSweep / dialMax - dialSweep / 2 - 90,
							(float) ((secondaryEnd * dialSweep / dialMax - dialSweep / 2 - 90) - (secondaryValue * dialSweep / dialMax - dialSweep / 2 - 90)), false, this.paint);
				}
				// Red wedge from the warn level to the 150 mark on the bezel radius. useCenter is
				// true, so it fills to the centre. warnLevel 55 starts at −122 degrees and sweeps
				// (150 − 55) × 1.6 = 152.
				if (flowRate > 0) {
					bounds.set(left + width / 2 - (width > height ? height * 15 / 28 : width * 15 / 28),
							top + height / 2 - (width > height ? height * 15 / 28 : width * 15 / 28),
							left + width / 2 + (width > height ? height * 15 / 28 : width * 15 / 28),
							top + height / 2 + (width > height ? height * 15 / 28 : width * 15 / 28));
					setFillStrokePaint(1, 0xFFFF0000, labelTextSize * 3, this.paint);
					this.paint.setAlpha(65);
					canvas.drawArc(bounds, (float) (warnLevel * dialSweep / dialMax - dialSweep / 2 - 90),
							dialSweep * 150 / dialMax - dialSweep / 2 - 90 - (warnLevel * dialSweep / dialMax - dialSweep / 2 - 90), true, this.paint);
				}
				setFillPaint(1, nightMode ? Color.WHITE : Color.BLACK, labelTextSize * 11 / 10, this.paint);
				// Labels sit on radius 21/56 of the shorter side at the same angles as the ticks,
				// and each is centred on its own width.
				tickRadius = width > height ? height * 21 / 56 : width * 21 / 56;
				for (int scaleValue = 0; scaleValue < 110; scaleValue += 10) {
					needleAngle = (float) (scaleValue * dialSweep / dialMax - dialSweep / 2 - 90);
					canvas.drawText(scaleLabels[scaleValue / 10],
							Math.round(left + width / 2 + tickRadius * Math.cos(needleAngle * Math.PI / 180)) - this.paint.measureText(scaleLabels[scaleValue / 10]) / 2,
							Math.round(top + height / 2 + tickRadius * Math.sin(needleAngle * Math.PI / 180)) + labelTextSize / 2, this.paint);
				}
				for (int scaleValue = 110; scaleValue < 160; scaleValue += 10) { // three-digit labels are shifted further left
					needleAngle = (float) (scaleValue * dialSweep / dialMax - dialSweep / 2 - 90);
					canvas.drawText(scaleLabels[scaleValue / 10],
							Math.round(left + width / 2 + tickRadius * Math.cos(needleAngle * Math.PI / 180)) - this.paint.measureText(scaleLabels[scaleValue / 10]) * 5 / 8,
							Math.round(top + height / 2 + tickRadius * Math.sin(needleAngle * Math.PI / 180)) + labelTextSize / 2, this.paint);
				}
				// The needle is clamped at 160, 16 degrees past the 150 mark, and runs from radius
				// 13/28 to the centre.
				needleAngle = (float) (((currentValue < 160 ? currentValue : 160) * dialSweep / dialMax) - dialSweep / 2 - 90);
				tickRadius = width > height ? height * 13 / 28 : width * 13 / 28;
				setStrokePaint(width > height ? height / 40 : width / 40, 0xFFFF0000, labelTextSize, paint);
				canvas.drawLine(Math.round(left + width / 2 + tickRadius * Math.cos(needleAngle * Math.PI / 180)), Math.round(top + height / 2 + tickRadius * Math.sin(needleAngle * Math.PI / 180)),
						left + width / 2, top + height / 2, paint);
				// The face bitmap is centred on the gauge and drawn after the needle, so it lies
				// on top of it.
				if (faceBitmap != null) {
					canvas.drawBitmap(faceBitmap, left + (width - faceBitmap.getWidth()) / 2, top + (height - faceBitmap.getHeight()) / 2, paint);
				} else {
					Log.e(TAG, "Analog Bitmap error");
				}
				// The value starts at bigTextSize / 3, a sixth of the height, is fitted, and sits
				// just above 9/20 of the shorter side below the centre.
				setFillPaint(width > height ? height / 40 : width / 40, accentColor, mediumTextSize * 2 / 6, paint);
				paint.setAlpha(255);
				fitTextSize(valueText, bigTextSize * 2 / 6, paint);
				canvas.drawText(valueText, left + width / 2 - paint.measureText(valueText) / 2, top + height / 2 + (width > height ? height * 9 / 20 : width * 9 / 20) - paint.getTextSize(), paint); // no offset applied to x
				break;
			case 2:
				if (showBezel) {
					drawFrame(canvas, paint, gaugeType);
				}
				// Labelled number: centerText near the top, side labels along the bottom, and the
				// big value in the middle.
				setFillStrokePaint(1, nightMode ? Color.WHITE : Color.BLACK, labelTextSize * 3, this.paint);
				this.paint.setAlpha(255);
				fitTextSize(centerText.trim(), labelTextSize * 3, this.paint);
				canvas.drawText(centerText, left + width / 2 - this.paint.measureText(centerText) / 2, top + padY + this.paint.getTextSize(), this.paint);
				drawSideLabels(canvas);
				setFillPaint(2, accentColor, bigTextSize, paint);
				paint.setAlpha(255);
				fitTextSize(valueText, bigTextSize, paint);
				canvas.drawText(valueText, left + width / 2 - paint.measureText(valueText) / 2, top + height / 2 + paint.getTextSize() / 2, paint);
				break;
			case 3:
				if (showBezel) {
					drawFrame(canvas, paint, gaugeType);
				}
				// Ring: a filled disc of radius shorter side / 2.2 (shade gradient, or red on
				// alternate frames over the limit), then the same circle stroked width/12 with
				// ringGradient.
				setFillStrokePaint(width / 12, 0xFFCCCCCC, labelTextSize * 3, paint);
				paint.setAlpha(180);
				if (alarmEnabled && currentValue > warnLevel && warnLevel > 0 && !alarmActive) {
					alarmActive = !alarmActive;
					paint.setColor(0xFFFF0000);
					paint.setShader(null);
				} else {
					paint.setShader(shadeGradient);
					alarmActive = false;
				}
				canvas.drawCircle(left + width / 2, top + height / 2, (float) (width > height ? height / 2.2 : width / 2.2), paint);
				paint.setShader(null);
				setStrokePaint(width / 12, 0xFFFF0000, labelTextSize * 3, paint);
				paint.setAlpha(255);
				paint.setShader(ringGradient);
				canvas.drawCircle(left + width / 2, top + height / 2, (float) (width > height ? height / 2.2 : width / 2.2), paint);
				paint.setShader(null);

				drawSideLabels(canvas);
				setFillPaint(2, accentColor, bigTextSize, paint);
				paint.setAlpha(255);
				// Fits against 80% of the width, narrower than the limit in fitTextSize, so the
				// number stays inside the ring.
				float ts = bigTextSize;
				paint.setTextSize(ts);
				// fit the value inside the ring
				while ((paint.measureText(valueText) > width * 8 / 10 - padX * 2) && (ts > 0.0f)) {
					ts -= 1;
					paint.setTextSize(ts);
				}
				canvas.drawText(valueText, left + width / 2 - paint.measureText(valueText) / 2, top + height / 2 + paint.getTextSize() / 2, paint);
				break;
			case 4:
				if (showBezel) {
					drawFrame(canvas, paint, gaugeType);
				}
				// Solid rule at half height, dashed rules at a quarter (the rate baseline) and at
				// 9/10 (the speed baseline).
				setFillPaint(2, Color.BLACK, labelTextSize, paint);
				paint.setAlpha(180);
				canvas.drawLine(left + padX, top + height * 1 / 2, left + width - padX, top + height * 1 / 2, paint);
				paint.setPathEffect(dashShort);
				canvas.drawLine(left + padX, top + height * 1 / 4, left + width - padX, top + height * 1 / 4, paint);
				canvas.drawLine(left + padX, top + height * 9 / 10, left + width - padX, top + height * 9 / 10, paint);
				paint.setPathEffect(null);
				// Red bar from half height to the speed baseline raised by ln(flowRate / 100 + 1)
				// × height; flowRate 25 gives ln 1.25 ≈ 0.22, so its other edge is near 0.68 of
				// the height.
				if (flowRate > 0) {
					setFillPaint(2, Color.RED, labelTextSize, paint);
					paint.setAlpha(180);
					bounds.set(left + padX, top + height * 1 / 2, left + width - padX, top + (height * 9 / 10) - (float) (Math.log(flowRate / 100 + 1) * height));
					canvas.drawRect(bounds, paint);
				}
				paint.setColor(accentColor);
				// Sample i goes at x = left + padX + 0.8 × width × (44 − i) / 44, so the newest,
				// index 0, is at the right and the oldest at the left; each segment joins i to i −
				// 1. Rates rise 9 pixels per unit above the quarter line.
				for (int i = rateHistory.length - 1; i > 0; i--) { // cycle through the last 45 readings so we can graph the trend line
					canvas.drawLine(left + padX + ((width * 8 / 10) * (rateHistory.length - 1 - i) / (rateHistory.length - 1)), top + ((height * 1 / 4) - rateHistory[i] * 9),
							left + padX + ((width * 8 / 10) * (rateHistory.length - i) / (rateHistory.length - 1)), top + ((height * 1 / 4) - rateHistory[i - 1] * 9), paint);
				}
				paint.setColor(Color.RED);
				// Speeds use a log scale above the 9/10 line, rising ln(speed / 100 + 1) × height:
				// a speed of 30 rises about 0.26 of the height, and 0 sits on the line.
				for (int i = speedHistory.length - 1; i > 0; i--) { // cycle through the last 45 speed readings so we can graph the trend line
					canvas.drawLine(left + padX + ((width * 8 / 10) * (speedHistory.length - 1 - i) / (speedHistory.length - 1)),
							top + (height * 9 / 10) - (float) (height * (Math.log(speedHistory[i] / 100 + 1))),
							left + padX + ((width * 8 / 10) * (speedHistory.length - i) / (speedHistory.length - 1)),
							top + (height * 9 / 10) - (float) (height * (Math.log(speedHistory[i - 1] / 100 + 1))), paint);
				}
				paint.setColor(accentColor);
				// Each current label follows the newest point at the right end of its line, raised
				// by padY / 2.
				canvas.drawText(rateLabel, left + width * 8 / 10, top + (height * 1 / 4) - padY / 2 - rateHistory[0] * 9, paint);
				paint.setColor(Color.RED);
				canvas.drawText(speedLabel, left + width * 8 / 10, top + (height * 9 / 10) - padY / 2 - (float) (height * (Math.log(speedHistory[0] / 100 + 1))), paint);
				break;
			case 5:
				if (showBezel) {
					drawFrame(canvas, paint, gaugeType);
				}
				// A horizontal rule at 5/8 height and a vertical one below it split the lower part
				// into two columns. When the bezel is shown, these use the 2-pixel black stroke
				// drawFrame leaves on the paint.
				canvas.drawLine(left + padX, top + height * 5 / 8, left + width - padY, top + height * 5 / 8, paint);
				canvas.drawLine(left + width / 2, top + height * 5 / 8, left + width / 2, top + height - padY, paint);
				// The translucent mode letter is drawn before any text so the text lies over it.
				setFillStrokePaint(2, Color.BLUE, bigTextSize * 3 / 2, paint); // mode letter
				paint.setAlpha(75);
				fitTextSize(modeLetter, bigTextSize * 3 / 2, paint);
				canvas.drawText(modeLetter, left + width / 2 - paint.measureText(modeLetter) / 2, top + height / 2 + paint.getTextSize() * 4 / 10, paint); // no offset applied to x
				setFillPaint(1, Color.BLACK, smallTextSize / 2, paint);
				paint.setAlpha(255);

				canvas.drawText(titleText, left + width / 2 - paint.measureText(titleText) / 2, top + padY * 3 / 2 + paint.getTextSize() / 2, paint); // no offset applied to x
				canvas.drawText(subtitle, left + width / 2 - paint.measureText(subtitle) / 2, top + height * 10 / 32 + paint.getTextSize(), paint); // no offset applied to x

				// unitText is right-aligned just above the horizontal rule.
				canvas.drawText(unitText, left + width - padX * 3 / 2 - paint.measureText(unitText), top + height * 9 / 16 + paint.getTextSize() / 2, paint); // no offset applied to x
				// The combined strings are fitted to half the width and centred in their columns,
				// nudged inward by half the padding.
				fitHalfTextSize(leftCombined, smallTextSize / 2, paint);
				canvas.drawText(leftCombined, left + width / 4 + padX / 2 - paint.measureText(leftCombined) / 2, top + height * 5 / 8 + paint.getTextSize(), paint); // no extra horizontal offset
				fitHalfTextSize(rightCombined, smallTextSize / 2, paint);
				canvas.drawText(rightCombined, left + width * 3 / 4 - padX / 2 - paint.measureText(rightCombined) / 2, top + height * 5 / 8 + paint.getTextSize(), paint); // no extra horizontal offset
				// unitLabel is right-aligned twice: against the centre line for the left column
				// and against the right padding for the right column.
				canvas.drawText(unitLabel, left + width / 2 - paint.measureText(unitLabel), top + height - padY / 2 - smallTextSize / 2, paint);
				canvas.drawText(unitLabel, left + width - padX * 3 / 2 - paint.measureText(unitLabel), top + height - padY / 2 - smallTextSize / 2, paint);

				setFillPaint(2, accentColor, smallTextSize, paint);
				paint.setAlpha(255);
				// topValue is fitted from 1.25 × smallTextSize; the size is then reset to that
				// value so midValue is drawn unfitted.
				fitTextSize(topValue, smallTextSize * 125 / 100, paint);
				canvas.drawText(topValue, left + width * 1 / 2 - paint.measureText(topValue) / 2, top + height * 1 / 8 + padY / 2 + paint.getTextSize(), paint);
				paint.setTextSize(smallTextSize * 125 / 100);
				canvas.drawText(midValue, left + width * 1 / 2 - paint.measureText(midValue) / 2, top + height * 3 / 8 + paint.getTextSize(), paint);

				// Each bottom label is fitted to half the width from 1.25 × smallTextSize and
				// centred in its column.
				fitHalfTextSize(leftLabel, smallTextSize * 125 / 100, paint);
				canvas.drawText(leftLabel, left + width * 1 / 4 + padX / 2 - paint.measureText(leftLabel) / 2, top + height * 11 / 16 + smallTextSize * 125 / 100, paint);
				fitHalfTextSize(rightLabel, smallTextSize * 125 / 100, paint);
				canvas.drawText(rightLabel, left + width * 3 / 4 - padX / 2 - paint.measureText(rightLabel) / 2, top + height * 11 / 16 + smallTextSize * 125 / 100, paint);
				break;
			case 6:
				if (showBezel) {
					drawFrame(canvas, paint, gaugeType);
				}
				setFillPaint(2, accentColor, bigTextSize, paint);
				paint.setAlpha(255);
				// The face is rotated by −heading around its own centre, then translated so that
				// centre meets the gauge centre; at heading 90 it turns 90 degrees
				// counterclockwise.
				canvas.save();
				if (faceBitmap != null) {
					rotationMatrix.reset();
					rotationMatrix.setRotate(-heading, faceBitmap.getWidth() / 2, faceBitmap.getHeight() / 2);
					rotationMatrix.postTranslate(left + (width - faceBitmap.getWidth()) / 2, top + (height - faceBitmap.getHeight()) / 2);
					canvas.drawBitmap(faceBitmap, rotationMatrix, paint);
				} else {
					Log.e(TAG, "Compass Bitmap error");
				}
				canvas.restore();
				paint.setTextSize(smallTextSize);
				paint.setColor(accentColor);
				// The point name is drawn near the top and the numeric heading near the bottom,
				// both centred.
				canvas.drawText(compassDirection(heading), left + width / 2 - paint.measureText(compassDirection(heading)) / 2, top + padY + smallTextSize, paint); // baseline offset

				canvas.drawText(headingText, left + width / 2 - paint.measureText(headingText) / 2, top + height - padY - 2, paint);
				break;
		}

		// hideCountdown is compared before it is decremented: from 10 the outline shows on eleven
		// more draws (10 down to 0) and is dropped on the twelfth, unless dragTo or scale reset
		// the count first.
		if (dragging) { // draw the drag outline after the bezel to show size grip
			if (hideCountdown-- < 0) { // hide event
				setDragging(false, 0.0f, 0.0f);
			} else { // don't hide yet, draw corner resize lines
				setStrokePaint(2, Color.RED, labelTextSize, paint);
				paint.setPathEffect(dashLong);
				paint.setAlpha(255);
				canvas.drawLine(left + insetX, top + insetY, left + width - insetX, top + insetY, paint); // top
				canvas.drawLine(left + insetX, top + height - insetY, left + width - insetX, top + height - insetY, paint); // bottom
				canvas.drawLine(left + insetX, top + insetY, left + insetX, top + height - insetY, paint); // left
				canvas.drawLine(left + width - insetX, top + insetY, left + width - insetX, top + height - insetY, paint); // right
				paint.setStrokeWidth(1);
				paint.setPathEffect(null);
				drawResizeHandles(canvas, paint); // indicates grabbable handles are present
			}
		}
	}
	/**
	 * Shifts every sample one slot older and drops the oldest. Slot 0 still holds the previous
	 * newest during the comparison, so the label is reformatted only when the speed changes. The
	 * label converts metres per second to km/h, then to miles when imperial: 10 gives 36.0, or
	 * 22.4.
	 */
	public final void pushSpeedSample(float speed) { // adds speed to scrolling GUI graph
		for (int i = speedHistory.length - 1; i > 0; i--) { // cycle through the last 45 speed readings so we can graph the trend line
			speedHistory[i] = speedHistory[i - 1];
		}
		if (speedHistory[0] != speed) {
			speedLabel = decimalFormat.format((useImperial ? KM_TO_MILES : 1) * (speed * 3600 / 1000));
		}
		speedHistory[0] = speed;
	}
	/**
	 * Same shift as pushSpeedSample; the label shows the rate unconverted with one decimal.
	 */
	public final void pushRateSample(float rate) { // adds rate to scrolling GUI graph
		for (int i = rateHistory.length - 1; i > 0; i--) { // cycle through the last 45 readings so we can graph the trend line
			rateHistory[i] = rateHistory[i - 1];
		}
		if (rateHistory[0] != rate) {
			rateLabel = decimalFormat.format(rate);
		}
		rateHistory[0] = rate;
	}
	public final float getHeight() {
		return height;
	}
	public final float getTop() {
		return top;
	}
	public final float getLeft() {
		return left;
	}
	public final float getWidth() {
		return width;
	}

	/**
	 * Replaces position, size, screen limits and colour in one call and rebuilds everything
	 * derived from them. Limits become 1.4 × the screen size, so 1080 pixels allows gauges up to
	 * 1512 wide. Also clears changed.
	 */
	public final void setLayout(float x, float y, float wide, float tall, int accent, int maxScreenWidthPX, int maxPixelHeightIn) { // position, size and color on orientation change
		height = tall;
		width = wide;
		left = x;
		top = y;
		maxPixelWidth = maxScreenWidthPX;
		maxWidth = maxPixelWidth * 14 / 10;
		maxPixelHeight = maxPixelHeightIn;
		maxHeight = maxPixelHeight * 14 / 10;
		accentColor = accent;
		updateTextSizes();
		updateInsets();
		createGradients();
		changed = false;
	}
	public final boolean isChanged() {
		return changed;
	}
	public final boolean containsPoint(float x, float y) {
		// Strict comparisons, so a point exactly on an edge counts as outside.
		return x > left && x < left + width && y > top && y < top + height;
	} // if a certain location is in the gauge
	public final boolean isDragging() {
		return dragging;
	}
	/**
	 * pitchScale works out to 0.75 + pitch / 4, which damps the gesture: pitch 2 gives 1.25, 0.5
	 * gives 0.875, and 1 leaves the size unchanged. A 200-wide gauge at pitch 2 becomes 250 and
	 * moves left and up by 25, so its centre stays put. Unless the new width is between 90 and
	 * maxWidth and the height below maxHeight, the box is left untouched; the countdown and
	 * changed are set either way.
	 */
	public final void scale(float pitch) {
		hideCountdown = 10;
		float pitchScale = ((1 + pitch) / 2 + 1) / 2;
		if (width * pitchScale < maxWidth && width * pitchScale > 90 && height * pitchScale < maxHeight && width * pitchScale > 90) {
			top += height * (1 - pitchScale) / 2;
			left += width * (1 - pitchScale) / 2;
			height = height * pitchScale;
			width = width * pitchScale;
			updateTextSizes();
			updateInsets();
			createGradients();
		}
		changed = true;
	} // pitch event - resize

	/**
	 * In corner mode the new side is the larger of the x and y distances from snap, so the gauge
	 * stays square. Example: a 200-wide box at (100, 100) grabbed top-left has snap (300, 300); a
	 * touch at (150, 120) gives side 180, left = 100 + 200 − 180 = 120 and top 120, so the right
	 * and bottom edges stay at 300.
	 */
	public final void dragTo(float x, float y) { // x,y user touch center after drag always
		hideCountdown = 10;
		if (cornerActive) { // resizing from a grabbed corner
			float controlX = snapX;
			float controlY = snapY;

			if (Math.max(Math.abs(x - controlX), Math.abs(y - controlY)) < maxWidth && Math.max(Math.abs(x - controlX), Math.abs(y - controlY)) > 90 &&
					Math.max(Math.abs(x - controlX), Math.abs(y - controlY)) < maxHeight && Math.max(Math.abs(x - controlX), Math.abs(y - controlY)) > 90) {

				// left equals snapX only when the anchor is the left edge; otherwise left moves so
				// the right edge stays at snapX. The same holds for top and the bottom edge.
				if (left != controlX) {
					left = left + width - Math.max(Math.abs(x - controlX), Math.abs(y - controlY));
				} // keep anchor location for opposite corner
				if (top != controlY) {
					top = top + height - Math.max(Math.abs(x - controlX), Math.abs(y - controlY));
				} // keep anchor location for opposite corner
				height = Math.max(Math.abs(x - controlX), Math.abs(y - controlY));
				width = Math.max(Math.abs(x - controlX), Math.abs(y - controlY));

				updateTextSizes();
				updateInsets();
				createGradients();
			}
			changed = true;
		}
		else { // in move mode now, so adjust location as needed
			// Move mode keeps the grab offset from setDragging, so the gauge does not jump under
			// the finger. Each axis follows only while the touch is within half the gauge size of
			// the screen edges. Size is unchanged, so only the gradients are rebuilt.
			if (width / 2 + x > 0 && x - width / 2 < maxPixelWidth) {
				left = x - dragOffsetX;
			}
			if (height / 2 + y > 0 && y - height / 2 < maxPixelHeight) {
				top = y - dragOffsetY;
			}
			createGradients();
		}
		changed = true;
	}

	/**
	 * On press, stores the touch offset from the top-left corner and picks resize or move. Each
	 * corner has a handle point 2 × inset + pad in from both edges; a touch within Manhattan
	 * distance width / 5 of it grabs that corner, and snap becomes the opposite corner. For width
	 * 200 the point is 23 pixels in and the reach is 40. Corners are tried top-left, bottom-left,
	 * bottom-right, top-right, and the first match wins. On release the countdown is zeroed and
	 * corner mode ends.
	 */
	public final void setDragging(boolean state, float x, float y) {
		dragging = state;
		dragOffsetX = state ? x - left : 0.0f;
		dragOffsetY = state ? y - top : 0.0f;
		if (dragging) {
			hideCountdown = 10;
			if (Math.abs(left + 2 * insetX + padX - x) + Math.abs(top + 2 * insetY + padY - y) < width / 5) { // top left is nearby
				snapX = left + width;
				snapY = top + height;
				cornerActive = true;
			} else if (Math.abs(left + 2 * insetX + padX - x) + Math.abs(top + height - 2 * insetY - padY - y) < width / 5) { // bottom left is nearby
				snapX = left + width;
				snapY = top;
				cornerActive = true;
			} else if (Math.abs(left + width - 2 * insetX - padX - x) + Math.abs(top + height - 2 * insetY - padY - y) < width / 5) { // bottom right is nearby
				snapX = left;
				snapY = top;
				cornerActive = true;
			} else if (Math.abs(left + width - 2 * insetX - padX - x) + Math.abs(top + 2 * insetY + padY - y) < width / 5) { // top right is nearby
				snapX = left;
				snapY = top + height;
				cornerActive = true;
			} else { // the move area is used instead
				snapX = 0;
				snapY = 0;
				cornerActive = false;
			}
		} else {
			hideCountdown = 0;
			cornerActive = false;
		}
	}

	/**
	 * Also rebuilds the trip meter's combined strings from the current leftTop and rightTop, so
	 * those must be set before this call to appear in them.
	 */
	public final void setCenterText(String s) { // draw large text at top of gauge
		centerText = s;
		leftCombined = leftTop + s;
		rightCombined = rightTop + s;
	}
	public final void setTopValue(String s) {
		topValue = s;
	}
	public final void setUnitLabel(String s) {
		unitLabel = s;
	}
	public final void setRightTop(String s) {
		rightTop = s;
	}
	public final void setLeftTop(String s) {
		leftTop = s;
	}
	public final void setLeftLabel(String s) {
		leftLabel = s;
	}
	public final void setRightLabel(String s) {
		rightLabel = s;
	}
	public final void setSubtitle(String s) {
		subtitle = s;
	}
	public final void setPrefix(String s) {
		prefix = s;
	}
	public final void setSuffix(String s) {
		suffix = s;
	}
	/**
	 * titleText is built from prefix and suffix as they stand now, so set those first. The flag
	 * also picks which arc pair the analog dial draws.
	 */
	public final void setModeA(boolean state) { // selects trip meter A or B
		modeA = state;
		modeLetter = modeA ? "A" : "B";
		titleText = prefix + (modeA ? " A " : " B ") + suffix;
	}
	/**
	 * unitText is the unit caption in the trip meter's right column.
	 */
	public final void setUseImperial(Boolean b, String newUnitText) {
		unitText = newUnitText;
		useImperial = b;
		// warnLevel converts flowRate from meters per second to the display unit, like the speed
		// label. For 25 that is 90 km/h, or 55 in imperial. The 0.001 takes up float error, so a
		// limit set as a whole number in the unit stays that number. Recomputed here so a unit
		// switch keeps the alarm threshold consistent.
		warnLevel = (int) ((useImperial ? KM_TO_MILES : 1) * (flowRate * 3600 / 1000) + 0.001);
	}
	public final void setAlarmEnabled(boolean state) {
		alarmEnabled = state;
	}
	/**
	 * Only the style changes. From then on draw(canvas, paint, value) stores value as the reading
	 * or as the heading according to the new type.
	 */
	public final void setGaugeType(int i) {
		gaugeType = i;
	}
	/**
	 * Draws only a thin outline at the inset rectangle plus the resize handles, light grey by day
	 * and dark grey at night; draw does not call this.
	 */
	public final void drawBackground(Canvas canvas, Paint paint) {
		setStrokePaint(1, nightMode ? Color.DKGRAY : Color.LTGRAY, width / 2, paint);
		bounds.set(left + insetX, top + insetY, left + width - insetX, top + height - insetY);
		canvas.drawRect(bounds, paint);
		drawResizeHandles(canvas, paint);
	}

	/**
	 * Uses the gauge's own paint. leftTop and rightTop sit two label lines above the bottom
	 * padding at fixed size; leftLabel and rightLabel go one line lower, each shrunk to half the
	 * width. Right-side items are right-aligned to the padding.
	 */
	private void drawSideLabels(Canvas canvas) {
		setFillStrokePaint(1, nightMode ? Color.WHITE : Color.BLACK, labelTextSize, paint);
		canvas.drawText(leftTop, left + padX * 3 / 2, top + height - padY / 2 - labelTextSize * 2, paint);
		canvas.drawText(rightTop, left + width - padX * 3 / 2 - paint.measureText(rightTop), top + height - padY / 2 - labelTextSize * 2, paint);
		fitHalfTextSize(leftLabel, labelTextSize, paint);
		canvas.drawText(leftLabel, left + padX * 3 / 2, top + height - padY / 2 - labelTextSize, paint);
		fitHalfTextSize(rightLabel, labelTextSize, paint);
		canvas.drawText(rightLabel, left + width - padX * 3 / 2 - paint.measureText(rightLabel), top + height - padY / 2 - labelTextSize, paint);
	}

	/**
	 * With no corner grabbed, draws a circle of radius inset + pad at each of the four handle
	 * points setDragging tests. With a corner grabbed, it draws a triangle-and-stair grip only at
	 * the corner whose opposite corner matches snap by exact comparison, and nothing at the other
	 * three. The paint colour is saved first and restored after each corner.
	 */
	private void drawResizeHandles(Canvas canvas, Paint paint) {
		int tmp = paint.getColor();
		// bottom right
		if (cornerActive && left == snapX && top == snapY) { // show cornerActive or not
			paint.setColor(nightMode ? 0xFFCCCCCC : 0xFF000000);
			canvas.drawLine(left + width, top + height, left + width, top + height - (insetX + padX), paint); // vertical
			canvas.drawLine(left + width, top + height, left + width - (insetX + padX), top + height, paint); // horizontal
			canvas.drawLine(left + width - (insetX + padX), top + height, left + width, top + height - (insetX + padX), paint); // diagonal
			canvas.drawLine(left + width - (insetX + padX) * 2, top + height - (insetX + padX) * 2, left + width - (insetX + padX) * 2, top + height - (insetX + padX), paint); // stair part 1
			canvas.drawLine(left + width - (insetX + padX) * 2, top + height - (insetX + padX) * 2, left + width - (insetX + padX), top + height - (insetX + padX) * 2, paint); // part 2
			canvas.drawLine(left + width - (insetX + padX), top + height - (insetX + padX) * 2, left + width - (insetX + padX) * 2, top + height - (insetX + padX), paint); // part 3
		} else if (!cornerActive) {
			canvas.drawCircle(left + width - (insetX * 2 + padX), top + height - (insetY * 2 + padY), insetX + padX, paint);
		}
		paint.setColor(tmp);
		// top left
		if (cornerActive && left + width == snapX && top + height == snapY) { // show cornerActive or not
			paint.setColor(nightMode ? 0xFFCCCCCC : 0xFF000000);
			canvas.drawLine(left, top, left, top + insetX + padX, paint); // vertical
			canvas.drawLine(left, top, left + insetX + padX, top, paint); // horizontal
			canvas.drawLine(left + insetX + padX, top, left, top + insetX + padX, paint); // diagonal
			canvas.drawLine(left + (insetX + padX) * 2, top + (insetX + padX) * 2, left + (insetX + padX) * 2, top + insetX + padX, paint); // stair part 1
			canvas.drawLine(left + (insetX + padX) * 2, top + (insetX + padX) * 2, left + insetX + padX, top + (insetX + padX) * 2, paint); // part 2
			canvas.drawLine(left + insetX + padX, top + (insetX + padX) * 2, left + (insetX + padX) * 2, top + insetX + padX, paint); // part 3
		} else if (!cornerActive) {
			canvas.drawCircle(left + insetX * 2 + padX, top + insetY * 2 + padY, insetX + padX, paint);
		}
		paint.setColor(tmp);

		// top right
		if (cornerActive && left == snapX && top + height == snapY) { // show cornerActive or not
			paint.setColor(nightMode ? 0xFFCCCCCC : 0xFF000000);
			canvas.drawLine(left + width, top, left + width, top + insetX + padX, paint); // vertical
			canvas.drawLine(left + width, top, left + width - (insetX + padX), top, paint); // horizontal
			canvas.drawLine(left + width - (insetX + padX), top, left + width, top + insetX + padX, paint); // diagonal
			canvas.drawLine(left + width - (insetX + padX) * 2, top + (insetX + padX) * 2, left + width - (insetX + padX) * 2, top + insetX + padX, paint); // stair part 1
			canvas.drawLine(left + width - (insetX + padX) * 2, top + (insetX + padX) * 2, left + width - (insetX + padX), top + (insetX + padX) * 2, paint); // part 2
			canvas.drawLine(left + width - (insetX + padX), top + (insetX + padX) * 2, left + width - (insetX + padX) * 2, top + insetX + padX, paint); // part 3
		} else if (!cornerActive) {
			canvas.drawCircle(left + width - (insetX * 2 + padX), top + insetY * 2 + padY, insetX + padX, paint);
		}
		paint.setColor(tmp);
		// lower left
		if (cornerActive && left + width == snapX && top == snapY) { // show cornerActive or not
			paint.setColor(!nightMode ? 0xFF000000 : 0xFFCCCCCC);
			canvas.drawLine(left, top + height, left, top + height - (insetX + padX), paint); // vertical
			canvas.drawLine(left, top + height, left + insetX + padX, top + height, paint); // horizontal
			canvas.drawLine(left + insetX + padX, top + height, left, top + height - (insetX + padX), paint); // diagonal
			canvas.drawLine(left + (insetX + padX) * 2, top + height - (insetX + padX) * 2, left + (insetX + padX) * 2, top + height - (insetX + padX), paint); // stair part 1
			canvas.drawLine(left + (insetX + padX) * 2, top + height - (insetX + padX) * 2, left + (insetX + padX), top + height - (insetX + padX) * 2, paint); // part 2
			canvas.drawLine(left + (insetX + padX), top + height - (insetX + padX) * 2, left + (insetX + padX) * 2, top + height - (insetX + padX), paint); // part 3
		} else if (!cornerActive) {
			canvas.drawCircle(left + insetX * 2 + padX, top + height - (insetY * 2 + padY), insetX + padX, paint);
		}
		paint.setColor(tmp); // restore the original color
	}

	public final void setNightMode(boolean state) {
		nightMode = state; // for UI contrast
	}
	public final void setSecondaryEnd(double speed) {
		secondaryEnd = speed;
	}
	public final void setSecondaryValue(double speed) {
		secondaryValue = speed;
	}
	public final void setPrimaryEnd(double speed) {
		primaryEnd = speed;
	}
	public final void setPrimaryValue(double speed) {
		primaryValue = speed;
	}
	/**
	 * Same conversion as in setUseImperial: 20 metric gives 72.001, stored as 72. Any value above
	 * 0 also turns on the red zone in the dial and the graph.
	 */
	public final void setFlowRate(float speedLimit) {
		flowRate = speedLimit;
		warnLevel = (int) ((useImperial ? KM_TO_MILES : 1) * (flowRate * 3600 / 1000) + 0.001);
	}
	public final void setFaceBitmap(Bitmap newFace) {
		faceBitmap = newFace;
	}
	/**
	 * Types 0 to 3 take value as the reading and type 6 as the heading in degrees; types 4 and 5
	 * ignore it. Text is reformatted only when the value differs from the stored one.
	 */
	public final void draw(Canvas canvas, Paint paint, int value) { // updates the displayed value, then draws
		switch (gaugeType) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (currentValue != value) {
					valueText = wholeFormat.format(value);
				}
				currentValue = value;
				break;
			case 6:
				if (heading != value) {
					headingText = wholeFormat.format(value) + "\u00B0";
				}
				heading = value;
				break;

		}
		draw(canvas, paint); // after changing the data, do the regular draw call
	}
	/**
	 * Types 1 and 3 get nothing here, since they draw round bezels themselves, and type 0 gets
	 * only the red rounded rectangle on alternate frames over the limit. Every other type gets a
	 * rounded panel at the inset (shade gradient, or red when flashing), then a 2-pixel highlight
	 * outline at the padding; corner radius is width / 10. All branches share alarmActive with
	 * draw.
	 */
	private void drawFrame(Canvas canvas, Paint paint, int gaugeType) {
		if (gaugeType != 0 && gaugeType != 3 && gaugeType != 1) { // draw a background for everything but the round and text ones
			setFillStrokePaint(3, Color.LTGRAY, labelTextSize, paint);
			paint.setAlpha(180);
			if (alarmEnabled && currentValue > warnLevel && warnLevel > 0 && !alarmActive) {
				alarmActive = !alarmActive;
				paint.setColor(0xFFFF0000);
				paint.setShader(null);
			} else {
				alarmActive = false;
				paint.setShader(shadeGradient);
			}
			bounds.set(left + insetX, top + insetY, left + width - insetX, top + height - insetY);
			canvas.drawRoundRect(bounds, width / 10, width / 10, paint);
			paint.setShader(null);
			setStrokePaint(2, Color.BLACK, labelTextSize, paint);
			paint.setShader(highlightGradient);
			paint.setAlpha(255);
			bounds.set(left + padX, top + padY, left + width - padX, top + height - padY);
			canvas.drawRoundRect(bounds, width / 10, width / 10, paint);
			paint.setShader(null);
		} else if (gaugeType == 0) {
			if (alarmEnabled && currentValue > warnLevel && warnLevel > 0 && !alarmActive) {
				alarmActive = !alarmActive;
				setFillStrokePaint(3, 0xFFFF0000, labelTextSize, paint);
				paint.setAlpha(255);
				bounds.set(left + insetX, top + insetY, left + width - insetX, top + height - insetY);
				canvas.drawRoundRect(bounds, width / 10, width / 10, paint);
			} else {
				alarmActive = false;
			}
		}
	}
	/**
	 * Adds 11 degrees so each 22.5-degree point roughly centres on its heading, then wraps indices
	 * above 16. Examples: 0 and 11 give N, 12 gives NNE (23 / 22.5 → 1, plus 1), and 349 gives 17,
	 * which wraps to 1, N. Headings of −34 or lower yield index 0 or less and return err.
	 */
	private String compassDirection(int heading) {
		compassIndex = (int) ((heading + 11) / 22.5) + 1; // 22.5 degrees per point on a compass
		while (compassIndex > 16) {
			compassIndex -= 16;
		}

		switch (compassIndex) {
			case 1:
				return "N";
			case 2:
				return "NNE";
			case 3:
				return "NE";
			case 4:
				return "ENE";
			case 5:
				return "E";
			case 6:
				return "ESE";
			case 7:
				return "SE";
			case 8:
				return "SSE";
			case 9:
				return "S";
			case 10:
				return "SSW";
			case 11:
				return "SW";
			case 12:
				return "WSW";
			case 13:
				return "W";
			case 14:
				return "WNW";
			case 15:
				return "NW";
			case 16:
				return "NNW";
			default:
				return "err";
		}
	}
}
