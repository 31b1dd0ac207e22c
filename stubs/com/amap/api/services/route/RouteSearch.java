// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's route planning needs its servers and a key; routes are computed from the points given.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans routes from the points alone: one path of one step running straight from the start through
 * any pass-by points to the destination, its length the great-circle (haversine) distance and its
 * duration that length at a set speed: driving 40 km/h, bus 20 km/h, walking 5 km/h, riding 15 km/h.
 * The answer goes to the listener on the main thread with CODE_AMAP_SUCCESS, or with 1901 (invalid
 * parameter) and no result when the start or destination is missing.
 */
public class RouteSearch {
    public static final int DrivingDefault = 0;

    private static final int DRIVE = 0, BUS = 1, WALK = 2, RIDE = 3;
    /** Metres per second, by mode. */
    private static final double[] SPEEDS = {40 / 3.6, 20 / 3.6, 5 / 3.6, 15 / 3.6};

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** mode, avoided areas and avoided road do not change a straight line; pass-by points do. */
    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedByPoints;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class RideRouteQuery {
        final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        answer(DRIVE, query.fromAndTo, query.passedBy);
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        answer(BUS, query.fromAndTo, null);
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        answer(WALK, query.fromAndTo, null);
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        answer(RIDE, query.fromAndTo, null);
    }

    private void answer(final int mode, FromAndTo fromAndTo, List<LatLonPoint> passedBy) {
        RouteResult result = null;
        if (fromAndTo != null && fromAndTo.from != null && fromAndTo.to != null) {
            List<LatLonPoint> line = new ArrayList<>();
            line.add(fromAndTo.from);
            if (passedBy != null) {
                line.addAll(passedBy);
            }
            line.add(fromAndTo.to);
            double meters = 0;
            for (int i = 1; i < line.size(); i++) {
                meters += meters(line.get(i - 1), line.get(i));
            }
            float distance = (float) meters;
            long duration = Math.round(meters / SPEEDS[mode]);
            if (mode == DRIVE) {
                result = new DriveRouteResult(fromAndTo, new DrivePath(distance, duration, new DriveStep(line)));
            } else if (mode == BUS) {
                result = new BusRouteResult(fromAndTo, new BusPath(distance, duration, new BusStep(new RouteBusLineItem(line))));
            } else if (mode == WALK) {
                result = new WalkRouteResult(fromAndTo, new WalkPath(distance, duration, new WalkStep(line)));
            } else {
                result = new RideRouteResult(fromAndTo, new RidePath(distance, duration, new RideStep(line)));
            }
        }
        final RouteResult answer = result;
        final int code = result != null ? AMapException.CODE_AMAP_SUCCESS : 1901;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (mode == DRIVE) {
                    listener.onDriveRouteSearched((DriveRouteResult) answer, code);
                } else if (mode == BUS) {
                    listener.onBusRouteSearched((BusRouteResult) answer, code);
                } else if (mode == WALK) {
                    listener.onWalkRouteSearched((WalkRouteResult) answer, code);
                } else {
                    listener.onRideRouteSearched((RideRouteResult) answer, code);
                }
            }
        });
    }

    private static double meters(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
