// Stand-in for the Baidu TTS SDK's com.baidu.speechsynthesizer.publicutility.DataInfoUtils (no
// registry serves it). verifyDataFile checks that the model file is there and readable;
// getDataFileParam reads the file's first line as ';'-separated params and returns the one at
// the index given (null when the file or the param is missing).
package com.baidu.speechsynthesizer.publicutility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DataInfoUtils {

    public static boolean verifyDataFile(String path) {
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    public static String getDataFileParam(String path, int index) {
        if (!verifyDataFile(path)) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            if (line == null) return null;
            String[] params = line.split(";");
            return index >= 0 && index < params.length ? params[index] : null;
        } catch (IOException e) {
            return null;
        }
    }
}
