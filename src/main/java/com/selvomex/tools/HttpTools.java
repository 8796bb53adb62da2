/*
 * Wraps the app's HTTP calls to its server. Most request methods build a query string whose sign
 * is mMD5.md5 over the account plus the shared key, pass the full URL to doGetMethod, and map the
 * reply's "result" field to an int code, with -99 when no JSON came back. doGetMethod and
 * doGetMethod1 make up to three GET attempts, choosing per attempt between a direct connection and
 * the system default proxy. When the second attempt gets a response, they flip the static
 * Resource.is3Gwap flag, so later calls start on the other route. The constructor copies key, v
 * and pv from Resource into static fields shared by every instance.
 */
package com.selvomex.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;

import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.settings.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import or.ilandroid.kc.util.CustomLog;

public class HttpTools
{
	private static String TAG = "HttpTools";
	/**
	 * Secret appended to the account before hashing in every sign parameter; the constructor
	 * replaces this initial value with Resource.key.
	 */
	private static String key = "YOUR_SIGN_KEY";
	private static String v = "1.1";
	private static String pv = "android";

	/**
	 * Writes the static fields, so building any instance changes the values every instance uses;
	 * signed calls made before the first construction still use the initial literals.
	 */
	public HttpTools()
	{
		key = Resource.key;
		v = Resource.v;
		pv = Resource.pv;
	}

	/**
	 * True only when an active network exists and its type name is exactly "WIFI"; with no active
	 * network getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean isWifi(Context mcontext)
	{
		ConnectivityManager connMng = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInf = connMng.getActiveNetworkInfo();
		return netInf != null && "WIFI".equals(netInf.getTypeName());
	}

	/**
	 * Same retry and proxy logic as doGetMethod, but the argument is a path appended to
	 * Resource.uri_prefix, timeouts are fifteen seconds, logging goes through CustomLog, and an
	 * IOException is retried at once without a pause.
	 */
	public JSONObject doGetMethod1(String uri, boolean bWifi)
	{
		URL url = null;
		HttpURLConnection httpconn = null;
		int httpcode = -1;
		InputStream is = null;
		int len = 0;
		JSONObject jsonOuter = null;
		String jsonstr = null;

		// Attempts count down 3, 2, 1; the loop also stops as soon as a 200 arrives, and httpcode
		// stays -1 until some response code is read.
		int tryTime = 3;
		while(httpcode != HttpURLConnection.HTTP_OK && tryTime > 0) 
		{
			CustomLog.i(TAG, "tryTime="+tryTime);
			boolean iProxy = false;
			java.net.Proxy mproxy = null;
			try
			{
				String gProxyHost = Proxy.getDefaultHost();
				int gProxyPort = Proxy.getDefaultPort();

				CustomLog.i(TAG, "gProxyHost="+gProxyHost + " gProxyPort="+gProxyPort);

				// Proxy.getDefaultHost returns null when no system proxy is set, so mproxy is
				// built only when there is one to use.
				if(gProxyHost != null)
				{
					mproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,  
			                new InetSocketAddress(gProxyHost, gProxyPort));  
					iProxy = true;
				}

				// A malformed URL throws MalformedURLException, which is an IOException, so it is
				// caught below and retried like a network error.
				url = new URL(Resource.uri_prefix + uri);

				CustomLog.i(TAG, "URL---------->"+ url);

				if(bWifi) 
				{
					httpconn = (HttpURLConnection) url.openConnection();
				}
				else 
				{
					// Off Wi-Fi with a system proxy, Resource.is3Gwap picks which attempts use it:
					// when true only the second attempt goes through the proxy, when false only
					// the second goes direct.
					if(iProxy) 
					{
						if(Resource.is3Gwap) 
						{
							if(tryTime == 2) 
							{
								Log.d("APN", "user proxy,mproxy=" + mproxy.toString());
								httpconn = (HttpURLConnection) url.openConnection(mproxy);  
							}
							else 
							{
								httpconn = (HttpURLConnection) url.openConnection();
							}
						}
						else 
						{
							if(tryTime == 2) 
							{
								httpconn = (HttpURLConnection) url.openConnection();
							}
							else 
							{
								Log.d("APN", "user proxy,mproxy=" + mproxy.toString());
								httpconn = (HttpURLConnection) url.openConnection(mproxy);  
							}
						}
					}
					else 
					{
						httpconn = (HttpURLConnection) url.openConnection();
					}
				}

				httpconn.setDoInput(true);
				httpconn.setConnectTimeout(15000);
				httpconn.setReadTimeout(15000);
				httpconn.setRequestProperty("Accept-Charset", "utf-8");

				httpcode = httpconn.getResponseCode();
				len = httpconn.getContentLength();

				// The flag flips only when the second attempt read a response code, whether 200 or
				// not; an exception thrown earlier in the attempt skips this line.
				if(tryTime == 2) 
				{
					Resource.is3Gwap = !Resource.is3Gwap;
				}
				if(httpcode == HttpURLConnection.HTTP_OK)
				{
					is = httpconn.getInputStream();
					// The body is read only on 200; any other code leaves jsonstr null and the
					// loop tries again.
					jsonstr = convertStreamToString(is);
					CustomLog.d(TAG, "httpcode="+httpcode + " ,len=" + len+",jsonstr=" + jsonstr);
				}
			}
			catch (IOException e)
			{
				CustomLog.i(TAG, "doGetMethod IOException!");
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				CustomLog.i(TAG, "doGetMethod IllegalArgumentException !");
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (is != null)
						is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Decrementing in finally counts an attempt even when it threw, so at most three
				// connections are opened per call.
				tryTime--;
			}
		}
		
		CustomLog.i(TAG, "tryTime="+tryTime);
		// jsonstr is null when no attempt returned 200; in that case, or when the text fails to
		// parse, the method returns null.
		if(jsonstr != null) 
		{
			try
			{
				jsonOuter= new JSONObject(jsonstr);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return jsonOuter;

	}

	/**
	 * Takes a complete URL, query string included; each caller builds it.
	 */
	public JSONObject doGetMethod(String uri, boolean bWifi)
	{
		URL url = null;
		HttpURLConnection httpconn = null;
		int httpcode = -1;
		InputStream is = null;
		int len = 0;
		JSONObject jsonOuter = null;
		String jsonstr = null;

		int tryTime = 3;
		while(httpcode != HttpURLConnection.HTTP_OK && tryTime > 0) 
		{
			Log.i(TAG, "tryTime="+tryTime);
			boolean iProxy = false;
			java.net.Proxy mproxy = null;
			try
			{
				String gProxyHost = Proxy.getDefaultHost();
				int gProxyPort = Proxy.getDefaultPort();

				Log.d(TAG, "gProxyHost="+gProxyHost + " gProxyPort="+gProxyPort);

				if(gProxyHost != null)
				{
					mproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,  
			                new InetSocketAddress(gProxyHost, gProxyPort));  
					iProxy = true;
				}

				url = new URL(uri);

				// the query string carries credentials, so it is left out of the log
				Log.i(TAG, "URL="+ url.getProtocol() + "://" + url.getHost() + url.getPath());

				if(bWifi) 
				{
					httpconn = (HttpURLConnection) url.openConnection();
				}
				else 
				{
					// Example with is3Gwap false and a proxy set: attempt 3 goes via the proxy and
					// gets 502, attempt 2 goes direct and gets 200, so the flag becomes true; on
					// the next call attempt 3 takes the direct branch, the route that last worked.
					if(iProxy) 
					{
						if(Resource.is3Gwap) 
						{
							if(tryTime == 2) 
							{
								Log.d("APN", "user proxy,mproxy=" + mproxy.toString());
								httpconn = (HttpURLConnection) url.openConnection(mproxy);  
							}
							else 
							{
								httpconn = (HttpURLConnection) url.openConnection();
							}
						}
						else 
						{
							if(tryTime == 2) 
							{
								httpconn = (HttpURLConnection) url.openConnection();
							}
							else 
							{
								Log.d("APN", "user proxy,mproxy=" + mproxy.toString());
								httpconn = (HttpURLConnection) url.openConnection(mproxy);  
							}
						}
					}
					else 
					{
						httpconn = (HttpURLConnection) url.openConnection();
					}
				}

				httpconn.setDoInput(true);
				httpconn.setConnectTimeout(10000);
				httpconn.setReadTimeout(10000);
				httpconn.setRequestProperty("Accept-Charset", "utf-8");

				httpcode = httpconn.getResponseCode();
				len = httpconn.getContentLength();

				if(tryTime == 2) 
				{
					Resource.is3Gwap = !Resource.is3Gwap;
				}
				if(httpcode == HttpURLConnection.HTTP_OK)
				{
					is = httpconn.getInputStream();
					jsonstr = convertStreamToString(is);
					Log.d(TAG, "httpcode="+httpcode + " ,len=" + len+",jsonstr=" + jsonstr);
				}
			}
			catch (IOException e)
			{
				try
				{
					// The two-second pause after a network failure also runs after the final
					// failed attempt, delaying the null return.
					Thread.sleep(2000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				Log.i(TAG, "doGetMethod IOException!");
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				Log.i(TAG, "doGetMethod IllegalArgumentException !");
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (is != null)
						is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				tryTime--;
			}
		}
		
		Log.i(TAG, "tryTime="+tryTime);
		if(jsonstr != null) 
		{
			try
			{
				jsonOuter= new JSONObject(jsonstr);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return jsonOuter;

	}

	/**
	 * Hashes the trimmed password and signs the account. A result of "0" fills mobile, kcid and
	 * the trimmed plain password, not its digest, into the UserInfo. Any other result string
	 * becomes returncode, and -99 means no JSON reply.
	 */
	public UserInfo Longin(String acount, String pwd, boolean bWifi)
	{
		UserInfo mUserInfo = new UserInfo();
		String url = Resource.uri_prefix + "/mobile/login?";

		MD5 mMD5 = new MD5();
		String s = pwd.trim();

		String gPWDmd5 = mMD5.md5(s);
		String gSign = mMD5.md5(acount + key);
		String newurl = "account=" + acount + "&pwd=" + gPWDmd5 + "&v="
				+ v + "&pv=" + pv + "&sign=" + gSign;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + url);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		String gResultOK = null;
		if (getObj != null)
		{
			Log.i(TAG, "getObj=" + getObj);
			gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			if (gResultOK.equals("0"))
			{
				mUserInfo.phonecard_number = GetStringFromJSON(getObj,
						"mobile");
				mUserInfo.id_of_kc = GetStringFromJSON(getObj, "kcid");
				mUserInfo.password_of_kc = s;
				mUserInfo.returncode = 0;
				
				try{
					Resource.loginmsg = GetStringFromJSON(getObj, "msg");
				}
				catch(Exception e) {}
			}
			else
			{
				mUserInfo.returncode = Integer.parseInt(gResultOK);
			}
		}
		else
		{
			mUserInfo.returncode = -99;
		}

		return mUserInfo;
	}

	/**
	 * url must already end with "?" or "&", because the parameters are appended directly. Returns
	 * 0 on success, the server's numeric result otherwise, or -99 when doGetMethod returned null.
	 */
	public int Phonecall(String url, String acount, String pwd, boolean bWifi,
			String callnumber)
	{
		int gResult = -1;
		MD5 mMD5 = new MD5();

		String gPWDmd5 = mMD5.md5(pwd);
		String gSign = mMD5.md5(acount + key);
		String newurl = "kcid=" + acount + "&pwd=" + gPWDmd5 + "&v="
				+ v + "&pv=" + pv + "&called_number=" + callnumber
				+ "&sign=" + gSign;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + url);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		String gResultOK = null;
		if (getObj != null)
		{
			Log.i(TAG, "getObj=" + getObj);
			gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			if (gResultOK.equals("0"))
			{
				gResult = 0;
			}
			else
			{
				// A non-numeric result string makes Integer.parseInt throw NumberFormatException
				// out of this method.
				gResult = Integer.parseInt(gResultOK);
			}
		}
		else
			gResult = -99;

		return gResult;
	}

	/**
	 * Returns the reply object as received, or null after three failed attempts; unlike the other
	 * calls it sends newclient=1 and no v or pv.
	 */
	public JSONObject QueryMoney(String url, String acount, String pwd,
			boolean bWifi)
	{
		MD5 mMD5 = new MD5();
		String gPWDmd5 = mMD5.md5(pwd);
		String gSign = mMD5.md5(acount + key);
		String newurl = "newclient=1" + "&kcid=" + acount + "&pwd=" + gPWDmd5
				+ "&sign=" + gSign;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + url);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		return getObj;
	}

	/**
	 * Sends the new phone number for the account; the result mapping matches Phonecall.
	 */
	public int ReBind1(String url, String acount, String pwd, boolean bWifi,
			String callnumber)
	{
		int gResult = -1;
		MD5 mMD5 = new MD5();

		String gPWDmd5 = mMD5.md5(pwd);
		String gSign = mMD5.md5(acount + key);
		String newurl = "kcid=" + acount + "&pwd=" + gPWDmd5 + "&new_phone="
				+ callnumber + "&sign=" + gSign;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + url);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		String gResultOK = null;
		if (getObj != null)
		{
			Log.i(TAG, "getObj=" + getObj);
			gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			if (gResultOK.equals("0"))
			{
				gResult = 0;
			}
			else
			{
				gResult = Integer.parseInt(gResultOK);
			}
		}
		else
			gResult = -99;
		
		return gResult;
	}

	/**
	 * Same request shape as ReBind1 with validateCode in place of the phone number; returns 0, the
	 * server code, or -99.
	 */
	public int Rebind2(String url, String acount, String pwd, boolean bWifi,
			String validateCode)
	{
		int gResult = -1;
		MD5 mMD5 = new MD5();

		String gPWDmd5 = mMD5.md5(pwd);
		String gSign = mMD5.md5(acount + key);
		String newurl = "kcid=" + acount + "&pwd=" + gPWDmd5 + "&code="
				+ validateCode + "&sign=" + gSign;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + url);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		String gResultOK = null;
		if (getObj != null)
		{
			Log.i(TAG, "getObj=" + getObj);
			gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			if (gResultOK.equals("0"))
			{
				gResult = 0;
			}
			else
			{
				gResult = Integer.parseInt(gResultOK);
			}
		}
		else
		{
			gResult = -99;
		}

		return gResult;
	}

	/**
	 * Sends only the phone number and its sign, no password; here the full URL is logged.
	 */
	public int GetPwdBack(String url, String acoun, boolean bWifi)
	{
		int gResult = -1;

		MD5 mMD5 = new MD5();

		String gSign = mMD5.md5(acoun + key);
		String newurl = "phone=" + acoun + "&sign=" + gSign;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + RealUrl);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		String gResultOK = null;
		if (getObj != null)
		{
			Log.i(TAG, "getObj=" + getObj);
			gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			if (gResultOK.equals("0"))
			{
				gResult = 0;
			}
			else
			{
				gResult = Integer.parseInt(gResultOK);
			}
		}
		else
			gResult = -99;

		return gResult;
	}

	public int Register(Context mcontext, String url, String acoun, boolean bWifi)
	{
		int gResult = -1;
		String Getinvite = "";
		//读取assets目录下的config.properties获取渠道号
		try (InputStream in = mcontext.getAssets().open("config.properties")) {

		    Properties properties = new Properties();
		    properties.load(in);
		    // If the asset cannot be read, Getinvite stays empty; if the key is absent,
		    // getProperty returns null and the query carries the text "null".
		    Getinvite = properties.getProperty("inviete");
		    Log.d(TAG, "Getinvite: " + Getinvite);
		} catch (Exception e) {
		e.printStackTrace();
		}

		MD5 mMD5 = new MD5();

		String gSign = mMD5.md5(acoun + key);

		String newurl = "phone=" + acoun + "&invite=" + Getinvite + "&v=" + v
				+ "&pv=" + pv + "&sign=" + gSign;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + RealUrl);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		String gResultOK = null;
		if (getObj != null)
		{
			Log.i(TAG, "getObj=" + getObj);
			gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			if (gResultOK.equals("0"))
			{
				gResult = 0;
			}
			else
			{
				gResult = Integer.parseInt(gResultOK);
			}
		}
		else
			gResult = -99;

		return gResult;
	}

	/**
	 * Builds the charge URL from Resource.uri_prefix instead of taking one. cardno and cardpwd
	 * pass through Uri.encode so characters such as & or = stay inside their own parameter. The
	 * sign covers only the account and key.
	 */
	public int Recharege(String acoun, int paytype, int goodstype,
			String money, String cardno, String cardpwd, boolean bWifi, int mSum)
	{
		int gResult = -1;

		String url = Resource.uri_prefix + "/mobile/charge?";

		MD5 mMD5 = new MD5();

		String gSign = mMD5.md5(acoun + key);
		String newurl = "src=55&kcid=" + acoun + "&paytype=" + paytype
				+ "&goodstype=" + goodstype + "&money=" + money + "&cardno="
				+ Uri.encode(cardno) + "&cardpwd=" + Uri.encode(cardpwd) + "&sign=" + gSign + "&pv="
				+ pv + "&v=" + v + "&buynum=" + mSum;
		String RealUrl = url + newurl;
		Log.i(TAG, "URL=" + url);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);

		String gResultOK = null;
		if (getObj != null)
		{
			Log.i(TAG, "getObj=" + getObj);
			gResultOK = GetStringFromJSON(getObj, "result");
			Log.i(TAG, "gResultOK=" + gResultOK);
			if (gResultOK.equals("0"))
			{
				gResult = 0;
			}
			else
			{
				gResult = Integer.parseInt(gResultOK);
			}
		}
		else
			gResult = -99;

		return gResult;
	}

	/**
	 * String.valueOf turns any stored value into text, so a JSON result of 0 yields "0"; if get
	 * throws JSONException the method returns null.
	 */
	public String GetStringFromJSON(JSONObject getObj, String item)
	{
		String getStr = null;
		try
		{
			getStr = String.valueOf(getObj.get(item));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return getStr;

	}

	/**
	 * Fills the map from the last item to the first. A getString failure stops the loop, leaving
	 * only the later items already added. Unparseable jsonstr leaves the result null, and a
	 * repeated name keeps one entry.
	 */
	public Map<String, String> parseJsonString(String[] items, String jsonstr)
	{
		Map<String, String> result = null;
		try
		{
			int i;
			JSONObject getdata = new JSONObject(jsonstr);
			result = new HashMap<String, String>();
			for (i = items.length - 1; i >= 0; i--)
			{
				result.put(items[i], getdata.getString(items[i]));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Collects every byte until read returns -1 and only then decodes the whole buffer as UTF-8,
	 * so multi-byte characters are never split. The stream stays open for the caller to close. Any
	 * failure returns an empty string, because str is set only after the full read.
	 */
	public static String convertStreamToString(InputStream is)
	{

		String str = "";
		try
		{

			// 一个Byte一个Byte的读取
			int i;
			// 1024 is only the starting capacity; the buffer grows as bytes arrive.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			while ((i = is.read()) != -1)
			{
				bos.write(i);
			}
			str = new String(bos.toByteArray(), "utf-8");
			bos.close();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Log.i(TAG, "convertStreamToString=" + str);

		return str;
	}
}
