/*
 * Wraps one list of AlbumItem entries; the setter stores the given list reference itself, not a
 * copy.
 */
package com.jaldezo.wohai.model;

import java.util.ArrayList;

public class AlbumModel {
    private ArrayList<AlbumItem> albums;

    public ArrayList<AlbumItem> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<AlbumItem> albums) {
        this.albums = albums;
    }
}
