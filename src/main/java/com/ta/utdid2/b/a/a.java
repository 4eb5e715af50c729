/*
 * Stages string edits to the SharedPreferences file named by account and writes them on commit.
 * Edits go to one editor that is created lazily. The key "t" is reserved for the commit timestamp,
 * so callers cannot write or remove it.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.ta.utdid2.a.a.f;

public class a {
	
	public a(Context context,String rid,String account,boolean isSigleOp,boolean adler) {
		this.e = adler;
		this.a_5 = account;
		this.mContext = context;
		this.a = null;
		if(context != null) {
			this.a = context.getSharedPreferences(account,0);
		}
	}
	
	private SharedPreferences.Editor a_4 = null;
	// when set, commit() does not store the "t" timestamp
	private boolean e;
	private SharedPreferences a = null;
	private String a_5;
	private Context mContext;
	
	/**
	 * Creates the editor only when preferences exist, so with a null Context every edit is
	 * dropped.
	 */
	private void a() {
		if(this.a_4 == null && this.a != null) {
			this.a_4 = this.a.edit();
		}
	}
	
	public void putString(String key,String value) {
		// A key that f.a rejects, or the key "t", is ignored.
		if (!f.a(key) && !key.equals("t")) {
			if(a_4 == null) {
				a();
			}
			if(a_4 != null) {
				a_4.putString(key, value);
			}
		}
	}
	
	public void remove(String key) {
		if (!f.a(key) && !key.equals("t")) {
			if(a_4 == null) {
				a();
			}
			if(a_4 != null) {
				a_4.remove(key);
			}
		}
	}
	
	public boolean commit() {
		long currentTimeMillis = System.currentTimeMillis();
		boolean isOK = false;
		if(a_4 != null) {
			if(!e && a != null) {
				a_4.putLong("t", currentTimeMillis);
			}
			isOK = a_4.commit();
		}else {
			// With no staged edits, commit writes nothing and returns true.
			isOK = true;
		}
		
		if(a != null && mContext != null) {
			// The preferences are fetched again after each commit.
			a =  mContext.getSharedPreferences(a_5, 0);
		}
		
		return  isOK;
	}
	
	public String getString(String key) {
		if(this.a != null) {
			String defaultValue = this.a.getString(key, "");
			// A value that f.a rejects comes back as "", the same as a missing key.
			if(!f.a(defaultValue)) {
				return defaultValue;
			}
		}
		return "";
	}
	
	
	
}
