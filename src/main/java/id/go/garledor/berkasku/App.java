package id.go.garledor.berkasku;

import android.app.Application;
import android.content.Context;

import id.go.garledor.berkasku.utils.Storage;

/**
 * The application: holds the context and the stored data for the whole app.
 */
public class App extends Application {
    public static Context context;
    public static Storage storage;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        storage = new Storage(this);
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getAppBuild() {
        return BuildConfig.VERSION_CODE;
    }
}
