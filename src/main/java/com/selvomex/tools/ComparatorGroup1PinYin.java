/*
 * Orders maps by the string stored under the key given at construction, treating a missing or null
 * value as an empty string, which sorts first.
 */
package com.selvomex.tools;

import java.util.Comparator;
import java.util.Map;

public class ComparatorGroup1PinYin implements Comparator<Map<String, String>> {
	
	String key="";
	public ComparatorGroup1PinYin(String keyName)
	{
		key = keyName;
	}

	@Override
	public int compare(Map<String, String> o1, Map<String, String> o2) {
		String cc1 = o1.get(key);
		String cc2 = o2.get(key);
		
		if(cc1==null)
			cc1="";
		if(cc2==null)
			cc2="";
		
		return cc1.compareTo(cc2);
	}
}
