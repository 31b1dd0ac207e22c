/*
 * Pairs a Long id with two strings, a type and a temp value. It can be built empty and filled by
 * setters, or filled at once by the three-argument constructor.
 */
package com.cyrevik.app.domain;

public class TypedRecord {


     private Long id;
     private String type;
     private String temp;

     public TypedRecord() {
     }

     public TypedRecord(Long id, String type, String temp) {
          this.id = id;
          this.type = type;
          this.temp = temp;
     }

     public Long getId() {
          return id;
     }

     public String getTemp() {
          return temp;
     }

     public String getType() {
          return type;
     }

     public void setId(Long id) {
          this.id = id;
     }

     public void setTemp(String temp) {
          this.temp = temp;
     }

     public void setType(String type) {
          this.type = type;
     }
}
