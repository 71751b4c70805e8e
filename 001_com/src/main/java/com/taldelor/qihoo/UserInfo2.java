/*
 * Serializable holder for a user's id, nickname and avatar URL, with plain getters and setters.
 * Each field stays null until set, and Java serialization carries all three.
 */
package com.taldelor.qihoo;

import java.io.Serializable;

public class UserInfo2 implements Serializable {
   private String userId;
   private String nickname;
   private String avatarUrl;

   public String getUserId() {
      return this.userId;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public String getNickname() {
      return this.nickname;
   }

   public void setNickname(String nickname) {
      this.nickname = nickname;
   }

   public String getAvatarUrl() {
      return this.avatarUrl;
   }

   public void setAvatarUrl(String avatarUrl) {
      this.avatarUrl = avatarUrl;
   }
}
