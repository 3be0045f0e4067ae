package com.bririvia.rb.selectphoto.model;

/**
 * A media bucket: its name and the path of the photo shown as its cover.
 */
public class Album {
    public String name;
    /**
     * File path of the cover photo, which the album adapter loads.
     */
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
