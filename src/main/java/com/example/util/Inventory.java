package com.example.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IabHelper が保持する商品情報 (SKU → 詳細JSON) と所有中の購入 (SKU → Purchase).
 */
public class Inventory
{
	Map<String, JSONObject>	mSkuMap = new LinkedHashMap<String, JSONObject>();
	Map<String, Purchase>	mPurchaseMap = new LinkedHashMap<String, Purchase>();
}
