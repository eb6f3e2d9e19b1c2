// Stand-in for the mail server: writes each message as one file in the MAIL-OUTBOX folder.
package com.vlee.util.mail;

import com.vlee.bean.application.AppConfigManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SendMail
{
    public static void sendMailAdvance(String[] to, String[] cc, String[] bcc, String subject, String html) throws IOException
    {
        Path outbox = Files.createDirectories(Paths.get(AppConfigManager.getProperty("MAIL-OUTBOX")));
        String message = "To: " + join(to) + "\nCc: " + join(cc) + "\nBcc: " + join(bcc) + "\nSubject: " + subject + "\n\n" + html + "\n";
        Files.write(Files.createTempFile(outbox, "mail", ".txt"), message.getBytes("UTF-8"));
    }

    private static String join(String[] addresses)
    {
        return addresses == null ? "" : String.join(", ", addresses);
    }
}
