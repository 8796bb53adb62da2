package com.selvomex.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static  String TAG = "DatabaseHelper";
	private  final static String DATABASE_NAME = "kc2011b.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing kc2011b.db, which drops
	 * tables and their rows.
	 */
	private  final static int DATABASE_VERSION = 9 ;
	private Context mcontext = null;
	private String msql = null;
	private String mtable = null;
//	 Create a new DatabaseHelper
	 public DatabaseHelper(Context context,String sql,String table) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mcontext = context;
		msql = sql;
		mtable = table;
		Log.i(TAG, "DatabaseHelper construct....");
	}
	 
//	Create the table if it does not already exist
	 @Override
	 public void onCreate(SQLiteDatabase db) {
		 try{
			 Log.i(TAG, "creat msql="+msql);
			 db.execSQL(msql);
		 }catch(SQLException e){
			    e.printStackTrace();
		 }
	 }
//	Called when upgrading the database version.
//	When upgrading the database, we don't try
//	            to preserve any existing data. 
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion ) {
	    Log.i(TAG, "newVersion="+newVersion+" oldVersion="+oldVersion);
	    if(newVersion> oldVersion)
	    {
	    	 try
	  	    {
	  	    	Log.i(TAG, "onUpgrade....mtable="+mtable);
	  	    	db.execSQL("DROP TABLE IF EXISTS "+mtable);
	  	    	Log.i(TAG, "onUpgrade....mtable=kccallrecord");
	  	    	db.execSQL("DROP TABLE IF EXISTS kccallrecord");
	  	    }
	  	    catch(Exception e)
	  	    {
	  	    	e.printStackTrace();
	  	    }
	    }
	    onCreate(db);
	    }

}
