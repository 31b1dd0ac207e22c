// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/** A driving path: its steps, length, duration, strategy and traffic lights (none known). */
public class DrivePath extends Path {
    private final List<DriveStep> steps;

    DrivePath(float distance, long duration, DriveStep step) {
        super(distance, duration);
        this.steps = Collections.singletonList(step);
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    public String getStrategy() {
        return "直线距离";
    }

    public int getTotalTrafficlights() {
        return 0;
    }
}
