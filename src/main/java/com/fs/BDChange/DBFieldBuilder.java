/*
 * Builds the type and constraint text that follows each column name in DBChange.create. The type
 * comes from JField.field() when set, otherwise from the field's simple type name looked up in a
 * shared table, with the size put in for n. NOT NULL, a default and the DBKey text follow.
 */
package com.fs.BDChange;

import com.fs.JField.JField;

import java.lang.reflect.Field;
import java.sql.SQLException;

class DBFieldBuilder {

	/**
	 * Static and shared, so edits made through changeKeyValue affect every later create.
	 */
	private static String[][] table={
		{"byte","SMALLINT"},
		{"short","SMALLINT"},
		{"int","INTEGER"},
		{"long","BIGINT"},
		{"float","FLOAT"},
		{"double","DOUBLE"},
		{"Date","DATE"},
		{"byte[]","VARCHAR(n) FOR BIT DATA"},
		{"boolean","SMALLINT"},
		{"String","VARCHAR(n)"},
		{"BigDecimal","DECIMAL(10,n)"},
	};
	
	/**
	 * 更改键值
	 * @param key KEY
	 * @param value 值
	 */
	public final static void changeKeyValue(String key,String value){
		for(int rep=0;rep<table.length;rep++){
			if(table[rep][0].equalsIgnoreCase(key)){
				table[rep][1]=value;
				break;
			}
		}
	}
	
	public final static String fieldToString(Field field,JField f) throws SQLException
	{
		String type=field.getType().getSimpleName();
		String ret="";
		if(f.field().equals("")){
			for(String [] t:table){
				if(type.equalsIgnoreCase(t[0])){
					// Every lowercase n in the text is replaced: String with size 20 gives
					// VARCHAR(20). A type absent from the table gives no type text.
					if(f.size()!=0)
					 ret+=t[1].replace("n", ""+f.size());
					else
					  ret+=t[1];
				}
			}
		}else{
			if(f.size()>0)
			  ret+=f.field().replace("n", ""+f.size());
			else
			  ret+=f.field();
		}
		// Defaults are written only for NOT NULL columns. A String default is quoted, as in
		// default 'x'; other defaults are written unquoted.
		if(!f.isNull()){
			ret+=" NOT NULL";
			if(!f.defaultValue().equals("")){
				if(type.equals("String")){
					ret+=" default '"+f.defaultValue()+"'";
				}else{
					ret+=" default "+f.defaultValue();
				}
			}
		}
		if(f.key()!=DBKey.NONE){
			ret+=" "+DBKey.getString(f.key());
		}
		return ret;
	}
}
