/*
 * Public-field data holder for one comment: author, text, is_joint state and counts, plus its
 * replies.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment on a post, with its replies.
 */
public class SeekhelpCommentBean implements Serializable {
	public String cid;
	public String commentType;
	public String sortId;
	public String memberId;
	public String memberName;
	public DDImage memberAvatar;
	public String createTime;
	public String content;
	public boolean is_joint;
	public int jointNum;
	public int commentNum;
	private ArrayList<SeekhelpReplyBean> replyList;

	/**
	 * Creates the list on first call, so a comment without replies still yields an empty list, and
	 * additions to it stay in the bean.
	 */
	public ArrayList<SeekhelpReplyBean> getReplyList() {
		if (replyList == null) {
			replyList = new ArrayList<SeekhelpReplyBean>();
		}
		return replyList;
	}
}
