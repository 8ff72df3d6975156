/*
 * Holds two string lists, for images and videos, plus a text value behind getters and setters. The
 * constructor and the setters keep the caller's list references, so later changes to those lists
 * show through the getters.
 */
package com.rallerel.uptoloader;

import java.util.ArrayList;

public class MediaObjects {
    private ArrayList<String> imagelist = new ArrayList<>();
    private ArrayList<String> videolist = new ArrayList<>();
    private String text;

    public MediaObjects(ArrayList<String> images, ArrayList<String> videos, String t) {
        imagelist = images;
        videolist = videos;
        text = t;
    }
    public ArrayList<String> getImagelist(){
        return imagelist;
    }
    public void setImagelist( ArrayList<String> images){
         imagelist = images;
    }
    public ArrayList<String> getVideolist(){
        return videolist;
    }
    public void setVideolist( ArrayList<String> videos){
        videolist = videos;
    }
    public String getText(){
        return this.text;
    }
    public void setText( String tx){
        this.text = tx;
    }
}
