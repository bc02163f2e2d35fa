package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * A topic a post can be filed under. Topics are equal by slug, ignoring case, so a topic parsed
 * from a post matches the same topic in the application's list.
 */
public class Topic {

    @SerializedName("title")
    private String title;
    @SerializedName("slug")
    private String slug;
    @SerializedName("description")
    private String description;
    /**
     * Name of a drawable of the app, or empty for none.
     */
    @SerializedName("icon")
    private String icon;

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The slug
     */
    public String getSlug() {
        return slug;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return The icon
     */
    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Topic && slug != null && slug.equalsIgnoreCase(((Topic) obj).slug);
    }

    @Override
    public int hashCode() {
        return slug == null ? 0 : slug.toLowerCase().hashCode();
    }
}
