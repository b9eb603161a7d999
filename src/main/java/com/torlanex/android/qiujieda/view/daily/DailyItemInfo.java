/*
 * Holds one daily item as parsed from JSON; createtime serves as the paging cursor.
 */
package com.torlanex.android.qiujieda.view.daily;

public class DailyItemInfo{
	public String id; //文章的id, String
	public String contenturl; //内容的html地址 , String
	public String title; //文章的标题， String
	public String desciption;     //文章的描述 , String
	public String thumbnailimageurl; //文章的缩略图片 , String
	public long createtime; //文章的创建时间 ,毫秒数 , long
}
