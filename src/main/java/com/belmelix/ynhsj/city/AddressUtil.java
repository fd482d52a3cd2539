/*
 * Loads a province, city and zone hierarchy from a SQLite file into lists of Cityinfo, either all
 * at once into the App instance's fields or one level at a time by parent id. initAddressDate
 * walks every province row, then its cities in T_City, then each city's zones in T_Zone, filling
 * province_list, city_map keyed by province id and couny_map keyed by city id. The name-based
 * lookups open the database at App.pathDB, resolve a province id, then a city id within that
 * province, then list zone names. Each method opens and closes its own connection and logs
 * failures under one tag instead of throwing.
 */
package com.belmelix.ynhsj.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.utils.StringUtils;
import com.belmelix.ynhsj.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class AddressUtil {

	/**
	 * 读取省/市/县数据并缓存到内存
	 */
	public static void initAddressDate(Context context) {
		// The load runs only while any of the three caches is null, so once all are set, later
		// calls return at once.
		if(App.getInstance().province_list == null || App.getInstance().city_map == null || App.getInstance().couny_map==null){
			String db_path = context.getFilesDir().getAbsolutePath()+"/province_city_zone.db";//获取数据库路径
			File f = new File(db_path);
			String sql = "select ProSort ,ProName from T_Province ";
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				List<Cityinfo> province_list = new ArrayList<Cityinfo>();
				HashMap<String,List<Cityinfo>> city_map = new HashMap<String,List<Cityinfo>>();
				HashMap<String,List<Cityinfo>> couny_map = new HashMap<String,List<Cityinfo>>();
				// openOrCreateDatabase creates an empty file if none exists, in which case the
				// query throws, the error is logged and nothing is cached.
				db = SQLiteDatabase.openOrCreateDatabase(f, null);
		      	cursor = db.rawQuery(sql, null);
		      	while (cursor.moveToNext()) {
		      		Cityinfo cityinfo = new Cityinfo();
		      		cityinfo.setCity_name(cursor.getString(1));
		      		cityinfo.setId(cursor.getInt(0)+"");
		      		//获取省份id
		      		String ProID = cursor.getInt(0)+"";
		      		province_list.add(cityinfo);
		      	    //-------查询城市列表 start----------
		    		Cursor city_cursor = null;
		    		String sql_city = "select CitySort,CityName  from T_City where ProID= "+ cursor.getInt(0);
		    		List<Cityinfo> city_list = new ArrayList<Cityinfo>();
		    		try {
		    			city_cursor = db.rawQuery(sql_city, null);
			    		while (city_cursor.moveToNext()) {
			    			Cityinfo city_info = new Cityinfo();
			    			city_info.setCity_name(city_cursor.getString(1));
			    			city_info.setId(city_cursor.getInt(0)+"");
			    			// This city id is both the couny_map key and the CityID filter for the
			    			// zone query.
			    			String CityID = city_cursor.getInt(0)+"";
			    			city_list.add(city_info);
			    			// ---查询县/区 start----------
			    			Cursor couny_cursor = null;
			    			String sql_couny = "select ZoneID,ZoneName  from T_Zone where CityID= "+CityID;
				    		List<Cityinfo> couny_list = new ArrayList<Cityinfo>();
				    		try {
				    			couny_cursor = db.rawQuery(sql_couny, null);
				    			// 最后一条放在首位，其余按顺序排在后面，末尾重复的一条再移除
				    			Cityinfo cityinfoz = new Cityinfo();
				    			// If a city has no zones, moveToLast returns false and getString
				    			// throws, so the inner catch logs it and that city gets no
				    			// couny_map entry, while it stays in city_list.
				    			couny_cursor.moveToLast();
		                		cityinfoz.setCity_name(couny_cursor.getString(1));
		                		cityinfoz.setId(couny_cursor.getInt(0)+"");
		                		couny_list.add(cityinfoz);
		                		couny_cursor.moveToFirst();
		                		Cityinfo cityinfo_all = new Cityinfo();
		                		cityinfo_all.setCity_name(couny_cursor.getString(1));
		                		cityinfo_all.setId(couny_cursor.getInt(0)+"");
		                		couny_list.add(cityinfo_all);
		                		while (couny_cursor.moveToNext()) {
				    				Cityinfo couny_info = new Cityinfo();
				    				couny_info.setCity_name(couny_cursor.getString(1));
				    				couny_info.setId(couny_cursor.getInt(0)+"");
				    				couny_list.add(couny_info);
				    			}
		                		couny_list.remove(couny_list.size()-1);
				    			couny_map.put(CityID,couny_list);
				    			//加入内存中
				    			App.getInstance().couny_map = couny_map;
				    		} catch (Exception e) {
				    			Log.d("WineStock", "getAreaByPid:"+e.getMessage());
				    		}finally{
				    			if(couny_cursor!=null){
				    				couny_cursor.close();
				    			}
				    		}
			    		}
			    		// This line is skipped when the city query throws, so that province then
			    		// has no city_map key.
			    		city_map.put(ProID, city_list);
				    	App.getInstance().city_map = city_map;
		    		} catch (Exception e) {
		    			Log.d("WineStock", "getCityByPid:"+e.getMessage());
		    		}finally{
		    			if(city_cursor!=null){
		    				city_cursor.close();
		    			}
		    		}
		    		//-------查询城市列表 end----------
		      	}
		      	// The province list is published last, so if the province query fails it stays
		      	// null and the next call reloads everything.
		      	App.getInstance().province_list = province_list;
			} catch (Exception e) {
				Log.d("WineStock", "getProvince:"+e.getMessage());
			}finally{
				if(cursor!=null){
				cursor.close();
				}
				if(db!=null){
					db.close();
				}
			}
		}
	}
	
	/**
	 * 查询所有的省/市
	 *@param file 数据库
	 */
	public static List<Cityinfo> getProvince(File file){
		String sql = "select ProSort ,ProName from T_Province ";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Returns an empty list, not null, when the file cannot be opened or queried.
		List<Cityinfo> province_list = new ArrayList<Cityinfo>();
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
	      	cursor = db.rawQuery(sql, null);
	      	while (cursor.moveToNext()) {
	      		Cityinfo cityinfo = new Cityinfo();
	      		cityinfo.setCity_name(cursor.getString(1));
	      		cityinfo.setId(cursor.getInt(0)+"");
	      		province_list.add(cityinfo);
	      	}
		} catch (Exception e) {
			Log.d("WineStock", "getProvince:"+e.getMessage());
		}finally{
			if(cursor!=null){
			cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
      return province_list;
	}
	
	/**
	 * 根据父ID查询下级市
	 *@param pid 父id
	 */
	@SuppressWarnings("finally")
	public static List<Cityinfo> getCityByPid(String pid,File file){
		// The pid text is joined into the SQL as-is, so it must be a plain numeric id for the
		// query to run.
		String sql = "select CitySort,CityName  from T_City where ProID= "+pid;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Cityinfo> city_list = new ArrayList<Cityinfo>();
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
    		cursor = db.rawQuery(sql, null);
    		while (cursor.moveToNext()) {
    			Cityinfo city_info = new Cityinfo();
    			city_info.setCity_name(cursor.getString(1));
    			city_info.setId(cursor.getInt(0)+"");
    			city_list.add(city_info);
    		}
		} catch (Exception e) {
			Log.d("WineStock", "getCityByPid:"+e.getMessage());
		}finally{
			if(cursor!=null){
			cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return city_list;
		
	}
	/**
	 * 根据父ID查询应级县或区
	 *@param pid 父id
	 */
	@SuppressWarnings("finally")
	public static List<Cityinfo> getAreaByPid(String pid,File file){
		String sql = "select ZoneID,ZoneName  from T_Zone where CityID= "+pid;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Unlike getProvince and getCityByPid, this returns null when opening or querying fails,
		// and an empty list when the city has no zones.
		List<Cityinfo> city_list = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
	    	cursor = db.rawQuery(sql, null);
	    	city_list = new ArrayList<Cityinfo>();
	    	while (cursor.moveToNext()) {
	    		Cityinfo city_info = new Cityinfo();
	    		city_info.setCity_name(cursor.getString(1));
	    		city_info.setId(cursor.getInt(0)+"");
	    		city_list.add(city_info);
	    	}
		} catch (Exception e) {
			Log.d("WineStock", "getAreaByPid:"+e.getMessage());
		}finally{
			if(cursor!=null){
			cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return city_list;
		
	}
	
	/**
	 * 根据省名查询id
	 *@param 省名
	 */
	@SuppressWarnings("finally")
	public static String getProvinceIdByName(String proname){
		File file = new File(App.getInstance().pathDB);
		// The bound pattern is wrapped in % wildcards, so any province whose name contains the
		// argument matches.
		String sql = "select ProSort from T_Province where ProName like ?";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String proId = "";
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
	    	cursor = db.rawQuery(sql, new String[]{"%"+proname+"%"});
	    	// Each matching row overwrites proId, so the last match wins, and the result stays ""
	    	// when nothing matches or the query fails.
	    	while (cursor.moveToNext()) {
	    		proId = cursor.getInt(0)+"";
	    	}
		} catch (Exception e) {
			Log.d("WineStock", "getAreaByPid:"+e.getMessage());
		}finally{
			if(cursor!=null){
			cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return proId;
	}
	/**
	 * 根据市名查询id
	 *@param 市名
	 */
	@SuppressWarnings("finally")
	public static String getCityIdByName(String cityname,String proid){
		File file = new File(App.getInstance().pathDB);
		// The proid is joined into the SQL text. An empty id from a failed province lookup leaves
		// "ProID=" with no value, which throws, is logged and yields "".
		String sql = "select CitySort from T_City where CityName like ? and ProID="+proid;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String cityId = "";
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
	    	cursor = db.rawQuery(sql, new String[]{"%"+cityname+"%"});
	    	// As with provinces, the last matching city wins.
	    	while (cursor.moveToNext()) {
	    		cityId = cursor.getInt(0)+"";
	    	}
		} catch (Exception e) {
			Log.d("WineStock", "getAreaByPid:"+e.getMessage());
		}finally{
			if(cursor!=null){
			cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return cityId;
	}
	
	/**
	 * 根据省名，市名查询下级
	 *@param 省名
	 */
	@SuppressWarnings("finally")
	public static List<String> getAreaByParent(String proname,String cityname){
		File file = new File(App.getInstance().pathDB);
		// The province is resolved first because its id narrows the city search to that province.
		String provinceid = getProvinceIdByName(proname);
		String cityid = getCityIdByName(cityname,provinceid);
		// When StringUtils.isNull flags the city id, no zone query runs and the method returns
		// null.
		if(!StringUtils.isNull(cityid)){
			String sql = "select ZoneName from T_Zone where CityID= "+cityid;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<String> area_list=null;
			try {
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				cursor = db.rawQuery(sql, null);
				// The list is created only after the query succeeds, so a failed open or query
				// returns null, while a city with no zones returns an empty list.
				area_list = new ArrayList<String>();
				while (cursor.moveToNext()) {
					area_list.add(cursor.getString(0));
				}
			} catch (Exception e) {
				Log.d("WineStock", "getAreaByPid:"+e.getMessage());
			}finally{
				if(cursor!=null){
					cursor.close();
				}
				if(db!=null){
					db.close();
				}
			}
			return area_list;
			
		}
		return null;
		
	}
}
