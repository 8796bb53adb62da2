/*
 * Presents a list of maps as rows in one of two layouts chosen by the type: type 1 shows a bitmap
 * and title, and type 2 shows call-history rows. A type 2 row has a direction icon, name, number
 * with repeat count, extra text and a dial button. The keys in mIndex say which map entry fills
 * which slot, in a fixed order. Dialing goes through CheckUser, which prompts for login when no
 * saved id exists, before CallScreenActivity is started with the number. Row clicks and long
 * clicks open showChoose, which dials on the first choice and hands the other choices to the
 * handler as message 111.
 */
package com.selvomex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.phone.CallScreenActivity;
import com.selvomex.settings.Resource;
import com.selvomex.tools.Log;
import com.selvomex.tools.UserInfo;

import java.util.List;
import java.util.Map;

public class MainListAdapter extends BaseAdapter{

	
	private LayoutInflater mInflater = null;
	/**
	 * Map keys by slot: 0 icon bitmap, 1 title, 2 content, 3 info text, 4 Integer count, 5 info
	 * bitmap.
	 */
	private String[] mIndex = null;
	private List<Map<String, Object>> mList = null;
	/**
	 * 1 selects the mailwindowslist layout; any other value selects single_list_item, but data is
	 * bound only for 1 and 2.
	 */
	private int mType = -1;
	Handler mHandler;
	private Context mcontxt = null;
	
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView infotext;
		ImageView infoicon;
		ImageView button;
	}
	
	public MainListAdapter(Context context, Handler tHandler,String[] item, List<Map<String, Object>> list, int type) {
		mInflater = LayoutInflater.from(context);
		mIndex = item;
		mList = list;
		mType = type;
		mcontxt = context;
		mHandler = tHandler;
	}

	
	/**
	 * Leaves mHandler null, so the delete choices in showChoose send nothing.
	 */
	public MainListAdapter(Context context, String[] item,
			List<Map<String, Object>> list, int type) {
		mInflater = LayoutInflater.from(context);
		mIndex = item;
		mList = list;
		mType = type;
		mcontxt = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Bitmap icon=null ;
		String title=null;
		String content=null;
		String infotext=null;
		Bitmap infoicon=null;
		int len = mIndex.length;
		int mNum=0;
		// Slots are read only up to the number of keys, e.g. with three keys infotext and infoicon
		// stay null and mNum stays 0.
		if (len > 0) {
			icon = (Bitmap) mList.get(position).get(mIndex[0]);
		}
		if (len > 1) {
			title = (String) mList.get(position).get(mIndex[1]);
		}
		if (len > 2) {
			content = (String) mList.get(position).get(mIndex[2]);
		}
		if (len > 3) {
			infotext = (String) mList.get(position).get(mIndex[3]);
		}
		if (len > 4) {
			// The entry under the fifth key must be an Integer; it is unboxed here.
			mNum = (Integer) mList.get(position).get(mIndex[4]);
		}
		if (len > 5) {
			infoicon = (Bitmap) mList.get(position).get(mIndex[5]);
		}
		Log.i("dd", "position="+position);   
		ViewHolder holder;
	
		if (convertView == null && mIndex!=null) {
			
			// The layout is picked by type only when a new view is inflated; a recycled view is
			// assumed to come from an adapter of the same type.
			if(mType == 1){
				convertView = mInflater.inflate(R.layout.mailwindowslist, null);
			}else{
				convertView = mInflater.inflate(R.layout.single_list_item, null);
			}
			holder = new ViewHolder();
			//////////初始化控件
			
			holder.icon = (ImageView) convertView.findViewById(R.id.prog_list_icon);
			holder.title = (TextView) convertView.findViewById(R.id.prog_list_title);
		
	
			// Type 1 layouts leave content, button, infotext and infoicon null, so type 2 binding
			// depends on the other layout.
			if (mType != 1) {
				holder.content = (TextView) convertView.findViewById(R.id.prog_list_content);
				holder.button = (ImageView) convertView.findViewById(R.id.prog_list_button);
				holder.infotext = (TextView) convertView.findViewById(R.id.more_info_text);
				holder.infoicon = (ImageView) convertView.findViewById(R.id.more_info_icon);
				Log.i("dd", "mType="+mType);
			}
			convertView.setTag(holder); // 将view转成一个 Holder
		} else {
			// The holder stored by setTag above lets recycled rows skip the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		//////初始化控件数据 
		switch (mType) {
		case 1:
			holder.icon.setImageBitmap(icon);
			holder.icon.setVisibility(View.VISIBLE);
			holder.title.setText(title);
			holder.title.setVisibility(View.VISIBLE);
			
			break;
		// Call history row: every listener is reset on each bind so a recycled row acts on its
		// current number, not a former one.
		case 2:
			holder.icon.setVisibility(View.VISIBLE);
			// The direction code is read from the "icontype" key directly, not through mIndex: "1"
			// incoming, "2" outgoing, "3" missed, and anything else, including null, falls back to
			// outgoing.
			String calltus = (String) mList.get(position).get("icontype");
			
			if("1".equals(calltus)){
				holder.icon.setImageResource(android.R.drawable.sym_call_incoming);
			}else if("2".equals(calltus)){
				holder.icon.setImageResource(android.R.drawable.sym_call_outgoing);
			}else if("3".equals(calltus)){
				holder.icon.setImageResource(android.R.drawable.sym_call_missed);
			}else{
				holder.icon.setImageResource(android.R.drawable.sym_call_outgoing);
			}
			
			holder.title.setText(title);
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			// Any count other than 1 is appended, including the default 0 when fewer than five
			// keys are given, e.g. count 3 gives "content   3次".
			if(mNum!=1){
				holder.content.setText(content+"   "+mNum+"次");
			}else{
				holder.content.setText(content);
			}		
			
			holder.infotext.setVisibility(View.VISIBLE);
			holder.infotext.setText(infotext);
			
			holder.infoicon.setVisibility(View.INVISIBLE);
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setPadding(0, 0, 5, 0);
			final String callname=title;
			final String callnumber=content;
			holder.button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(callnumber!=null && CheckUser()){
						// Only the dial button sets this call type before starting the call
						// screen; the dial choice in showChoose leaves it as it was.
						Resource.phonecalltype=1027;
						Intent intent=new Intent();
						intent.putExtra("called_num", callnumber);
						intent.setClass(mcontxt, CallScreenActivity.class);
						
						// A failed start is printed and ignored, so the tap just does nothing.
						try {
						 mcontxt.startActivity(intent);
						} catch (Exception e) {
						 e.printStackTrace();
						}
					}
					
					}
	            });
			
			//convertView 短按
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showChoose(callnumber,callname);
					
				
				}
	        		});
					//convertView 长按
			convertView.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
				
					showChoose(callnumber,callname);
				
					return true;
				}
	        		});
			break;

		
		}
		
		return convertView;
	}
	
	/**
	 * Reloads saved user info on each call and treats a null id or one shorter than two characters
	 * as not logged in.
	 */
	public boolean CheckUser(){
    	//判断用户是否登陆过
		UserInfo mUserInfo=new UserInfo();
		mUserInfo.loadUserInfo(mcontxt);
		
		if (mUserInfo.id_of_kc == null || mUserInfo.id_of_kc.length()<2){
            
		    // The dialog is shown without waiting, so false is returned at once and the caller
		    // drops the dial.
		    new AlertDialog.Builder(mcontxt)
		        .setTitle(Resource.app_hint)
		         .setMessage("请先登录"+Resource.app_myname)
		        .setPositiveButton("确定", 
		         new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		        	  // Confirming and cancelling both record action 1011 with the current time
		        	  // and open the login screen.
		        	  Resource.appendJsonAction(1011,System.currentTimeMillis());
		        	  
		           //跳转到登陆页面
		           Intent intent=new Intent();
				   intent.setClass(mcontxt, KClogin.class);
				   mcontxt.startActivity(intent);
		          }
		        })
		        .setOnCancelListener(new DialogInterface.OnCancelListener(){
		         @Override
		         public void onCancel(DialogInterface d) {
		        	 Resource.appendJsonAction(1011,System.currentTimeMillis());
		        	 
		        	 //跳转到登陆页面
			           Intent intent=new Intent();
					   intent.setClass(mcontxt, KClogin.class);
					   mcontxt.startActivity(intent);
		         }
		        })
		        .show();
		    
		    return false;
		}
		
		return true;
    }
	
	/**
	 * Offers dial, delete this record and clear all records for one row, titled with its name.
	 */
	public void showChoose(final String number,final String Name){
		String[] items = new String[] {"拨打","删除本记录","清除所有记录"};
		//生成Builder对象
		new AlertDialog.Builder(mcontxt)
		.setIcon(R.drawable.ic_dial_action_call)//设置标题的图片
		.setTitle(Name)//设置对话框的标题
		.setItems(items,//设置显示的内容
		new DialogInterface.OnClickListener() {

		public void onClick
		(DialogInterface dialog, int which) {
		//在这里添加点击事件的代码

			if(which==0){
				// The first choice dials the same way as the row's button, after the login check.
				if(number!=null && CheckUser()){
					Intent intent=new Intent();
					intent.putExtra("called_num", number);
					intent.setClass(mcontxt, CallScreenActivity.class);
					
					try {
					 mcontxt.startActivity(intent);
					} catch (Exception e) {
					 e.printStackTrace();
					}
					}
			}else{
				// Choices 1 and 2 are left to the handler: message 111 carries the choice under
				// "which" and the number under "number".
				Message msg=new Message();
				Bundle mBundle=new Bundle();
				mBundle.putInt("which", which);
				mBundle.putString("number", number);
				msg.what=111;
				msg.setData(mBundle);
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
				
			}
		
		}
	
		})
		.create()//创建对话框
		.show();//显示对话框
	}

}
