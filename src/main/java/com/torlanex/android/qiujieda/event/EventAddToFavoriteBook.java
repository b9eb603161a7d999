/*
 * Mutable holder of three strings, bookid, exerid and type, carried together as one event; the
 * constructor assigns each one through its public setter, so a setter override also runs during
 * construction.
 */
package com.torlanex.android.qiujieda.event;

public class EventAddToFavoriteBook
{
	private String bookid;
	private String exerid;
	private String type;

	public EventAddToFavoriteBook(String bookid, String exerid, String type)
	{
		setBookid(bookid);
		setExerid(exerid);
		setType(type);
	}

	public String getBookid()
	{
		return bookid;
	}

	public void setBookid(String bookid)
	{
		this.bookid = bookid;
	}

	public String getExerid()
	{
		return exerid;
	}

	public void setExerid(String exerid)
	{
		this.exerid = exerid;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
