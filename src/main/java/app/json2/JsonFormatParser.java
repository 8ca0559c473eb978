/*
 * Parses pretty-printed JSON text, where each member sits on its own line split by newLineCode and
 * indented with indentCode, into nested LinkedHashMap, ArrayList, String and Double values.
 * parseValue picks a parser from the first or last character, and parseObject and parseArray strip
 * their outer brackets, walk the lines and pass each value back to parseValue. Multi-line nested
 * blocks are cut out ahead of time by splitElements, and both walkers keep indexes into those
 * record lists that must advance in step with the lines they skip.
 */
package app.json2;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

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

    public JsonFormatParser(String newLineCode, String indentCode, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of defaultsMask selects "\n" for newLineCode and bit 2 selects "\t" for indentCode.
        // For example, defaultsMask = 3 ignores both strings.
        this((defaultsMask & 1) != 0 ? "\n" : newLineCode, (defaultsMask & 2) != 0 ? "\t" : indentCode);
    }

    /**
     * Keys keep input order. Only lines matching "key": value add an entry; a lone closing bracket
     * or other line is passed over. For example, the line "n": 5, gives key n and value string
     * "5,", which parseValue turns into 5.0.
     */
    public final Map<String, Object> parseObject(String source) {
        Map result = new LinkedHashMap();
        String trimmed = StringsKt.trim(source).toString();
        String value = StringsKt.replace(trimmed, indentCode, "", false);
        value = StringsKt.removeSuffix(StringsKt.removePrefix(value, "{" + newLineCode), newLineCode + "}");
        // Records are listed in order of their opening brackets, outer before inner, which matches
        // the order in which the line walk below meets non-empty array and object values.
        List<String> arrayRecords = splitElements(value, '[', ']');
        List<String> objectRecords = splitElements(value, '{', '}');
        int arrayIndex = 0;
        int objectIndex = 0;
        List lines = StringsKt.split(value, new String[]{newLineCode}, false, 0);
        int i = 0;
        while (i < lines.size()) {
            String s = StringsKt.trim((String) lines.get(i)).toString();
            Matcher matcher = Pattern.compile("^\"(.+)\" *: *(.+)").matcher(s);
            if (matcher.find()) {
                String key = matcher.group(1);
                String valueString = matcher.group(2);
                if (!(key == null || valueString == null)) {
                    String bare = StringsKt.removeSuffix(valueString, ",");
                    // A non-empty array value spans several lines, so its full text comes from
                    // arrayRecords. The nested arrays inside it (splitElements counts the record
                    // itself, hence minus one) and every object inside it are skipped in both
                    // indexes, and i jumps to the record's last line.
                    if (StringsKt.startsWith(valueString, "[", false) && !bare.equals("[]")) {
                        valueString = arrayRecords.get(arrayIndex++);
                        arrayIndex += splitElements(valueString, '[', ']').size() - 1;
                        objectIndex += splitElements(valueString, '{', '}').size();
                        i += StringsKt.split(valueString, new String[]{newLineCode}, false, 0).size() - 1;
                    } else if (StringsKt.startsWith(valueString, "{", false) && !bare.equals("{}")) {
                        valueString = objectRecords.get(objectIndex++);
                        objectIndex += splitElements(valueString, '{', '}').size() - 1;
                        arrayIndex += splitElements(valueString, '[', ']').size();
                        i += StringsKt.split(valueString, new String[]{newLineCode}, false, 0).size() - 1;
                    }
                    // Empty "[]" and "{}" values become new empty containers without parsing; bare
                    // has already lost its trailing comma.
                    result.put(key, bare.equals("[]") ? new ArrayList() : bare.equals("{}") ? new LinkedHashMap() : parseValue(valueString));
                }
            }
            i++;
        }
        return result;
    }

    /**
     * Same line walk and index bookkeeping as parseObject, but each trimmed line is a bare
     * element, and elements keep line order.
     */
    public final List<Object> parseArray(String source) {
        List result = new ArrayList();
        String trimmed = StringsKt.trim(source).toString();
        String value = StringsKt.replace(trimmed, indentCode, "", false);
        value = StringsKt.removeSuffix(StringsKt.removePrefix(value, "[" + newLineCode), newLineCode + "]");
        List<String> arrayRecords = splitElements(value, '[', ']');
        List<String> objectRecords = splitElements(value, '{', '}');
        List lines = StringsKt.split(value, new String[]{newLineCode}, false, 0);
        int i = 0;
        int arrayIndex = 0;
        int objectIndex = 0;
        while (i < lines.size()) {
            String element = StringsKt.trim((String) lines.get(i)).toString();
            String bare = StringsKt.removeSuffix(element, ",");
            if (StringsKt.startsWith(element, "[", false) && !bare.equals("[]")) {
                element = arrayRecords.get(arrayIndex++);
                arrayIndex += splitElements(element, '[', ']').size() - 1;
                objectIndex += splitElements(element, '{', '}').size();
                i += StringsKt.split(element, new String[]{newLineCode}, false, 0).size() - 1;
            } else if (StringsKt.startsWith(element, "{", false) && !bare.equals("{}")) {
                element = objectRecords.get(objectIndex++);
                objectIndex += splitElements(element, '{', '}').size() - 1;
                arrayIndex += splitElements(element, '[', ']').size();
                i += StringsKt.split(element, new String[]{newLineCode}, false, 0).size() - 1;
            }
            result.add(bare.equals("[]") ? new ArrayList() : bare.equals("{}") ? new LinkedHashMap() : parseValue(element));
            i++;
        }
        return result;
    }

    /**
     * Returns every multi-line block delimited by begin and end, in order of opening bracket. Each
     * pass counts openers and closers line by line until the first opener is balanced, cuts that
     * block out by character index, then drops text up to and including its opener so the next
     * pass can find an opener inside the block just taken. Example: lines "a": [, [, 1, ], ] yield
     * the outer array first, then the inner [ 1 ]; the third pass meets only closers, so the list
     * ends.
     */
    public final List<String> splitElements(String text, char begin, char end) {
        String remaining = text;
        List<String> elements = new ArrayList();
        while (true) {
            int endCount = 0;
            int beforeCount = 0;
            int afterCount = 0;
            List lines = StringsKt.split(remaining, new String[]{newLineCode}, false, 0);
            for (Object line : lines) {
                String trimmedLine = StringsKt.trim((String) line).toString();
                if (StringsKt.endsWith(trimmedLine, begin, false)) {
                    beforeCount++;
                } else if (StringsKt.endsWith(trimmedLine, end, false) || StringsKt.endsWith(trimmedLine, end + ",", false)) {
                    if (beforeCount == 0) {
                        afterCount++;
                    } else {
                        endCount++;
                        // An empty pair such as "[]" on one line opened nothing to close.
                        if (!StringsKt.endsWith(StringsKt.removeSuffix(trimmedLine, ","), "" + begin + end, false)) {
                            beforeCount--;
                        }
                        if (beforeCount == 0) {
                            break;
                        }
                    }
                }
            }
            if (endCount == 0) {
                return elements;
            }
            // end2 finishes on the (endCount + afterCount)-th end character, which is the closer
            // balancing the first opener.
            int end2 = StringsKt.indexOf(remaining, end, 0, false);
            for (int i = 0; i < endCount + afterCount - 1; i++) {
                end2 = StringsKt.indexOf(remaining, end, end2 + 1, false);
            }
            int start = StringsKt.indexOf(remaining, begin, 0, false);
            // The opener of an empty pair starts no record.
            while (remaining.charAt(start + 1) == end) {
                start = StringsKt.indexOf(remaining, begin, start + 1, false);
            }
            String valueString = remaining.substring(start, end2 + 1);
            elements.add(valueString);
            remaining = remaining.substring(start + 1, StringsKt.getLastIndex(remaining) + 1);
        }
    }

    /**
     * Removes surrounding whitespace, one leading quote, one trailing comma, then one trailing
     * quote, so "abc", becomes abc; escape sequences stay as written.
     */
    public final String parseString(String valueString) {
        String value = StringsKt.trim(valueString).toString();
        value = StringsKt.removeSuffix(StringsKt.removePrefix(value, "\""), ",");
        return StringsKt.removeSuffix(value, "\"");
    }

    /**
     * Drops a trailing comma and parses the rest, so 12, yields 12.0; non-numeric text makes
     * Double.parseDouble throw NumberFormatException.
     */
    public final double parseNumber(String jsonString) {
        return Double.parseDouble(StringsKt.removeSuffix(StringsKt.trim(jsonString).toString(), ","));
    }

    /**
     * Tests braces, then brackets, then quotes; anything else, such as true or null, goes to
     * parseNumber.
     */
    public final Object parseValue(String string) {
        return (StringsKt.startsWith(string, "{", false) || StringsKt.endsWith(string, "}", false))
                ? parseObject(string)
                : (StringsKt.startsWith(string, "[", false) || StringsKt.endsWith(string, "]", false))
                ? parseArray(string)
                : (StringsKt.startsWith(string, "\"", false) || StringsKt.endsWith(string, "\"", false))
                ? parseString(string)
                : Double.valueOf(parseNumber(string));
    }
}
