/*
 * Copies an input stream into a new temporary file, optionally renamed to csdk.tmp in the temp
 * directory, and returns that file. If the copy fails, the partial file is deleted and the
 * IOException is rethrown.
 */
package com.fenterio.terminal.ingenico.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TempFileUtil {

    public static File writeStreamToTempFile(InputStream inputStream, boolean deleteOnExit) throws IOException {
        return writeStreamToTempFileWithOptions(inputStream, deleteOnExit, false);
    }

    public static File writeStreamToTempFileWithOptions(InputStream inputStream, boolean deleteOnExit, boolean useCsdkFileName) throws IOException {
        File file = createTempFile(useCsdkFileName);

        // Reads the input stream to its end in 4 KB chunks but leaves it open for the caller to
        // close.
        try (OutputStream outStream = new FileOutputStream(file)) {
            if (deleteOnExit) {
                file.deleteOnExit();
            }

            int readBytes;
            byte[] buffer = new byte[4096];
            while ((readBytes = inputStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }

    /**
     * For the fixed name, a unique temp file is created only to find the temp directory. It is
     * then deleted along with any existing csdk.tmp, so the returned File does not exist until
     * FileOutputStream opens it.
     */
    private static File createTempFile(boolean useCsdkFileName) throws IOException {
        File result;
        File temp = File.createTempFile("resource", null);
        if (useCsdkFileName) {
            String path = temp.getCanonicalPath().replace(temp.getName(), "csdk.tmp");
            temp.delete();
            File fileTemp = new File(path);
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
            result = new File(path);
        } else {
            result = temp;
        }
        return result;
    }

}
