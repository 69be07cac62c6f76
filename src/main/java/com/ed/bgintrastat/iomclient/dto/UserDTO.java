/*
 * The login user: user name and password.
 */
package com.ed.bgintrastat.iomclient.dto;

/**
 * A plain mutable holder with no validation. Both fields stay null until their setters are called,
 * and the getters return them as stored.
 */
public class UserDTO {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
