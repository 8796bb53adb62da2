/*
 * Binds each row of a contacts cursor to a custom item layout, showing the name from the first
 * "from" column and a call icon. A first-letter group header is shown when the row's letter
 * differs from the previous row's. getView moves the shared cursor to the requested position,
 * reads the name, then moves it to position - 1 to compare first letters. The cursor is left on
 * the earlier row after each call, so any caller reading it afterwards must reposition it first.
 */
package com.selvomex.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.selvomex.R;
import com.selvomex.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class ContactsListAdapter extends SimpleCursorAdapter {
	
	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mList = null;
	private Context mContext = null;
	private Cursor mdata; 
	private LayoutInflater mLayoutInflater;
	private String[] from;
	private int mItemLayout;
	
	class ViewHolder {
		TextView HintTextView;
		TextView title;
		ImageView icon;
	}
	
	
	public ContactsListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) 
	{
		
		super(context,layout,c,from,to);
		
		mContext = context;
		// The same cursor the superclass was given; getView moves it directly, so its position
		// changes on every bind.
		mdata = c;
		this.from = from;
		mItemLayout = layout;
		mLayoutInflater = LayoutInflater.from(context);  //得到一个LayoutInfalter使用它来导入布局
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{		
		final ViewHolder holder;
		String username;
		
		//判断指针到当前位置是否成功
		if(mdata.moveToPosition(position))
		{
			// A recycled view is reused as is, so the layout is inflated only for the first views
			// the list creates.
			if(convertView == null)
			{
				//根据自定义的Item布局加载布局
		        convertView = mLayoutInflater.inflate(mItemLayout, null); 
		     }
			 
		    // The name column is always from[0]; any other entries of "from" are not read here.
		    username = mdata.getString(mdata.getColumnIndex(from[0]));
		      
		     // The holder is rebuilt on every call and never stored with setTag, so the views are
		     // looked up again each time.
		     holder=new ViewHolder();
		     holder.HintTextView=(TextView)convertView.findViewById(R.id.text_first_char_hint);
		     holder.title = (TextView)convertView.findViewById(R.id.content);
		     holder.icon = (ImageView)convertView.findViewById(R.id.more_info_icon);
		     
		     //将存到mdata里的值显示出来
		     holder.title.setText(username);
		     holder.icon.setImageResource(R.drawable.badge_action_call);
		     holder.icon.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
						}
		            });
		     
		    //与上一条的首字母不同时显示分组字母
		    char newPreviewChar = ' ';
	        // For position 0, moving to -1 fails and the previous letter stays ' ', so the first
	        // row shows its header unless its own letter is also a space.
	        if (mdata.moveToPosition(position - 1)) 
	        {
	        	String previousName = mdata.getString(mdata.getColumnIndex(from[0]));
	             
	             newPreviewChar = StringUtil.getFirstLetter(previousName).charAt(0);
	        }
	        char newCurrentChar = 
	                StringUtil.getFirstLetter(username).charAt(0);
	        
	        // Both letters are upper-cased before the compare, so if getFirstLetter gives 'a' for
	        // one name and 'A' for the next, the second row hides its header.
	        newPreviewChar = Character.toUpperCase(newPreviewChar);
	        newCurrentChar = Character.toUpperCase(newCurrentChar);
	        
	        if (newCurrentChar != newPreviewChar) 
	        {
	            holder.HintTextView.setVisibility(View.VISIBLE);
	            holder.HintTextView.setText(String.valueOf(newCurrentChar));
	        } 
	        else 
	        { 
	            holder.HintTextView.setVisibility(View.GONE); 
	        }
		}
		// When the cursor cannot reach the position, the incoming convertView is returned
		// untouched, which may be null.
		return convertView;
	}

}
