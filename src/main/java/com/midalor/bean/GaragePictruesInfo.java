/*
 * Serializable record of one picture: image and thumbnail strings, id, name, position, score,
 * upload time, and the sender's id, nickname and avatar.
 */
package com.midalor.bean;

import java.io.Serializable;

public class GaragePictruesInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String picture;
    public int pictureId;
    public String pictureName;
    public String position;
    public float score;
    public String sendUserAvatar;
    public String sendUserId;
    public String sendUserNickName;
    public String thumbnail;
    public int uploadTime;
}
