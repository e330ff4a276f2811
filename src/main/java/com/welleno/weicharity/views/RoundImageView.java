/*
 * Draws the view's image scaled to cover the whole view and clipped to a rectangle whose corners
 * are rounded by 8 dp.
 */
package com.welleno.weicharity.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welleno.weicharity.utils.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    private Paint mPaint;
    private int mBorderRadius=10;
    private Matrix mMatrix;
    private BitmapShader mBitmapShader;
    int size=8;

    /**
     * The shorter constructors delegate to the three-argument one and then set the same radius
     * again.
     */
    public RoundImageView(Context context)
    {
        this(context, null);
        mBorderRadius= DensityUtils.dp2px(context,size);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        mBorderRadius= DensityUtils.dp2px(context,size);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderRadius= DensityUtils.dp2px(context,size);
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a drawable; super.onDraw is never called, so the ImageView's
        // scale type plays no part.
        if (getDrawable() == null) {
            return;
        }

        Bitmap bitmap  = drawableToBitmap(getDrawable());
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1.0f;
        // The larger ratio is used so the bitmap covers both sides; e.g. a 100x50 bitmap in a
        // 200x200 view gives max(2, 4) = 4, a 400x200 image cropped from the top-left corner,
        // since the matrix has no translation.
        if(bitmap.getWidth() != getWidth() || bitmap.getHeight()!=getHeight())
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(),
                getHeight() * 1.0f / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        // The antialiased paint fills the rounded rectangle with the scaled shader, and CLAMP
        // repeats edge pixels wherever the image would fall short.
        mPaint.setShader(mBitmapShader);

        //mBorderRadius是圆角的弧度
        canvas.drawRoundRect(new RectF(0, 0, getWidth(),getHeight()), mBorderRadius,mBorderRadius, mPaint);
    }

    private Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap;
        if(drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        }
        else {
            // Other drawables are rendered into a new ARGB_8888 bitmap on every draw, at their
            // intrinsic size or at the view's size when they report a size of 0 or less.
            int w = drawable.getIntrinsicWidth()<=0? getWidth(): drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight()<=0? getHeight() : drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
