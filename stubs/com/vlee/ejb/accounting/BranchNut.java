// Stand-in for the accounting system's branch lookup, on acc_branch_index.
package com.vlee.ejb.accounting;

import com.vlee.util.QueryObject;

import java.util.TreeMap;

public class BranchNut
{
    public static Branch getObjectByCode(String code)
    {
        for(Object row : new QueryObject(new String[0]).query("SELECT pkid FROM acc_branch_index WHERE code = ?", code))
        {
            return new Branch((Integer)((TreeMap)row).get("pkid"));
        }
        return null;
    }
}
