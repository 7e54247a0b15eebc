package com.lanrato.riversdk.action;

import com.lanrato.riversdk.purchase2.PurchaseDao;

/**
 * Ends a pre-registration reward once it is delivered: the reward is marked as received and the
 * kept pre-registration purchase is dropped. The input goes on unchanged.
 */
public class PreRegisterEndAction extends ChainAction<Object, Object> {
    public PreRegisterEndAction(String name) {
        super(name);
    }

    @Override
    public void run(PurchaseStepChain chain, Object input) {
        PurchaseDao dao = new PurchaseDao();
        dao.setPreRegisterReward(chain.getContext());
        dao.clearPrePurchaseData(chain.getContext());
        chain.proceed(input);
    }
}
