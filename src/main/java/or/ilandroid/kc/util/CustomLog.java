/*
 * Thin wrappers over android.util.Log: v and the one-argument i and e log under the fixed LOGTAG,
 * while the two-argument i and d take the caller's tag. Both flags are constants set to true, so
 * every call logs.
 */
package or.ilandroid.kc.util;

import android.util.Log;

public class CustomLog {

    public static final String LOGTAG = "KC(keepc版本)";
    static final boolean LOGV = true;
    
    /**
     * Gates every method except v, which LOGV controls.
     */
    private static final boolean mIfPrintInfo = true;
    
    public static void v(String logMe) {
        if (LOGV) {
        
            Log.v(LOGTAG, logMe);
        }
    }
  
    public static void i(String tag,String msg){
    	if(mIfPrintInfo){
    		Log.i(tag, msg);
    	}
    }
    
    public static void i(String logMe) {
    	if(mIfPrintInfo){
    		Log.i(LOGTAG, logMe);
    	}
    }
    
    public static void e(String logMe) {
    	if(mIfPrintInfo){
    		Log.e(LOGTAG, logMe);
    	}
    }
    
    public static void e(String logMe,Exception ex) {
    	if(mIfPrintInfo){
    		Log.e(LOGTAG, logMe,ex);
    	}
    }
    
    public static void d(String tag,String msg){
    	if(mIfPrintInfo){
    		Log.d(tag, msg);
    	}
    }

}
