/*
 * A mutable holder pairing a contact's user name and number; both fields stay null until their
 * setters run.
 */
package com.jalnorix.sdk;

public class MatchContacts {
	private  String userName;
	private String userNumber;
	public  void setuserName(String name){
		this.userName=name;
	}
	public String getuserName(){
		return this.userName;
	}
	public void setuserNumber(String number){
		this.userNumber=number;
	}
	public String getuserNumber(){
		return this.userNumber;
	}
}
