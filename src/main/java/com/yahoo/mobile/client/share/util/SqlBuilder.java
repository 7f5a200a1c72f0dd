/*
 * Assembles SELECT, UPDATE and DELETE statements for SQLiteDatabase by adding clause objects to
 * one shared list in the order the fluent calls create them: select, update or delete adds the
 * first entry, from adds the next one for SELECT, and where adds a Where after either. toString
 * joins the text of every clause. executeQuery sends that joined text to rawQuery, while
 * executeUpdateOrDelete passes the table name, the ContentValues and the text of the clause at
 * index 1 to update or delete. Values given to Where comparison methods are escaped by doubling
 * single quotes.
 */
package com.yahoo.mobile.client.share.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SqlBuilder class allows you to create SQL expressions with a
 * fluent API for use with {@link SQLiteDatabase}.
 * <p/>
 * Usage Examples: <br />
 * 1. To SELECT. <br />
 * <code>
 * SqlBuilder sql = new SqlBuilder();
 * sql.select("the", "things").from("Intercept").where("success").notNull();
 * sql.toString();
 * </code>
 * <p/>
 * 2. To UPDATE.
 * <pre>
 * <code>
 * SqlBuilder sql = new SqlBuilder();
 * sql.update("table_name").value("thing", "one").value("stuff", "two").where("3").equalTo("2").and("4").notEqualTo("1").execute(db);
 * </code>
 * </pre>
 * 3. To DELETE.
 * <pre>
 * <code>
 * SqlBuilder sql = new SqlBuilder();
 * sql.delete("table_name").where("field").atLeast("1").execute(db);
 * </code>
 * </pre>
 * <p/>
 * Note: Table names, column names and raw clauses are not escaped.
 */

public class SqlBuilder {

    /**
     * Matches a literal '?' placeholder; Pattern.quote keeps it from being read as the regex
     * quantifier.
     */
    public static final Pattern placeholderPattern =
            Pattern.compile(Pattern.quote("?"));

    /**
     * Clauses are only ever appended, so a second select, update or delete on the same instance
     * adds to the first statement's text instead of starting a new one.
     */
    public List<Object> clauses = new LinkedList<>();

    /**
     * Returns the affected row count reported by SQLiteDatabase. Only index 0 (the statement) and
     * index 1 (an optional Where) are read; any clause added after them is ignored here.
     */
    public static int executeUpdateOrDelete(SqlBuilder instance, SQLiteDatabase db) {
        Objects.requireNonNull(instance);
        if (db == null) {
            throw new IllegalArgumentException("Database instance cannot be null.");
        }

        if (instance.clauses.size() <= 0) {
            throw new IllegalStateException("You have not built a statement.");
        }

        // A null where clause makes SQLiteDatabase update or delete every row of the table.
        String where = null;
        // Example: a Where holding "WHERE id = '7' " yields "id = '7' "; whereArgs stay null
        // because values are already inlined into the text.
        if (instance.clauses.size() > 1 && instance.clauses.get(1) instanceof Where) {
            // Pull out the WHERE statement, exclude the actual "WHERE" word
            where = instance.clauses.get(1).toString().substring(6);
        }

        // A Select at index 0 matches neither branch and reaches the
        // UnsupportedOperationException.
        Object previous = instance.clauses.get(0);
        if (previous instanceof Update) {
            Update u = (Update) previous;

            // u.values carries the raw values, so the quoted text produced by Update.toString is
            // not used when executing.
            return db.update(u.tableName, u.values, where, null);
        } else if (previous instanceof Delete) {
            Delete d = (Delete) previous;

            return db.delete(d.mTableName, where, null);
        }

        throw new UnsupportedOperationException("Cannot execute this query.");
    }

    /**
     * Runs the full joined text with no bind arguments; the caller owns the returned Cursor and
     * must close it.
     */
    public static Cursor executeQuery(SqlBuilder instance, SQLiteDatabase db) {
        Objects.requireNonNull(instance);
        if (db == null) {
            throw new IllegalArgumentException("Database instance cannot be null.");
        }

        // A select without a following from leaves only one clause and fails here.
        if (instance.clauses.size() < 2) {
            throw new IllegalStateException("You must have at least a SELECT and FROM clause.");
        }

        Object previous = instance.clauses.get(0);
        if (!(previous instanceof Select)) {
            throw new UnsupportedOperationException("You can only perform queries on 'SELECT' statements.");
        }

        return db.rawQuery(instance.toString(), null);
    }

    /**
     * The marker interfaces below declare no methods, so implementing them adds no behavior.
     */
    public interface Queryable extends Buildable { }

    public interface Whereable { }

    public interface Buildable { }

    public interface Executable extends Buildable { }

    /* *
     * THE MAIN WHERE CLAUSE
     */
    public class Where implements Queryable, Executable {

        /**
         * Every fragment appended to sql ends with a space so the next fragment stays separated.
         */
        public StringBuilder sql;

        /**
         * Starts a bare "WHERE " for conditions added later through raw, openGroup or the and/or
         * methods.
         */
        public Where() {
            sql = new StringBuilder();
            sql.append("WHERE ");
        }

        public Where(String selection) {
            sql = new StringBuilder();
            sql.append("WHERE ").append(selection).append(' ');
        }

        /**
         * Replaces each '?' in selection, in order, with the matching value from clean, escaped
         * and wrapped in single quotes. Example: "a = ? AND b = ?" with {"x", "it's"} gives "WHERE
         * a = 'x' AND b = 'it''s' ".
         */
        public Where(String selection, String[] clean) {
            sql = new StringBuilder();
            sql.append("WHERE ");

            Matcher matcher = placeholderPattern.matcher(selection);
            StringBuffer replaced = new StringBuffer();
            for (String value: clean) {
                // Surplus values are dropped once the placeholders run out.
                if (!matcher.find()) break;
                // Replace the next placeholder of the original selection with the quoted, escaped value.
                String escaped = (value == null) ? null : sqlEscapeString(value);
                // quoteReplacement stops '$' and '\' inside a value from being read as group
                // references by appendReplacement.
                matcher.appendReplacement(replaced, Matcher.quoteReplacement("'" + escaped + "'"));
            }
            // Copies the text after the last replaced placeholder, so placeholders beyond the
            // number of values remain as literal '?'.
            matcher.appendTail(replaced);
            selection = replaced.toString();

            sql.append(selection).append(' ');
        }

        /**
         * Opens a parenthesis before the fragment; a matching closeGroup is needed, and nothing
         * checks that groups are balanced.
         */
        public Where openGroup(String additional) {
            sql.append("( ").append(additional).append(' ');
            return this;
        }

        public Where closeGroup() {
            sql.append(") ");
            return this;
        }

        public Where and() {
            sql.append("AND ");
            return this;
        }

        public Where and(String where) {
            sql.append("AND ").append(where).append(' ');
            return this;
        }

        public Where or() {
            sql.append("OR ");
            return this;
        }

        public Where or(String where) {
            sql.append("OR ").append(where).append(' ');
            return this;
        }

        public Where isNull() {
            sql.append("IS NULL ");
            return this;
        }

        /**
         * where("success").notNull() yields "WHERE success NOT NULL", the postfix form SQLite
         * accepts.
         */
        public Where notNull() {
            sql.append("NOT NULL ");
            return this;
        }

        /* Comparison operators */

        public Where equalTo(Object arg) {
            // The one-argument comparison forms quote and escape the value by default.
            return equalTo(arg, true);
        }

        /**
         * With escape false the value is still quote-doubled but left unquoted, which suits
         * numbers or column names: equalTo(5, false) appends "= 5 ".
         */
        public Where equalTo(Object arg, boolean escape) {
            appendComparison("=", arg, escape);
            return this;
        }

        public Where notEqualTo(Object arg) {
            return notEqualTo(arg, true);
        }

        public Where notEqualTo(Object arg, boolean escape) {
            appendComparison("!=", arg, escape);
            return this;
        }

        public Where lessThan(Object arg) {
            return lessThan(arg, true);
        }

        public Where lessThan(Object arg, boolean escape) {
            appendComparison("<", arg, escape);
            return this;
        }

        public Where greaterThan(Object arg) {
            return greaterThan(arg, true);
        }

        public Where greaterThan(Object arg, boolean escape) {
            appendComparison(">", arg, escape);
            return this;
        }

        public Where atMost(Object arg) {
            return atMost(arg, true);
        }

        public Where atMost(Object arg, boolean escape) {
            appendComparison("<=", arg, escape);
            return this;
        }

        public Where atLeast(Object arg) {
            return atLeast(arg, true);
        }

        public Where atLeast(Object arg, boolean escape) {
            appendComparison(">=", arg, escape);
            return this;
        }

        /**
         * Example: in("a", "b'c") appends "IN ( 'a', 'b''c' ) "; no values append nothing at all.
         */
        public Where in(Object... arg) {
            return in(true, arg);
        }

        public Where in(boolean escape, Object... arg) {
            appendList("IN", escape, arg);
            return this;
        }

        public Where notIn(Object... arg) {
            return notIn(true, arg);
        }

        public Where notIn(boolean escape, Object... arg) {
            appendList("NOT IN", escape, arg);
            return this;
        }

        /**
         * Appended as given, with no escaping.
         */
        public Where raw(String query) {
            sql.append(query).append(' ');
            return this;
        }

        /**
         * Runs the whole builder, not just this clause.
         */
        public Cursor query(SQLiteDatabase db) {
            return executeQuery(SqlBuilder.this, db);
        }

        public int execute(SQLiteDatabase db) {
            return executeUpdateOrDelete(SqlBuilder.this, db);
        }

        public String build() {
            return SqlBuilder.this.toString();
        }

        /* ************************ *
         * Internal Implementations *
         * ************************ */

        public final Where appendComparison(String operation, Object arg, boolean escape) {
            sql.append(operation).append(' ');
            if (escape) sql.append("'");
            // Quote doubling happens whether or not escape is set; only the surrounding quotes
            // depend on it.
            sql.append((arg == null) ? null : sqlEscapeString(arg.toString()));
            if (escape) sql.append("'");
            sql.append(' ');

            return this;
        }

        public final Where appendList(String operation, boolean escape, Object... arg) {
            if (Util.isEmpty(arg)) return this;

            String quote = (escape) ? "'" : "";

            sql.append(operation).append(" ( ").append(quote);
            // Unlike appendComparison, an unescaped list element is appended through its own
            // toString with no quote doubling.
            sql.append(escape ? sqlEscapeString(String.valueOf(arg[0])) : arg[0]).append(quote);

            for (int i = 1; i < arg.length; i++) {
                sql.append(',').append(' ');
                sql.append(quote).append(escape ? sqlEscapeString(String.valueOf(arg[i])) : arg[i]).append(quote);
            }

            sql.append(" ) ");

            return this;
        }

        /**
         * Doubles every single quote in the given value.
         */
        @NonNull
        public String sqlEscapeString(@NonNull String value) {
            StringBuilder escaper = new StringBuilder();

            String prepared = value;
            // The scan is skipped when no quote is present, so such a value is returned unchanged;
            // "it's" becomes "it''s".
            if (prepared.indexOf('\'') != -1) {
                for (int i = 0, count = prepared.length(); i < count; ++i) {
                    char c = prepared.charAt(i);
                    if (c == '\'') {
                        escaper.append('\'');
                    }
                    escaper.append(c);
                }
                prepared = escaper.toString();
            }

            return prepared;
        }

        @Override
        public String toString() {
            return sql.toString();
        }
    }

    public class Select {

        public StringBuilder sql;

        /**
         * No columns, or a null array, selects "*"; select("a", "b") builds "SELECT a, b ".
         */
        public Select(String... columns) {
            if (Util.isEmpty(columns)) {
                columns = new String[] {"*"};
            }

            sql = new StringBuilder();
            sql.append("SELECT ");
            for (int i = 0; i < columns.length; i++) {
                sql.append(columns[i]);
                if (i < columns.length - 1) { // Append commas between columns
                    sql.append(", ");
                }
            }
            sql.append(' ');
        }

        /**
         * Adds the From after whatever clauses already exist, so it belongs right after select.
         */
        public From from(String... tables) {
            From from = new From(tables);
            clauses.add(from);
            return from;
        }

        @Override
        public String toString() {
            return sql.toString();
        }
    }

    public class From implements Queryable, Whereable {
        public StringBuilder sql;

        /**
         * Tables are joined with ", ", so from("a", "b") gives "FROM a, b ".
         */
        public From(String... tables) {
            if (Util.isEmpty(tables)) {
                throw new IllegalArgumentException("You must select from at least one table.");
            }

            sql = new StringBuilder();
            sql.append("FROM ");
            for (int i = 0; i < tables.length; i++) {
                sql.append(tables[i]);
                if (i < tables.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(' ');
        }

        public Where where() {
            Where where = new Where();
            clauses.add(where);
            return where;
        }

        public Where where(String selection) {
            Where where = new Where(selection);
            clauses.add(where);
            return where;
        }

        public Where where(String selection, String[] clean) {
            Where where = new Where(selection, clean);
            clauses.add(where);
            return where;
        }

        public Cursor query(SQLiteDatabase db) {
            return executeQuery(SqlBuilder.this, db);
        }

        public String build() {
            return SqlBuilder.this.toString();
        }

        @Override
        public String toString() {
            return sql.toString();
        }
    }

    public class Update implements Executable, Whereable {
        public String tableName;
        public ContentValues values;

        public Update(String tableName) {
            if (Util.isEmpty(tableName)) {
                throw new IllegalArgumentException("You must specify a table name.");
            }

            this.tableName = tableName;
            values = new ContentValues();
        }

        public Update value(String key, Object value) {
            // Every non-null value is stored as its toString text, so numbers end up as strings in
            // the ContentValues.
            values.put(key, (value == null) ? null : value.toString());
            return this;
        }

        /**
         * Keeps the types of the given values, unlike value(), and overwrites keys that were set
         * earlier.
         */
        public Update withValues(ContentValues values) {
            this.values.putAll(values);
            return this;
        }

        public Where where() {
            Where where = new Where();
            clauses.add(where);
            return where;
        }

        public Where where(String selection) {
            Where where = new Where(selection);
            clauses.add(where);
            return where;
        }

        public Where where(String selection, String[] clean) {
            Where where = new Where(selection, clean);
            clauses.add(where);
            return where;
        }

        public int execute(SQLiteDatabase db) {
            return executeUpdateOrDelete(SqlBuilder.this, db);
        }

        public String build() {
            return SqlBuilder.this.toString();
        }

        @Override
        public String toString() {
            // Used only for build and toString output; every value is wrapped in single quotes
            // without escaping. Example: {a=1} gives "UPDATE t SET a = '1' ".
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(tableName).append(" SET ");

            for (String column: values.keySet()) {
                sb.append(column).append(" = ").append("'");
                sb.append(values.get(column)).append("'");
                sb.append(", ");
            }

            // Replace the trailing ", " with a single space
            sb.replace(sb.length() - 2, sb.length(), " ");

            return sb.toString();
        }
    }

    public class Delete implements Executable, Whereable {

        public String mTableName;

        public Delete(String tableName) {
            if (Util.isEmpty(tableName)) {
                throw new IllegalArgumentException("You must specify a table name.");
            }

            mTableName = tableName;
        }

        public Where where() {
            Where where = new Where();
            clauses.add(where);
            return where;
        }

        public Where where(String selection) {
            Where where = new Where(selection);
            clauses.add(where);
            return where;
        }

        public Where where(String selection, String[] clean) {
            Where where = new Where(selection, clean);
            clauses.add(where);
            return where;
        }

        public int execute(SQLiteDatabase db) {
            return executeUpdateOrDelete(SqlBuilder.this, db);
        }

        public String build() {
            return SqlBuilder.this.toString();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Conditions come from a following Where clause in the shared list.
            builder.append("DELETE FROM ").append(mTableName).append(" ");
            return builder.toString();
        }
    }

    /**
     * Joins all clauses built so far into a single SQL statement.
     * <pre>
     * <code>
     * SELECT x FROM y WHERE x AND z
     * </code>
     * </pre>
     */
    @Override
    public String toString() {
        // Each clause ends with a space, which the final trim removes from the joined statement.
        StringBuilder b = new StringBuilder();
        for (Object clause: clauses) {
            b.append(clause.toString());
        }
        return b.toString().trim();
    }

    /**
     * Starts a statement; select, update and delete are meant as the first call on a fresh builder
     * because executeQuery and executeUpdateOrDelete read index 0.
     */
    public Select select(String... columns) {
        Select select = new Select(columns);
        clauses.add(select);
        return select;
    }

    public Update update(String tableName) {
        Update update = new Update(tableName);
        clauses.add(update);
        return update;
    }

    public Delete delete(String tableName) {
        Delete delete = new Delete(tableName);
        clauses.add(delete);
        return delete;
    }
}
