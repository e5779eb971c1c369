/*
 * Native function called from ActionScript that starts the share activity with the caller's
 * arguments, plus static helpers that WeiboActivity uses to report status and look up resources.
 * call stores the FRE context in the static mContext, so callbackFlash and getResourceId depend on
 * call having run first.
 */
package com.selritia.funs.share.sina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class WeiboFuns implements FREFunction{

	private static final String TAG = "WeiboFuns";

	protected static FREContext mContext;



	private Context context;

	private int type;
	private String text;
	private String imgUrl;
	private String title = null;
	private String description = null;
	private String actionUrl = null;
	private String dataUrl = null;
	

	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		mContext = freContext;
		context = freContext.getActivity();
		
		try{
			
			type = args[0].getAsInt();
			text = args[1].getAsString();
			imgUrl = args[2].getAsString();
			title = args[3].getAsString();
			description = args[4].getAsString();
			actionUrl = args[5].getAsString();
			dataUrl = args[6].getAsString();
			
			Log.d(TAG,"type:"+type+"\ntext:"+text+"\nimgUrl:"+imgUrl+"\ntitle:"+title+"\nactionUrl:"+actionUrl+"\ndescription:"+description+"\ndataUrl:"+dataUrl);
			
			Intent intent = new Intent(context,WeiboShareActivity.class);
			Bundle bundle = new Bundle();
			// These keys are the same names WeiboShareActivity.initShareData reads.
			bundle.putInt("type", type);
			bundle.putString("imgUrl", imgUrl);
			bundle.putString("text", text);
			bundle.putString("title", title);
			bundle.putString("description", description);
			bundle.putString("actionUrl", actionUrl);
			bundle.putString("dataUrl", dataUrl);
			intent.putExtras(bundle);			
			// Starts the share activity in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		
		return null;
	}
	
	static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    
    static final String REDIRECT_URL = "http://www.sina.com";

    static final String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

	public static int getResourceId(String typeAndName) {
		// Returns 0 when no context has been stored yet.
		return mContext!=null?mContext.getResourceId(typeAndName):0;
	}

	public static void callbackFlash(String code,String level){
		// Sends code and level to ActionScript as an asynchronous status event.
		mContext.dispatchStatusEventAsync(code,level);
	}

}
