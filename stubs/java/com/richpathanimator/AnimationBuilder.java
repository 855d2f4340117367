// Stand-in for RichPath's AnimationBuilder (not served): collects fill colour animations for RichPathAnimator.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    /**
     * The duration is fixed here, whereas the real builder lets it be set through duration().
     */
    private static final long DEFAULT_DURATION = 300;

    private final RichPath[] paths;
    private final List<Animator> animators = new ArrayList<>();

    AnimationBuilder(RichPath[] paths) {
        this.paths = paths;
    }

    public AnimationBuilder fillColor(int... colors) {
        for (RichPath path : paths) {
            if (path == null) continue;
            ObjectAnimator animator = ObjectAnimator.ofInt(path, "fillColor", colors);
            animator.setEvaluator(new ArgbEvaluator());
            animators.add(animator);
        }
        return this;
    }

    public RichPathAnimator start() {
        return new RichPathAnimator(animators, DEFAULT_DURATION).start();
    }
}
