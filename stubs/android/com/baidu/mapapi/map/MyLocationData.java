// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.mapapi.map;

/** The own position shown on the map. */
public class MyLocationData {
    final float accuracy;
    final float direction;
    final double latitude;
    final double longitude;

    MyLocationData(float accuracy, float direction, double latitude, double longitude) {
        this.accuracy = accuracy;
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class Builder {
        private float mAccuracy;
        private float mDirection;
        private double mLatitude;
        private double mLongitude;

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            mDirection = direction;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mAccuracy, mDirection, mLatitude, mLongitude);
        }
    }
}
