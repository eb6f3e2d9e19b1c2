// Stand-in for the accounting system's GST bad-debt-relief session.
package com.vlee.bean.accounting;

import com.vlee.bean.user.PermissionManager;
import com.vlee.ejb.accounting.CreditMemoIndexObject;
import com.vlee.util.QueryObject;

import java.math.BigDecimal;
import java.util.TreeMap;
import java.util.Vector;

public class BadDebtReliefSession
{
    public TreeMap treeInvoice = new TreeMap();
    public Vector vecCreatedCM = new Vector();
    private Integer userId;
    private Integer pcCenter;
    private String branchIdLogic;
    private String taxFilingCycle;

    public static class RptRow
    {
        public Integer invoicePkid;
        public BigDecimal outstandingClaimable;
        public BigDecimal reliefClaimable;
    }

    public BadDebtReliefSession(Integer userId, PermissionManager permMgr)
    {
        this.userId = userId;
    }

    public void setPCCenter(Integer pcCenter)
    {
        this.pcCenter = pcCenter;
    }

    public void setBranchIdLogic(String branchIdLogic)
    {
        this.branchIdLogic = branchIdLogic;
    }

    public void setTaxFilingCycle(String taxFilingCycle)
    {
        this.taxFilingCycle = taxFilingCycle;
    }

    public void generateReport()
    {
        String sql = "SELECT i.pkid, i.outstanding, CAST(i.outstanding * i.tax / i.total AS DECIMAL(20,2)) relief FROM acc_invoice_index i"
            + " JOIN acc_branch_index b ON b.pkid = i.branch JOIN acc_tax_filing_index t ON t.pkid = ?"
            + " WHERE b.acc_pccenterid = ? AND i.branch = ANY(?) AND i.outstanding > 0"
            + " AND i.date_issued <= DATEADD(MONTH, -6, t.date_end)";
        Object branches = branchIdLogic.isEmpty() ? new String[0] : branchIdLogic.split(",");
        for(Object row : new QueryObject(new String[0]).query(sql, taxFilingCycle, pcCenter, branches))
        {
            TreeMap columns = (TreeMap)row;
            RptRow rptRow = new RptRow();
            rptRow.invoicePkid = (Integer)columns.get("pkid");
            rptRow.outstandingClaimable = (BigDecimal)columns.get("outstanding");
            rptRow.reliefClaimable = (BigDecimal)columns.get("relief");
            treeInvoice.put(rptRow.invoicePkid, rptRow);
        }
    }

    public void createCM(Integer invoicePkid, BigDecimal outstanding, BigDecimal relief) throws Exception
    {
        QueryObject qry = new QueryObject(new String[0]);
        if(qry.query("SELECT pkid FROM FINAL TABLE (UPDATE acc_invoice_index SET outstanding = outstanding - ?"
            + " WHERE pkid = ? AND outstanding >= ?)", outstanding, invoicePkid, outstanding).isEmpty())
        {
            throw new Exception("Invoice " + invoicePkid + " no longer has " + outstanding + " outstanding");
        }
        TreeMap columns = (TreeMap)qry.query("SELECT pkid FROM FINAL TABLE (INSERT INTO acc_credit_memo_index"
            + " (invoice, tax_filing, amount, tax, userid) VALUES (?, ?, ?, ?, ?))",
            invoicePkid, taxFilingCycle, outstanding, relief, userId).iterator().next();
        CreditMemoIndexObject cmObj = new CreditMemoIndexObject();
        cmObj.pkid = (Integer)columns.get("pkid");
        vecCreatedCM.add(cmObj);
    }
}
