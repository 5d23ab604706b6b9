/*
 * Models a user that is either logged in or anonymous, as a mutable bean holding an id, name,
 * password and session id. Anonymity is carried only by the id: getAnonymousUser builds an
 * instance and sets its id to ANONYMOUS_USER, and isAnonymous compares the id against that same
 * constant. Because userId starts at ANONYMOUS_USER, a user built with the constructor also counts
 * as anonymous until setUserId gives it another id.
 */
package com.melrinex.web.security;

import com.melrinex.base.BaseTag;

public class User {

    /**
     * Shared by all instances. Within this class only getAnonymousUser changes it, and only while
     * BaseTag.toggleFlag is true.
     */
    public static int anonymousCount = 0;
    
    public static final int ANONYMOUS_USER = -1;
    public static final String ANONYMOUS_USERNAME = "";

    /**
     * Starting at ANONYMOUS_USER means a new User reports isAnonymous() as true until an id is
     * assigned.
     */
    private long userId = ANONYMOUS_USER;
    private String userName = null;
    private String password = null;
    private String sessionId = null;

    /**
     * Returns an instance of User that represents Anonymous User - User
     * is not logged in.
     * 
     * @return User
     */
    public static synchronized User getAnonymousUser() {
        User anonymousUser = new User(decryptString(ANONYMOUS_USERNAME));
        anonymousUser.setUserId(ANONYMOUS_USER);

        // Adds 1 when the flag is set and 0 otherwise. The method is static synchronized, so this
        // update runs under the class lock.
        anonymousCount += BaseTag.toggleFlag ? 1 : 0;
        return anonymousUser;
    }

    /**
     * Anonymous user is represented by id set to -1.  Look at ANONYMOUS_USER
     * constant.
     * @return boolean
     */
    public boolean isAnonymous() {

        // The int constant is widened to long, so only an id of exactly -1 counts as anonymous.
        return (userId == ANONYMOUS_USER ? true : false);

    }

    public User(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    //String decrypt method using xor encryption..
    private static String decryptString(String str) {

        // XORs the character at index i with one of five keys picked by i % 5. Running the result
        // through the same routine restores the input, because XOR with a fixed key undoes itself.
        char[] chars = str.toCharArray();
        int len = chars.length;

        int i = 0;
        do {
            char c = chars[i];
            int k;
            switch (i % 5) {
            default:
                k = 76;
                break;
            case 1:
                k = 111;
                break;
            case 2:
                k = 81;
                break;
            case 3:
                k = 126;
                break;
            case 0:
                k = 31;
            }
            // For example, index 7 gives 7 % 5 = 2, so that character is XORed with 81. Every key
            // is below 128, so only the low seven bits of a character can change.
            chars[i] = (char)(c ^ k);
            i++;
        } while (i < len);

        return new String(chars);

    }
}
