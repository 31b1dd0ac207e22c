/*
 * Stores a Long time, a user name and an int group flag, either through the full constructor or
 * through setters on an empty instance.
 */
package com.cyrevik.app.domain;

public class UserRecord {

     private Long time;
     private String userName;
     /**
      * Primitive int, so an instance built with the empty constructor reads 0 here while time and
      * userName read null.
      */
     private int is_group;

     public UserRecord() {
     }

     public UserRecord(Long time, String userName, int is_group) {
          this.time = time;
          this.userName = userName;
          this.is_group = is_group;
     }

     public int getIs_group() {
          return is_group;
     }

     public Long getTime() {
          return time;
     }

     public String getUserName() {
          return userName;
     }

     public void setIs_group(int is_group) {
          this.is_group = is_group;
     }

     public void setTime(Long time) {
          this.time = time;
     }

     public void setUserName(String userName) {
          this.userName = userName;
     }
}
