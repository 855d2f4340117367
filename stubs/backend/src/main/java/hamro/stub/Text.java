// Stand-in helper: reads the value formats the app sends (Persian digits, dd/MM/yyyy, Date.toString, Timestamp.toString).
package hamro.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Text {
    /** Persian (U+06F0) and Arabic-Indic (U+0660) digits to ASCII; Arabic yeh/kaf to Persian. */
    static String norm(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            else if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            else if (c == '\u064A') c = '\u06CC';
            else if (c == '\u0643') c = '\u06A9';
            b.append(c);
        }
        return b.toString().trim();
    }

    /** ASCII digits rewritten with the digit block starting at zero. */
    static String digits(String s, char zero) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) (zero + c - '0') : c);
        return b.toString();
    }

    static Long num(String s) {
        try {
            return Long.valueOf(norm(s));
        } catch (Exception e) {
            return null;
        }
    }

    static Double dbl(String s) {
        try {
            return Double.valueOf(norm(s));
        } catch (Exception e) {
            return null;
        }
    }

    private static final String[] DATES = {"dd/MM/yyyy", "yyyy-MM-dd", "yyyy/MM/dd", "EEE MMM dd HH:mm:ss zzz yyyy"};

    /** Epoch millis of any date form the app sends, or null. */
    static Long date(String s) {
        s = norm(s);
        if (s == null || s.isEmpty() || s.equals("null")) return null;
        if (s.matches("\\d{9,}")) return Long.valueOf(s);
        if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(\\.\\d+)?")) return java.sql.Timestamp.valueOf(s).getTime();
        for (String f : DATES) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
                df.setLenient(f.startsWith("EEE"));
                return df.parse(s).getTime();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** "HH:mm:ss" (java.sql.Time text) of a moment. */
    static String time(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(millis));
    }

    static boolean isTrue(String s) {
        return "true".equalsIgnoreCase(norm(s)) || "1".equals(norm(s));
    }
}
