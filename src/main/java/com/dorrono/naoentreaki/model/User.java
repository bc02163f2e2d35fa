/*
 * Holds one forum user's profile, counters and role flags, filled by Gson from JSON and passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same field order. Identity in equals and hashCode rests on the nickname alone, compared
 * without regard to case. The short constructor builds a light author record, and countPost and
 * countReply adjust the counters in place by a signed delta.
 */
package com.dorrono.naoentreaki.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;

import java.util.Locale;

public class User implements Parcelable {

    private String id;

    private String email;

    private String name;

    private String nick;

    private String avatar;

    private String birthdate;

    private boolean registered;

    private boolean notificationsEnabled;

    private int totalPosts;

    private int totalReplies;

    private String createdUtc;

    /**
     * Gson reads and writes these flags under JSON keys with an is prefix, while the fields and
     * accessors omit it.
     */
    @SerializedName("isPublicAvatar")
    private boolean publicAvatar;

    @SerializedName("isModerator")
    private boolean moderator;

    @SerializedName("isDev")
    private boolean dev;

    @SerializedName("isAdministrator")
    private boolean administrator;

    /**
     * Sets only identity and counters; email, name, birthdate, createdUtc and the role flags keep
     * their defaults. The avatar counts as public exactly when the given string is non-empty, so a
     * null or empty avatar gives false.
     */
    public User(String id, String nick, String avatar, int countPost, int countReply) {
        setId(id);
        setNick(nick);
        setAvatar(avatar);
        setTotalPosts(countPost);
        setTotalReplies(countReply);
        setPublicAvatar(!TextUtils.isEmpty(avatar));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and only the int 1 becomes
     * true. Reordering one side without the other shifts every later value.
     */
    private User(Parcel in) {
        id = in.readString();
        email = in.readString();
        name = in.readString();
        nick = in.readString();
        avatar = in.readString();
        birthdate = in.readString();
        registered = (in.readInt() == 1);
        notificationsEnabled = (in.readInt() == 1);
        totalPosts = in.readInt();
        totalReplies = in.readInt();
        createdUtc = in.readString();
        publicAvatar = (in.readInt() == 1);
        moderator = (in.readInt() == 1);
        dev = (in.readInt() == 1);
        administrator = (in.readInt() == 1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public User setNick(String nick) {
        this.nick = nick;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isPublicAvatar() {
        return publicAvatar;
    }

    public void setPublicAvatar(boolean publicAvatar) {
        this.publicAvatar = publicAvatar;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    public int getTotalReplies() {
        return totalReplies;
    }

    public void setTotalReplies(int totalReplies) {
        this.totalReplies = totalReplies;
    }

    public boolean isModerator() {
        return moderator;
    }

    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }

    public boolean isDev() {
        return dev;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public void setAdministrator(boolean administrator) {
        this.administrator = administrator;
    }

    public String getCreatedUtc() {
        return createdUtc;
    }

    public void setCreatedUtc(String createdUtc) {
        this.createdUtc = createdUtc;
    }

    /**
     * True only when email, nick and avatar are all non-null and non-empty; id, name and the
     * counters are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(nick) && !TextUtils.isEmpty(avatar);
    }

    /**
     * Builds the address from the API host and the nick, so a nick of abc gives host +
     * /users/abc/avatar/. Returns null when the avatar is not public, so callers must check for
     * it.
     */
    public String getPublicAvatarUrl() {
        return isPublicAvatar()
                ? (NaoEntreAkiApplication.getApiHost() + "/users/" + getNick() + "/avatar/")
                : null;
    }

    /**
     * Adds a signed delta to the stored total and returns the new value, so 5 posts with
     * countPost(-1) yields 4; no bounds are applied.
     */
    public int countPost(int countPost) {
        setTotalPosts(totalPosts + countPost);
        return totalPosts;
    }

    /**
     * Works like countPost on the reply total, so 2 replies with countReply(3) yields 5.
     */
    public int countReply(int countreply) {
        setTotalReplies(totalReplies + countreply);
        return totalReplies;
    }

    /**
     * Users match when both nicks are non-empty and equal ignoring case; a user with an empty or
     * null nick equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEquals=false;
        if(obj != null && obj instanceof User) {
            User outUser = (User) obj;
            if (!TextUtils.isEmpty(outUser.getNick()) && !TextUtils.isEmpty(nick)) {
                if (nick.equalsIgnoreCase(outUser.getNick()))
                    isEquals = true;
            }

        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Lower-cases with the root locale so that nicks such as Abc and ABC, which equals treats
        // as the same, share a hash; an empty or null nick hashes to 0.
        return TextUtils.isEmpty(nick) ? 0 : nick.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Lets Android rebuild users from a Parcel through the private constructor and create typed
     * arrays for parcelled lists.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the layout the Parcel constructor reads back, with booleans
        // stored as 1 or 0.
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeString(birthdate);
        dest.writeInt(registered ? 1 : 0);
        dest.writeInt(notificationsEnabled ? 1 : 0);
        dest.writeInt(totalPosts);
        dest.writeInt(totalReplies);
        dest.writeString(createdUtc);
        dest.writeInt(publicAvatar ? 1 : 0);
        dest.writeInt(moderator ? 1 : 0);
        dest.writeInt(dev ? 1 : 0);
        dest.writeInt(administrator ? 1 : 0);
    }

    @Override
    public String toString() {
        // Shows nick, name, email and the role flags only; id, avatar, birthdate and the counters
        // are left out.
        return "User["
                + " nick[" + nick + "]"
                + " name[" + name + "]"
                + " email[" + email + "]"
                + " mod[" + moderator + "]"
                + " admin[" + administrator + "]"
                + " dev[" + dev + "]"
                + " ]";
    }
}
