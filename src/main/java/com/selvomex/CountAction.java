/*
 * Uploads the queued user-action records from Resource.allJsonArrayObject to a statistics server
 * as a signed form POST, once per start of this service. onCreate loads the saved account and
 * starts a worker thread that calls postcountAction. postcountAction builds the parameters and the
 * sign and passes them to sendPostRequest, which retries the POST over direct or proxy connections
 * and parses the body read by convertStreamToString. Only a result of 0 replaces the shared action
 * array with an empty one, so the records stay queued after any failure.
 */
package com.selvomex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selvomex.json.me.JSONArray;
import com.selvomex.json.me.JSONException;
import com.selvomex.json.me.JSONObject;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.MD5;
import com.selvomex.tools.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CountAction extends Service{
/*
 * 上传用户行为信息，成功返回值0  
 * action_list 为json数组形式, 
 * kcid为账号   md5psw 为MD5后的密码   timestamp为当前时间戳
 * pv为pv=Resource.pv的值，表示版本
 * */

	Context mContext = this;
	String TAG = "countAction";
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; it runs only when started.
		return null;
	}

	
	/**
	 * Returns true only for a server result of 0. No reply, a reply without a numeric result, or
	 * any other code gives false, and exceptions are logged, not thrown.
	 */
	public boolean postcountAction( UserInfo mUserInfo)
	{
		// If put fails, the object stays empty and the upload still goes ahead with that empty
		// object as action_list.
		JSONObject allJsonObject = new JSONObject();
		try {
			allJsonObject.put("AList", Resource.allJsonArrayObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Long time = System.currentTimeMillis();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("kcid", mUserInfo.id_of_kc);
		map.put("md5psw", new MD5().md5(mUserInfo.password_of_kc));//密码需要MD5加密
		
		map.put("timestamp", time.toString());
		map.put("pv", Resource.pv);//版本参数
		map.put("v", Resource.v);
		map.put("brandid", "uu");//品牌ID
		
		//MD5( brandid+kcid+MD5(密码)+时间戳+密钥)
		map.put("sign",new MD5().md5("uu" +mUserInfo.id_of_kc +new MD5().md5(mUserInfo.password_of_kc) +time +"SIGN_KEY_PLACEHOLDER"));
		map.put("action_list", allJsonObject.toString());
		
		
		String url =  "http://stats.example:2011/mobile/action_statistics";
		
		boolean bUploaded = false;
		//检查网络
		HttpTools mleon = new HttpTools();
		//开启post请求
		try {
			// isWifi lets sendPostRequest skip the proxy choice. A null return means no attempt
			// got HTTP 200 or the body was not JSON.
			JSONObject jObject = sendPostRequest(url, map, "utf-8",  mleon.isWifi(mContext));
			if(jObject != null)
			{
				try {
					Object gObject = jObject.get("result");
					if(gObject != null )
					{
						// String.valueOf accepts a result sent as a number or as a string: both 0
						// and "0" become the text "0" and parse to 0.
						int result =  Integer.parseInt(String.valueOf(gObject));
						switch (result) {
						case 0:
							Log.i(TAG, "上传成功！");
							Resource.allJsonArrayObject = new JSONArray();
							bUploaded = true;
							break;
						case -1:
							Log.i(TAG, "参数不完整！");
							break;
						case -2:
							Log.i(TAG, "用户账号密码有误！");
							break;
						case -3:
							Log.i(TAG, "产品类别有误，不符合标准！");
							
							break;
						case -6:
							Log.i(TAG, "签名参数有误！");
							
							break;
						case 1:
							Log.i(TAG, "数据操作失败！");
							break;
						default:
							break;
						}
						
						// Reached for every parsed result, known or not; onCreate's thread also
						// calls stopSelf once this method returns.
						Intent postActionIntent = new Intent("com.selvomex.count.action").setPackage(getPackageName());
						stopService(postActionIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bUploaded;
	}
	
	@Override
	public void onCreate() {
		final UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		
		// The upload goes over the network, so it runs off the main thread; the service stops
		// once it is done, whatever the answer.
		new Thread() {
			public void run() {
				postcountAction( mUserInfo);
				stopSelf();
			}
		}.start();
		
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	   /**
	    * Joins the parameters as key=value pairs separated by &, in HashMap iteration order,
	    * URL-encoding the values but not the keys. It then makes up to three POST attempts until
	    * one gets HTTP 200, and returns the parsed JSON of that body, or null when all attempts
	    * fail or the body does not parse.
	    */
	   public static JSONObject sendPostRequest(String path,Map<String,String> params, String enc, boolean bWifi) throws Exception{

	        StringBuilder sb = new StringBuilder();  
	        if(params!=null && !params.isEmpty()){  
	            for(Map.Entry<String,String> entry : params.entrySet()){  
	            	sb.append(entry.getKey()).append('=')  
	                	.append(URLEncoder.encode(entry.getValue(), enc)).append('&');  
	            }  
	            sb.deleteCharAt(sb.length() - 1); //删除最后的一个"&"  
	        }  

	        JSONObject jsonOuter = null;
	        InputStream is = null;
	        
			String jsonstr = null;
			
			int httpcode = -1;
			// tryTime counts down 3, 2, 1, so the value 2 marks the second attempt, which the
			// connection choice and the is3Gwap toggle key on.
			int tryTime = 3;
			while(httpcode != 200 && tryTime > 0)
			{
			    try{
			    	byte[] entitydata  =  sb.toString().getBytes();
			        HttpURLConnection httpconn;
			        URL url = new URL(path);
			        
	                //代理
	                Proxy mproxy = null;
	                boolean iProxy = false;
	                
	                String gProxyHost = android.net.Proxy.getDefaultHost();
	                int gProxyPort = android.net.Proxy.getDefaultPort();

	                if(gProxyHost != null)
	                {
	                    mproxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress( gProxyHost, gProxyPort));
	                    iProxy = true;
	                }
		 
		             // 非wifi且有代理时，第二次尝试改用另一种连接方式
		             if(bWifi)
		             {
		                 httpconn = (HttpURLConnection) url.openConnection();
		             }
		             else
		             {
		                 if(iProxy)
		                 {
		                     // With is3Gwap true the first attempt goes direct and the second
		                     // through the proxy; with it false the order is reversed.
		                     if(Resource.is3Gwap)
		                     {
		                         if(tryTime == 2)
		                         {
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
		                             httpconn = (HttpURLConnection) url.openConnection(mproxy);
		                         }
		                     }
		                 }
		                 else
		                 {
		                     httpconn = (HttpURLConnection) url.openConnection();
		                 }
		             }

			        httpconn.setRequestMethod("POST");
			        httpconn.setConnectTimeout(10*1000);
			        httpconn.setDoOutput(true);
			        httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
			        httpconn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));  
			        OutputStream outStream = httpconn.getOutputStream();  
			        outStream.write(entitydata);
			        outStream.flush();
			        outStream.close();  

			        // An error status such as 500 does not throw here; it leaves httpcode non-200
			        // so the loop tries again.
			        httpcode = httpconn.getResponseCode();
			        
			    	// Flips after a second attempt that got any response. That changes the route
			    	// of a third attempt and, because the flag is shared, of later calls. A second
			    	// attempt that threw before a response leaves it unchanged.
			    	if(tryTime == 2 )
			    	{
			    		Resource.is3Gwap = !Resource.is3Gwap;
			    	}
			    	
			        if( httpcode ==200)
			        {//  200 代表post提交成功 
			            is = httpconn.getInputStream();
			            jsonstr = convertStreamToString(is);
			        }
			 
			    }
			    catch(IOException e)
			    {
			        e.printStackTrace();
			    }
			    catch(IllegalArgumentException e)
			    {
			        e.printStackTrace();
			    }
			    finally
			    {
			         if(null!=is){
			            try {
			                is.close();
			            } catch (IOException e1) {
			                e1.printStackTrace();
			            }
			        }
			        // Decrementing in finally counts attempts that threw as well, so the loop
			        // never runs more than three times.
			        tryTime --;
			   }
			}
			
			if(jsonstr != null)
			   {
			       try
			       {
			            jsonOuter = new JSONObject(jsonstr);
			       } catch (JSONException e)
			       {
			            e.printStackTrace();
			       }
			   }
			   return jsonOuter;
	    }
	   
	   /**
	    * Reads byte by byte to the end of the stream, then decodes all the bytes as UTF-8 at once,
	    * so multi-byte characters are never split. Because decoding comes only after the full
	    * read, any error returns an empty string. sendPostRequest closes the stream.
	    */
	   public static String convertStreamToString(InputStream is) {      
		    String str  = "";
		    try {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);      
		        int i=-1;      
		        while((i=is.read())!=-1){  
		            baos.write(i);     
		        }   
		        str = new String(baos.toByteArray(),"utf-8");
		        baos.close();
		        
		    } catch (UnsupportedEncodingException e) {
		        e.printStackTrace(); 
		    }catch (Exception e) {
		        e.printStackTrace();
		    }
		    Log.i("TAG", "convertStreamToString="+str);
		    return str;      
		}  
	   
}
