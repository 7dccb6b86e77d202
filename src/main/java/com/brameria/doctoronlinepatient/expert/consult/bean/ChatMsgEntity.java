/*
 * Data holder for one consult chat message: who sent it, whether it is text, voice or image, its
 * text or media path, the sender's avatar address and display flags. Every value is stored exactly
 * as given; no field is checked or converted.
 */
package com.brameria.doctoronlinepatient.expert.consult.bean;

/**
 * 一条咨询消息
 */
public class ChatMsgEntity {
	/** true为对方发来的消息 */
	private boolean comMsg;
	/** 0文字,1语音,2图片 */
	private int msgType;
	/**
	 * date, text and head_url are kept as plain strings with no format applied here.
	 */
	private String date;
	private String text;
	/** 语音的秒数 */
	private String timeMillis;
	/** 本地文件路径,历史消息中为网址 */
	private String nativePath;
	private String head_url;
	/** 历史消息的图片按网址加载 */
	private boolean history;
	private boolean playVoiceAnim;
	private String fid;
	private String mineOpenFireId;

	public boolean isComMsg() {
		return comMsg;
	}

	public void setComMsg(boolean comMsg) {
		this.comMsg = comMsg;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(String timeMillis) {
		this.timeMillis = timeMillis;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	public boolean isPlayVoiceAnim() {
		return playVoiceAnim;
	}

	public void setPlayVoiceAnim(boolean playVoiceAnim) {
		this.playVoiceAnim = playVoiceAnim;
	}

	/**
	 * fid and mineOpenFireId have getters but no setter in this class.
	 */
	public String getFid() {
		return fid;
	}

	public String getMineOpenFireId() {
		return mineOpenFireId;
	}
}
