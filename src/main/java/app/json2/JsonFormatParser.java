package app.json2;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wn.s_2;
import wn.t_2;

/**
 * Reads JSON laid out one member per line, using newLineCode and indentCode. Values come back as
 * LinkedHashMap, ArrayList, String or Double.
 */
public final class JsonFormatParser {
    public static final Companion Companion = new Companion(null);
    public final String newLineCode;
    public final String indentCode;

    public JsonFormatParser(String newLineCode, String indentCode) {
        this.newLineCode = newLineCode;
        this.indentCode = indentCode;
    }

    public final Object parse(String json) {
        return parseValue(json);
    }

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public JsonFormatParser(String str, String str2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of i selects "\n" for newLineCode and bit 2 selects "\t" for indentCode. For
        // example, i = 3 ignores both strings.
        this((i & 1) != 0 ? "\n" : str, (i & 2) != 0 ? "\t" : str2);
    }

    public final Map<String, Object> parseObject(String source) {
        // Insertion-ordered. A repeated key keeps its first position but takes the last value.
        Map hashMap = new LinkedHashMap();
        String trimIndent = t_2.T0(source).toString();
        String value = s_2.C(trimIndent, indentCode, "", false, 4, null);
        value = t_2.n0(t_2.m0(value, "{" + newLineCode), newLineCode + "}");
        // Nested records are collected up front and handed out in order as their opening lines are
        // reached, so both lists must line up with those lines.
        List<String> arrayRecords = splitElements(value, '[', ']');
        List<String> objectRecords = splitElements(value, '{', '}');
        int arrayIndex = 0;
        int objectIndex = 0;
        List list = t_2.w0(value, new String[]{newLineCode}, false, 0, 6, null);
        int i = 0;
        while (i < list.size()) {
            String s = t_2.T0((String) list.get(i)).toString();
            // Only lines shaped like "key": value are read; other lines are skipped. The value
            // group runs to the end of the line.
            Matcher matcher = Pattern.compile("^\"(.+)\" *: *(.+)").matcher(s);
            if (matcher.find()) {
                String key = matcher.group(1);
                String valueString = matcher.group(2);
                if (!(key == null || valueString == null)) {
                    if (s_2.G(valueString, "[", false, 2, null)) {
                        valueString = arrayRecords.get(arrayIndex++);
                        // Skips the lines the nested record spans. Together with the i++ below, a
                        // 4-line record moves i forward by 4.
                        i += t_2.w0(valueString, new String[]{newLineCode}, false, 0, 6, null).size() - 1;
                    } else if (s_2.G(valueString, "{", false, 2, null)) {
                        valueString = objectRecords.get(objectIndex++);
                        i += t_2.w0(valueString, new String[]{newLineCode}, false, 0, 6, null).size() - 1;
                    }
                    hashMap.put(key, parseValue(valueString));
                }
            }
            i++;
        }
        return hashMap;
    }

    public final List<Object> parseArray(String source) {
        List arrayList = new ArrayList();
        String trimIndent = t_2.T0(source).toString();
        String value = s_2.C(trimIndent, indentCode, "", false, 4, null);
        value = t_2.n0(t_2.m0(value, "[" + newLineCode), newLineCode + "]");
        List<String> arrayRecords = splitElements(value, '[', ']');
        List<String> objectRecords = splitElements(value, '{', '}');
        List list = t_2.w0(value, new String[]{newLineCode}, false, 0, 6, null);
        int i = 0;
        int arrayIndex = 0;
        int objectIndex = 0;
        while (i < list.size()) {
            String value2 = t_2.T0((String) list.get(i)).toString();
            if (s_2.G(value2, "[", false, 2, null)) {
                value2 = arrayRecords.get(arrayIndex++);
                i += t_2.w0(value2, new String[]{newLineCode}, false, 0, 6, null).size() - 1;
            } else if (s_2.G(value2, "{", false, 2, null)) {
                value2 = objectRecords.get(objectIndex++);
                i += t_2.w0(value2, new String[]{newLineCode}, false, 0, 6, null).size() - 1;
            }
            arrayList.add(parseValue(value2));
            i++;
        }
        return arrayList;
    }

    /**
     * Returns each begin..end record in the order its opener appears, nested ones included. It
     * stops when a pass finds no balanced closer.
     */
    public final List<String> splitElements(String text, char begin, char end) {
        String remaining = text;
        List<String> elements = new ArrayList();
        while (true) {
            int endCount = 0;
            int beforeCount = 0;
            int afterCount = 0;
            List list = t_2.w0(remaining, new String[]{newLineCode}, false, 0, 6, null);
            for (Object line : list) {
                String str = t_2.T0((String) line).toString();
                if (t_2.O(str, begin, false, 2, null)) {
                    beforeCount++;
                } else if (t_2.O(str, end, false, 2, null) || s_2.r(str, end + ",", false, 2, null)) {
                    // Closers seen before any opener are counted so the search below steps past
                    // them too.
                    if (beforeCount == 0) {
                        afterCount++;
                    } else {
                        endCount++;
                        beforeCount--;
                        // Depth is back at zero, so the first record is closed. One nested pair
                        // gives endCount 2.
                        if (beforeCount == 0) {
                            break;
                        }
                    }
                }
            }
            if (endCount == 0) {
                return elements;
            }
            int end2 = t_2.X(remaining, end, 0, false, 6, null);
            // Runs endCount + afterCount - 1 times; with endCount 2 and afterCount 0 it runs once.
            for (int i = 0; i < endCount + afterCount - 1; i++) {
                end2 = t_2.X(remaining, end, end2 + 1, false, 4, null);
            }
            int start = t_2.X(remaining, begin, 0, false, 6, null);
            String valueString = remaining.substring(start, end2 + 1);
            elements.add(valueString);
            // The next pass drops text through the current opener, so records nested inside it are
            // found on later passes.
            remaining = remaining.substring(start + 1, t_2.S(remaining) + 1);
        }
    }

    public final String parseString(String valueString) {
        String value = t_2.T0(valueString).toString();
        // Member lines keep their separator, so the comma is handled together with the quotes.
        value = t_2.n0(t_2.m0(value, "\""), ",");
        return t_2.n0(value, "\"");
    }

    public final double parseNumber(String jsonString) {
        // Double.parseDouble throws NumberFormatException on any non-numeric text left after the
        // comma handling.
        return Double.parseDouble(t_2.n0(t_2.T0(jsonString).toString(), ","));
    }

    public final Object parseValue(String string) {
        // The object check wins over array and string. Anything the three checks don't take goes
        // to parseNumber, so text like true or null throws there.
        return (s_2.G(string, "{", false, 2, null) || s_2.r(string, "}", false, 2, null))
                ? parseObject(string)
                : (s_2.G(string, "[", false, 2, null) || s_2.r(string, "]", false, 2, null))
                ? parseArray(string)
                : (s_2.G(string, "\"", false, 2, null) || s_2.r(string, "\"", false, 2, null))
                ? parseString(string)
                : Double.valueOf(parseNumber(string));
    }
}
