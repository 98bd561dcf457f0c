/*
 * Plain holder for the fields of one identity card read, plus two helpers that turn compact
 * eight-digit dates into display text.
 */
package com.renletro.icardreader.model;

public class IdentityCardZ {
	public int resCode; //返回代码
	public String name; //姓名
	public String sex;	//性别
	public String ethnicity;//民族
	public String birth;	//出身年月日
	public String address;	//住址
	public String cardNo;   //身份证号
	public String authority; //签发机关
	public String period;	//有效期  20110801-20210801
	public String UUID;
	public String periodPrim;//有效期原型
	public String periodStart;
	public String periodEnd;
	public String birthPrim;
	public String dn;
	public String nfcSignature;
	public String timeTag;
	/**
	 * avatar and Fingerprint start as fixed-size zeroed arrays and are never null at construction,
	 * whereas the other byte arrays start null.
	 */
	public byte[] avatar = new byte[1024];
	public String originalString;//读取string流
	public byte[] originalBytes;//以bytes[]读取的原始字节流
	public byte[] originalBytesNotDecode;//以字节方式读取的未解码信息流
	public String originalStringNotDecode;//以string形式读取的未解码信息流
	public byte[] Fingerprint = new byte[2048];
	
	/**
	 * Cuts the first eight characters into 4-2-2 pieces, so 19900115 gives 1990年01月15日; input
	 * shorter than eight characters throws StringIndexOutOfBoundsException.
	 */
	public String formatBirth(String birthday){
		return new StringBuilder(birthday.substring(0, 4)).append("年")
				.append(birthday.substring(4, 6)).append("月")
				.append(birthday.substring(6, 8)).append("日").toString();
	}
	
	public String formatPeriod(String id_valid_from, String id_valid_to){
		String start=new StringBuilder(id_valid_from.substring(0, 4)).append(".")
				.append(id_valid_from.substring(4, 6)).append(".")
				.append(id_valid_from.substring(6, 8)).toString();
		String end=id_valid_to;
		// An end value containing 长期 is kept unchanged, so 20110801 with 长期 gives 2011.08.01-长期,
		// while 20110801 with 20210801 gives 2011.08.01-2021.08.01.
		if(!id_valid_to.contains("长期"))
			end=new StringBuilder(id_valid_to.substring(0, 4)).append(".")
					.append(id_valid_to.substring(4, 6)).append(".")
					.append(id_valid_to.substring(6, 8)).toString();
		return start+"-"+end;
	}
	
	
}
