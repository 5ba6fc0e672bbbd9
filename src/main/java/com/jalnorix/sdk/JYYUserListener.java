/*
 * An abstract callback base in which every method has an empty body, so a subclass, often
 * anonymous, overrides only the events it cares about and all others are silently dropped. Most
 * results come as success and failure pairs. Each failure method takes an integer error code and a
 * message string, and list results arrive with a count beside the list.
 */
package com.jalnorix.sdk;

import java.util.List;

public abstract class JYYUserListener {
	public void userLoginSuccess(String accessToken){
		
	};
	public void userLoginFail(int Error_code, String Error_msg){
		
	};
	public void registerUserSuccess(){
		
	};
	public void registerUserFail(int Error_code,String Error_msg){
		
	};
	public void resetUserSuccess(){
		
	};
	public void resetUserFail(int Error_code,String Error_msg){
		
	};
	public void getregisterMsMCodeSuccess()
	{
		
	};
	public void getregisterMsMCodeFail(int Error_code,String Error_msg)
	{
		
	};
	
	public void getresetPasswordMsMCodeSuccess()
	{
		
	};
	public void getresetPasswordMsMCodeFail(int Error_code,String Error_msg)
	{
		
	};
	/**
	 * The count is passed separately from the list, and nothing here ties the two together, so an
	 * override should not assume they match.
	 */
	public void getuserMsgSuccess(int Msgcount, List<JYYLUserMessage> Msglist){
		
	};
	
	public void getuserMsgFail(int Error_code,String Error_msg){
		
	};
	public void UpdateDeivceSuccess(){
		
	};
	public void getDeviceListSuccess(int deciceCount,List<JYYLALLDevice>allDeviceList){
		
	};
	public void UpdateDeivceFail(int ErrorCode,String msg){
		
	};
	public void updateMessageFlagSuccess(){
		
	};
	public void getMessageSuccess(int msgCount,List<JYYLUserMessage> userMessage){
		
	};
	public void getMessageFail(int ErrorCode,String msg){
		
	};
	public void refrashDeviceListSuccess(int newmsgCount){
		
	};
	public void refrashDeviceListFail(int ErrorCode,String msg){
		
	};
	
	public void refrashMessageSuccess(int newmsgCount){
		
	};
	public void refrashMessageFail(int ErrorCode,String msg){
		
	};
	//更新共享信息成功
	public void refrashShareSuccess(){
		
	};
	//更新共享信息失败
	public void refrashShareFail(int ErrorCode,String msg){
		
	};
	public void PushMessageSuccess(){
		
	};
	public void PushMessageFail(int ErrorCode,String msg){
		
	};
	/**
	 * Takes no arguments and has no failure counterpart, unlike the paired events around it.
	 */
	public void DuplicateLogin()
	{
		
	}
	public void matchContactsSuccess(int contactsCount,List<MatchContacts>matchContactsList){
		
	};
	
	
	public void matchContactsFail(int ErrorCode,String msg){
		
	};
	public void handOverPermissionSuccess(){
		
	};
	public void handOverPermissionFail(int ErrorCode,String msg){
		
	};
}
