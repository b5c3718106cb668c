/*
 * Plain record of one vendor, every field a string; latitude and longitude default to "0" so they
 * still parse as numbers, all others default to empty.
 */
package com.sellato.directcpc;

public class VendorInfo {
	public String name = "";
	String code = "";
	String area = "";
	String detailurl = "";
	String time = "";
	public String type = "";
	String phone = "";
	String addr = "";
	String city = "";
	String latitude="0";
	String longitude="0";
	
	String oil_98 = "";
	String oil_95 = "";
	String oil_92 = "";
	String oil_alcohol = "";
	String oil_diesel = "";
	String diy_oil = "";
	String diy_diesel = "";
	String vip = "";
	String easycard = "";
	
	
}
