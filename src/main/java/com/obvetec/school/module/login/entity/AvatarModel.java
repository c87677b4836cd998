package com.obvetec.school.module.login.entity;

/**
 * Reply of the avatar update: the avatar URL the server now holds for the user.
 */
public class AvatarModel {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
