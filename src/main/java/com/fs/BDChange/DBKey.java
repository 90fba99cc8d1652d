/*
 * Maps the JField key codes NONE, IDENTITY, PRIMARY and UNIQUE to the constraint text that
 * DBFieldBuilder appends. The setters replace that text for all later calls, and any other code
 * throws SQLException.
 */
package com.fs.BDChange;

import java.sql.SQLException;

public class DBKey {
	public static final int NONE = 0;
	public static final int IDENTITY = 1;
	public static final int PRIMARY = 2;
	public static final int UNIQUE = 3;

	private static String identity="PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
	private static String primary="PRIMARY KEY";
	private static String unique="UNIQUE";

	public static String getString(int key) throws SQLException
	{
		switch(key){
		case NONE:return "";
		case IDENTITY:return identity;
		case PRIMARY:return primary;
		case UNIQUE:return unique;
		}
		throw new SQLException("KEY:"+key+" 不支持类型！");
	}
	
	public static void setIdentity(String identity){
		DBKey.identity=identity;
	}
	
	public static void setPrimary(String primary){
		DBKey.primary=primary;
	}
	
	public static void setUnigue(String unique){
		DBKey.unique=unique;
	}
	
}
