/*
 * Lets a caller attach an Animation that performClick starts before the normal click handling
 * runs, then removes once the animation's duration has passed so the button goes back to its
 * resting look.
 */
package dev.bradavio.brewersbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * An ImageButton that plays its animation for one cycle when clicked.
 */
public class sonImageButton extends ImageButton {

    public Animation anim;

    public sonImageButton(Context context) {
        super(context);
    }

    public sonImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public sonImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnim(Animation anim) {
        this.anim = anim;
    }

    @Override
    public boolean performClick() {
        if (anim != null) {
            startAnimation(anim);
            // The delay equals one cycle's duration, so clearAnimation runs when the first cycle
            // ends; a repeating animation is stopped at that point.
            postDelayed(this::clearAnimation, anim.getDuration());
        }
        return super.performClick();
    }
}
