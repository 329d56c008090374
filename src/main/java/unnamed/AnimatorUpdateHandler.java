/*
 * Copies each frame's animated float into the owning MetronomeView's pressProgress, then
 * invalidates the view so it redraws with that value.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {

  public final MetronomeView owner;

  public AnimatorUpdateHandler(MetronomeView owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    owner.pressProgress = (Float) animation.getAnimatedValue();
    owner.invalidate();
  }
}
