/*
 * Queries the store for several products of one type and turns the list into one JSON object. Each
 * key is a product id, and each value is the product turned into JSON.
 */
package com.lanrato.riversdk.action;

import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the listed products of one type (1 one-time, 2 subscription) from the store; the answer
 * is a JSON object from product id to the product (its price, currency, title, ...).
 */
public class QueryProductListAction extends ChainAction<Object, JSONObject> {
    /**
     * Also chooses the failure code: 2 gives 20011 and any other value gives 20010.
     */
    private final int productType;
    private final List<String> productIds;

    public QueryProductListAction(String name, int productType, List<String> productIds) {
        super(name);
        this.productType = productType;
        this.productIds = productIds;
    }

    @Override
    public void run(final PurchaseStepChain chain, Object input) {
        chain.getHandler().queryProductDetailsByType(chain.getContext(), productType, productIds, new StepListener<List<PurchaseProductDetails>>(chain) {
            @Override
            public void onSuccess(List<PurchaseProductDetails> products) {
                JSONObject answer = new JSONObject();
                try {
                    for (PurchaseProductDetails product : products) {
                        // Each product is turned into a JSON string by StringUtils and parsed back
                        // into an object. A product id that appears twice keeps only its last
                        // entry, and an empty list gives an empty object.
                        answer.put(product.getProductId(), new JSONObject(StringUtils.toJson(product)));
                    }
                } catch (JSONException e) {
                    // After a failed conversion the step stops and never proceeds, so the chain is
                    // not told twice.
                    chain.fail(productType == 2 ? 20011 : 20010, "[" + getName() + "]" + e.getMessage());
                    return;
                }
                chain.proceed(answer);
            }
        });
    }
}
