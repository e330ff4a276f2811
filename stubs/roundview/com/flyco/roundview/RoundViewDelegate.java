/*
 * Stand-in for the Flyco RoundView library (package com.flyco.roundview), which no registry here
 * serves: only the members this app calls, drawing the view's background as a rounded
 * GradientDrawable (with a pressed colour when one is set).
 */
package com.flyco.roundview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Holds a round view's colours and redraws its background when one changes. Layouts set no
 * custom attributes: the corners are 4dp, the stroke 1dp, and a plain colour background from the
 * layout becomes the starting fill.
 */
public class RoundViewDelegate {
    private static final float CORNER_RADIUS_DP = 4f;
    private static final float STROKE_WIDTH_DP = 1f;

    private final View view;
    private int backgroundColor = Color.TRANSPARENT;
    private int backgroundPressColor;
    private boolean hasPressColor;
    private int strokeColor = Color.TRANSPARENT;

    RoundViewDelegate(View view) {
        this.view = view;
        Drawable background = view.getBackground();
        // A drawable background from the layout (a selector, a picture) is kept as it is.
        if (background == null || background instanceof ColorDrawable) {
            if (background != null) {
                backgroundColor = ((ColorDrawable) background).getColor();
            }
            setBgSelector();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public int getBackgroundPressColor() {
        return backgroundPressColor;
    }

    public void setBackgroundPressColor(int backgroundPressColor) {
        this.backgroundPressColor = backgroundPressColor;
        hasPressColor = true;
        setBgSelector();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    private GradientDrawable shape(int fillColor) {
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(CORNER_RADIUS_DP * density);
        drawable.setStroke(Math.round(STROKE_WIDTH_DP * density), strokeColor);
        return drawable;
    }

    private void setBgSelector() {
        if (hasPressColor) {
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed}, shape(backgroundPressColor));
            selector.addState(new int[]{}, shape(backgroundColor));
            view.setBackground(selector);
        } else {
            view.setBackground(shape(backgroundColor));
        }
    }
}
