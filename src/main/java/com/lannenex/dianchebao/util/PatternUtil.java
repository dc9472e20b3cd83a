/*
 * Checks a form value against a regex, trimming it first and requiring the whole trimmed text to
 * match. NOT_EMPTY_PATTERN is handled without the regex, and value must be non-null.
 */
package com.lannenex.dianchebao.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternUtil {

    public static boolean checkValueByPattern(String pattern, String value) {
        if (Constants.NOT_EMPTY_PATTERN.equals(pattern)) {
            return !value.trim().isEmpty();
        } else {
            Pattern checkP = Pattern.compile(pattern);
            Matcher matcher = checkP.matcher(value.trim());
            return matcher.matches();
        }
    }
}
