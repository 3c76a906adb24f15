// Stand-in for the multipicker library's ChosenImage (not served by the registry): an image taken
// with the camera, as its original file and a thumbnail file.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String originalPath;
    private final String thumbnailPath;

    public ChosenImage(String originalPath, String thumbnailPath) {
        this.originalPath = originalPath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
