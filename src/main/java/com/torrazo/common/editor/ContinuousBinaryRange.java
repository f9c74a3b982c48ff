/*
 * Range whose valid values are binary strings. Their length is read, as a decimal integer, from
 * the control parameter of the current preset, so setCurrentPreset must have been called before
 * any check.
 */
package com.torrazo.common.editor;

import com.torrazo.entityinterfaces.IModule;

import java.util.LinkedList;
import java.util.List;

public class ContinuousBinaryRange extends DynamicRange	{
	public ContinuousBinaryRange(String controlParameter, String wizard, IModule module) {
		super(null, controlParameter, wizard, module);
	}
	
	/**
	 * Accepts only strings of exactly that length made of 0 and 1; with a length of 3, "101"
	 * passes while "10" and "102" fail.
	 */
	public boolean validateFormat(String s){
		String control_value=currentPreset.getParameter(controlParameter).getValue();
		int length=Integer.parseInt(control_value);
		
		if(s.length()!=length)
			return false;
		for(int i=0;i<s.length();i++)
			if((s.charAt(i)!='0')&&(s.charAt(i)!='1'))
				return false;	
		return true;
	}
	
	/**
	 * The last character is bit 0, so "101" gives 4 + 1 = 5.
	 */
	public int binarystring2int(String s){
		int number=0;
		
		for(int i=0;i<s.length();i++){
			if(s.charAt(s.length()-1-i)=='1'){
				int add=(int) Math.pow(2,i);
				number=number+add;	
			}
			
		}
		return number;
	}
	
	/**
	 * getMin and getMax build all-zeros and all-ones strings of the control length, for example
	 * 000 and 111 for a length of 3.
	 */
	public String getMin(){
		String control_value=currentPreset.getParameter(controlParameter).getValue();
		int length=Integer.parseInt(control_value);
		String min="";
		for(int i=0;i<length;i++) min=min+'0';
		return min;
	}
	
	
	public String getMax(){
		String control_value=currentPreset.getParameter(controlParameter).getValue();
		int length=Integer.parseInt(control_value);
		String max="";
		for(int i=0;i<length;i++) max=max+'1';
		return max;	
	}
	
	@Override
	public boolean isInRange(String value){

		//First of All, the format must be checked and it must just be 0s and 1s
		if(!validateFormat(value)) return false;
		
		return true;
	}
	
	@Override
	public List<String> getRangeList(){
		List<String> l = new LinkedList<String>();
		l.add(getMin());
		return l;
	}
	
	
	}
