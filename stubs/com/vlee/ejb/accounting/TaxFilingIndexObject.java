// Stand-in for the accounting system's GST filing cycle record.
package com.vlee.ejb.accounting;

import java.sql.Timestamp;

public class TaxFilingIndexObject
{
    public Integer pkid;
    public String name;
    public Timestamp dateEnd;
}
