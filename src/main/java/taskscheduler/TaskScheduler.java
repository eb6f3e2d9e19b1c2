/*
 * Starts the default Quartz scheduler so its configured jobs and triggers fire.
 */
package taskscheduler;

import org.quartz.impl.StdSchedulerFactory;

public class TaskScheduler
{
    public static void main(String[] args) throws Exception
    {
        new StdSchedulerFactory().getScheduler().start();
    }
}
