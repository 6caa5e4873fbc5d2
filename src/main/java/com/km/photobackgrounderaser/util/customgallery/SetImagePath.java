/*
 * Callback through which an image view hands back a chosen path.
 */
package com.km.photobackgrounderaser.util.customgallery;

public interface SetImagePath {

    public void setPath(String path);


}
