package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants;

/**
 * A 500px photo category. The name is sent as the API's "only" filter and is also the album title.
 */
public enum Category {

    // "Nude" is left out: each category becomes an album shown in the screensaver.
    UNCATEGORIZED("Uncategorized"),
    ABSTRACT("Abstract"),
    AERIAL("Aerial"),
    ANIMALS("Animals"),
    BLACK_AND_WHITE("Black and White"),
    CELEBRITIES("Celebrities"),
    CITY_AND_ARCHITECTURE("City and Architecture"),
    COMMERCIAL("Commercial"),
    CONCERT("Concert"),
    FAMILY("Family"),
    FASHION("Fashion"),
    FILM("Film"),
    FINE_ART("Fine Art"),
    FOOD("Food"),
    JOURNALISM("Journalism"),
    LANDSCAPES("Landscapes"),
    MACRO("Macro"),
    NATURE("Nature"),
    NIGHT("Night"),
    PEOPLE("People"),
    PERFORMING_ARTS("Performing Arts"),
    SPORT("Sport"),
    STILL_LIFE("Still Life"),
    STREET("Street"),
    TRANSPORTATION("Transportation"),
    TRAVEL("Travel"),
    UNDERWATER("Underwater"),
    URBAN_EXPLORATION("Urban Exploration"),
    WEDDING("Wedding");

    private final String name;

    Category(final String name) {
        this.name = name;
    }

    /**
     * The category as the API names it, e.g. "City and Architecture".
     */
    public String getName() {
        return name;
    }
}
