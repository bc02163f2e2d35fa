/*
 * Holds one post as deserialized by Gson from the JSON keys in its annotations, plus three
 * client-side flags for the detailed view and the user's up- or down-vote. The kind of media is
 * derived from the link string by substring or suffix checks. The images and topics lists are
 * created lazily on first add. Of all setters, only setNsfw notifies Observable observers.
 */
package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Post extends Observable {

    /**
     * Values compared against type. isLink tests only for TYPE_LINK, so a post whose link is set
     * but whose type is TYPE_TEXT is not a link.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_LINK = 2;
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    @SerializedName("link")
    private String link;
    @SerializedName("linkType")
    private String linkType;
    @SerializedName("urlLabel")
    private String urlLabel;
    @SerializedName("type")
    private int type;
    @SerializedName("nsfw")
    private boolean nsfw;
    @SerializedName("thumbnail")
    private Thumbnail thumbnail;
    @SerializedName("user")
    private User user;
    @SerializedName("section")
    private String section;
    @SerializedName("topics")
    private List<Topic> topics;
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("saveAs")
    private String saveAs;
    @SerializedName("numReplies")
    private int numReplies;
    @SerializedName("inactive")
    private boolean inactive;
    @SerializedName("id")
    private String id;
    @SerializedName("createdUtc")
    private String createdUtc;
    @SerializedName("updatedUtc")
    private String updatedUtc;
    @SerializedName("ups")
    private int ups;
    @SerializedName("downs")
    private int downs;
    @SerializedName("score")
    private int score;
    @SerializedName("shares")
    private int shares;
    private boolean isDetailed = false;
    private boolean upVoted = false;
    private boolean downVoted = false;

    public Post() {
    }

    /**
     * Creates an otherwise empty post with only saveAs set; counters start at 0 and lists stay
     * null until something is added.
     */
    public Post(String saveAs) {
        setSaveAs(saveAs);
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The section
     */
    public String getSection() {
        return section;
    }

    /**
     * @param section The section
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * @return The topics
     */
    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * @param topics The topics
     */
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    /**
     * @return The nsfw flag
     */
    public boolean isNsfw() {
        return nsfw;
    }

    /**
     * @param nsfw NSFW
     */
    public void setNsfw(boolean nsfw) {
        this.nsfw = nsfw;
        // setChanged must come before notifyObservers, because Observable notifies only when the
        // changed flag is set. This is the only setter here that notifies, so observers learn of
        // nsfw changes but not of other edits.
        setChanged();
        notifyObservers();
    }

    /**
     * @return The link
     */
    public String getLink() {
        return link;
    }

    /**
     * @return Text body
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body Text body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return Images
     */
    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * @return SaveAs id
     */
    public String getSaveAs() {
        return saveAs;
    }

    /**
     * @param saveAs SaveAs id
     */
    public void setSaveAs(String saveAs) {
        this.saveAs = saveAs;
    }

    public String getCreatedUtc() {
        return createdUtc;
    }

    public void setCreatedUtc(String createdUtc) {
        this.createdUtc = createdUtc;
    }

    /**
     * @return The updated UTC
     */
    public String getUpdatedUtc() {
        return updatedUtc;
    }

    /**
     * @param updatedUtc The updated at UTC time
     */
    public void setUpdatedUtc(String updatedUtc) {
        this.updatedUtc = updatedUtc;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @return Number of replies
     */
    public int getNumReplies() {
        return numReplies;
    }

    /**
     * @param numReplies Number of replies
     */
    public void setNumReplies(int numReplies) {
        this.numReplies = numReplies;
    }

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public int getDowns() {
        return downs;
    }

    public void setDowns(int downs) {
        this.downs = downs;
    }

    /**
     * Score has no setter, and upVote and downVote leave it untouched, so it keeps the value read
     * from JSON.
     */
    public int getScore() {
        return score;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getUrlLabel() {
        return urlLabel;
    }

    public void setUrlLabel(String urlLabel) {
        this.urlLabel = urlLabel;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public void addImage(Image image) {
        // Creates the list on first use, so a post built without images can take one; hasImages
        // then becomes true.
        if (images == null)
            images = new ArrayList<>();

        images.add(image);
    }

    public void addTopic(Topic topicModel) {

        if (topics == null) {
            // Reads the integer resource tags_limit through the application context on every call,
            // so that context must be available. The limit serves both as initial capacity and as
            // the cap.
            topics = new ArrayList<>(NaoEntreAkiApplication.getContext().getResources().getInteger(R.integer.tags_limit));
        }

        // With a limit of 3 and three topics already present, a fourth call throws
        // IllegalArgumentException and the list is left unchanged.
        if (topics.size() >= NaoEntreAkiApplication.getContext().getResources().getInteger(R.integer.tags_limit)) {
            throw new IllegalArgumentException();
        }

        this.topics.add(topicModel);
    }

    public void removeTopic(Topic topicModel) {
        // Does nothing for a null topic or a post without topics; otherwise List.remove drops the
        // first element equal to topicModel.
        if (topicModel != null && topics != null) {
            topics.remove(topicModel);
        }
    }

    public boolean isLink() {
        return this.type == TYPE_LINK;
    }


    public void setLink(String link) {
        this.link = link;
    }

    public void setUpVoted(boolean vote) {
        this.upVoted = vote;
    }

    public boolean isUpVoted() {
        return this.upVoted;
    }

    public void setDownVoted(boolean vote) {
        this.downVoted = vote;
    }

    public boolean isDownVoted() {
        return this.downVoted;
    }

    public void setDetailed(boolean isDetailed) {
        this.isDetailed = isDetailed;
    }

    public boolean isDetailed() {
        return this.isDetailed;
    }

    public boolean isPlayable() {
        // Covers direct media files. mp4 counts here and in isVideo, so a link ending in .mp4
        // makes both true.
        return isWebM() || isGif() || isGifV() || isMp4();
    }

    public boolean isVideo() {
        // Each check is a substring or suffix test on link, so a matching fragment anywhere, even
        // inside a query parameter, counts as video.
        return isYoutube() || isDailymotion() || isVimeo() || isVine() || isMp4() || isFacebookVideo() || isMediaCenter();
    }

    public boolean isMediaCenter() {
        return (link != null && link.contains("mediacenter"));
    }

    public boolean isIbxk() {
        return (link != null && link.contains("ibxk"));
    }


    public boolean isYoutube() {
        // Accepts both the full youtube host and the short youtu.be form.
        return (link != null && (link.contains("youtube") || link.contains("youtu.be")));
    }

    public boolean isVine() {
        return (link != null && link.contains("vine.co"));
    }

    public boolean isVimeo() {
        return (link != null && (link.contains("vimeo.com") || link.contains("vim.eo")));
    }

    public boolean isWebM() {
        // endsWith means a trailing query string defeats the check: clip.webm matches,
        // clip.webm?x=1 does not. The same holds for isMp4.
        return (link != null && link.endsWith(".webm"));
    }

    public boolean isMp4() {
        return (link != null && link.endsWith(".mp4"));
    }

    public boolean isGifV() {
        // Uses contains rather than endsWith, so .gifv anywhere in the link matches.
        return (link != null && link.contains(".gifv"));
    }

    public boolean isDailymotion() {
        return (link != null && link.contains("dailymotion"));
    }

    public boolean isGif() {
        // Excludes gifv explicitly because .gifv also contains .gif: for a.gifv, isGifV is true
        // and isGif false, while a.gif gives the opposite.
        return (link != null && ((link.contains(".gif")) && !link.contains(".gifv")));
    }

    public boolean isImage() {
        // Also matches .gif by substring, which includes any .gifv, so a.gifv is true for both
        // isImage and isGifV.
        return (link != null && (link.contains(".jpg") || link.contains(".jpeg") || link.contains(".png") || link.contains(".tiff") || link.contains(".gif")));
    }

    public boolean hasImages() {
        // Null and empty lists both give false. One image makes hasImages true but isGallery
        // false; two or more make both true.
        return (images != null) && (images.size() > 0);
    }

    public boolean isGallery() {
        return (images != null) && (images.size() > 1);
    }

    public boolean isFacebookVideo() {
        // Needs facebook plus either video or v= in the link; a facebook link without either is
        // not treated as video.
        return (link != null) && ((link.contains("facebook") && (link.contains("video") || link.contains("v="))));
    }

    public boolean isEdited() {
        // Compares the raw timestamp strings case-insensitively. A missing timestamp on either
        // side means not edited, and any textual difference counts as an edit.
        return ((createdUtc != null) && (updatedUtc != null) && (!createdUtc.equalsIgnoreCase(updatedUtc)));
    }

    public int upVote(int vote) {
        // Adds vote to ups and returns the new total, so a negative argument subtracts: ups 5 and
        // upVote(-1) give 4. isUpVoted is not changed here and must be set separately.
        ups += vote;
        return ups;
    }

    public int downVote(int vote) {
        // Same as upVote for downs: downs 2 and downVote(1) give 3, and isDownVoted is left as it
        // was.
        downs += vote;
        return downs;
    }
}
