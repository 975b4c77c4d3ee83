/*
 * Builds y-property animators for sliding a view in or out but does not start them; the caller
 * runs them.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides a view vertically between two y positions; shown views become visible at the start,
 * hidden ones gone at the end.
 */
public class AnimUtils {
    public static Animator showAnimator(View view, int fromY, int toY) {
        // Visibility is set at once, when the animator is built, not when it later starts.
        view.setVisibility(View.VISIBLE);
        return ObjectAnimator.ofFloat(view, "y", fromY, toY);
    }

    public static Animator hideAnimator(final View view, int fromY, int toY) {
        Animator animator = ObjectAnimator.ofFloat(view, "y", fromY, toY);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is applied only after the slide, so the view stays visible while it moves.
                // A cancelled animator also reaches onAnimationEnd, so it ends GONE too.
                view.setVisibility(View.GONE);
            }
        });
        return animator;
    }
}
