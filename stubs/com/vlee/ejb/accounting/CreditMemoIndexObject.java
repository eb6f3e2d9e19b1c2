// Stand-in for the accounting system's credit memo record.
package com.vlee.ejb.accounting;

public class CreditMemoIndexObject
{
    public Integer pkid;
}
