/*
 * Parses '~'-separated resource text into an int array or into a fixed number of lines.
 */
package belvevik;

public final class TextParser {

    public static int[] parseIntArray(String source) {
        int[] result = null;
        int count = 0;
        int pos = 0;
        int pos2 = 0;

        // The count comes first, then each value, and every one is followed by '~': "3~10~20~30~"
        // gives {10, 20, 30}. Text without any '~' gives null.
        pos = source.indexOf('~', pos2);
        if (pos < 0) {
            return null;
        }
        count = Integer.parseInt(source.substring(pos2, pos));
        pos2 = pos + 1;
        result = new int[count];
        for (int i = 0; i < count; i++) {
            pos = source.indexOf('~', pos2);
            String s = source.substring(pos2, pos);
            pos2 = pos + 1;
            result[i] = Integer.parseInt(s);
        }
        return result;
    }

    private static String textAfterLastTilde(String source) {
        int lastPos = source.lastIndexOf('~');
        return source.substring(lastPos + 1);
    }

    public static String[] parseLines(String source, int count) {
        String[] result = new String[count];
        // Lines are read after the last '~', and each ends in '\n', which is dropped while any
        // '\r' stays: with count 2, "2~7~a\nb\n" gives {"a", "b"}.
        String body = textAfterLastTilde(source);
        int pos = 0;
        for (int i = 0; i < count; i++) {
            int newPos = body.indexOf('\n', pos);
            String line = body.substring(pos, newPos);
            pos = newPos + 1;
            result[i] = line;
        }
        return result;
    }

}
