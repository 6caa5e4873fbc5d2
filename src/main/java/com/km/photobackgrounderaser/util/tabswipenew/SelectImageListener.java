/*
 * Callback receiving a chosen image's path and a licence that may be null.
 */
package com.km.photobackgrounderaser.util.tabswipenew;

public interface SelectImageListener {
        public void selectedImagePath(String path, String licence);

}
