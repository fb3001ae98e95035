/*
 * Draws an animated speedometer needle with a glowing hub and a centred speed reading, all sized
 * from the view's smaller side. onSizeChanged works out the centre and the text and stroke sizes.
 * setProgress then starts an animator that moves currentProgress towards the new value, and each
 * animation frame redraws the view. onDraw reads the shared fields in a fixed order: glow disc,
 * needle, dark hub disc, then the text. setprogresstext only stores the strings, so they appear at
 * the next redraw.
 */
package com.calledex.internetspeedtest.CustomMeter

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.calledex.internetspeedtest.MainActivity

class SpeedoMeterNeedle(ctx: Context, attr: AttributeSet?) : View(ctx, attr) {
    private var mCenterX = 0f
    private var mCenterY = 0f
    /**
     * Value the needle shows right now. The animator updates it on every frame, and findAngle
     * turns it into degrees.
     */
    private var currentProgress = 0f
    /**
     * Value passed to the latest setProgress call, which becomes the animator's end point.
     */
    private var newProgress = 0f
    private var speedAnimator: ValueAnimator? = null
    /**
     * Smaller of the view's width and height. Every radius, text size and stroke width is a
     * percentage of it, so the dial stays round in a view that is not square.
     */
    var widthorheight = 0
    private var needleradius = 0f
    private var number = arrayOf("0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60")
    
    private val _paintNeedleDarkCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintNeedleGlowCircle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedUnitTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _paintSpeedNumber = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mMatrix = Matrix()
    private val p = Path()
    private var progressvalue = "0.0"
    private var progressextenstion = "ms"
    
    init {
        // A software layer is needed because BlurMaskFilter, used for the glow, does not render on
        // hardware-accelerated canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        initPaint()
    }
    
    constructor(ctx: Context) : this(ctx, null)
    
    private fun initPaint() {
        number = number.reversedArray()
        _paintNeedleDarkCircle.style = Paint.Style.FILL
        _paintNeedleDarkCircle.color = Color.argb(255, 4, 12, 36)
        
        // Copies the fill style and then swaps the colour and adds a blur, so the glow disc is a
        // soft halo around the hub.
        _paintNeedleGlowCircle.set(_paintNeedleDarkCircle)
        _paintNeedleGlowCircle.color = Color.argb(255, 53, 167, 255)
        _paintNeedleGlowCircle.maskFilter = BlurMaskFilter(17f, BlurMaskFilter.Blur.NORMAL)
        
        needlePaint.set(_paintNeedleGlowCircle)
        needlePaint.style = Paint.Style.STROKE
        needlePaint.strokeCap = Paint.Cap.ROUND
        needlePaint.strokeJoin = Paint.Join.ROUND
        needlePaint.color = Color.parseColor("#CC35f8ff")
        // The needle starts with no blur. drawNeedle adds a blur only for its second, glowing
        // pass.
        needlePaint.maskFilter = null
        
        _paintSpeedNumber.textAlign = Paint.Align.CENTER
        _paintSpeedNumber.textSize = 30f
        _paintSpeedNumber.color = Color.parseColor("#00ffffff")
        
        _paintSpeedTextPaint.textAlign = Paint.Align.CENTER
        _paintSpeedTextPaint.textSize = 115f
        _paintSpeedTextPaint.color = Color.parseColor("#6dbeeb")
        _paintSpeedTextPaint.typeface = MainActivity.roboto_bold
        
        _paintSpeedUnitTextPaint.set(_paintSpeedNumber)
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: a 1000x800 view gives widthorheight 800, needleradius (800-384)/2 = 208, speed
        // text 64, unit text 32 and needle stroke 16.
        widthorheight = Math.min(w, h)
        mCenterX = w / 2f
        mCenterY = h / 2f
        needleradius = (widthorheight - widthorheight * 0.01f * 48) / 2
        _paintSpeedTextPaint.textSize = widthorheight * 0.01f * 8
        _paintSpeedNumber.textSize = widthorheight * 0.01f * 5
        needlePaint.strokeWidth = widthorheight * 0.01f * 2
        _paintSpeedUnitTextPaint.textSize = widthorheight * 0.01f * 4
    }
    
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        // The radius is 15% of widthorheight, for example 120 for 800. The glow is drawn first so
        // the needle lies on top of it.
        canvas.drawCircle(mCenterX, mCenterY,
            widthorheight - widthorheight * 0.01f * 85,
            _paintNeedleGlowCircle
        )
        
        drawNeedle(canvas)
        
        // The opaque dark disc is drawn after the needle at the same radius, so it hides the
        // needle's base and leaves a solid hub.
        canvas.drawCircle(mCenterX, mCenterY,
            widthorheight - widthorheight * 0.01f * 85,
            _paintNeedleDarkCircle
        )
        
        drawSpeed(canvas)
    }
    
    private fun drawSpeed(canvas: Canvas) {
        val bounds = Rect()
        val text = progressvalue
        _paintSpeedTextPaint.getTextBounds(text, 0, text.length, bounds)
        
        val x = mCenterX
        // Puts the number below the centre. With height 800 and widthorheight 800: 400/1.7 ≈ 235
        // plus 168 plus half the text height.
        val y = mCenterY / 1.7f + (widthorheight * 0.01f * 42) / 2 + bounds.height() / 2
        canvas.drawText(progressvalue, x, y, _paintSpeedTextPaint)
        val bounds1 = Rect()
        val text1 = progressextenstion
        _paintSpeedUnitTextPaint.getTextBounds(text1, 0, text1.length, bounds1)
    }
    
    private fun drawNeedle(canvas: Canvas) {
        p.reset()
        val radiana = Math.toRadians(171.0) // to convert degree into radian for cos
        // The tip sits at 26.5% of widthorheight from the centre, for example 212 for 800. At 171°
        // it lies left of the centre and a little below it, because canvas y grows downward.
        val radius = (widthorheight - widthorheight * 0.01f * 47) / 2
        val x1 = (radius * Math.cos(radiana) + mCenterX)
        val y1 = (radius * Math.sin(radiana) + mCenterY)
        // The base runs up and down through the centre, convertPxToDp(10) either side, so the
        // needle is a thin triangle with its tip pointing at zero.
        p.moveTo(mCenterX, mCenterY - convertPxToDp(10))
        p.lineTo(x1.toFloat(), y1.toFloat())
        p.lineTo(mCenterX, mCenterY + convertPxToDp(10))
        p.lineTo(mCenterX, mCenterY - convertPxToDp(10))
        val angle = findAngle()
        mMatrix.reset()
        // The triangle is always built at the zero position and then rotated clockwise around the
        // centre by the current angle.
        mMatrix.postRotate(angle, mCenterX, mCenterY)
        p.transform(mMatrix)
        
        // The gradient is vertical, starting at the centre and stopping 250 px below it in
        // absolute pixels. Beyond that it clamps to the second colour.
        val linearGradient = LinearGradient(mCenterX, mCenterY, mCenterX, mCenterY + 250,
            intArrayOf(Color.parseColor("#35a7ff"), Color.parseColor("#1094ff")),
            floatArrayOf(0.0f, 0.6f), Shader.TileMode.CLAMP)
        needlePaint.shader = linearGradient
        canvas.drawPath(p, needlePaint)
        
        // The second pass draws only the blurred outline outside the shape as a glow. The filter
        // is cleared afterwards so the next frame's first pass is sharp again.
        needlePaint.maskFilter = BlurMaskFilter(20f, BlurMaskFilter.Blur.OUTER)
        canvas.drawPath(p, needlePaint)
        needlePaint.maskFilter = null
    }
    
    fun setProgress(progress: Float) {
        newProgress = progress
        Log.d("MyMessage", "PROGRESS : $progress")
        moveNeedle()
    }
    
    fun setprogresstext(progressstring: String, progressunit: String) {
        progressvalue = progressstring
        progressextenstion = progressunit
    }
    
    private fun findAngle(): Float {
        // Maps 0–60 onto 0–195 degrees. Example: progress 30 gives 30/60*195 = 97.5°.
        return currentProgress / 60f * 195f
    }
    
    private fun moveNeedle() {
        // Any running animation is cancelled first so two animators never write to currentProgress
        // at once.
        speedAnimator?.cancel()
        
        // The new animation starts from wherever the needle is now, even part way through a move,
        // so it does not jump.
        speedAnimator = ValueAnimator.ofFloat(currentProgress, newProgress)
        speedAnimator?.duration = 1500L
        speedAnimator?.interpolator = DecelerateInterpolator()
        speedAnimator?.startDelay = 0L
        speedAnimator?.addUpdateListener {
            val progressvalue = it.animatedValue as Float
            currentProgress = progressvalue
            // postInvalidate schedules the redraw that reads the updated currentProgress.
            postInvalidate()
        }
        speedAnimator?.start()
    }
    
    private fun convertPxToDp(px: Int): Int {
        // Divides by the screen's x density over 160. Example: xdpi 320 turns 10 into 5.
        return Math.round(px / (Resources.getSystem().displayMetrics.xdpi / 160))
    }
}
