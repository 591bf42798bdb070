/*
 * Wraps the app's default SharedPreferences with typed getters and setters. Each int-key overload
 * turns a string resource id into the key text and calls the String overload. Setters share one
 * editor and commit after every put, so each write is saved before the call returns. Missing keys
 * read as false, Color.BLACK, 0, 0 or the empty string.
 */
package uplay.SMSCenter.Preferences_A;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class Preferences{
	
	private SharedPreferences SendPref;
	private Context context;
	private SharedPreferences.Editor editor;
	
	public Preferences(Context c){
		context = c;
		SendPref = PreferenceManager.getDefaultSharedPreferences(context);
		// This single editor, made once here, serves every setter.
		editor = SendPref.edit();
	}
	
	public void setBoolean(int key,boolean state){
		setBoolean(context.getResources().getString(key), state);
	}
	public void setBoolean(String key,boolean state){
		editor.putBoolean(key, state);
		editor.commit();
	}
	/**
	 * Unlike the other String getters, this reads the instance fetched in the constructor rather
	 * than fetching the default preferences again.
	 */
	public boolean getBoolean(String key){
		return SendPref.getBoolean(key, false);
	}
	public boolean getBoolean(int key){
		return getBoolean(context.getResources().getString(key));
	}
	public void setString(String key,String str){
		editor.putString(key, str);
		editor.commit();
	}
	
	public void setInt(int key,int str){
		setInt(context.getResources().getString(key), str);
	}
	
	public void setInt(String key,int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void setFloat(int key,float value){
		setFloat(context.getResources().getString(key), value);
	}
	
	public void setFloat(String key,float value){
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public void setColor(int key,int color){
		setColor(context.getResources().getString(key), color);
	}
	
	/**
	 * Colors are stored as plain ints, so getInt on the same key reads them too, but with a
	 * default of 0 instead of Color.BLACK.
	 */
	public void setColor(String key,int color){
		editor.putInt(key, color);
		editor.commit();
	}
	
	public int getColor(int id){
		return getColor(context.getResources().getString(id));
	}
	
	public int getColor(String key){
		// The default preferences are fetched again on each read, and the result replaces the held
		// instance.
		SendPref = PreferenceManager.getDefaultSharedPreferences(context);
		return SendPref.getInt(key, Color.BLACK);
	}
	
	public int getInt(int key){
		return getInt(context.getResources().getString(key));
	}
	
	public int getInt(String key){
		SendPref = PreferenceManager.getDefaultSharedPreferences(context);
		return SendPref.getInt(key, 0);
	}
	
	public float getFloat(int key){
		return getFloat(context.getResources().getString(key));
	}
	
	public float getFloat(String key){
		SendPref = PreferenceManager.getDefaultSharedPreferences(context);
		return SendPref.getFloat(key, 0);
	}
	
	public String getString(int key){
		return getString(context.getResources().getString(key));
	}
	
	public String getString(String key){
		SendPref = PreferenceManager.getDefaultSharedPreferences(context);
		return SendPref.getString(key, "");
	}
}
