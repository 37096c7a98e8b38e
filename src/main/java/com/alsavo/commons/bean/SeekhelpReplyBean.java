package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A reply to a comment.
 */
public class SeekhelpReplyBean implements Serializable {
	public String memberId;
	public String memberName;
	public String content;
}
