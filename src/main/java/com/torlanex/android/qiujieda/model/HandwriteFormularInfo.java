/*
 * Plain holder for one recognised handwritten formula, with a getter and setter per field and no
 * checks, so either value may be null.
 */
package com.torlanex.android.qiujieda.model;

/**
 * 手写识别出的一个公式：LaTeX 文本与它的图片地址。
 */
public class HandwriteFormularInfo {
	private String resultStr;
	private String resultImgUrl;

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}

	public String getResultImgUrl() {
		return resultImgUrl;
	}

	public void setResultImgUrl(String resultImgUrl) {
		this.resultImgUrl = resultImgUrl;
	}
}
