/*
 * Tells which product variant this build is. Each method compares a fixed name against the
 * product_type string resource, which is read again on every call. The comparison is
 * case-sensitive, so a resource value of "KCB" matches none of them, and a null resource makes
 * every method return false.
 */
package com.dravivan.basePro;

import com.dravivan.basePro.util.ResourceUtil;

/**
 * 产品配置
 */
public final class ProductConfig {

	private static final String PRODUCT_NAME_KCB = "kcb";
	private static final String PRODUCT_NAME_PERSON = "person";
	private static final String PRODUCT_NAME_YUEYUN = "yueyun";
	private static final String PRODUCT_NAME_READ_DEL = "read_del";
	private static final String PRODUCT_NAME_INDOSINO = "Indosino";
	private static final String PRODUCT_NAME_YL = "yl";
	
	/**
	 * 是否是KCB
	 */
	public static boolean isKCB() {
		return PRODUCT_NAME_KCB.equals(ResourceUtil.getString(R.string.product_type));
	}

	public static boolean isReadDel() {
		return PRODUCT_NAME_READ_DEL.equals(ResourceUtil.getString(R.string.product_type));
	}
	
	public static boolean isPerson() {
		return PRODUCT_NAME_PERSON.equals(ResourceUtil.getString(R.string.product_type));
	}
	
	public static boolean isYueyun() {
		return PRODUCT_NAME_YUEYUN.equals(ResourceUtil.getString(R.string.product_type));
	}

	public static boolean isIndosino() {
		return PRODUCT_NAME_INDOSINO.equals(ResourceUtil.getString(R.string.product_type));
	}
	
	public static boolean isYl() {
		return PRODUCT_NAME_YL.equals(ResourceUtil.getString(R.string.product_type));
	}
}
