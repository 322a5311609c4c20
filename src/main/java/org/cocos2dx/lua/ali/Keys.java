/*
 * Holds the partner, seller and private key strings in mutable static fields, which initKeys
 * replaces together at run time.
 */
package org.cocos2dx.lua.ali;

public final class Keys {

	// 签约合作者id
	public static String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	public static String DEFAULT_SELLER = "YOUR_SELLER_ID";
	// 商户私钥
	public static String PRIVATE = "YOUR_PRIVATE_KEY";

	public static void initKeys(String partnerId,String sellerId,String privateKey){
		DEFAULT_PARTNER = partnerId;
		DEFAULT_SELLER = sellerId;
		PRIVATE = privateKey;
	}
}
