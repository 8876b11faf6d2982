package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The photographer of a 500px photo. Only the full name is kept; it goes into the credit line.
 */
public class User {

    private final String fullname;

    public User(@JsonProperty("fullname") final String fullname) {
        this.fullname = fullname;
    }

    public String getFullname() {
        return fullname;
    }
}
