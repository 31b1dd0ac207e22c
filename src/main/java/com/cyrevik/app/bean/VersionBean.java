/*
 * Wraps an int code and a nested Versiondata holding two strings, each behind plain getters and
 * setters. Versiondata is a non-static inner class, so it is created from a VersionBean instance.
 * datas stays null and code stays 0 until they are set.
 */
package com.cyrevik.app.bean;

public class VersionBean {
    private int code;

    private Versiondata datas;

    public int getCode(){
        return this.code;
    }
    public Versiondata getDatas() {
        return datas;
    }

    public void setCode(int code){
        this.code = code;
    }
    public void setDatas(Versiondata datas) {
        this.datas = datas;
    }

    public class Versiondata {
        private String download_link;

        /**
         * Kept as a String; no set of allowed values is enforced here.
         */
        private String update_type;

        public String getDownload_link(){
            return this.download_link;
        }
        public String getUpdate_type(){
            return this.update_type;
        }

        public void setDownload_link(String download_link){
            this.download_link = download_link;
        }
        public void setUpdate_type(String update_type){
            this.update_type = update_type;
        }
    }
}
