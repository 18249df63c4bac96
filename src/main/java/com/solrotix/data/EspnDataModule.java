/*
 * Process-wide store for the swid, blue and red cookie, auth and username strings, plus a shared
 * Jackson mapper and a parse-error dialog. Each value is cached in a field and backed by one
 * private SharedPreferences file. Getters refill a field from disk when it is empty (or "{}" for
 * all but the username). Setters normalise the value, cache it and commit it synchronously.
 * isUserLoggedIn reads the same fields and reloads them from disk when the swid or both cookies
 * are missing, so it agrees with whatever the setters last stored.
 */
package com.solrotix.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.solrotix.datamodule.R;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class EspnDataModule {

    /**
     * Name of the single preferences file that holds every value below; all getters and setters
     * must use it so they see the same data.
     */
    protected static final String SHARED_PREFS = "com.solrotix.data.DataModule.SHARED_PREFS";

    /**
     * Keys within that file, one per cached field.
     */
    protected static final String SWID = "com.solrotix.data.DataModule.SWID";
    protected static final String BLUE_COOKIE = "com.solrotix.data.DataModule.BLUE_COOKIE";
    protected static final String ESPN_AUTH = "com.solrotix.data.DataModule.ESPN_AUTH";
    protected static final String RED_COOKIE = "com.solrotix.data.DataModule.RED_COOKIE";
    protected static final String ALERT_DATA = "com.solrotix.data.DataModule.ALERT_DATA";
    protected static final String USERNAME = "com.solrotix.data.DataModule.USERNAME";

    // Singleton
    protected static EspnDataModule sDataModule;
    /**
     * Shared by both JSON helpers; configured once in the constructor.
     */
    protected final ObjectMapper mJsonObjectMapper = new ObjectMapper();
 
    // Cached values
    protected String mSwid;
    /**
     * Each field starts null, so the first getter call always reads from disk; the setters and
     * isUserLoggedIn also write these fields.
     */
    protected String mBlueCookie;
    protected String mRedCookie;
    protected String mEspnAuth;
    protected String mUsername;

    /**
     * Access to the singleton data module
     */
    public static EspnDataModule getInstance() {
        // double check lock
        if (sDataModule == null) {
            // The re-check inside the class lock keeps two threads that both saw null on a first
            // call from each creating an instance.
            synchronized (EspnDataModule.class) {
                if (sDataModule == null) {
                    sDataModule = new EspnDataModule();
                }
            }
        }
        return sDataModule;
    }

    protected EspnDataModule() {
    	// Lets JSON with fields the target class lacks deserialize instead of throwing.
    	mJsonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public String getBlueCookie(Context context) {
        // "{}" is treated like empty, so an empty-object placeholder in the cache triggers a
        // reload rather than being returned as a real cookie.
        if (TextUtils.isEmpty(mBlueCookie) || mBlueCookie.equalsIgnoreCase("{}")) {
        	mBlueCookie = context.getApplicationContext()
	                .getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE)
	                .getString(EspnDataModule.BLUE_COOKIE, "");	
        }
        return mBlueCookie;		
    }

    public String getEspnAuth(Context context) {
        if (TextUtils.isEmpty(mEspnAuth) || mEspnAuth.equalsIgnoreCase("{}")) {
            mEspnAuth = context.getApplicationContext()
                    .getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE)
                    .getString(EspnDataModule.ESPN_AUTH, "");   
        }
        return mEspnAuth;      
    }

    public String getRedCookie(Context context) {
        if (TextUtils.isEmpty(mRedCookie) || mRedCookie.equalsIgnoreCase("{}")) {
        	mRedCookie = context.getApplicationContext()
                    .getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE)
                    .getString(EspnDataModule.RED_COOKIE, "");   
        }
        return mRedCookie;      
    }

    public String getSwid(Context context) {
        if (TextUtils.isEmpty(mSwid) || mSwid.equalsIgnoreCase("{}")) {
        	// Unlike the cookie getters, this reads through the given context rather than its
        	// application context; both name the same file.
        	mSwid = context.getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE).getString(EspnDataModule.SWID, "");
        }
        return mSwid;
    }

    public String getUsername(Context context) {
        // Only an empty value triggers a reload here; "{}" is returned as is.
        if (TextUtils.isEmpty(mUsername)) {
            mUsername = context.getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE).getString(EspnDataModule.USERNAME, "");
        }
        return mUsername;
    }

    /**
     * Returns true without touching disk whenever the cached swid and either cookie are non-empty.
     * For example, cached swid "{a}", blue cookie "" and red cookie "r" give cookie "r" and true.
     * The "{}" checks apply only on the disk path below.
     */
    public boolean isUserLoggedIn(Context context) {
    	boolean isLoggedIn = false;
    	String cookie = mBlueCookie;
        if(TextUtils.isEmpty(cookie)) {
        	cookie = mRedCookie;
        }
        
        // check to see if we need to grab stuff from the disk.
        if(TextUtils.isEmpty(mSwid) || TextUtils.isEmpty(cookie)) {
            final SharedPreferences prefs = context.getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE);
            mSwid = prefs.getString(EspnDataModule.SWID, "");
            // The disk path overwrites the cached swid and blue cookie even if one of them was
            // already set; the red cookie is read only when the blue one is empty.
            mBlueCookie = prefs.getString(EspnDataModule.BLUE_COOKIE, "");
            cookie = mBlueCookie;
            if(TextUtils.isEmpty(cookie)) {
            	mRedCookie = prefs.getString(EspnDataModule.RED_COOKIE, "");
                cookie = mRedCookie;
            }

            if(TextUtils.isEmpty(mSwid) || mSwid.equalsIgnoreCase("{}") ||
               TextUtils.isEmpty(cookie) || cookie.equalsIgnoreCase("{}")) {
            	return isLoggedIn;
            }
        }      
        
        isLoggedIn = true;
        return isLoggedIn;
    }
    
    /**
     * The context is not consulted; the caller must cast the result to the requested class.
     */
    public Object jsonStringToObject(Context context, String jsonString, Class<?> targetMapObject) throws JsonParseException,
            JsonMappingException, IOException {
    	
        return mJsonObjectMapper.readValue(jsonString, targetMapObject);

    }

    public String objectToJsonString(Context context, Object object) throws JsonGenerationException, JsonMappingException, IOException {
        return mJsonObjectMapper.writeValueAsString(object);
    }

    public void setBlueCookie(Context context, String blueCookie) {
    	// Null, empty and "{}" are all stored as "", so the getters later reload from disk instead
    	// of returning a placeholder.
    	if(TextUtils.isEmpty(blueCookie) || blueCookie.equals("{}")) {
    		blueCookie = "";
    	}
    	mBlueCookie = blueCookie;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(EspnDataModule.BLUE_COOKIE, blueCookie);
        // commit writes synchronously, so a later read of the file sees this value.
        edit.commit();
    }
    
    public void setEspnAuth(Context context, String espnAuth) {
    	if(TextUtils.isEmpty(espnAuth) || espnAuth.equals("{}")) {
    		espnAuth = "";
    	}
        mEspnAuth = espnAuth;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(EspnDataModule.ESPN_AUTH, espnAuth);
        edit.commit();
    }
    
    public void setRedCookie(Context context, String redCookie) {
    	if(TextUtils.isEmpty(redCookie) || redCookie.equals("{}")) {
    		redCookie = "";
    	}
        mRedCookie = redCookie;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(EspnDataModule.RED_COOKIE, redCookie);
        edit.commit();
    }

    public void setSwid(Context context, String swid) {
    	if(TextUtils.isEmpty(swid) || swid.equals("{}")) {
    		swid = "";
    	} else {
    		// Wraps a bare value in braces: "abc" becomes "{abc}" and "{abc" becomes "{abc}". A
    		// lone "{" becomes "{}", which the getters treat as empty.
    		if(!swid.startsWith("{")) {
    			swid = "{" + swid;
    		}
    		if(!swid.endsWith("}")) {
    			swid = swid + "}";
    		}
    	}
        mSwid = swid;
        SharedPreferences prefs = context.getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(EspnDataModule.SWID, swid);
        edit.commit();
    }

    public void setUsername(Context context, String username) {
        // Stored as given, with no normalisation; getUsername reloads only when this is empty.
        mUsername = username;
        SharedPreferences prefs = context.getSharedPreferences(EspnDataModule.SHARED_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(EspnDataModule.USERNAME, username);
        edit.commit();
    }

    /**
     * Shows a titled dialog whose single button dismisses it. Any exception while building or
     * showing it is swallowed, so callers carry on after a parse failure without a crash here.
     */
    protected static void showParseError(Context context)
    {
    	try
    	{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        
	        Resources resources = context.getResources();
	        builder.setTitle(resources.getString(R.string.failure_to_process_feed));
	        builder.setNegativeButton(resources.getString(R.string.okay), new DialogInterface.OnClickListener() {           
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        builder.show();
    	}
    	catch(Exception e) {
    		
    	}
    }
}
