/*
 * Holds a response envelope whose data is a plain list of strings.
 */
package com.priterel.dance.model;

import java.util.ArrayList;

public class ArtistTypeModel {
    public int code;
    public int cost;
    public int expire;
    public String msg;
    public ArtistType data;

    public class ArtistType {
        public ArrayList<String> datalist;
    }
}
