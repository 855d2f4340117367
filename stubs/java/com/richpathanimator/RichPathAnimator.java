// Stand-in for RichPath's animator (not served): animates the fill colour of RichPaths; null paths are skipped.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.richpath.RichPath;

import java.util.List;

public class RichPathAnimator {
    private final AnimatorSet set = new AnimatorSet();

    RichPathAnimator(List<Animator> animators, long duration) {
        set.playTogether(animators);
        set.setDuration(duration);
    }

    public static AnimationBuilder animate(RichPath... paths) {
        return new AnimationBuilder(paths);
    }

    RichPathAnimator start() {
        set.start();
        return this;
    }
}
