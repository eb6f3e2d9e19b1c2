// Stand-in for the accounting system's branch record.
package com.vlee.ejb.accounting;

public class Branch
{
    private Integer pkid;

    public Branch(Integer pkid)
    {
        this.pkid = pkid;
    }

    public Integer getPkid()
    {
        return pkid;
    }
}
