package com.example.shop;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeBootstrap;
import com.apptimize.ApptimizeOptions;

import java.util.Properties;

/**
 * The app's part: sets the library up with the backend and editor addresses, and starts it.
 */
public class ExampleApp extends Application {
    /**
     * The library asks for the activity manager under a hidden service name, which is empty in this
     * checkout: answer that name with the activity manager.
     */
    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name.isEmpty() ? ACTIVITY_SERVICE : name);
    }

    /**
     * setup only stores these four values and starts nothing, so the start below must follow it. A
     * start before setup finds no application and does nothing.
     */
    public void startLibrary(String serverUrl, String editorUrl) {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
        options.setServerUrl(serverUrl);
        options.setEditorUrl(editorUrl);
        Apptimize.setup(this, "example-app-key", options, new Properties());
        ApptimizeBootstrap.start();
    }
}
