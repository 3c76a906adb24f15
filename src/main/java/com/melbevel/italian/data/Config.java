package com.melbevel.italian.data;

/** Where the app's server is: settings that the start command and the tests point at their server. */
public final class Config {
    private Config() {}

    public static String serverRoot = "http://127.0.0.1:8080/";
    /**
     * This is built from serverRoot when the class loads. Changing serverRoot later leaves it as
     * it was.
     */
    public static String serverImageRootPath = serverRoot + "images/";
}
