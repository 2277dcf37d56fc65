// Stand-in for xUtils 2: a WHERE clause with "?" placeholders and its bound values.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final String mClause;
    private final List<Object> mArgs = new ArrayList<Object>();

    private WhereBuilder(String clause, Object value) {
        mClause = clause;
        mArgs.add(value);
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", value);
    }

    public List<Object> getArgs() {
        return mArgs;
    }

    @Override
    public String toString() {
        return mClause;
    }
}
