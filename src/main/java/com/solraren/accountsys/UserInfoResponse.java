package com.solraren.accountsys;

public final class UserInfoResponse extends BaseResponse {

	public String address = "";
	public String age = "";
	public String birthDay = "";
	public String email = "";
	public String headUrl = "";
	public String id = "";
	public String nickName = "";
	public String passCode = "";
	public String passWord = "";
	public String phone = "";
	public String qq = "";
	public String realName = "";
	public String registerSource = "";
	public String sex = "";
	public String tel = "";
	public String userName = "";

}
