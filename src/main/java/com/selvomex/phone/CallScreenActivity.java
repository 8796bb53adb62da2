/*
 * Shows a full-screen calling view and asks a web service to place a two-way call to the number
 * given in the launching intent's extras. onCreate loads the contact column names for the running
 * SDK and shows the callee. placecall then sends the request on a worker thread and turns the
 * returned code into a message for mHandler, which runs on the main thread, so the worker never
 * touches views. On success the call is logged in a local table and in the PhoneCallHistory
 * provider, a broadcast is sent and a call-state listener is registered. On failure the error text
 * stays up for five seconds before the screen closes.
 */
package com.selvomex.phone;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.selvomex.R;
import com.selvomex.baseActivity;
import com.selvomex.contacts.GetContactStringSDK6;
import com.selvomex.contacts.GetContactStringSDK7;
import com.selvomex.settings.Resource;
import com.selvomex.tools.HttpTools;
import com.selvomex.tools.Log;
import com.selvomex.tools.SingleCallInfo;
import com.selvomex.tools.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ilandroid.sky.util.PhoneCallHistory;

public class CallScreenActivity extends baseActivity
{
    private final String TAG = "CallScreenActivity";

    // dialog msg
    private final int MSG_CLOSE_DLG  = 0;
    /**
     * Message codes passed from the call worker thread to mHandler; placecall's result switch
     * picks MSG_CALL_OK or MSG_CALL_FAIL.
     */
    private final int MSG_CALL_OK   = 1;
    private final int MSG_CALL_FAIL = 2;

    private final int STOP_TONE             = 3;
    /**
     * Posted by StartListenAndAnswer fifteen seconds after the call-state listener is registered.
     */
    private final int MSG_UNREGISTER_CALL   = 5;

    // pick information from contacts
    private final int PICK_CONTACT_SUBACTIVITY = 12;

    /**
     * Written by the worker thread before it sends its message, and read by the MSG_CALL_FAIL
     * branch to show the error.
     */
    private String msgString      = null;
    /**
     * Holds the activity itself, so inner classes and the worker thread can use it as a Context.
     */
    private Context mContext      = this ; // set as global
    private String mCalledNumber;
    private String mCalledName;
    private String mCallerNumber;
    private String bNumber                    = null;
    private ITelephony mPhone;
    /**
     * Build.VERSION.SDK is the API level as a string; for example "7" parses to 7, which makes
     * intDatabaseURL pick the SDK7 contact helper.
     */
    public int nSdkVersion                    = Integer.parseInt(Build.VERSION.SDK);//获得系统的SDK版本
    private String reciveNumber               = null;
    private SingleCallInfo mSingleCallInfo    = new SingleCallInfo();
    private final int MSG_BIGSDK               = 23;
    /**
     * Stays null, like telMgr, until a call request succeeds and StartListenAndAnswer runs, so
     * every unregister checks both for null.
     */
    private IncomingCallListener mIncomingCallMonitor;
    TelephonyManager telMgr;
    /**
     * Cleared each time a call is placed and set when a failure schedules the close.
     */
    boolean needclose			              = false;

    /**
     * Created as a field of the activity on the main thread, so handleMessage runs there and may
     * update views.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_CALL_OK:
                // Registers the call-state listener before the success text is shown.
                StartListenAndAnswer();
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                String strCurrentlyCall = getString(R.string.callrequestok);
                // callrequestok is a format string given one argument: the user's own number from
                // placecall when known, otherwise an empty string.
                if (mCallerNumber!=null && mCallerNumber.length()>0)
                {
                    Log.i(TAG, "mCallerNumber=" + mCallerNumber);
                    strCurrentlyCall =String.format(strCurrentlyCall, mCallerNumber);
                }
                else
                {
                    strCurrentlyCall =String.format(strCurrentlyCall,"");
                }
                updateProgressText(strCurrentlyCall);
                break;
            case MSG_BIGSDK:
                // Hands the activity context to PhoneUtils.answerRingingCall.
                PhoneUtils.answerRingingCall(mContext);
                break;
            case MSG_CLOSE_DLG:
            {
                // Stops call-state callbacks before finishing; both are null when the request
                // never succeeded.
                if (telMgr!=null && mIncomingCallMonitor!=null)
                {
                    telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
                }
                endCallScreen();
                break;
            }
            case MSG_CALL_FAIL:
                updateProgressText(msgString);
                // Leaves the error on screen for 5000 ms; MSG_CLOSE_DLG then finishes the
                // activity.
                mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 5000);
                needclose = true;
                break;
            default:
                break;
            }
        }
    };

    private final String ITEM_TEXT      = "text";
    private final String ITEM_CONTENT   = "content";
    private final String ITEM_INFO_TEXT = "infotext";
    private final String ITEM_CALL_TYPE = "icontype";

    // ------------------------------------------- Common Methods --------------------------------------------- //
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);                    // 去掉标题栏
        setContentView(R.layout.call_screen);                             // 设置显示的XML文件
        intDatabaseURL();
        setupBackground();                                                // 设置背景颜色
        // Reads the callee before placecall, which sends mCalledNumber to the server.
        initNumbers();
        placecall();

    }

    /**
     * Fills the same seven inherited contact fields from whichever helper matches the SDK level:
     * above 6 uses the SDK7 helper, 6 or less the SDK6 one.
     */
    public void intDatabaseURL()
    {
        if(nSdkVersion>6)
        {
            GetContactStringSDK7 mGetContactString = new GetContactStringSDK7();
            ScontactUri = mGetContactString.getContactUri();
            Sdisplayname = mGetContactString.getDisplayName();
            SContactsiD =  mGetContactString.getContactId();
            SCONTENT_URI = mGetContactString.getContentUri();
            SCONTACT_ID = mGetContactString.getContacId();
            SNUMBER = mGetContactString.getContacNumber();
            SLookupname = mGetContactString.getLookupName();
        }
        else
        {
            GetContactStringSDK6 mGetContactString = new GetContactStringSDK6();
            ScontactUri = mGetContactString.getContactUri();
            Sdisplayname = mGetContactString.getDisplayName();
            SContactsiD =  mGetContactString.getContactId();
            SCONTENT_URI = mGetContactString.getContentUri();
            SCONTACT_ID = mGetContactString.getContacId();
            SNUMBER = mGetContactString.getContacNumber();
            SLookupname = mGetContactString.getLookupName();
        }
    }

    private void initNumbers() // 初始化电话号码
    {
        Bundle extras = getIntent().getExtras();
        // With no extras the number and name stay null and placecall still runs.
        if (extras != null)
        {
            mCalledNumber = extras.getString("called_num");
            // Dashes are removed before lookup and dialing, so "12-34-56" becomes "123456".
            mCalledNumber = mCalledNumber.replaceAll("-", "");
            mCalledName = getPeople(mCalledNumber);
            showNumbers();
        }
    }

    private void showNumbers()
    {
        // A callee with no contact name, null or empty, is shown by number.
        if (mCalledName == null || mCalledName.length() < 1)
        {
            mCalledName = mCalledNumber;
        }
        ((TextView) findViewById(R.id.calling_name)).setText(mCalledName);
    }

    /**
     * Takes a string resource id; the String overload below sets literal text.
     */
    private void updateProgressText(int text)
    {
        ((TextView) findViewById(R.id.calling_text)).setText(text);
    }

    private void updateProgressText(String text)
    {
        ((TextView) findViewById(R.id.calling_text)).setText(text);
    }

    private void setupBackground()
    {
        // Gray at the top fading to black at the bottom.
        GradientDrawable cd = new GradientDrawable(Orientation.TOP_BOTTOM,
                new int[] { Color.GRAY, Color.BLACK });

        cd.setDither(true);
        getWindow().setBackgroundDrawable(cd);
        // A 32-bit window format plus dithering keeps the gradient from showing visible bands.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Loads the stored account, password and phone-card number, then runs the HTTP call request
     * off the main thread and reports the result to mHandler.
     */
    public void placecall()
    {
        /**
         * 加载用户信息
         */
        needclose = false;

        UserInfo mUserInfo = new UserInfo();
        mUserInfo.loadUserInfo(mContext);

        final String acount         = mUserInfo.id_of_kc;
        final String pwd            = mUserInfo.password_of_kc;
        final String phonecard_imsi = mUserInfo.phonecard_imsi;
        final String myNumber       = mUserInfo.phonecard_number;
        // Kept in a field so the MSG_CALL_OK branch can put the user's own number into the success
        // text.
        mCallerNumber = myNumber;

        // Set on the main thread before the worker starts, so the user sees the request is in
        // progress.
        updateProgressText(R.string.callrequest);
        new Thread(new Runnable()
        {
            String url = Resource.uri_prefix + "/mobile/call?";

            public void run()
            {
                // The elapsed milliseconds from here to the reply are passed with
                // Resource.phonecalltype to Resource.appendJsonAction.
                Long startTime = System.currentTimeMillis();
                HttpTools mleon =new HttpTools();
                Log.i(TAG, "url=" + url);
                // Phonecall returns an integer result code; the isWifi flag goes with the account,
                // password and callee number.
                int callOK = mleon.Phonecall(url, acount, pwd,mleon.isWifi(mContext), mCalledNumber);
                Log.i(TAG, "callOK=" + callOK + "phonecalltype=" + Resource.phonecalltype);
                Resource.appendJsonAction(Resource.phonecalltype,(System.currentTimeMillis()-startTime));
                Message msg =new Message();
                // 0 means success; each listed negative code and 3 get their own failure text, and
                // any other value gets the generic unknown-error text.
                switch (callOK)
                {
                case 0:
                    msgString = "发起呼叫成功！"+Resource.app_myname+"电话采用双向呼叫模式，系统将先呼叫您的手机 " + myNumber + " ，请注意接听来电！";
                    msg.what=MSG_CALL_OK;
                    // The local table is opened, created if needed, given the record and closed
                    // before the provider is touched.
                    OpenDatabase();
                    OpenOrCreatTable();
                    // A new local record, not the mSingleCallInfo field; its length and type keep
                    // the class defaults.
                    SingleCallInfo mSingleCallInfo = new SingleCallInfo();
                    mSingleCallInfo.callNumber = mCalledNumber;
                    mSingleCallInfo.callName = mCalledName;
                    mSingleCallInfo.calldistinctnum = 1;
                    mSingleCallInfo.calltimestamp = System.currentTimeMillis();
                    RecordInsert(mSingleCallInfo);
                    CloseDatabase();
                    // searchCallHistory refreshes an existing provider row for this number and
                    // returns true; only when it finds none is a new row inserted with count 1.
                    boolean searchResult = searchCallHistory(mCalledNumber);
                    if(!searchResult)
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("calltimestamp", mSingleCallInfo.calltimestamp);
                        cv.put("callname", mSingleCallInfo.callName);
                        cv.put("callnumber", mSingleCallInfo.callNumber);
                        cv.put("calltimelength", mSingleCallInfo.calltimelength);
                        cv.put("calltype", mSingleCallInfo.ctype);
                        cv.put("calldistinctnum", mSingleCallInfo.calldistinctnum);
                        getContentResolver().insert(PhoneCallHistory.CONTENT_URI, cv);
                    }
                    // Any exception from the broadcast is printed and ignored, so the result
                    // message below is still sent.
                    try
                    {
                        Intent intent = new Intent("INTENAL_ACTION_PhoneCallRecord");
                        sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    msgString = "余额不足!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case -2:
                    msgString = "密码错误!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case -3:
                    msgString = "被叫号码格式错误!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case -4:
                    msgString = "不能呼叫自己的号码!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case -5:
                    msgString = "未绑定手机!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case -6:
                    msgString = "请求sign验证码错误.";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case -10:
                    msgString ="系统繁忙!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case 3:
                    msgString = "服务器错误!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                case -99:
                    msgString = "网络请求错误!请确定网络正常及正确地输入号码.";
                    msg.what = MSG_CALL_FAIL;
                    break;
                default:
                    msgString = "发生未知错误!";
                    msg.what = MSG_CALL_FAIL;
                    break;
                }
                // Every branch sets msg.what, so mHandler always receives either the success or
                // the failure code.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void endCallScreen()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // However the screen closed, the callback is no longer listened for.
        if (telMgr!=null && mIncomingCallMonitor!=null)
        {
            telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean keyOK = false;
        // Back closes the call screen and consumes the key; every other key goes to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            endCallScreen();
            keyOK = true;
        }
        else
        {
            keyOK = super.onKeyDown(keyCode, event);
        }

        return keyOK;
    }

    /**
     * Gets the phone service binder and registers a call-state listener bound to it and to
     * mHandler.
     */
    public void StartListenAndAnswer()
    {
        try
        {
            // android.os.ServiceManager is not public API, so it is reached by reflection; if any
            // step throws, mPhone keeps its previous value and the listener is still registered.
            Class c = Class.forName("android.os.ServiceManager");
            Method m = c.getMethod("getService", String.class);
            IBinder b = (IBinder) m.invoke(null, "phone");
            mPhone = ITelephony.Stub.asInterface(b);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        telMgr = (TelephonyManager) getSystemService(Context
                .TELEPHONY_SERVICE);
        // telMgr and mIncomingCallMonitor are kept in fields so MSG_CLOSE_DLG and onDestroy can
        // unregister the listener.
        mIncomingCallMonitor = new IncomingCallListener(mPhone, mHandler);
        telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_CALL_STATE);
        Message msg =new Message();
        msg.what=MSG_UNREGISTER_CALL;
        mHandler.sendMessageDelayed(msg, 15000);
    }


    /**
     * 搜索通话记录
     * @param condition 搜索的关键字
     * @return true or false
     */
    public boolean searchCallHistory(String condition)
    {
        boolean isResult = false;

        // a null number matches no record
        if(condition == null)
        {
            return false;
        }
        // Matches history rows by exact number, newest first, so the first row holds the latest
        // call to that number.
        String del_free_sel = "callnumber = ?";
        String[] selArgs = new String[] { condition };
        // Runs on the call's worker thread and is closed here, so the activity does not manage it.
        Cursor mCursor = getContentResolver().query(PhoneCallHistory.CONTENT_URI, null, del_free_sel,
                selArgs, "calltimestamp desc");
        // A null cursor or no matching row means no history yet; the caller then inserts a new
        // row.
        if(mCursor == null || !mCursor.moveToFirst())
        {
            if(mCursor!=null)
            {
                mCursor.close();
            }
            return false;
        }
        Integer num = mCursor.getCount();
        Log.i(TAG , "num="+num);
        int mPosition = mCursor.getPosition();
        // After moveToFirst the position is 0 and the count is at least 1, so this branch runs
        // whenever a row exists.
        if(mPosition!=num)
        {
            // The newest row's count is read as a string and incremented; a stored 2 is written
            // back as 3, with the timestamp set to now.
            Integer calldistnum = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("calldistinctnum")));
            ContentValues args = new ContentValues();
            args.put("calltimestamp", System.currentTimeMillis());
            args.put("calldistinctnum",calldistnum+1);
            // The update uses the same selection, so every row with this number gets the new count
            // and timestamp.
            getContentResolver().update(PhoneCallHistory.CONTENT_URI, args, del_free_sel , selArgs);
            isResult = true;
        }
        if(mCursor!=null)
        {
            mCursor.close();
        }
        return isResult;
    }

}
