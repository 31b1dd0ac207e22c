/*
 * Mutable holder of four strings, name, id, classify and create_time, with a getter and setter for
 * each. The fields are declared between the accessors, which has no effect on behaviour.
 */
package com.cyrevik.app.domain;

public class ClassifyItem {

    private String name ;

    public String getClassify() {
        return classify;
    }

    public String getCreate_time() {
        return create_time;
    }

    private String id;

    public void setClassify(String classify) {
        this.classify = classify;
    }

    /**
     * create_time is kept as a String, so any parsing into a date happens outside this class.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    private String classify ;
    private String create_time ;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
