// Stand-in for the accounting system's company (profit cost center) record.
package com.vlee.ejb.accounting;

public class ProfitCostCenter
{
    private Integer pkid;

    public ProfitCostCenter(Integer pkid)
    {
        this.pkid = pkid;
    }

    public Integer getPkid()
    {
        return pkid;
    }
}
