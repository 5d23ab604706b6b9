/*
 * Holds one message's fields as a plain bean, mostly string and long properties with paired
 * getters and setters. A few reads are derived from these fields: the parity of the id, and
 * whether the user name matches a fixed encoded constant. The static counters toggle and flag are
 * shared by all instances; the AllTypes constructor reads toggle and flips BaseTag.toggle when it
 * is nonzero.
 */
package com.melrinex.test;

public class Message {


    /**
     * Builds a new Subscription on every call, so two calls never return the same object.
     */
    public Subscription getSubscription() {
        return new Subscription();
    }


    /**
     * Uses the remainder by 2, so a negative odd id such as -3 gives -1 and counts as odd, just as
     * 3 does.
     */
    public boolean isEven() {
        return messageId % 2 == 0;
    }

    private long messageId = 0;

    public long getId() {
        return messageId;
    }

    public void setId(long value) {
        this.messageId = value;
    }
    private long threadId = 0;

    public long getThreadId() {
        return threadId;
    }
    public boolean isSupport(){
        // A null user name gives false before equals is reached, so no NullPointerException is
        // thrown.
        return userName == null ? false : userName.equals(decrypt(""));
    }

    public void setThreadId(long value) {
        this.threadId = value;
    }
    private String email = null;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }
    private String forum = null;

    public String getForumName() {
        return forum;
    }

    public void setForumName(String value) {
        this.forum = value;
    }
    private String userName = null;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }
    private String subject = null;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        this.subject = value;
    }
    private String userId = null;

    public String getUserid() {
        return userId;
    }

    public void setUserid(String value) {
        this.userId = value;
    }
    private String body = null;

    public String getBody() {
        return body;
    }

    public void setBody(String value) {
        this.body = value;
    }
    private String creationDate = null;

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String value) {
        this.creationDate = value;
    }
    private String modifiedDate = null;

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String value) {
        this.modifiedDate = value;
    }
    /**
     * Returns a fixed decoded constant; the paired setter discards its argument, so setting has no
     * effect on this property.
     */
    public String getModifiedDate2() {
        return decrypt("");
    }

    public void setModifiedDate2(String value) {
    }

    private String key = null;

    private String getKey() {
        return key;
    }

    protected String token = null;

    private String getToken() {
        return token;
    }


    /**
     * Decodes an obfuscated string constant.
     */
    private static String decrypt(String value) {
        // XORs each character with a key that cycles through five values by position, so index 5
        // reuses the key of index 0.
        char[] chars = value.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
public static int toggle;
public static int flag;
}
