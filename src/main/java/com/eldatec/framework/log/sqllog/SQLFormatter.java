package com.eldatec.framework.log.sqllog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Pretty prints SQL for the log. Runs of white space become one space, quoted literals are kept as
 * they are, and with multiLine each clause starts a line of its own. Lines longer than lineLength
 * are wrapped between words.
 */
public class SQLFormatter {

    /** Words that start a clause, and so a line when multiLine. */
    private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE",
            "AND", "OR", "GROUP", "ORDER", "HAVING", "UNION", "INSERT", "VALUES", "UPDATE", "SET", "DELETE",
            "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "JOIN"));

    /** Words after which JOIN continues the clause. */
    private static final Set<String> JOIN_PREFIXES = new HashSet<String>(Arrays.asList("INNER", "LEFT",
            "RIGHT", "FULL", "CROSS", "OUTER"));

    private static final String WRAP_INDENT = "    ";

    private boolean multiLine = true;
    private int lineLength = 120;
    private String newline = "\n";

    public String prettyPrint(String sql) {
        if (sql == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        StringBuilder line = new StringBuilder();
        String previous = "";
        int i = 0;
        while (i < sql.length()) {
            if (Character.isWhitespace(sql.charAt(i))) {
                i++;
                continue;
            }
            // a word runs to the next white space outside quotes; a quoted literal is kept whole
            int start = i;
            while (i < sql.length() && !Character.isWhitespace(sql.charAt(i))) {
                char c = sql.charAt(i++);
                if (c == '\'' || c == '"') {
                    int close = sql.indexOf(c, i);
                    i = close < 0 ? sql.length() : close + 1;
                }
            }
            String word = sql.substring(start, i);
            String upper = word.toUpperCase();
            boolean clause = multiLine && CLAUSES.contains(upper)
                    && !("JOIN".equals(upper) && JOIN_PREFIXES.contains(previous));
            if (line.length() > 0 && (clause || (multiLine && line.length() + 1 + word.length() > lineLength))) {
                result.append(line).append(newline);
                line.setLength(0);
                if (!clause) {
                    line.append(WRAP_INDENT);
                }
            } else if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            previous = upper;
        }
        return result.append(line).toString();
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }

    public void setNewline(String newline) {
        this.newline = newline;
    }

    public String getNewline() {
        return newline;
    }
}
