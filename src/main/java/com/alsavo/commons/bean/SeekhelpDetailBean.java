/*
 * Public-field data holder for one post; its two lists are private and reached only through
 * getters that never return null.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post with its images and comments.
 */
public class SeekhelpDetailBean implements Serializable {
	public String id;
	public String memberId;
	public String memberName;
	public DDImage memberAvatar;
	public String createTime;
	public String content;
	public String location;
	public String sectionId;
	public String sectionName;
	public String sortId;
	public boolean is_joint;
	public int jointNum;
	public int commentNum;
	private ArrayList<DDImage> contentImg;
	private ArrayList<SeekhelpCommentBean> commentList;

	/**
	 * Lazily created, so a post without images gives an empty list, and additions to it stay in
	 * the bean.
	 */
	public ArrayList<DDImage> getContentImg() {
		if (contentImg == null) {
			contentImg = new ArrayList<DDImage>();
		}
		return contentImg;
	}

	/**
	 * Same lazy creation for the comments.
	 */
	public ArrayList<SeekhelpCommentBean> getCommentList() {
		if (commentList == null) {
			commentList = new ArrayList<SeekhelpCommentBean>();
		}
		return commentList;
	}
}
