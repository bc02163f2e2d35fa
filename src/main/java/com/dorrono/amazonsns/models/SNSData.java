package com.dorrono.amazonsns.models;

/**
 * One push message delivered through SNS: its type and the content its payload carries.
 */
public class SNSData<T extends SNSData.Content> {

    private final String type;
    private final T content;

    public SNSData(String type, T content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "SNSData{type=" + type + ", content=" + content + "}";
    }

    /**
     * What a message shows: a title, a description and the url of the post it opens.
     */
    public static class Content {
        private String title;
        private String description;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "{title=" + title + ", description=" + description + ", url=" + url + "}";
        }
    }
}
