/* Stand-in of the platform's query filter, for building and running the module here. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One condition "property operator value" and the conditions joined to it with and/or. and/or
 * change this filter and return it; the joined conditions are evaluated left to right, so
 * a.or(b).and(c) is (a or b) and c. The store (MemoryDataStore) evaluates filters.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern JOIN = Pattern.compile("\\s+(and|or)\\s+", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONDITION = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|not\\s+in|in|not\\s+like|like|is\\s+not\\s+null|is\\s+null)\\s*(.*?)\\s*$",
            Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Stand-in internal: the joined conditions, in the order they were joined. */
    public List<QFilterNest> getNests() {
        return Collections.unmodifiableList(nests);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(true, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(false, filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Parses "a = ? and b in (?) or c like 'x%'": conditions joined with and/or (left to right),
     * each "property operator value" where the value is ?, (?) (the next argument), a number or a
     * quoted string.
     */
    public static QFilter of(String expression, Object... params) {
        QFilter result = null;
        int next = 0;
        Matcher joins = JOIN.matcher(expression);
        int start = 0;
        boolean and = true;
        while (true) {
            boolean found = joins.find();
            String part = expression.substring(start, found ? joins.start() : expression.length());
            Matcher m = CONDITION.matcher(part);
            if (!m.matches()) {
                throw new IllegalArgumentException("Unsupported filter expression: " + part);
            }
            String op = m.group(2).toLowerCase().replaceAll("\\s+", " ");
            String text = m.group(3);
            Object val = null;
            if (!op.endsWith("null")) {
                if ("?".equals(text) || "(?)".equals(text.replace(" ", ""))) {
                    val = params[next++];
                } else if (text.startsWith("'") && text.endsWith("'") && text.length() >= 2) {
                    val = text.substring(1, text.length() - 1);
                } else {
                    val = text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
                }
            }
            QFilter filter = new QFilter(m.group(1), op, val);
            if (result == null) {
                result = filter;
            } else if (and) {
                result.and(filter);
            } else {
                result.or(filter);
            }
            if (!found) {
                return result;
            }
            and = "and".equalsIgnoreCase(joins.group(1));
            start = joins.end();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            sb.append(nest.isAnd() ? " AND (" : " OR (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** Stand-in internal: a condition joined to a filter with and or or. */
    public static final class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final boolean and;
        private final QFilter filter;

        QFilterNest(boolean and, QFilter filter) {
            this.and = and;
            this.filter = filter;
        }

        public boolean isAnd() {
            return and;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
