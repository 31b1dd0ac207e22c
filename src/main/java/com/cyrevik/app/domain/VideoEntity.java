/*
 * Serializable holder whose five public fields are read and written directly, with no accessors or
 * validation.
 */
package com.cyrevik.app.domain;

import java.io.Serializable;

public class VideoEntity implements Serializable {
    public int ID;
    public String title;
    public int duration;
    public int size;
    public String filePath;
}
