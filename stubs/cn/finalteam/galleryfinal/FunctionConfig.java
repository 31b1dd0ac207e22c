// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), not served by Maven Central.
package cn.finalteam.galleryfinal;

/** Options of one gallery request: how many photos may be picked, and whether the camera is offered too. */
public class FunctionConfig {
    final int mutiSelectMaxSize;
    final boolean enableCamera;

    private FunctionConfig(Builder builder) {
        mutiSelectMaxSize = builder.mutiSelectMaxSize;
        enableCamera = builder.enableCamera;
    }

    public static class Builder {
        private int mutiSelectMaxSize = 9;
        private boolean enableCamera;

        public Builder setMutiSelectMaxSize(int maxSize) {
            mutiSelectMaxSize = maxSize;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            enableCamera = enable;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
