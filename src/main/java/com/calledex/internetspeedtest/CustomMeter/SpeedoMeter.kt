/*
 * Draws a fixed speedometer face as a custom View: two glow halos, dark stacked discs, a thin
 * ring, a gauge bitmap, an open arc with end lines, a row of dots and the scale labels. initPaint
 * sets up the paints once at construction. onSizeChanged derives every radius, stroke width and
 * text size from the smaller side and builds the size-dependent gradients. onDraw then paints the
 * layers back to front from those values. Until layout calls onSizeChanged, the center and all
 * radii are zero.
 */
package com.calledex.internetspeedtest.CustomMeter

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.calledex.internetspeedtest.MainActivity
import com.calledex.internetspeedtest.R

class SpeedoMeter : View {
    /**
     * initPaint reverses this array, so index 0 holds "60", which drawText places at the right end
     * of the dial, and "0" lands on the left.
     */
    private var number = arrayOf("0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60")

    /**
     * Shared rectangle. onSizeChanged sets it to the full square that the linear gradients span.
     * onDraw then overwrites it with two smaller squares, so it holds the full square only between
     * onSizeChanged and the next draw.
     */
    private val mProgressRectF = RectF()
    private var currentProgress: Float = 0f
    private var newProgress: Float = 0f
    private val _paintCircle1 = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintBlackCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintgreyCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintRedCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintCyanCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintNeedleDarkCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintNeedleGlowCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintMeterArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintInnerArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSemiArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintAlphaBlackCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintDotArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintBlur = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedNumber = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedUnitTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintBlueMeterArc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintOrangeMeterArc = Paint(Paint.ANTI_ALIAS_FLAG)

    private var meterRectF = RectF()

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val mMatrix = Matrix()
    private val path = Path()

    private var mRadius: Float = 0f
    private var mCenterX: Float = 0f
    private var mCenterY: Float = 0f
    private var outercircleradius: Float = 0f
    private var innercircleradius: Float = 0f
    private var meterimagetopposition: Float = 0f
    private var metertextradius: Float = 0f
    private var needleradius: Float = 0f

    private var speedAnimator: ValueAnimator? = null

    /**
     * Start angle for the full inner ring. In canvas degrees, -90 is the top of the circle, where
     * the stroke begins and ends.
     */
    private var DEFAULT_START_DEGREE = -90f

    /**
     * The smaller of width and height, so the dial stays round and fits inside a non-square view.
     */
    var widthorheight = 0
    private var progressvalue = "0.0"
    private var progressextenstion = "ms"

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        // Software rendering lets the BlurMaskFilter glows on several paints show, because
        // hardware acceleration before Android 9 does not apply mask filters.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        initPaint()
    }

    constructor(ctx: Context) : this(ctx, null) {

    }

    private fun initPaint() {
        this.number = number.reversedArray()

        // Most fill paints copy this one with Paint.set, which takes every attribute, so they
        // inherit anti-alias, dither and FILL. Its color is covered by the radial shader set in
        // updateProgressShader.
        _paintCircle1.setAntiAlias(true)
        _paintCircle1.setDither(true)
        _paintCircle1.color = Color.argb(97, 0, 0, 0)
        _paintCircle1.setStyle(Paint.Style.FILL)

        _paintBlackCircle.set(_paintCircle1)
        _paintBlackCircle.color = Color.argb(255, 0, 0, 0)
        _paintBlackCircle.style = Paint.Style.FILL

        _paintRedCircle.set(_paintCircle1)
        _paintRedCircle.color = Color.argb(255, 0, 0, 0)
        _paintRedCircle.style = Paint.Style.FILL
        // OUTER blur draws only the halo outside the shape, not the filled circle itself.
        _paintRedCircle.maskFilter = BlurMaskFilter(95f, BlurMaskFilter.Blur.OUTER)

        _paintgreyCircle.set(_paintCircle1)
        _paintgreyCircle.color = Color.parseColor("#7f6d6b")
        _paintgreyCircle.style = Paint.Style.FILL

        // This copy comes after the blur is set, so the cyan paint gets the same outer halo. The
        // red paint has no shader yet at this point, so the cyan halo keeps a plain color.
        _paintCyanCircle.set(_paintRedCircle)
        _paintCyanCircle.color = Color.argb(255, 19, 189, 199)

        _paintArc.set(_paintCircle1)
        _paintArc.style = Paint.Style.STROKE
        _paintArc.color = Color.parseColor("#0d4577")
        _paintArc.maskFilter = BlurMaskFilter(100f, BlurMaskFilter.Blur.OUTER)
        _paintArc.setStrokeJoin(Paint.Join.ROUND)
        _paintArc.setStrokeCap(Paint.Cap.ROUND)


        _paintSemiArc.color = Color.parseColor("#00ffffff")
        _paintSemiArc.style = Paint.Style.STROKE
        _paintSemiArc.strokeCap = Paint.Cap.ROUND

        _paintDotArc.set(_paintSemiArc)
        _paintDotArc.setStrokeWidth(3f)
        _paintDotArc.strokeCap = Paint.Cap.ROUND

        _paintNeedleDarkCircle.style = Paint.Style.FILL
        _paintNeedleDarkCircle.color = Color.argb(255, 0, 20, 38)

        _paintNeedleGlowCircle.set(_paintNeedleDarkCircle)
        _paintNeedleGlowCircle.color = Color.argb(255, 19, 189, 199)
        _paintNeedleGlowCircle.maskFilter = BlurMaskFilter(20f, BlurMaskFilter.Blur.NORMAL)

        // Starts from the glow paint, then drops the blur and switches to stroke, keeping round
        // caps and its own color.
        this.needlePaint.set(_paintNeedleGlowCircle)
        this.needlePaint.style = Paint.Style.STROKE
        this.needlePaint.strokeCap = Paint.Cap.ROUND
        this.needlePaint.setStrokeJoin(Paint.Join.ROUND)
        this.needlePaint.setColor(Color.parseColor("#35f8ff"))
        this.needlePaint.maskFilter = null

        _paintInnerArc.style = Paint.Style.STROKE
        _paintInnerArc.color = Color.argb(150, 14, 96, 135)
        _paintInnerArc.setStrokeJoin(Paint.Join.ROUND)
        _paintInnerArc.setStrokeCap(Paint.Cap.ROUND)
        // onSizeChanged later replaces this width, the text sizes and the needle width with values
        // proportional to the view.
        _paintInnerArc.strokeWidth = 15f

        _paintAlphaBlackCircle.set(_paintBlackCircle)
        _paintAlphaBlackCircle.maskFilter = null

        _paintMeterArc.set(_paintInnerArc)
        _paintMeterArc.strokeWidth = 20f

        _paintSpeedNumber.textAlign = Paint.Align.CENTER
        _paintSpeedNumber.textSize = 30f
        _paintSpeedNumber.color = Color.parseColor("#00ffffff")

        _paintSpeedTextPaint.textAlign = Paint.Align.CENTER
        _paintSpeedTextPaint.textSize = 115f
        _paintSpeedTextPaint.color = Color.parseColor("#6dbeeb")
        _paintSpeedTextPaint.typeface = MainActivity.roboto_bold

        // Copies the label paint. Its text size becomes 4 percent of the side in onSizeChanged.
        _paintSpeedUnitTextPaint.set(_paintSpeedNumber)

        _paintBlur.set(_paintCircle1)
        _paintBlur.color = Color.argb(200, 74, 138, 255)
        _paintBlur.strokeWidth = 55f
        _paintBlur.maskFilter = BlurMaskFilter(65f, BlurMaskFilter.Blur.NORMAL)

        _paintBlueMeterArc.style = Paint.Style.STROKE
        _paintBlueMeterArc.strokeWidth = 30f
        _paintBlueMeterArc.strokeCap = Paint.Cap.BUTT
        _paintBlueMeterArc.color = Color.parseColor("#76FF03")

        // Inherits the blue paint's 30 px butt-capped stroke. Its own orange gradient is assigned
        // in updateProgressShader.
        _paintOrangeMeterArc.set(_paintBlueMeterArc)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        widthorheight = Math.min(w, h)
        mCenterX = w / 2f
        mCenterY = h / 2f

        // Radius for the radial gradients, taken from the larger side minus 50 px. For example,
        // 1080x1920 gives 910.
        mRadius = Math.max(w / 2f, h / 2f) - 50

        // widthorheight / 2 is integer division, so an odd side drops half a pixel. This square
        // must be set before updateProgressShader, because the linear gradients run between its
        // corners.
        mProgressRectF.top = mCenterY - widthorheight / 2
        mProgressRectF.left = mCenterX - widthorheight / 2
        mProgressRectF.right = mCenterX + widthorheight / 2
        mProgressRectF.bottom = mCenterY + widthorheight / 2

        updateProgressShader()

        // A copy inset 5 px on every side.
        meterRectF = RectF(mProgressRectF)
        meterRectF.left += 5f
        meterRectF.right -= 5f
        meterRectF.top += 5f
        meterRectF.bottom -= 5f

        mCenterX = w / 2f
        mCenterY = h / 2f

        // Each value is widthorheight * (100 - k) / 200. For a 1000 px side: outer disc 375, inner
        // disc 325, gauge image half-size 350, label radius 425, needle 260.
        outercircleradius = (widthorheight - 0.01f * widthorheight * 25) / 2
        innercircleradius = (widthorheight - 0.01f * widthorheight * 35) / 2
        meterimagetopposition = (widthorheight - 0.01f * widthorheight * 30) / 2
        metertextradius = (widthorheight - 0.01f * widthorheight * 15) / 2
        needleradius = (widthorheight - 0.01f * widthorheight * 48) / 2

        // Sizes are percentages of the side: 8 for the speed text, 5 for the labels, 0.5 for the
        // arc stroke. At 1000 px the labels are 50 px.
        _paintSpeedTextPaint.textSize = 0.01f * widthorheight * 8
        _paintSpeedNumber.textSize = 0.01f * widthorheight * 5
        _paintSemiArc.strokeWidth = 0.01f * widthorheight * .5f
        _paintInnerArc.strokeWidth = 0.01f * widthorheight * 1f
        this.needlePaint.strokeWidth = 0.01f * widthorheight * 2f
        _paintSpeedUnitTextPaint.textSize = 0.01f * widthorheight * 4
        // A stroke of 29 percent of the side, 290 px at 1000.
        _paintArc.strokeWidth = (widthorheight - 0.01f * widthorheight * 42) / 2
    }

    /**
     * Builds the gradients that depend on the center, mRadius and the full square in
     * mProgressRectF. It is called only from onSizeChanged, so draws reuse these shaders until the
     * size changes.
     */
    private fun updateProgressShader() {
        val positions = floatArrayOf(0f, 0.7f, 1f)
        val colors = intArrayOf(Color.parseColor("#ff002f5b"), Color.parseColor("#E8002f5b"), Color.parseColor("#55000000"))
        // Dark blue that stays almost opaque out to 70 percent of mRadius, then fades to
        // translucent black at the edge. CLAMP repeats the edge color beyond it.
        var shader: Shader = RadialGradient(mCenterX, mCenterY, mRadius, colors, positions, Shader.TileMode.CLAMP)
        _paintCircle1.shader = shader

        val positions1 = floatArrayOf(0f, 0.7f, 1f)
        val colors1 = intArrayOf(Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#99000000"))
        var shader1 = RadialGradient(mCenterX, mCenterY, mRadius, colors1, positions1, Shader.TileMode.CLAMP)
        // Transparent inside 70 percent, then darkening to a black rim.
        _paintAlphaBlackCircle.shader = shader1

        val positions2 = floatArrayOf(0f, 0.8f)
        val colors2 = intArrayOf(Color.parseColor("#ff5200"),
                Color.parseColor("#C8ff2a00"))
        // Centered 30 px right of and below the view center, with radius mRadius - 155.
        // RadialGradient needs a positive radius, so the larger view side must exceed 410 px.
        shader = RadialGradient(mCenterX + 30, mCenterY + 30, mRadius - 155, colors2, positions2, Shader.TileMode.CLAMP)
        _paintRedCircle.shader = shader

        // Diagonal from the square's top-left to bottom-right. The repeated 0.55 stop gives a hard
        // switch from cyan to orange instead of a blend.
        shader = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom,
                intArrayOf(Color.parseColor("#1094ff"), Color.parseColor("#35f8ff"), Color.parseColor("#ea6625"), Color.parseColor("#e93522"), Color.parseColor("#481811")),
                floatArrayOf(0f, 0.55f, 0.55f, 0.7f, 1f), Shader.TileMode.CLAMP)
        _paintMeterArc.shader = shader

        shader = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom,
                intArrayOf(Color.parseColor("#35f8ff"), Color.parseColor("#1094ff")), floatArrayOf(0f, 0.4f), Shader.TileMode.CLAMP)
        _paintBlueMeterArc.shader = shader

        shader = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom,
                intArrayOf(Color.parseColor("#ea6625"), Color.parseColor("#e93522")), floatArrayOf(0f, 0.4f), Shader.TileMode.CLAMP)
        _paintOrangeMeterArc.shader = shader
    }

    override fun onDraw(canvas: Canvas) {
        synchronized(this) {
            Log.d("MyMessage", "ONDRAW")

            // The glow centers sit 7.5 percent of the side above and below the center (75 px at
            // 1000), each with a radius of 25 percent. With OUTER blur only their halos appear:
            // cyan on top, the orange-red gradient below.
            var topY = mCenterY - (widthorheight - 0.01f * widthorheight * 85) / 2
            var bottomY = mCenterY + (widthorheight - 0.01f * widthorheight * 85) / 2
            var leftX = mCenterX
            var rightX = mCenterX

            canvas.drawCircle(leftX, topY, (widthorheight - 0.01f * widthorheight * 50) / 2, _paintCyanCircle)
            canvas.drawCircle(rightX, bottomY, (widthorheight - 0.01f * widthorheight * 50) / 2, _paintRedCircle)

            // The order matters: the vignette disc first, then opaque black, then the gradient at
            // the same inner radius, so the black shows through the gradient's translucent parts.
            canvas.drawCircle(mCenterX, mCenterY, outercircleradius, _paintAlphaBlackCircle)
            canvas.drawCircle(mCenterX, mCenterY, innercircleradius, _paintBlackCircle)
            canvas.drawCircle(mCenterX, mCenterY, innercircleradius, _paintCircle1)

            // mProgressRectF now becomes a square with a half-side of 15 percent (150 px at 1000)
            // for the ring. This replaces the full square, after the gradients were already built
            // from it.
            mProgressRectF.top = mCenterY - (widthorheight - 0.01f * widthorheight * 70) / 2
            mProgressRectF.left = mCenterX - (widthorheight - 0.01f * widthorheight * 70) / 2
            mProgressRectF.right = mCenterX + (widthorheight - 0.01f * widthorheight * 70) / 2
            mProgressRectF.bottom = mCenterY + (widthorheight - 0.01f * widthorheight * 70) / 2
            // Rebuilt on each draw, because it depends on this smaller square.
            _paintInnerArc.shader = LinearGradient(mProgressRectF.left, mProgressRectF.top, mProgressRectF.right, mProgressRectF.bottom,
                    Color.parseColor("#074983"), Color.parseColor("#0e5f87"), Shader.TileMode.CLAMP)
            canvas.drawArc(mProgressRectF, DEFAULT_START_DEGREE, 360f, false, _paintInnerArc)

            // The drawable is decoded and scaled on every draw to a square twice
            // meterimagetopposition wide. Offsetting by half its width and by
            // meterimagetopposition centers it on the view.
            val bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.guage), (2 * meterimagetopposition).toInt(), (2 * meterimagetopposition).toInt(), false)
            canvas.drawBitmap(bmp, mCenterX - bmp.width / 2, mCenterY - meterimagetopposition, imagePaint)

            // bottomY now holds the open arc's radius, 22.5 percent of the side. lineLength is
            // 26.5 percent, so each end line reaches 4 percent further out.
            bottomY = (widthorheight - 0.01f * widthorheight * 55) / 2

            val lineLength = (widthorheight - 0.01f * widthorheight * 47) / 2

            mProgressRectF.top = mCenterY - bottomY
            mProgressRectF.left = mCenterX - bottomY
            mProgressRectF.right = mCenterX + bottomY
            mProgressRectF.bottom = mCenterY + bottomY

            // Canvas angles grow clockwise with y pointing down. So 170 degrees lies 10 degrees
            // below the left horizontal, and 370 (the same as 10) lies 10 degrees below the right.
            // Each end is taken at the arc radius and at lineLength to form a radial line.
            val x1 = (mCenterX + bottomY * Math.cos(Math.toRadians(170.0))).toFloat()
            val y1 = (mCenterY + bottomY * Math.sin(Math.toRadians(170.0))).toFloat()
            val x2 = (mCenterX + bottomY * Math.cos(Math.toRadians(370.0))).toFloat()
            val y2 = (mCenterY + bottomY * Math.sin(Math.toRadians(370.0))).toFloat()
            val x11 = (mCenterX + lineLength * Math.cos(Math.toRadians(170.0))).toFloat()
            val y11 = (mCenterY + lineLength * Math.sin(Math.toRadians(170.0))).toFloat()
            val x22 = (mCenterX + lineLength * Math.cos(Math.toRadians(370.0))).toFloat()
            val y22 = (mCenterY + lineLength * Math.sin(Math.toRadians(370.0))).toFloat()

            // Sweeping 200 degrees from 170 passes over the top and ends at 10, leaving a 160
            // degree gap at the bottom.
            canvas.drawArc(mProgressRectF, 170f, 200f, false, _paintSemiArc)
            canvas.drawLine(x1, y1, x11, y11, _paintSemiArc)
            canvas.drawLine(x2, y2, x22, y22, _paintSemiArc)

            drawDots(canvas)

            drawText(canvas)
        }
    }

    /**
     * Places the 13 labels on a circle of metertextradius, 16.3 degrees apart, starting at -8.15.
     * Subtracting sin makes the angles run counterclockwise. Index 0 ("60") sits just below the
     * right horizontal and index 12 ("0") sits at 187.45 degrees on the left, a 195.6 degree span.
     */
    private fun drawText(canvas: Canvas) {
        var i = 0
        val textAngle = 16.3f
        val radius = metertextradius

        do {
            val x = mCenterX + radius * Math.cos((textAngle * (i - 0.5f)) * Math.PI / 180).toFloat()
            val y = mCenterY - radius * Math.sin((textAngle * (i - 0.5f)) * Math.PI / 180).toFloat()
            val bounds = Rect()
            _paintSpeedNumber.getTextBounds(number[i], 0, number[i].length, bounds) // returns us a rect surrounding the text
            // drawText treats y as the baseline, so adding half the measured height roughly
            // centers each label on its point. CENTER alignment handles x.
            canvas.drawText(number[i], x, y + bounds.height() / 2, _paintSpeedNumber)
            i++
        } while (i < number.size)
    }

    /**
     * Marks each label's angle on a circle of 20 percent of the side, then adds two grey dots
     * beside the gauge image.
     */
    private fun drawDots(canvas: Canvas) {
        val radius = (widthorheight - 0.01f * widthorheight * 60) / 2
        val textAngle = 16.3f

        // Each mark runs from radius-11 to radius-10, only 1 px long. With the 3 px stroke and
        // round cap it appears as a dot.
        var rd = radius - 10
        val r11 = radius - 11
        var i = 0
        // Uses the same angle formula and count as drawText, so each dot lines up with its label.
        do {
            canvas.drawLine(
                    mCenterX + r11 * Math.cos((textAngle * (i - 0.5f)) * Math.PI / 180).toFloat(),
                    mCenterY - r11 * Math.sin((textAngle * (i - 0.5f)) * Math.PI / 180).toFloat(),
                    mCenterX + rd * Math.cos((textAngle * (i - 0.5f)) * Math.PI / 180).toFloat(),
                    mCenterY - rd * Math.sin((textAngle * (i - 0.5f)) * Math.PI / 180).toFloat(), _paintDotArc
            )
            i++
        } while (i < number.size)

        // rd is reused here as the 5 px radius of the grey dots.
        rd = 5f

        // The grey dots sit at the gauge image's half-size radius, at canvas angles 164 and 378
        // (18). That places them a little further below horizontal than the arc's ends at 170 and
        // 10.
        val r1 = (meterimagetopposition * Math.cos(Math.toRadians(164.0)) + mCenterX).toFloat()
        val r2 = (meterimagetopposition * Math.sin(Math.toRadians(164.0)) + mCenterY).toFloat()

        val r3 = (meterimagetopposition * Math.cos(Math.toRadians(378.0)) + mCenterX).toFloat()
        val r4 = (meterimagetopposition * Math.sin(Math.toRadians(378.0)) + mCenterY).toFloat()

        canvas.drawCircle(r1, r2, rd, _paintgreyCircle)
        canvas.drawCircle(r3, r4, rd, _paintgreyCircle)
    }
}
