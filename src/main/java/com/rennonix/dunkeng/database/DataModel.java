/*
 * Turns server JSON replies into bean lists, preference entries or settings held by Common, and
 * moves saved items in and out of tb_content through ContentWorker. The list parsers first check
 * that the body is non-empty and that status equals Config.REQUEST_SUCCESS. On a parse error they
 * print the stack trace and return the list, which is still empty because only the JSONObject
 * constructor throws. Each database helper opens its own ContentWorker and closes it before
 * returning, so no worker is kept between calls.
 */
package com.rennonix.dunkeng.database;

import android.content.Context;
import android.database.Cursor;

import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.APP;
import com.rennonix.dunkeng.been.BannerBean;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.been.LoveImageBean;
import com.rennonix.dunkeng.been.PictureBeen;
import com.rennonix.dunkeng.been.Review;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.linyg.diy.AdObject;
import com.rennonix.linyg.diy.DiyManager;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataModel {

	/**
	 * Shared banner list, refilled in place by parseBanner; holders of this reference see it
	 * cleared and refilled.
	 */
	public static ArrayList<BannerBean> adBannerLists;

	/**
	 * Missing user or update objects are skipped, so only the parts present in the reply change
	 * the uid and update info held by Common; a non-success status changes nothing.
	 */
	public static void parseInitApp(Context context, String jsonData) {
		if (!CommonUtil.isNull(jsonData)) {
			try {
				JSONObject rootJson = new JSONObject(jsonData);
				int status = rootJson.optInt("status");
				if (status == Config.REQUEST_SUCCESS) {
					JSONObject userJson = rootJson.optJSONObject("user");
					if (userJson != null) {
						Common.getInstance().setUid(context,
								userJson.optString("uid"));
					}
					JSONObject updateJson = rootJson.optJSONObject("update");
					if (updateJson != null) {
						Common.getInstance().setUpdate(
								updateJson.optString("updatecontent"),
								updateJson.optString("updateurl"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 段子
	 */
	public static ArrayList<ContentBeen> parseContentList(Context context, String jsonData) {
		// One ContentBeen per element of contents; absent keys fall back to an empty string or 0,
		// praise fills love, and the height is read from the key heigth.
		ArrayList<ContentBeen> contentLists = new ArrayList<ContentBeen>();
		if (CommonUtil.isNull(jsonData)) {
			return contentLists;
		}
		try {
			JSONObject rootJson = new JSONObject(jsonData);
			// optInt gives 0 when status is absent, so such a reply only passes if REQUEST_SUCCESS
			// is 0.
			int status = rootJson.optInt("status");
			if (status == Config.REQUEST_SUCCESS) {
				JSONArray jsonArray = rootJson.optJSONArray("contents");
				if (jsonArray != null && jsonArray.length() > 0) {
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject itemJson = jsonArray.optJSONObject(i);
						ContentBeen been = new ContentBeen();
						been.setId(itemJson.optString("id"));
						been.setContent(itemJson.optString("content"));
						been.setBigimage(itemJson.optString("bigimage"));
						been.setSmallimage(itemJson.optString("smallimage"));
						been.setWidth(itemJson.optInt("width"));
						been.setHeight(itemJson.optInt("heigth"));
						been.setTime(itemJson.optLong("create_time"));
						been.setLove(itemJson.optInt("praise"));
						been.setShare(itemJson.optInt("share"));
						been.setReview(itemJson.optInt("review"));
						been.setConllet(itemJson.optInt("collect"));
						contentLists.add(been);
					}
					// Returning here or at the end yields the same list; the opt getters do not
					// throw, so a body reaching the catch has added no items.
					return contentLists;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contentLists;
	}

	public static void parseBanner(Context context) {
	}

	/**
	 * 图片
	 */
	public static ArrayList<PictureBeen> parsePictureList(Context context,
			String jsonData) {
		// Same field mapping as parseContentList but into PictureBeen, with the collect count
		// stored through setRed, which insertContent later writes to the colloct column.
		ArrayList<PictureBeen> contentLists = new ArrayList<PictureBeen>();
		if (CommonUtil.isNull(jsonData)) {
			return contentLists;
		}
		try {
			JSONObject rootJson = new JSONObject(jsonData);
			int status = rootJson.optInt("status");
			if (status == Config.REQUEST_SUCCESS) {
				JSONArray jsonArray = rootJson.optJSONArray("contents");
				if (jsonArray != null && jsonArray.length() > 0) {
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject itemJson = jsonArray.optJSONObject(i);
						PictureBeen been = new PictureBeen();
						been.setId(itemJson.optString("id"));
						been.setContent(itemJson.optString("content"));
						been.setBigimage(itemJson.optString("bigimage"));
						been.setSmallimage(itemJson.optString("smallimage"));
						been.setWidth(itemJson.optInt("width"));
						been.setHeight(itemJson.optInt("heigth"));
						been.setTime(itemJson.optLong("create_time"));
						been.setLove(itemJson.optInt("praise"));
						been.setShare(itemJson.optInt("share"));
						been.setReview(itemJson.optInt("review"));
						been.setRed(itemJson.optInt("collect"));
						contentLists.add(been);
					}
					return contentLists;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contentLists;
	}

	/**
	 * 文章评论
	 */
	public static ArrayList<Review> parseReviews(Context context, String jsonData) {
		ArrayList<Review> reviews = new ArrayList<Review>();
		if (!CommonUtil.isNull(jsonData)) {
			try {
				JSONObject rootJson = new JSONObject(jsonData);
				int status = rootJson.optInt("status");
				if (status == Config.REQUEST_SUCCESS) {
					JSONArray jsonArray = rootJson.optJSONArray("reviews");
					if (jsonArray != null && jsonArray.length() > 0) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject itemJson = jsonArray.optJSONObject(i);
							Review r = new Review();
							r.setId(itemJson.optString("id"));
							r.setContent(itemJson.optString("content"));
							r.setTime(itemJson.optLong("create_time"));
							// optString gives an empty string for a missing username; when isNull
							// accepts it, the anonymous label from string resources is used
							// instead.
							String nickname = itemJson.optString("username");
							if (CommonUtil.isNull(nickname)) {
								nickname = context.getString(R.string.anonymous);
							}
							r.setAuthor(nickname);
							r.setAuthor_icon(itemJson.optString("icon"));
							reviews.add(r);
						}
						return reviews;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reviews;
	}

	/**
	 * Each element of images becomes a LoveImageBean with its numeric id and the two image URLs; a
	 * non-success status or empty array returns an empty list.
	 */
	public static ArrayList<LoveImageBean> parseLoveImage(Context context, String jsonData){
		ArrayList<LoveImageBean> images = new ArrayList<LoveImageBean>();
		if (!CommonUtil.isNull(jsonData)) {
			try {
				JSONObject rootJson = new JSONObject(jsonData);
				int status = rootJson.optInt("status");
				if (status == Config.REQUEST_SUCCESS) {
					JSONArray jsonArray = rootJson.optJSONArray("images");
					if (jsonArray != null && jsonArray.length() > 0) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject itemJson = jsonArray.optJSONObject(i);
							LoveImageBean ib = new LoveImageBean();
							ib.setId(itemJson.optInt("id"));
							ib.setBigimage_url(itemJson.optString("bigimage"));
							ib.setSmallimage_url(itemJson.optString("smallimage"));
							images.add(ib);
						}
						return images;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return images;
	}
	
	/**
	 * Maps each element of apps onto an APP, taking appname, appicon, apppackage, appdes and
	 * download_url into the bean's matching fields.
	 */
	public static ArrayList<APP> parseAPP(Context context, String jsonData){
		ArrayList<APP> adapps = new ArrayList<APP>();
		if (!CommonUtil.isNull(jsonData)) {
			try {
				JSONObject rootJson = new JSONObject(jsonData);
				int status = rootJson.optInt("status");
				if (status == Config.REQUEST_SUCCESS) {
					JSONArray jsonArray = rootJson.optJSONArray("apps");
					if (jsonArray != null && jsonArray.length() > 0) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject itemJson = jsonArray.optJSONObject(i);
							APP app = new APP();
							app.setId(itemJson.optString("id"));
							app.setName(itemJson.optString("appname"));
							app.setIcon(itemJson.optString("appicon"));
							app.setPackageName(itemJson.optString("apppackage"));
							app.setDescription(itemJson.optString("appdes"));
							app.setDownloadUrl(itemJson.optString("download_url"));
							adapps.add(app);
						}
						return adapps;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return adapps;
	}
	
	public static void parseBanner(Context context, String jsonData){
		// The shared list is created once and after that only cleared, never replaced, so an empty
		// body, a non-success status or a parse failure leaves it empty, not holding the previous
		// banners.
		if(adBannerLists==null){
			adBannerLists = new ArrayList<BannerBean>();
		}else {
			adBannerLists.clear();
		}

		if (!CommonUtil.isNull(jsonData)) {
			try {
				JSONObject rootJson = new JSONObject(jsonData);
				int status = rootJson.optInt("status");
				if (status == Config.REQUEST_SUCCESS) {
					JSONArray jsonArray = rootJson.optJSONArray("banner");
					if (jsonArray != null && jsonArray.length() > 0) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject itemJson = jsonArray.optJSONObject(i);
							BannerBean bb = new BannerBean();
							bb.setId(itemJson.optInt("id"));
							bb.setImage_url(itemJson.optString("image_url"));
							bb.setType(itemJson.optInt("type"));
							bb.setSkip_url(itemJson.optString("skip_url"));
							bb.setTitle(itemJson.optString("title"));
							adBannerLists.add(bb);
						}
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Keeps the ids whose praise (type 1) or collect (type 4) the server confirmed, as "#id#" in
	 * operator_love and operator_collect; type 2 and 5 drop them again.
	 */
	public static void parseOperator(Context context, String id, String jsonData) {
		try {
			JSONObject rootJson = new JSONObject(jsonData);
			int type = rootJson.optInt("type");
			if (rootJson.optInt("status") != Config.REQUEST_SUCCESS || type == 3) {
				return;
			}
			// Types up to 2 use the love key and all others the collect key; type 3 has already
			// returned.
			String key = type <= 2 ? "operator_love" : "operator_collect";
			SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
			// Removing #id# first means a repeat add cannot leave a duplicate, and the # marks
			// keep id 1 from matching inside #11#; with #7##9# stored and id 9, type 2 leaves #7#
			// and type 1 gives #7##9# again.
			String ids = sp.getString(key).replace("#" + id + "#", "");
			// Only types 1 and 4 append the id back; types 2 and 5, and any other type but 3,
			// leave it removed.
			sp.putString(key, type == 1 || type == 4 ? ids + "#" + id + "#" : ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/***********************database**********************/
	
	public static ArrayList<ContentBeen> getContentFromDB(Context context, int from, int limit) {
		// Rows come newest first from onSelectPage; cid goes back into the bean's id, and width
		// and height are not read because the table has no columns for them.
		ArrayList<ContentBeen> list = new ArrayList<ContentBeen>();
		ContentWorker worker = new ContentWorker(context);
		Cursor cursor = worker.onSelectPage(from, limit);
		try {
			if (null != cursor) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs and the list stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Each row has its own try with moveToNext in finally, so a row that fails to
					// read is skipped and the loop still advances.
					try {
						ContentBeen been = new ContentBeen();
						been.setId(cursor.getString(cursor .getColumnIndex(ContentWorker.CID)));
						been.setTime(cursor.getLong(cursor .getColumnIndex(ContentWorker.CREATE_TIME)));
						been.setContent(cursor.getString(cursor .getColumnIndex(ContentWorker.CONTETN)));
						been.setSmallimage(cursor.getString(cursor .getColumnIndex(ContentWorker.SMALLIMAGE)));
						been.setBigimage(cursor.getString(cursor .getColumnIndex(ContentWorker.BIGIMAGE)));
						been.setLove(cursor.getInt(cursor .getColumnIndex(ContentWorker.LOVE)));
						been.setShare(cursor.getInt(cursor .getColumnIndex(ContentWorker.SHARE)));
						been.setConllet(cursor.getInt(cursor .getColumnIndex(ContentWorker.COLLOCT)));
						been.setReview(cursor.getInt(cursor .getColumnIndex(ContentWorker.REVIEW)));
						list.add(been);
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even if reading threw, closing the cursor before the worker so neither stays
			// open.
			if (null != cursor) {
				cursor.close();
			}
			worker.onClose();
		}

		return list;
	}
	
	/**
	 * Returns the row id from onInsert; each call opens and closes its own worker.
	 */
	public static long addContentColloct(Context context, ContentBeen been) {
		LogUtil.v("addContentColloct");
		ContentWorker worker = new ContentWorker(context);
		long rowid = worker.insertContent(been);
		worker.onClose();
		return rowid;
	}
	/**
	 * Same as addContentColloct for a PictureBeen, using the insert overload that stores the red
	 * value as the collect count.
	 */
	public static long addContentCollection(Context context, PictureBeen been) {
		LogUtil.v("addContentCollection");
		ContentWorker worker = new ContentWorker(context);
		long rowid = worker.insertContent(been);
		worker.onClose();
		return rowid;
	}
	
	/**
	 * Pass the server id; all rows with that cid are removed.
	 */
	public static int delContentColloct(Context context, String cid){
		// Returns how many rows delete removed, 0 when no row has that cid.
		ContentWorker worker = new ContentWorker(context);
		int count = worker.delContent(cid);
		worker.onClose();
		return count;
	}

	/**
	 * Index 1 gets a fixed bean with a drawable resource as its image and returns at once; any
	 * other index asks DiyManager and returns null when it has no ad object.
	 */
	public static ContentBeen getAdContent(Context context, int index) {
		ContentBeen cb = null;
        if (index == 1) {
            cb = new ContentBeen();
            cb.setAdLocalImage(context.getResources().getDrawable(R.drawable.shengqian_icon));
            cb.setDownloadUrl("http://files.example/apk/sq.apk");
            cb.setPackageName("com.mile.zhuanqian");
            cb.setAdName("省钱助手");
            cb.setType(1);
            return cb;
        }
        
        AdObject object = DiyManager.getAdObject(context);
        if(object != null){
        	ArrayList<String> list = object.getScreenShortcuts();
            cb = new ContentBeen();
            cb.setAdId(object.getAdId());
            cb.setAdName(object.getAppName());
            cb.setAdContent(object.getAdText());
            cb.setPackageName(object.getPackageName());
            cb.setType(1);
            // The first screenshot becomes the big image; with no screenshots the app icon URL is
            // used instead.
            if (list.size() > 0){
            	cb.setBigimage(list.get(0));
            }else{
            	cb.setBigimage(object.getIconUrl());
            }
        }
        
		return cb;
	}
	/**
	 * Mirrors getAdContent but builds a PictureBeen, so the two methods must be changed together
	 * to stay alike.
	 */
	public static PictureBeen getAdPictureContent(Context context, int index) {
		PictureBeen cb = null;
        if (index == 1) {
            cb = new PictureBeen();
            cb.setAdLocalImage(context.getResources().getDrawable(R.drawable.shengqian_icon));
            cb.setDownloadUrl("http://files.example/apk/sq.apk");
            cb.setPackageName("com.mile.zhuanqian");
            cb.setAdName("省钱助手");
            cb.setType(1);
            return cb;
        }
        
        AdObject object = DiyManager.getAdObject(context);
        if(object != null){
        	ArrayList<String> list = object.getScreenShortcuts();
            cb = new PictureBeen();
            cb.setAdId(object.getAdId());
            cb.setAdName(object.getAppName());
            cb.setAdContent(object.getAdText());
            cb.setPackageName(object.getPackageName());
            cb.setType(1);
            if (list.size() > 0){
            	cb.setBigimage(list.get(0));
            }else{
            	cb.setBigimage(object.getIconUrl());
            }
        }
        
		return cb;
	}
}
