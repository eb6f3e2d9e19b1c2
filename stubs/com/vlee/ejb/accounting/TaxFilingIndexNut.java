// Stand-in for the accounting system's filing cycle lookup, on acc_tax_filing_index.
package com.vlee.ejb.accounting;

import com.vlee.util.QueryObject;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

public class TaxFilingIndexNut
{
    public static Collection getObjects(QueryObject query)
    {
        Vector cycles = new Vector();
        for(Object row : query.query("SELECT pkid, name, date_end FROM acc_tax_filing_index"))
        {
            TreeMap columns = (TreeMap)row;
            TaxFilingIndexObject cycle = new TaxFilingIndexObject();
            cycle.pkid = (Integer)columns.get("pkid");
            cycle.name = (String)columns.get("name");
            cycle.dateEnd = (Timestamp)columns.get("date_end");
            cycles.add(cycle);
        }
        return cycles;
    }
}
