package com.evdenor.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class PIOCommonUtils {

    /**
     * Logs each entry of a request's parameters
     */
    static void dumpMap(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            PIOLogger.v("PIOCU dM " + entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Parses a date with a SimpleDateFormat pattern; an offset such as "+01:00" is read as "+0100"
     */
    public static Date getDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(date.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2"));
    }

    /**
     * Reads a stream to its end as UTF-8 text and closes it
     */
    static String readStream(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
