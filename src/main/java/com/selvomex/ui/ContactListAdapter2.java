/*
 * Adapts a list of string maps to rows. Each row shows the value under the first index key as its
 * title and a call icon. A letter header appears above a row when the upper-cased first character
 * of its second-key value differs from the row before it, so the list must be sorted by that value
 * for one header per letter. Tapping the call icon runs CheckUser, which shows a login prompt
 * leading to KClogin when no stored id is found.
 */
package com.selvomex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.tools.Log;
import com.selvomex.tools.UserInfo;

import java.util.List;
import java.util.Map;

public class ContactListAdapter2 extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mItemLayout;
	/**
	 * Kept by reference; a null list makes getCount return 0.
	 */
	private List<Map<String, String>> AllContacts = null;
	/**
	 * getView reads mIndex[0] for the title and mIndex[1] for grouping, so at least two keys are
	 * needed.
	 */
	private String[] mIndex = null;
	
	public ContactListAdapter2(Context context, int resource,String[] From, List<Map<String, String>> allContacts)
    {
        mContext = context;
        mItemLayout = resource;
        AllContacts = allContacts;
        mIndex = From;
        mLayoutInflater = LayoutInflater.from(context);
    }

	public int getCount()
	{
		int getCount = 0;
		if ( AllContacts != null )
		{
			Log.i("dd", "AllContacts.size()="+AllContacts.size());
			getCount =  AllContacts.size();
		}else{
			Log.i("dd", "getCount="+getCount);
		}
		
		return getCount;
	}

	public Object getItem(int position) 
	{
		return  AllContacts.get(position);
	}
	
	public long getItemId(int position) 
	{
		return position;
	}
	
	class ViewHolder
	{
		TextView HintTextView;
		TextView title;
		ImageView icon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// position+1 <= getCount is the same as position < getCount; outside that range
		// convertView is returned untouched, possibly null.
		int getCount = AllContacts.size();
		Log.i("dd", "position="+position+" ,getCount="+getCount);
		if ( position >= 0 && position+1 <= getCount )
		{
			// A recycled row already carries its ViewHolder in the tag, which spares the
			// findViewById lookups.
			if ( convertView == null )
			{
				convertView = mLayoutInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.HintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
				holder.title = (TextView) convertView.findViewById(R.id.content);
				holder.icon = (ImageView) convertView.findViewById(R.id.more_info_icon);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String username = AllContacts.get(position).get(mIndex[0]);
			Log.i("dd", "username1="+username);
			holder.title.setText(username);
			holder.icon.setImageResource(R.drawable.badge_action_call);
			// A new listener is attached on every bind; it only calls CheckUser, which prompts for
			// login when no stored id is found.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(!CheckUser()){
						return;
					}
					
				}
			});
			
			// Both characters start as a space, so at position 0 any non-space first character
			// shows a header; for "alice", "Bob", "bert" rows 0 and 1 show A and B and row 2 hides
			// its header.
			char previewChar = ' ';
			char currentChar = ' ';
			if ( position < AllContacts.size() && position > 0)
			{
				String username_1 = AllContacts.get(position).get(mIndex[1]);
				if ( username_1 != null )
				{
					currentChar = username_1.charAt(0);
				}
				String username_2 = AllContacts.get(position-1).get(mIndex[1]);
				if ( username_2 != null )
				{
					previewChar = username_2.charAt(0);
				}
			}else if( position == 0 )
			{
				String username_1 = AllContacts.get(position).get(mIndex[1]);
				if ( username_1 != null )
				{
					currentChar = username_1.charAt(0);
				}
			}
			
			// Upper-casing both sides makes the grouping ignore case, so 'b' and 'B' share one
			// header.
			previewChar = Character.toUpperCase(previewChar);
			currentChar = Character.toUpperCase(currentChar);
			if ( currentChar != previewChar )
			{
				holder.HintTextView.setVisibility(View.VISIBLE);
				holder.HintTextView.setText(String.valueOf(currentChar));
			}else {
				holder.HintTextView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Needs a stored id of at least two characters; otherwise it shows a dialog whose OK and
	 * cancel both open KClogin and returns false at once, since show does not wait for the user.
	 */
	public boolean CheckUser() {
		boolean flag = false;
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		if (mUserInfo.id_of_kc != null && mUserInfo.id_of_kc.length() >= 2) {
		
			flag = true;
		} else {
			AlertDialog mAlertDialog = new AlertDialog.Builder(mContext)
					.setTitle(mContext.getResources().getString(R.string.kc_alt))
					.setMessage("请先登录!")
					.setPositiveButton(
							mContext.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent intent = new Intent();
									intent.setClass(mContext, KClogin.class);
									mContext.startActivity(intent);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface d) {
							Intent intent = new Intent();
							intent.setClass(mContext, KClogin.class);
							mContext.startActivity(intent);
						}
					}).show();
		}
		return flag;
	}
}
