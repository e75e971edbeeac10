/*
 * App-wide constants: log tag, API base URL and camera permission request code.
 */
package id.go.garledor.berkasku;

public class Const {
    public static final String TAG = "BERKASKU_APP";

    public static final String HOST = "https://server.example/api/";
    public static final int CAMERA_PERMISSION_REQUEST = 100;
}
