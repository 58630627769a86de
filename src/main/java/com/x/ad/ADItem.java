/*
 * Mutable record for one ad slot: screen position, file name, version, display delay, an enable
 * flag and an optional end date. ADInfo reads and writes these fields as JSON, and ADInfoDownload
 * compares ver to decide whether to re-fetch the file. Both the constructor and set assign every
 * field except end.
 */
package com.x.ad;

import java.util.Date;

public class ADItem {
	private int pos;
	private String file;
	private int ver;
	private int delay;
	/**
	 * Null unless setEnd is called; ADInfo writes an "end" key only when this is non-null.
	 */
	private Date end;
	private boolean enable;

	public ADItem(int ver , int pos, String file,int delay,  boolean enable) {
		this.ver = ver;
		this.pos = pos;
		this.file = file;
		this.delay = delay;
		this.enable = enable;
	}
	public void set(int ver , int pos , String file , int delay , boolean enable){
		this.ver = ver;
		this.pos = pos;
		this.file = file;
		this.delay = delay;
		this.enable = enable;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String filename) {
		this.file = filename;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date enddate) {
		this.end = enddate;
	}

	/**
	 * @return the ver
	 */
	public int getVer() {
		return ver;
	}

	/**
	 * @param ver the ver to set
	 */
	public void setVer(int ver) {
		this.ver = ver;
	}

	/**
	 * @return the enable
	 */
	public boolean getEnable() {
		return enable;
	}

	/**
	 * @param enable the enable to set
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * @return the delay
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * @param delay the delay to set
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

}
