package com.selvomex.tools;

/**
 * One call record as it is written to kccallrecord and the PhoneCallHistory provider.
 */
public class SingleCallInfo {
	public String callName = "";
	public String callNumber = "";
	public long calltimestamp = 0;
	public String calltimelength = "";
	public String ctype = "2";
	public int calldistinctnum = 1;
}
