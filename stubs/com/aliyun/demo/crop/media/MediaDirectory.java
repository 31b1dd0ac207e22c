// Stand-in for the Aliyun short-video crop demo module (com.aliyun.demo.crop): not served by Maven Central, and its cropper is native code.
package com.aliyun.demo.crop.media;

/** A folder of media; id -1 stands for all media. */
public class MediaDirectory {
    public int id;
    public String name;

    MediaDirectory(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
