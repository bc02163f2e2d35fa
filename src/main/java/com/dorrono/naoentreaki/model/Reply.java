package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * A reply to a post, or an answer to a top-level reply (then parent holds that reply's id).
 * Answers arrive nested in replies, a page of the same shape as a reply list. Replies are equal by
 * id.
 */
public class Reply {

    @SerializedName("id")
    private String id;
    @SerializedName("post")
    private String post;
    @SerializedName("parent")
    private String parent;
    @SerializedName("body")
    private String body;
    @SerializedName("user")
    private User user;
    @SerializedName("createdUtc")
    private String createdUtc;
    @SerializedName("ups")
    private int ups;
    @SerializedName("replies")
    private ListReply replies;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The id of the post replied to
     */
    public String getPost() {
        return post;
    }

    /**
     * @param post The id of the post replied to
     */
    public void setPost(String post) {
        this.post = post;
    }

    /**
     * @return The id of the reply answered, null for a top-level reply
     */
    public String getParent() {
        return parent;
    }

    /**
     * @param parent The id of the reply answered
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * @return The body, which may hold HTML
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body The body
     */
    public void setBody(String body) {
        this.body = body;
    }

    public User getUser() {
        return user;
    }

    public String getCreatedUtc() {
        return createdUtc;
    }

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    /**
     * @return The answers to this reply, or null when it has none
     */
    public ListReply getReplies() {
        return replies;
    }

    /**
     * Appends an answer, creating the nested list on first use.
     */
    public void addReply(Reply reply) {
        if (replies == null) {
            replies = new ListReply();
        }
        replies.addReply(reply);
    }

    /**
     * Takes the body of the server's copy after an edit; everything else stays as shown.
     */
    public void update(Reply reply) {
        if (reply != null) {
            setBody(reply.getBody());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Reply && id != null && id.equals(((Reply) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
