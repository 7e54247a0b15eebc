/*
 * Maps purchase-flow stage names to numeric stage ids for flow monitoring. Three fixed sub-flow
 * names resolve from a static table to 910, 920 and 930. Every other name resolves from its
 * position in a list that sortStages fills. getStageId returns -1 for unknown names, and also for
 * every list-based name until sortStages has run, so sortStages must be called first.
 */
package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内购流程的阶段名映射到预设 stageId。
 *
 * <h3>映射规则</h3>
 * <ol>
 *   <li>ECL 子流程（check / getToken / launch）通过固定 eclStageIds 映射，stageId ≥ 900</li>
 *   <li>其余阶段按 sortStages 的顺序映射：init_start=10, init_end=20, ...</li>
 * </ol>
 */
class PurchaseStageTrack implements StageTrack {

    private static final Map<String, Integer> eclStageIds = new HashMap<>();

    static {
        eclStageIds.put("check_ecl_available", 910);
        eclStageIds.put("get_ecl_token", 920);
        eclStageIds.put("launch_ecl", 930);
    }

    private List<String> stageNames = new ArrayList<>();

    @Override
    public int getStageId(String stageName) {
        // The fixed table is checked before the list, so these three names keep their ids whatever
        // the list holds.
        Integer ecl = eclStageIds.get(stageName);
        if (ecl != null) {
            return ecl;
        }
        for (int i = 0; i < stageNames.size(); i++) {
            if (stageNames.get(i).equals(stageName)) {
                // Ids step by 10 from 10, for example "get_orderid_start" at index 6 gives 70 and
                // "resupply_end" at index 15 gives 160, which stays below 910.
                return (i + 1) * 10;
            }
        }
        return -1;
    }

    /**
     * 按预期顺序重建阶段名列表，getStageId 依据列表位置计算 stageId。
     */
    @Override
    public void sortStages() {
        stageNames.clear();
        stageNames.add("init_start");
        stageNames.add("init_end");
        stageNames.add("query_purchase_start");
        stageNames.add("query_purchase_end");
        stageNames.add("query_product_start");
        stageNames.add("query_product_end");
        stageNames.add("get_orderid_start");
        stageNames.add("get_orderid_end");
        stageNames.add("inapp_purchase_start");
        stageNames.add("inapp_purchase_end");
        stageNames.add("consume_start");
        stageNames.add("consume_end");
        stageNames.add("deliver_start");
        stageNames.add("deliver_end");
        stageNames.add("resupply_start");
        stageNames.add("resupply_end");
    }

    @Override
    public String getFlowType() {
        return "purchase";
    }
}
