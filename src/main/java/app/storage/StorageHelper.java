package app.storage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs shell commands.
 */
public class StorageHelper {

    /** Runs command, writes input to its stdin and returns its output, or null when it can't run. */
    public static String execCommand(String[] command, String input) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            OutputStream os = p.getOutputStream();
            os.write(input.getBytes());
            os.close();
            InputStream in = p.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            p.waitFor();
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
