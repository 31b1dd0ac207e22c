// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), not served by Maven Central.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

/** A picked or taken photo: the path of its file. */
public class PhotoInfo implements Serializable {
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
