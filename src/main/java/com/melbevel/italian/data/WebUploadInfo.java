/*
 * Plain holder for one upload part's name, file, MIME type and content.
 */
package com.melbevel.italian.data;

public class WebUploadInfo {
    public String paramName;
    public String fileName;
    public String mime;
    public byte[] data;

    public String filePath;
}
