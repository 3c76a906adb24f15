package com.melbevel.italian.main;

/** An image kept on the server, known by its name under Config.serverImageRootPath. */
public class ServerImageInfo {
    /**
     * Only the name is kept here. The full URL is built where the image is shown.
     */
    public final String imgName;

    public ServerImageInfo(String imgName) {
        this.imgName = imgName;
    }
}
