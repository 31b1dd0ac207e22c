// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** A path of a route answer: its steps, length and duration. */
public class WalkPath extends Path {
    private final List<WalkStep> steps;

    WalkPath(float distance, long duration, WalkStep step) {
        super(distance, duration);
        this.steps = Collections.singletonList(step);
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
