package cn.dallevan.base.utils.zipcomment;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Builds small zip files with and without an archive comment and checks that readComment returns
 * the comment's bytes, returns null when no comment was set, and throws IOException for a plain
 * file that has no end-of-central-directory record.
 */
public class ZipCommentHelperTest {
    /**
     * Writes one one-byte entry. ZipOutputStream stores the comment in the end record on close,
     * and leaving it unset writes an empty comment.
     */
    static String zip(String comment) throws Exception {
        File f = File.createTempFile("pack", ".zip");
        f.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        out.putNextEntry(new ZipEntry("a.txt"));
        out.write(1);
        if (comment != null) out.setComment(comment);
        out.close();
        return f.getPath();
    }

    @Test
    public void readsCommentOrNull() throws Exception {
        assertEquals("{\"subChannelId\":\"x\"}", new String(ZipCommentHelper.readComment(zip("{\"subChannelId\":\"x\"}")), StandardCharsets.UTF_8));
        assertNull(ZipCommentHelper.readComment(zip(null)));
        File plain = File.createTempFile("plain", ".txt");
        plain.deleteOnExit();
        Files.write(plain.toPath(), new byte[40]);
        try {
            ZipCommentHelper.readComment(plain.getPath());
            fail();
        } catch (IOException expected) { // no record: the backward scan runs off the start
        }
    }
}
