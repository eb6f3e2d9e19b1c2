// Stand-in for the accounting system's company lookup, on acc_pccenter_index.
package com.vlee.ejb.accounting;

import com.vlee.util.QueryObject;

import java.util.TreeMap;

public class ProfitCostCenterNut
{
    public static ProfitCostCenter getObjectByCode(String code)
    {
        for(Object row : new QueryObject(new String[0]).query("SELECT pkid FROM acc_pccenter_index WHERE code = ?", code))
        {
            return new ProfitCostCenter((Integer)((TreeMap)row).get("pkid"));
        }
        return null;
    }
}
