// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** A public transport path: one bus ride over the whole length, no walking, a flat 2 yuan fare. */
public class BusPath extends Path {
    private final List<BusStep> steps;

    BusPath(float distance, long duration, BusStep step) {
        super(distance, duration);
        this.steps = Collections.singletonList(step);
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    public float getCost() {
        return 2;
    }

    public float getWalkDistance() {
        return 0;
    }

    public float getBusDistance() {
        return getDistance();
    }
}
