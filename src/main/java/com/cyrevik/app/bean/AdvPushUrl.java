/*
 * Wraps a List of AdvImg, stored and returned as the same reference and null until setList runs.
 */
package com.cyrevik.app.bean;

import java.io.Serializable;
import java.util.List;

public class AdvPushUrl implements Serializable {

    private List<AdvImg> list;

    public List<AdvImg> getList() {
        return list;
    }

    public void setList(List<AdvImg> list) {
        this.list = list;
    }
}
