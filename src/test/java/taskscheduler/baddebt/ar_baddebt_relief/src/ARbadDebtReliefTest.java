/*
 * Runs the ARbadDebtRelief Quartz job against a fresh in-memory H2 database and a temporary mail
 * folder, then checks the credit memos, invoice balances and mail files it leaves. setUp seeds the
 * data, run fires the job once with the given job data and waits for it, and sql and onlyMail read
 * back the outcome.
 */
package taskscheduler.baddebt.ar_baddebt_relief.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import taskscheduler.TaskScheduler;

public class ARbadDebtReliefTest
{
    /**
     * Folds all memos into one string ordered by invoice; for example 1:53.00:3.00:1:500 is
     * invoice 1, amount 53.00, relief 3.00, cycle 1 and user 500, and with no memos the result is
     * null.
     */
    private static final String MEMOS = "SELECT LISTAGG(invoice || ':' || amount || ':' || tax || ':' || tax_filing || ':' || userid)"
        + " WITHIN GROUP (ORDER BY invoice) FROM acc_credit_memo_index";

    @Rule
    public TemporaryFolder outbox = new TemporaryFolder();
    private Connection db;

    @Before
    public void setUp() throws Exception
    {
        // The nanoTime suffix gives each test its own database; DB_CLOSE_DELAY=-1 keeps it alive
        // between the job's connections, and INIT runs schema.sql whenever a connection opens.
        String url = "jdbc:h2:mem:erp" + System.nanoTime() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
        // QueryObject and SendMail read these through AppConfigManager, which prefers a System
        // property over app.properties.
        System.setProperty("DB-URL", url);
        System.setProperty("MAIL-OUTBOX", outbox.getRoot().getPath());
        // The inserts below assume pkids count from 1 in insert order: ACME is company 1 with
        // branches HQ 1 and KL 2, cycle 3 ends on the previous month's last day, and invoices 1 to
        // 5 follow the order in the comment.
        db = DriverManager.getConnection(url);
        // Invoices: old and half paid, old, recent, paid, another company's.
        db.createStatement().execute("INSERT INTO acc_pccenter_index(code) VALUES ('ACME'), ('OTHER');"
            + "INSERT INTO acc_branch_index(code, acc_pccenterid) VALUES ('HQ', 1), ('KL', 1), ('XB', 2);"
            + "INSERT INTO acc_tax_filing_index(pc_center, name, date_start, date_end, status) VALUES"
            + " (1, '2026-09', '2026-08-01', '2026-09-30', 'OPEN'), (1, 'OLD', '2026-06-01', '2026-07-31', 'LOCKED'),"
            + " (1, 'LAST', DATEADD(DAY, -100, CURRENT_DATE), DATEADD(DAY, -DAY(CURRENT_DATE), CURRENT_DATE), 'OPEN'),"
            + " (2, 'X', '2026-06-01', '2026-06-30', 'OPEN');"
            + "INSERT INTO acc_invoice_index(branch, date_issued, total, tax, outstanding) VALUES (1, '2026-01-10', 106, 6, 53),"
            + " (2, '2025-12-01', 212, 12, 212), (1, '2026-08-01', 106, 6, 106), (1, '2025-11-01', 106, 6, 0), (3, '2025-11-01', 106, 6, 106)");
    }

    private void run(String... data) throws Exception
    {
        TaskScheduler.main(new String[0]);
        // getScheduler returns the instance main just started, and after a shutdown it builds a
        // new one, which lets a single test call run several times.
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        JobDetail job = JobBuilder.newJob(ARbadDebtRelief.class).build();
        for(int i = 0; i < data.length; i += 2)
        {
            job.getJobDataMap().put(data[i], data[i + 1]);
        }
        scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());
        // Waits until the job has fired; shutdown(true) then waits for it to complete, so the
        // database and outbox are final when run returns.
        while(scheduler.getMetaData().getNumberOfJobsExecuted() == 0)
        {
            Thread.sleep(10);
        }
        scheduler.shutdown(true);
    }

    private String sql(String query) throws Exception
    {
        ResultSet rs = db.createStatement().executeQuery(query);
        rs.next();
        return rs.getString(1);
    }

    private String onlyMail() throws Exception
    {
        File[] files = outbox.getRoot().listFiles();
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    @Test
    public void namedCycleMemosAndMailsTheCompanysOldUnpaidInvoices() throws Exception
    {
        run("TO", "a@example.com, b@example.com", "company_code", "ACME", "branch", "", "filing_cycle_name", "2026-09");
        // Six months before cycle 1's end admits invoices 1 and 2, and relief is outstanding × tax
        // / total: 53 × 6 / 106 = 3.00 and 212 × 12 / 212 = 12.00.
        assertEquals("1:53.00:3.00:1:500,2:212.00:12.00:1:500", sql(MEMOS));
        assertEquals("0.00,0.00,106.00,0.00,106.00", sql("SELECT LISTAGG(outstanding) WITHIN GROUP (ORDER BY pkid) FROM acc_invoice_index"));
        String mail = onlyMail();
        assertTrue(mail.startsWith("To: a@example.com, b@example.com\n"));
        assertTrue(mail.contains("\nSubject: AR Bad Debt Relief for 2026-09 Filing Cycle.\n"));
        assertTrue(mail.contains("<br><br>CM1<br>CM2<br><br>"));
    }

    @Test
    public void branchCodeLimitsMemosToThatBranchOfTheCycleJustEnded() throws Exception
    {
        // An empty cycle name is expected to pick cycle 3, the one just ended, and branch KL
        // leaves only invoice 2.
        run("TO", "a@example.com", "company_code", "ACME", "branch", "KL", "filing_cycle_name", "");
        assertEquals("2:212.00:12.00:3:500", sql(MEMOS));
    }

    @Test
    public void noToMailsTheErrorNotice() throws Exception
    {
        run("company_code", "ACME", "filing_cycle_name", "2026-09");
        String mail = onlyMail();
        assertTrue(mail.startsWith("To: support@example.com\n"));
        assertTrue(mail.contains("\nSubject: Notification : AR Bad Debt Relief Plugin\n"));
    }

    @Test
    public void errorNoticeNoMemoForUnknownCompanyLockedCycleOrLateRun() throws Exception
    {
        // The expected failures are an unknown company, the LOCKED cycle OLD, and no just-ended
        // cycle for OTHER; each run mails one notice.
        run("TO", "a@example.com", "company_code", "NONE", "filing_cycle_name", "2026-09");
        run("TO", "a@example.com", "company_code", "ACME", "filing_cycle_name", "OLD");
        run("TO", "a@example.com", "company_code", "OTHER", "filing_cycle_name", "");
        assertEquals(3, outbox.getRoot().list().length);
        assertNull(sql(MEMOS));
    }

    @Test
    public void startLoadsTheJobAndItsTrigger() throws Exception
    {
        TaskScheduler.main(new String[0]);
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        // Expects the configuration that main loads to define a job keyed ARbadDebtRelief with one
        // trigger.
        assertEquals(1, scheduler.getTriggersOfJob(JobKey.jobKey("ARbadDebtRelief")).size());
        scheduler.shutdown();
    }
}
