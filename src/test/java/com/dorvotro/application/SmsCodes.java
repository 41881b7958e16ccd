package com.dorvotro.application;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SMS codes the backend stand-in logs ("code for PHONE: CODE"), read as a person reads the
 * message: System.out is copied on and each such line remembered by phone.
 */
public final class SmsCodes {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Pattern LINE = Pattern.compile("code for (\\S+): (\\d+)");

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b == '\n') {
                    Matcher m = LINE.matcher(line);
                    if (m.find()) {
                        CODES.put(m.group(1), m.group(2));
                    }
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        }, true));
    }

    private SmsCodes() {
    }

    /** Starts listening (once) and forgets the codes read so far. */
    public static void clear() {
        CODES.clear();
    }

    /** The last code sent to the phone. */
    public static String of(String phone) {
        String code = CODES.get(phone);
        if (code == null) {
            throw new AssertionError("no code sent to " + phone);
        }
        return code;
    }
}
