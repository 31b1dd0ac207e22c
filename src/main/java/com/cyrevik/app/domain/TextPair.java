/*
 * Mutable pair of two strings, text1 and text2, set together through the constructor or one at a
 * time through the setters; neither is checked for null.
 */
package com.cyrevik.app.domain;

/**
 *
 * 通用实体
 */

public class TextPair {
    private String text1 ;
    private String text2 ;

    public TextPair() {
    }

    public TextPair(String text1, String text2) {
        this.text1 = text1;
        this.text2 = text2;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }
}
