/*
 * Creates and reads one SQLite table, "cg", whose rows are keyed by a unique guid. onCreate builds
 * the table through sccgb. CG_TXD first asks jlsfcz whether the guid exists, then inserts, updates
 * or deletes the row. CG_CX turns a condition written with T1–T5 placeholders into SQL, builds a
 * JSON array from the rows, and passes it to a page script through ShareFun.WebViewRunjs. Each
 * worker method catches its own exceptions and reports success only as a boolean.
 */
package com.normevex.shalijin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONObject;

public class MySQLiteOpenHelper extends SQLiteOpenHelper { 
	public static final String DATABASE_NAME = "YiBa.db"; 
	/**
	 * onUpgrade only logs, so raising this number runs no schema change on existing databases.
	 */
	public static final int VERSION = 1; 
	public static final String TABLE_NAME = "cg"; 
	public static final String ID = "id"; 
	public static final String TEXT = "text"; 
	public MySQLiteOpenHelper(Context context)  
	{ 
		super(context, DATABASE_NAME, null, VERSION); 
	} 
	
	//判断某个表是否存在
	public boolean tabbleIsExist(SQLiteDatabase db,String DataBaseName,String tableName){  
		    Log.e("tabbleIsExist","开始参数："+ DataBaseName+"  "+tableName);
		    boolean result = false; 
	        if(tableName == null){  
	            return false;  
	        }  
	        try {   
	                // sqlite_master has one row per table, so the count is 0 or 1. Only the
	                // trimmed name is bound as a parameter.
	                String sql_select_table = "select count(*) as c from sqlite_master where type ='table' and name =? "; //查询sqlite_master，表名加上trim，防止空格造成影响  
	                Cursor cTab = db.rawQuery(sql_select_table, new String[]{tableName.trim()});
	                if(cTab.moveToNext()){   
	                     int count = cTab.getInt(0);                 
	                     if(count>0){   
	                          result = true;   
	                          Log.e("tabbleIsExist","表存在：");
	                     }  
	                } 
	            } catch (Exception e) {  
	            }  
	        // A failed query is swallowed here, so false means either that the table is absent or
	        // that the query failed.
	        return result; 
	    } 

	//记录是否存在
	public boolean jlsfcz(SQLiteDatabase db,String tableName,String zdm,String zdz){  
		    Log.e("jssfcz","开始参数："+ tableName+"  "+zdm+"  "+zdz);
		    boolean result = false;  
	        try {   
	                // Only the value is bound. The table and column names are joined into the SQL
	                // text, so callers must pass real identifiers.
	                String SQL_Str = "select count(*) as c from "+tableName +" where "+zdm+" =? ";  
	                Log.e("jssfcz","SQL:"+ SQL_Str);
	                Cursor cur = db.rawQuery(SQL_Str, new String[]{zdz});
	                if(cur.moveToNext()){   
	                     int count = cur.getInt(0);    
	                     Log.e("jssfcz","数量:"+ String.valueOf(count));
	                     if(count>0){     
	                          result = true;  
	                          Log.e("jlsfcz","存在：");
	                     }  
	                } 
	            } catch (Exception e) {  
	            }  
	        Log.e("jssfcz","结束");
	        return result; 
	    } 
	
	//敏感字符串过滤函数
    public String StrFilter(String StrIn) 
    {
    	// Removes every single quote, double quote and backslash, e.g. O'Ne\"il becomes ONeil. A
    	// null input throws in replace, is caught, and null is returned.
    	String result = StrIn;
		try 
		{
			//彻底抛弃单引号，双引号，反斜杠等可以造成SQL注入的字符
			result=result.replace("'", "");
			result=result.replace("\"", "");
			result=result.replace("\\", "");
		} 
		catch (Exception e) 
		{
			result = StrIn;
		}
		return result;
		
	}
	
	//把值放进页面脚本的单引号字符串：转义反斜杠、单引号和换行，% 按 javascript: 地址转义
	private static String JsStr(String StrIn) 
	{
		// Backslashes are escaped first so the backslashes added for quotes and newlines are not
		// doubled. For example, a'b becomes a\'b and 50% becomes 50%25, since a javascript: URL is
		// percent-decoded before it runs.
		return StrIn.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("%", "%25");
	}
	
	//创建CG表
	public boolean sccgb(SQLiteDatabase db){  
        boolean result = false; 
        try {                 	       
            //SQL建表语句	
    		final String str_sql2 =     		
    	    "CREATE TABLE "+TABLE_NAME+ 				
    			"("+
    			//主键ID
    			"ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
				
				//GUID
    			" guid  VARCHAR( 50 )   UNIQUE DEFAULT ( '' )," +				
				
    			// 功能名称
    			"GNMC  VARCHAR( 500 )  DEFAULT ( '' )," +
    			
    			//功能字母库
    			" GNZMK VARCHAR( 500 )  DEFAULT ( '' )," +
    			
    			"PID   VARCHAR( 500 )  DEFAULT ( '' )," +
    			
    			" ZT    VARCHAR( 500 )  DEFAULT ( '' )," +	
    			
    			
    			"NR    TEXT            DEFAULT ( '' )," +    
    			" NRYW    TEXT            DEFAULT ( '' )"  +    			
				 
    			" )"; 				 
    		// There is no IF NOT EXISTS, so on an existing table this throws and sccgb returns
    		// false. The UNIQUE guid column allows at most one row per guid.
    		db.execSQL(str_sql2);       	
         result = true;   
        } catch (Exception e) {  
        	result = false;
        }  
        return result; 
    }  
	
	

	
	//修改CG表
	/*
	传入参数说明：
	传入参数	类型	说明
	czbj	必填	unicode字符串	操作标记（1：表示新增、修改  ；2：表示删除）
	guid	必填	unicode字符串	全局唯一标识码
	cgnr	非必填	unicode字符串	操作表的具体数据，格式：GNMC|||GNZMK|||PID|||ZT|||NR 
	
	
	*/
	public boolean CG_TXD(SQLiteDatabase db,String czbj,String guid,String cgnr)  
	{  
		Log.e("CG_TXD","开始参数"+"  czbj："+czbj+"   guid:"+guid+"   cgnr:"+cgnr);
	   boolean result = false;   
	   try 
	   { 
			//判断是否需要添加
		    boolean jlcz = jlsfcz(db,TABLE_NAME,"guid",guid); //存在true   不存在false
		    
			//如果是新增或修改操作  
	        if(czbj.equals("1"))
	        {
	        	Log.e("CG_TXD","添加/修改操作开始");
				String SQL_Str;
				String GNMC;  // 功能名称
				String GNZMK; //功能字母库
				String PID;
				String ZT;
				String NR;     //内容
				  
				// cgnr needs at least four "|||" separators. "A|||B|||C|||D|||E" gives GNMC=A,
				// GNZMK=B, PID=C, ZT=D, NR=E, and NR keeps any later "|||". With fewer separators,
				// indexOf returns -1, substring throws, and the method returns false.
				String cgnr_Sub = cgnr.trim();  
	        	int pos = cgnr_Sub.indexOf("|||");
	        	Log.e("CG_TXD","位置："+String.valueOf(pos));
	        	GNMC = cgnr_Sub.substring(0, cgnr_Sub.indexOf("|||"));
	        	cgnr_Sub = cgnr_Sub.substring(cgnr_Sub.indexOf("|||")+3);
	        	GNZMK = cgnr_Sub.substring(0, cgnr_Sub.indexOf("|||"));
	        	cgnr_Sub = cgnr_Sub.substring(cgnr_Sub.indexOf("|||")+3);
	        	PID = cgnr_Sub.substring(0, cgnr_Sub.indexOf("|||"));
	        	cgnr_Sub = cgnr_Sub.substring(cgnr_Sub.indexOf("|||")+3);
	        	ZT = cgnr_Sub.substring(0, cgnr_Sub.indexOf("|||"));
	        	cgnr_Sub = cgnr_Sub.substring(cgnr_Sub.indexOf("|||")+3);    	        	
	        	NR = cgnr_Sub;
	     
	        	
	       	    Log.e("CG_TXD","GNMC:"+ GNMC+"  GNZMK:"+GNZMK+"  PID:"+PID+"  ZT:"+ZT+"  NR:"+NR);
	       	    //没有则添加
	       	    if(!jlcz)
	       	    {
					// NRYW is set to an empty string on both insert and update, so earlier NRYW
					// content is lost on every write.
					SQL_Str = "INSERT INTO "+TABLE_NAME +" (guid,GNMC,GNZMK,PID,ZT,NR,NRYW) values (?,?,?,?,?,?,?)"; 
				    db.execSQL(SQL_Str, new Object[]{guid,GNMC,GNZMK,PID,ZT,NR,""});  
				    Log.e("CG_TXD","添加SQL:"+ SQL_Str);
	       	    }
	       	    else
	       	    {
	       	    	String SQL_Str1 = "UPDATE "+TABLE_NAME+" SET GNMC=?,GNZMK=?,PID=?,ZT=?,NR=?,NRYW=? WHERE guid=? ";
	       	    	db.execSQL(SQL_Str1, new Object[]{GNMC,GNZMK,PID,ZT,NR,"",guid});  
	       	    	Log.e("CG_TXD","修改SQL:"+ SQL_Str1);
	       	    }
	       	    Log.e("CG_TXD","添加/修改操作结束");
	        }  
	        
	        //如果是删除操作  
	        if(czbj.equals("2"))
	        {
	        	Log.e("CG_TXD","删除操作开始");
				String SQL_Str;
				SQL_Str = "DELETE FROM "+TABLE_NAME +" WHERE guid=? ";
				Log.e("CG_TXD","删除SQL:"+ SQL_Str);
				if(SQL_Str.length()>0)
				{
					db.execSQL(SQL_Str, new Object[]{guid});    
				}
				Log.e("CG_TXD","删除操作结束");
			} 
	     	// This is reached for any czbj. A value other than "1" or "2" changes nothing and
	     	// still returns true. A null czbj throws and returns false.
	     	result = true;    
	      
	   } catch (Exception e) {    
		   result = false; 
	   }    
	   Log.e("CG_TXD","结束");
	   return result; 
	}  
	
	
	//查询CG表
	/*
	传入参数说明：
	传入参数	类型	说明
	cxtj	非必填	unicode字符串	查询的条件，格式为 T1='AAA' or T2='BBB' and T3= 'CCC
	
	tjgjz	非必填	unicode字符串	  指定的条件关键字，格式为 T1|||T2|||T3|||T4|||T5
	
	tzhs	必填	unicode字符串	结果的回调函数名称
	
	cxguid	非必填	unicode字符串	查询的唯一标识GUID
	*/
	public boolean CG_CX(SQLiteDatabase db,String cxtj,String tjgjz,String tzhs,String cxguid)  
    {  
      Log.e("CG_CX","开始参数"+"  cxtj："+ cxtj+"   tjgjz:"+tjgjz+"   tzhs:"+tzhs+"   cxguid:"+cxguid);
      boolean result = false;   
      try      
      {   
          //把T1|||T2|||T3|||T4|||T5 替换数据表的字段名称guid|||GNMC|||GNZMK|||PID|||ZT
    	  String cxtj_Pro = cxtj.trim();    	  
    	  // The keyword list is upper-cased and split on the literal "|||", with the pipes escaped
    	  // because split takes a regex.
    	  String tjgjz_Pro = tjgjz.toUpperCase().trim();
    	  String[] tjgjz_Strs = tjgjz_Pro.split("\\|\\|\\|");
    	  for (int i = 0; i < tjgjz_Strs.length; i++)
    	  {
			String tjgjz_item = tjgjz_Strs[i];
			//替换查询条件中的关键字，例如，把"T1"替换为表的字段名称guid
			if(tjgjz_item.toUpperCase().equals("T1")) cxtj_Pro = cxtj_Pro.replaceAll("(?i)"+tjgjz_item, "guid");
			if(tjgjz_item.toUpperCase().equals("T2")) cxtj_Pro = cxtj_Pro.replaceAll("(?i)"+tjgjz_item, "GNMC");
			if(tjgjz_item.toUpperCase().equals("T3")) cxtj_Pro = cxtj_Pro.replaceAll("(?i)"+tjgjz_item, "GNZMK");
			if(tjgjz_item.toUpperCase().equals("T4")) cxtj_Pro = cxtj_Pro.replaceAll("(?i)"+tjgjz_item, "PID");
			if(tjgjz_item.toUpperCase().equals("T5")) cxtj_Pro = cxtj_Pro.replaceAll("(?i)"+tjgjz_item, "ZT");
		  }
    	  
    	  //形成SQL语句 
          String sql_Str = "SELECT guid,GNMC,GNZMK,PID,ZT,NR FROM "+TABLE_NAME ;          
          // A blank condition selects every row. Otherwise the mapped text goes into the WHERE
          // clause unchanged, with no bound arguments.
          if(cxtj_Pro.length()>0) sql_Str = sql_Str +" WHERE "+cxtj_Pro;

          Log.e("CG_CX","查询SQL语句："+ sql_Str );
          Cursor cur = db.rawQuery(sql_Str, null);  
          String jSON_Sub_Str = "";                          
          if (cur != null)   
          {   
              while(cur.moveToNext()) 
              {   
                  // Each row becomes {T1..T6} mapped to guid, GNMC, GNZMK, PID, ZT and NR in
                  // SELECT order. JSONObject.quote escapes each value for JSON.
                  jSON_Sub_Str = jSON_Sub_Str + "{\"T1\": "+JSONObject.quote(cur.getString(0))+",\"T2\": "+JSONObject.quote(cur.getString(1))+"," 
                                              + "\"T3\": "+JSONObject.quote(cur.getString(2))+",\"T4\": "+JSONObject.quote(cur.getString(3))+"," 
                                              + "\"T5\": "+JSONObject.quote(cur.getString(4))+",\"T6\": "+JSONObject.quote(cur.getString(5))+"},";
              }                     
          }
          //把JSON字符串连接为最终JSON字符串并执行WEBVIEW函数
          if(jSON_Sub_Str.length()>0) jSON_Sub_Str = jSON_Sub_Str.substring(0,jSON_Sub_Str.length()-1); //去掉最后的逗号          
          // With no rows the string stays empty, so the result is "[]".
          Log.e("CG_CX","处理后jSON_Sub_Str："+ jSON_Sub_Str );
          String jSON_Str = "["+jSON_Sub_Str+"]";
          
          String js="javascript:var val_JSON ='"+jSON_Str+"';array_func("+cxguid+",val_JSON);";
          // tzhs is inserted as a raw function name, while cxguid and the JSON are escaped for
          // single quotes. Example: javascript:cb('g1','[{"T1": "g1",...}]');. A null cxguid
          // throws in JsStr and the method returns false.
          ShareFun.WebViewRunjs("javascript:"+tzhs+"('"+JsStr(cxguid)+"','"+JsStr(jSON_Str)+"');");
          result = true;   
      } catch (Exception e) {   
       result = false;   
      }  
      Log.e("CG_CX","结束");
      return result;    
    }  

	
 
	@Override 
	public void onCreate(SQLiteDatabase db)  
	{ 
		Log.e("MySQLiteOpenHelper onCreate","开始");
		// The result is ignored, so a failed create only leaves the table missing. Later calls
		// then fail inside their own try blocks.
		sccgb(db);
    	Log.e("MySQLiteOpenHelper onCreate","结束");
	}
    
 
	@Override 
	//数据库版本变化时调用
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
	{ 
		// Nothing is migrated here. Any schema change needs a new table or a fresh install.
		Log.e("Himi","onUpgrade");
	} 


}
