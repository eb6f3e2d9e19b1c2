/*
 * A Quartz job that picks a GST filing cycle for one company profit/cost center, creates credit
 * memos through a bad debt relief report, and emails the list of created memos. execute hands all
 * the work to fnConstructEmail. The recipients, company code, branch code and optional cycle name
 * come from the job data map. If anything fails inside fnConstructEmail's main try block, it sends
 * a fixed error notice through fnSendErrorEmail and rethrows the failure as a
 * JobExecutionException.
 */
package taskscheduler.baddebt.ar_baddebt_relief.src;

import com.vlee.bean.accounting.BadDebtReliefSession;
import com.vlee.bean.application.AppConfigManager;
import com.vlee.bean.user.PermissionManager;
import com.vlee.ejb.accounting.Branch;
import com.vlee.ejb.accounting.BranchNut;
import com.vlee.ejb.accounting.CreditMemoIndexObject;
import com.vlee.ejb.accounting.ProfitCostCenter;
import com.vlee.ejb.accounting.ProfitCostCenterNut;
import com.vlee.ejb.accounting.TaxFilingIndexNut;
import com.vlee.ejb.accounting.TaxFilingIndexObject;
import com.vlee.util.Log;
import com.vlee.util.QueryObject;
import com.vlee.util.TimeFormat;
import com.vlee.util.Utilities;
import com.vlee.util.mail.SendMail;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;
import java.util.Vector;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ARbadDebtRelief implements Job
{
    /**
     * Runs on each trigger firing. Failures thrown before fnConstructEmail's try block (a missing
     * TO key, or an error in the company lookup) reach the generic catch below. Failures inside
     * that block arrive here already wrapped.
     */
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        try
        {
            Log.printDebug("################## start to ConstructEmail() #################3");
            fnConstructEmail(context);
        }
        catch(JobExecutionException jee)
        {
            // Rethrown unchanged, so the error email that fnConstructEmail already sent is not
            // sent a second time and the trigger stays scheduled.
            throw jee;
        }
        catch(Exception ex)
        {
            System.out.println("############ ARbadDebtRelief : Exception ");
            fnSendErrorEmail("");
            ex.printStackTrace();
            JobExecutionException jee = new JobExecutionException(ex);
            // Only failures outside fnConstructEmail's own try block unschedule the firing
            // trigger, so Quartz stops firing it until it is rescheduled.
            jee.setUnscheduleFiringTrigger(true);
            throw jee;
        }


    }

    /**
     * Sends a fixed HTML notice to the RECEIVER-EMAIL-ADDRESS config value. Its own exceptions are
     * printed and swallowed, so a mail failure never replaces the job failure being reported.
     */
    public void fnSendErrorEmail(String reason)
    {
        System.out.println("fnSendErrorEmail");
        try
        {
            String email_to[] = null;
            String email_subject = "";
            String email_content = "";
            String email_tag = "";
            email_to = new String[] {
                AppConfigManager.getProperty("RECEIVER-EMAIL-ADDRESS")
            };
            email_subject = "Notification : AR Bad Debt Relief Plugin";
            email_content = "Error retrieving necessary data. Please contact Example Support Team.";
            email_content = email_content + "<br>";
            email_content = email_content + "<br>";
            email_content = email_content + "<font size=-3>" + email_tag + "</font>";
            SendMail.sendMailAdvance(email_to, null, null, email_subject, email_content);
        }
        catch(Exception ex)
        {
            System.out.println("############ ARbadDebtRelief.fnSendErrorEmail : Exception ");
            ex.printStackTrace();
        }
    }

    public void fnConstructEmail(JobExecutionContext context) throws JobExecutionException
    {
        Log.printDebug("ARbadDebtRelief: Start fnConstructEmail");
        String branchList = "";
        String email_cc[] = null;
        String email_bcc[] = null;
        String email_subject = "";
        String email_content = "";
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        // Spaces are stripped before splitting, so a TO value of " x , y" gives the array
        // ["x","y"]. A missing TO key throws a NullPointerException here, before the try block.
        String to = dataMap.getString("TO").replaceAll(" ", "");
        String email_to[] = to.split(",");
        String companyCode = dataMap.getString("company_code");
        String branch = dataMap.getString("branch");
        String filingCycle = dataMap.getString("filing_cycle_name");
        Log.printDebug("ARbadDebtRelief : company_code:" + companyCode);
        Log.printDebug("ARbadDebtRelief : filingCycle:" + filingCycle);
        Log.printDebug("ARbadDebtRelief : email_to:" + to);
        Timestamp currentDate = TimeFormat.getCurrentDate();
        // Moves today to the first day of its month. Only the window check for an automatically
        // chosen cycle uses this value.
        currentDate = TimeFormat.set(currentDate, Calendar.DATE, 1);
        ProfitCostCenter pccEJB = ProfitCostCenterNut.getObjectByCode(companyCode);
        try
        {
            if(pccEJB == null)
            {
                Log.printDebug("ARbadDebtRelief : the company code does not exist");
                throw new Exception("the company code does not exist");
            }
            Branch branchEJB = BranchNut.getObjectByCode(branch);
            // A branch code that is missing or unknown widens the scope to every branch of the
            // company, read straight from acc_branch_index.
            if(branchEJB == null)
            {
                String selectStatement = "SELECT pkid FROM acc_branch_index WHERE acc_pccenterid = " + pccEJB.getPkid();
                QueryObject qry = new QueryObject(new String[] {
                    ""
                });
                ArrayList arr = new ArrayList(qry.query(selectStatement));
                for(int cnt = 0; cnt < arr.size(); cnt++)
                {
                    TreeMap columns = (TreeMap)arr.get(cnt);
                    Integer branchPkid = (Integer)columns.get("pkid");
                    // A comma goes before every pkid except the first, giving a list such as
                    // "3,7,9". A company with no branches leaves the list as an empty string.
                    if(cnt > 0)
					{
                    	branchList = branchList + ",";
					}
                    branchList = branchList + branchPkid.toString();
                }

            } else
            {
                branchList = branchEJB.getPkid().toString();
            }
            Vector vecResult = null;
            TaxFilingIndexObject taxObj = null;
            if(Utilities.isNullOrEmpty(filingCycle))
            {
                // With no cycle name given, the cycle is the one whose start and end are before
                // today. The newest end date is used when several match.
                String theCondition[] = {
                    "pc_center IN (" + pccEJB.getPkid() + ")", "date_start<'" + TimeFormat.strDisplayDate() + "'", "date_end<'" + TimeFormat.strDisplayDate() + "'", "status != 'LOCKED'"
                };
                QueryObject query = new QueryObject(theCondition);
                query.setOrder(" ORDER BY date_end DESC ");
                vecResult = new Vector(TaxFilingIndexNut.getObjects(query));
                if(vecResult.size() <= 0)
                {
                    Log.printDebug("ARbadDebtRelief : The filing cycle does not exist or is locked");
                    throw new Exception("The filing cycle does not exist or is locked");
                }
                // The rows are sorted by date_end descending, so element 0 is the cycle that ended
                // most recently.
                taxObj = (TaxFilingIndexObject)vecResult.get(0);
                Log.printDebug("ARbadDebtRelief : The filing cycle is :" + taxObj.name);
                Timestamp dateAfter1month = TimeFormat.add(taxObj.dateEnd, 0, 1, 0);
                // The check includes both ends. The first of the current month must fall on or
                // after the cycle end and no later than one month after it, otherwise the job
                // aborts with the error email.
                if(!(currentDate.compareTo(taxObj.dateEnd) >= 0 && currentDate.compareTo(dateAfter1month) <= 0))
                {
                    // This window applies only when the job picks the cycle itself. A cycle named
                    // in the job data skips this check.
                    throw new Exception("The plugin should run between filing cycle end date and submission date (1 month later)");
                }
            } else
            {
                // escape single quotes so the cycle name cannot break out of the SQL literal
                String theCondition[] = {
                    "pc_center IN (" + pccEJB.getPkid() + ")", "name ='" + filingCycle.replace("'", "''") + "'", "status != 'LOCKED'"
                };
                QueryObject query = new QueryObject(theCondition);
                vecResult = new Vector(TaxFilingIndexNut.getObjects(query));
                if(vecResult.size() <= 0)
                {
                    Log.printDebug("ARbadDebtRelief : The filing cycle does not exist or is locked");
                    throw new Exception("The filing cycle does not exist or is locked");
                }
                // No order is set for this query, so if more than one unlocked cycle shares the
                // name, the first row returned is used.
                taxObj = (TaxFilingIndexObject)vecResult.get(0);
                Log.printDebug("ARbadDebtRelief : The filing cycle is :" + taxObj.name);
            }
            // The permission manager and the report session both run under the fixed user id 500.
            Integer userId = new Integer(500);
            PermissionManager permMgr = new PermissionManager(userId);
            BadDebtReliefSession bdRelief = new BadDebtReliefSession(userId, permMgr);
            // The center, branch list and cycle pkid are all set before generateReport. The report
            // reads them, and it fills treeInvoice with one row per invoice.
            bdRelief.setPCCenter(pccEJB.getPkid());
            bdRelief.setBranchIdLogic(branchList);
            bdRelief.setTaxFilingCycle(taxObj.pkid.toString());
            bdRelief.generateReport();
            Vector vecRow = new Vector(bdRelief.treeInvoice.values());
            Log.printVerbose("ARbadDebtRelief: vecRow.size: " + vecRow.size());
            for(int cnt = 0; cnt < vecRow.size(); cnt++)
            {
                BadDebtReliefSession.RptRow row = (BadDebtReliefSession.RptRow)vecRow.get(cnt);
                Log.printVerbose("ARbadDebtRelief: Creating CM for INV: " + row.invoicePkid.toString());
                // Each credit memo is created in its own try block, so one failing invoice does
                // not stop the rest. A failure is only printed and does not appear in the email.
                try
                {
                    bdRelief.createCM(row.invoicePkid, row.outstandingClaimable, row.reliefClaimable);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            String cmList = "";
            // Builds the email body from the session's vecCreatedCM. Each memo is prefixed "CM"
            // and memos are separated by <br>, for example "CM12<br>CM13".
            for(int cnt = 0; cnt < bdRelief.vecCreatedCM.size(); cnt++)
            {
                CreditMemoIndexObject cmObj = (CreditMemoIndexObject)bdRelief.vecCreatedCM.get(cnt);
                if(cnt > 0)
                {
                	cmList = cmList + "<br>";
                }
                cmList = cmList + "CM" + cmObj.pkid.toString();
            }

            email_content = "Dear Valued Customer, <br> <br>  Please be informed that the following Credit Memos have been automatically created by the <b>AR Bad Debt Relief</b> plug-in.";
            email_content = email_content + "<br>Please make sure that these Credit Memos are filed in <b>" + taxObj.name + "</b> Filing Cycle for GST submission to Kastam.<br><br>";
            email_content = email_content + cmList;
            email_content = email_content + "<br><br>Thank you.";
            email_subject = "AR Bad Debt Relief for " + taxObj.name + " Filing Cycle.";
            Log.printDebug("Sending by email.. address..." + email_to);
            // The email goes out even when no memos were created, with an empty list. The cc and
            // bcc arrays are still null at this point.
            SendMail.sendMailAdvance(email_to, email_cc, email_bcc, email_subject, email_content);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            fnSendErrorEmail("");
            // fnSendErrorEmail has already notified the support receiver at this point. execute
            // rethrows this exception as it is, so the trigger is not unscheduled.
            throw new JobExecutionException(ex);
        }
        Log.printDebug("ARbadDebtRelief : End fnConstructEmail");
    }

}
