package com.lanrato.riversdk.core.purchase.model;

/**
 * A store purchase kept for later (pre-registration rewards); stored as JSON by PurchaseDao.
 */
public class StorePurchaseData {
}
