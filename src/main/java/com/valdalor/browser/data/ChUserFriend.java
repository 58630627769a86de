package com.valdalor.browser.data;

/**
 * Plain data holder for one friend entry. String fields start null, checkable and presence start
 * false, and setters store values without checks.
 */
public class ChUserFriend {
	private boolean checkable = false;
	private String userfriendid;
	private String userid;
	private String frigrpid;
	private String friendid;
	private String friendusername;
	private String friendnickname;
	private String useraddress;
	private String remark;
	private String userimage;
	private String userimagecode;
	
	private boolean presence = false;//是否在线
	private String fullFriendUserName;//好友完整用户名
	
	public void setCheckable(boolean able) {
		checkable = able;
	}
	
	public boolean getCheckable() {
		return checkable;
	}
	
	
	public String getFriendusername() {
		return this.friendusername;
	}

	/**
	 * Sets the friendusername.
	 * @param friendusername The friendusername to set.
	 */
	public void setFriendusername(String friendusername) {
		this.friendusername = friendusername;
	}


	/**
	 * Accessor names are cased friendNickname while the field is friendnickname. Bean-style
	 * mapping by property name sees friendNickname.
	 */
	public String getFriendNickname() {
		return friendnickname;
	}


	public void setFriendNickname(String nickname) {
		this.friendnickname = nickname;
	}


	/**
	 * @return the useraddress
	 */
	public String getUseraddress() {
		return useraddress;
	}

	/**
	 * @param useraddress the useraddress to set
	 */
	public void setUseraddress(String useraddress) {
		this.useraddress = useraddress;
	}

	/**
	 * @return the userimagecode
	 */
	public String getUserimagecode() {
		return userimagecode;
	}

	/**
	 * @param userimagecode the userimagecode to set
	 */
	public void setUserimagecode(String userimagecode) {
		this.userimagecode = userimagecode;
	}

	/**
	 * @return the userfriendid
	 */
	public String getUserfriendid() {
		return userfriendid;
	}

	/**
	 * @param userfriendid the userfriendid to set
	 */
	public void setUserfriendid(String userfriendid) {
		this.userfriendid = userfriendid;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * @return the frigrpid
	 */
	public String getFrigrpid() {
		return frigrpid;
	}

	/**
	 * @param frigrpid the frigrpid to set
	 */
	public void setFrigrpid(String frigrpid) {
		this.frigrpid = frigrpid;
	}

	/**
	 * @return the friendid
	 */
	public String getFriendid() {
		return friendid;
	}

	/**
	 * @param friendid the friendid to set
	 */
	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the userimage
	 */
	public String getUserimage() {
		return userimage;
	}

	/**
	 * @param headUrl the userimage to set
	 */
	public void setUserimage(String headUrl) {
		// The headUrl argument is stored unchanged as userimage.
		this.userimage = headUrl;
	}

	public boolean getPresence() {
		return this.presence;
	}
	
	public void setPresence(boolean presence) {
		this.presence = presence;
	}

	/**
	 * Kept separately from friendusername. Nothing here keeps the two consistent.
	 */
	public String getFullFriendUserName() {
		return fullFriendUserName;
	}

	public void setFullFriendUserName(String fullfriendusername) {
		this.fullFriendUserName = fullfriendusername;
	}
	
}
