/*
 * Stores saved items in the SQLite table tb_content through the ITableWorker base. The constructor
 * hands the table name and key column to the base. The insert overloads map a ContentBeen or
 * PictureBeen onto one row. The delete and page methods build SQL text for the base's delete and
 * onSelect. The id column autoincrements locally while cid holds the item's own id, so nothing
 * stops one item being stored twice, and delContent removes every copy.
 */
package com.rennonix.dunkeng.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.been.PictureBeen;

public class ContentWorker extends ITableWorker {

	public final static String TB_NAME = "tb_content";
	public final static String ID = "id";
	public final static String CID = "cid";
	public final static String CREATE_TIME = "create_time";
	public final static String CONTETN = "content";
	public final static String SMALLIMAGE = "smallimage";
	public final static String BIGIMAGE = "bigimage";
	public final static String LOVE= "love";
	public final static String SHARE = "share";
	public final static String COLLOCT = "colloct";
	public final static String REVIEW = "review";
	public final static String tableSql = "CREATE TABLE IF NOT EXISTS "
			+ TB_NAME + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " " + CID + " VERCHAR(15)," + CREATE_TIME + " INTEGER," + CONTETN + " TEXT,"
			+ SMALLIMAGE + " VERCHAR(200), " + BIGIMAGE + " VERCHAR(200), " + LOVE + " INTEGER,"					
			+ SHARE + " INTEGER," + COLLOCT +" INTEGER," + REVIEW + " INTEGER" + ");";

	/**
	 * Column list for page queries; getContentFromDB looks columns up by name, so this order only
	 * fixes what the cursor holds.
	 */
	public static final String[] selectors = { ID, CID, CREATE_TIME, CONTETN, SMALLIMAGE,
			BIGIMAGE, LOVE,SHARE ,COLLOCT,REVIEW 	                                            };

	public ContentWorker(Context context) {
		super(context, ID, TB_NAME);
	}

	public long insertContent(ContentBeen been) {
		ContentValues values = new ContentValues();
		values.put(CID, been.getId());
		values.put(CREATE_TIME, been.getTime());
		values.put(CONTETN, been.getContent());
		values.put(SMALLIMAGE, been.getSmallimage());
		values.put(BIGIMAGE, been.getBigimage());
		values.put(LOVE, been.getLove());
		values.put(SHARE, been.getShare());
		values.put(COLLOCT, been.getConllet());
		values.put(REVIEW, been.getReview());
		return onInsert(values);
	}
	
	/**
	 * Same mapping as the ContentBeen overload, except the colloct column takes getRed, which
	 * parsePictureList fills from the JSON collect count.
	 */
	public long insertContent(PictureBeen been) {
		ContentValues values = new ContentValues();
		values.put(CID, been.getId());
		values.put(CREATE_TIME, been.getTime());
		values.put(CONTETN, been.getContent());
		values.put(SMALLIMAGE, been.getSmallimage());
		values.put(BIGIMAGE, been.getBigimage());
		values.put(LOVE, been.getLove());
		values.put(SHARE, been.getShare());
		values.put(COLLOCT, been.getRed());
		values.put(REVIEW, been.getReview());
		return onInsert(values);
	}
	
	/**
	 * A null cid gives cid = NULL, which SQL never treats as true, so nothing is deleted; the
	 * result is the row count returned by delete.
	 */
	public int delContent(String cid){
		// cid is quoted as an SQL literal so it cannot alter the statement
		String where = CID + " = " + (cid == null ? "NULL" : DatabaseUtils.sqlEscapeString(cid));
		return delete(where);
	}

	/* 分页查询全部收藏 */
	public Cursor onSelectPage(int from, int limt) {
		// ORDER BY and LIMIT ride inside the where text; LIMIT from,limt is offset then count, so
		// from 20 and limt 10 give the 21st to 30th rows, newest id first.
		String where = " 1=1 ORDER BY " + " " + ID + " " + " DESC " + "LIMIT "
				+ from + "," + limt;
		return onSelect(selectors, where);
	}
}
