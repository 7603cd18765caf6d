/*
 * Writes a string as UTF-8 bytes to a path, replacing any earlier content; an IOException is only
 * printed, so callers cannot tell the write failed.
 */
package ralnelio.theme.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件相关的常用方法
 */
public class FileUtils {

    /**
     * 把内容写入文件，覆盖原有内容
     */
    public static void writeFile(String path, String content) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
