package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A member who liked a post.
 */
public class SeekhelpJointBean implements Serializable {
	public String memberId;
	public DDImage memberAvatar;
}
