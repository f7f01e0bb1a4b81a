/*
 * Carries one video's fields as parsed from the API, and is Serializable so a list of them can be
 * stored as the viewing history.
 */
package com.fendalio.tutv.classes;

import java.io.Serializable;

public class CustomVideoItem implements Serializable {
	/**
	 * Changing this value makes lists serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String urlTitle;
	public String length;
	public String views;
	/**
	 * isPrivate, idUser, uploadDate, idCategory and censored arrive from the API as strings and
	 * are parsed to int by the caller.
	 */
	public int isPrivate;
	public int idUser;
	public int uploadDate;
	public String nick;
	public String userImageThumb;
	public String urlThumb;
	public String urlImage;
	public int idCategory;
	public String description;
	public int censored;
	public String miniUrl;
	/**
	 * MainFragment builds items with an empty miniUrl and videoType 0; setVideoType can change the
	 * type later.
	 */
	public int videoType;

	public CustomVideoItem(String id, String title, String urlTitle, String length, String views, int isPrivate, int idUser, int uploadDate,
			String nick, String userImageThumb, String urlThumb, String urlImage, int idCategory, String description, int censored, String miniUrl, int videoType) {
		this.id = id;
		this.title = title;
		this.urlTitle = urlTitle;
		this.length = length;
		this.views = views;
		this.isPrivate = isPrivate;
		this.idUser = idUser;
		this.uploadDate = uploadDate;
		this.nick = nick;
		this.userImageThumb = userImageThumb;
		this.urlThumb = urlThumb;
		this.urlImage = urlImage;
		this.idCategory = idCategory;
		this.description = description;
		this.censored = censored;
		this.miniUrl = miniUrl;
		this.videoType = videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}
}
