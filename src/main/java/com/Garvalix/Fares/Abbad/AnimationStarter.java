package com.Garvalix.Fares.Abbad;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * AnimationStarter - Starts an animation on a view unless the view is gone.
 *
 * Holds the view through a WeakReference.
 */
final class AnimationStarter implements Runnable {
   private final Animation animation;
   /**
    * Held weakly so a queued runnable does not keep the view alive. Once the view is collected,
    * run does nothing.
    */
   private final WeakReference viewRef;

   public AnimationStarter(final View targetView, final Animation anim) {
      this.viewRef = new WeakReference(targetView);
      this.animation = anim;
   }

   @Override
   public final void run() {
      final View view = (View)this.viewRef.get();
      final Animation mAnim = this.animation;
      // A null animation is also a no-op, not an error.
      if (view != null && mAnim != null && view.getVisibility() != View.GONE) {
         view.startAnimation(mAnim);
      }
   }
}
