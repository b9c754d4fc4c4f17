/*
 * When a fragment animation ends, this ends the container's view transition for the animated view
 * and detaches itself from the animator. It then sets the fragment's current view to GONE only if
 * the fragment is still marked hidden. A fragment shown again during the animation therefore stays
 * visible.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class VisibilityHidingListener extends AnimatorListenerAdapter {
    public final Fragment fragment;
    public final View view;
    public final ViewGroup container;

    public VisibilityHidingListener(ViewGroup container, View view, Fragment fragment) {
        this.container = container;
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        container.endViewTransition(view);
        animation.removeListener(this);
        View view = fragment.mView;
        if (view != null && fragment.mHidden) {
            view.setVisibility(View.GONE);
        }
    }
}
