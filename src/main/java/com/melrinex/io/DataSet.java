/*
 * Holds a database query result in memory as a list of Object arrays, one array per row, with
 * column details kept in a DataSetMetaData. A constructor copies every row from a ResultSet, and
 * afterwards the data is read through a cursor (moveToRow, next, previous and the single-column
 * getters) or by an explicit 1-based row index. sort reorders the rows in place with
 * RowComparator, and toCSV walks the rows through the same cursor to build text. Row and column
 * indexes are 1-based in the public API and turned into 0-based list and array offsets inside.
 */
package com.melrinex.io;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class DataSet implements Serializable {

   public static final String FIELD_TYPE_NUMBER = "";

   /**
    * Line separator used by toCSV, read from a system property whose name comes from decode.
    */
   public static final String LINE_SEP = System.getProperty(decode(""));

   /**
    * Sort ordering.
    */
   public static final int SORT_NONE = 0;

   /**
    * Sort ordering.
    */
   public static final int SORT_ASCENDING = 1;

   /**
    * Sort ordering.
    */
   public static final int SORT_DESCENDING = 2;

   /**
    * Column names, types and index checks all go through this object; every row array has one slot
    * per column it reports.
    */
   private DataSetMetaData metaData = new DataSetMetaData();

   /**
    * Stays null until loadRows runs, so null means no data was loaded, while an empty list means a
    * query with no rows or a cleared set.
    */
   private ArrayList rows = null;

   /**
    * Zero-based cursor position; -1 means before the first row, which is the state next expects
    * before its first call.
    */
   private int currentRow = -1;

   private int sortOrder = SORT_NONE;

   /**
    * 1-based column used by the no-argument sort.
    */
   private int sortColumn = 1;

   /**
    * SORT_NONE and any value outside the three constants both fall through to the default label.
    */
   public static String getSortOrderAsString(int order) {
      switch (order) {
         case DataSet.SORT_ASCENDING:
            return decode("");
         case DataSet.SORT_DESCENDING:
            return decode("");
         default:
            return decode("");
      }
   }

   public DataSet() {
      super();
   }

   /**
    * Closes the result set once its rows are copied.
    */
   public DataSet(ResultSet resultSet) {
      this(resultSet, false);
   }

   /**
    * Columns must be read before rows because loadRows sizes each row array from the column count.
    * A SQLException is rethrown unchecked, and the result set is closed even on failure unless the
    * caller asked to keep it open; a failed close is ignored.
    */
   public DataSet(ResultSet resultSet, boolean keepOpenAfterLoad) {
      super();

      try {
         metaData.populateColumns(resultSet);
         loadRows(resultSet);
      } catch (SQLException sqle) {
         throw new RuntimeException(sqle);
      } finally {
         if (resultSet != null && !keepOpenAfterLoad) {
            try {
               resultSet.close();
            } catch (SQLException ignore) {
            }
         }
      }
   }

   /**
    * Getter for property sortColumn.
    * 
    * @return Value of property sortColumn.
    */
   public int getSortColumn() {
      return this.sortColumn;
   }

   /**
    * Setter for property sortColumn.
    * 
    * @param sortColumn
    *           New value of property sortColumn.
    */
   public void setSortColumn(int sortColumn) {
      // If checkColumnIndex throws for the given index, the sort column falls back to 1 instead of
      // passing the error on.
      try {
         metaData.checkColumnIndex(sortColumn);
         this.sortColumn = sortColumn;
      } catch (Exception e) {
         this.sortColumn = 1;
      }
   }

   /**
    * Getter for property sortOrder.
    * 
    * @return Value of property sortOrder.
    */
   public int getSortOrder() {
      return this.sortOrder;
   }

   /**
    * Setter for property sortOrder.
    * 
    * @param sortOrder
    *           New value of property sortOrder.
    */
   public void setSortOrder(int sortOrder) {
      // Any other value is ignored and the previous order is kept.
      if (sortOrder == SORT_ASCENDING || sortOrder == SORT_DESCENDING || sortOrder == SORT_NONE) {
         this.sortOrder = sortOrder;
      }
   }

   /**
    * Sorts by the stored column and order with no field type, so non-number, non-date values
    * compare as case-insensitive text.
    */
   public void sort() {
      sort(sortColumn, sortOrder, null);
   }

   /**
    * fieldType reaches RowComparator as its nullMark and decides whether non-date values compare
    * as numbers. Any exception, including a bad column index or rows still null, is swallowed and
    * leaves the rows unchanged.
    */
   public void sort(int sortColumn, int sortOrder, String fieldType) {
      try {
         metaData.checkColumnIndex(sortColumn);
         // SORT_NONE does nothing: rows keep their order and the stored order and column stay as
         // they were.
         if (sortOrder == SORT_ASCENDING || sortOrder == SORT_DESCENDING) {
            RowComparator rc = new RowComparator(sortColumn, sortOrder, fieldType);
            // Sorts a copy and swaps in a new list. Arrays.sort on objects is stable, so rows that
            // compare equal keep their relative order. The cursor index is not moved, so it now
            // points at whatever row landed in that slot.
            Object[] sortedRows = rows.toArray();
            Arrays.sort(sortedRows, rc);
            rows = new ArrayList(Arrays.asList(sortedRows));
            // The stored settings are updated only after a successful sort, so a later sort()
            // repeats this one.
            this.sortOrder = sortOrder;
            this.sortColumn = sortColumn;
         }
      } catch (Exception e) {
         // ignore exception
      }
   }

   /**
    * Returns an empty string when no rows were ever loaded. Otherwise a header line of column
    * names comes first, then one line per row; the cursor is left on the last row.
    */
   public String toCSV() throws SQLException {
      if (rows == null) return "";
      int cols = getColumnCount();
      // Initial capacity guesses about 30 characters per cell, for example 4 columns by 100 rows
      // gives 12000.
      StringBuffer sb = new StringBuffer(cols * getRowCount() * 30);
      int row, col;
      // Write headers
      for (col = 1; col <= cols; col++) {
         if (col != 1) sb.append("");
         // set field separator
         sb.append(getMetaData().getColumnName(col));
      }
      sb.append(LINE_SEP);
      // Read the data
      moveToRow(1); //move cursor before first row
      while (next()) {
         for (col = 1; col <= cols; col++) {
            if (col == 1)
               sb.append(formatCsvValue(getString(col)) + "");
            else
               sb.append(decode("") + formatCsvValue(getString(col)) + "");
         }
         sb.append(LINE_SEP);
      }
      return sb.toString();
   }

   /**
    * A null cell becomes an empty field. A value with no double quote is trimmed; a value
    * containing one goes through replaceAll instead and is not trimmed.
    */
   private String formatCsvValue(String value) {
      if (value != null) {
         if (value.indexOf('"') == -1)
            return value.trim();
         else
            return replaceAll(value, "", decode(""));
      } else
         return "";
   }

   /**
    * Wraps replaceAllIn for plain strings.
    */
   private static String replaceAll(String source, String oldWord, String newWord) {
      return replaceAllIn(new StringBuffer(source), oldWord, newWord).toString();
   }

   /**
    * Replaces every occurrence of oldWord by rebuilding the whole string after each match, and
    * returns the original buffer when there is no match at all.
    */
   private static StringBuffer replaceAllIn(StringBuffer source, String oldWord, String newWord) {
      String result = new String(source);
      if (result.indexOf(oldWord) == -1) return source;
      result = source.toString();
      StringBuffer sb = new StringBuffer(result);
      int lastIndex = -1;
      do {
         // Each search starts one past lastIndex, which the step below leaves on the last
         // character of the inserted text, so replaced text is never searched again. For "a-b-c"
         // with "-" to "+": a match at 1 gives "a+b-c", lastIndex stays 1, the search from 2 finds
         // 3, giving "a+b+c".
         lastIndex = result.indexOf(oldWord, lastIndex + 1);
         if (lastIndex != -1) {
            sb = new StringBuffer(result.substring(0, lastIndex) + newWord + result.substring(lastIndex + oldWord.length()));
            result = new String(sb);
            lastIndex += newWord.length() - 1;
         }
      } while (lastIndex != -1);
      sb = new StringBuffer(result);
      return sb;
   }

   public int getRowCount() {
      return (rows == null) ? 0 : rows.size();
   }

   /**
    * Reports the cursor as 1-based: 0 means before the first row or no data, and 1 is the first
    * row.
    */
   public int getCurrentRow() {
      return (rows == null) ? 0 : currentRow + 1;
   }

   /**
    * A metadata error is reported as zero columns rather than thrown.
    */
   public int getColumnCount() {
      try {
         return metaData.getColumnCount();
      } catch (SQLException e) {
         return 0;
      }
   }

   public int getColumnIndex(String colName) {
      return metaData.findColumnIndex(colName);
   }

   /**
    * A null result set leaves rows null. Otherwise each cell is stored at column index minus one,
    * as a String for string columns and as the driver's object for all others.
    */
   private void loadRows(ResultSet resultSet) throws SQLException {
      if (resultSet == null) return;
      Object nextRow[];
      rows = new ArrayList();
      while (resultSet.next()) {
         nextRow = new Object[metaData.getColumnCount()];
         for (int i = 1; i <= metaData.getColumnCount(); i++) {
            if (metaData.isStringColumn(i) == true) {
               nextRow[i - 1] = resultSet.getString(i);
            } else {
               nextRow[i - 1] = resultSet.getObject(i);
               // a null object from a column without nulls is read again as a string
               if (nextRow[i - 1] == null) {
                  if (metaData.isNullable(i) == DataSetMetaData.columnNoNulls) {
                     nextRow[i - 1] = resultSet.getString(i);
                  }
               }
            }
         }
         rows.add(nextRow);
      }
   }

   public DataSetMetaData getMetaData() throws SQLException {
      return metaData;
   }

   /**
    * Clamps instead of failing: any row up to 1 puts the cursor before the first row, so next
    * lands on row 1, and a row past the end puts it on the last row. With 5 rows, moveToRow(3)
    * sets the index to 2 and moveToRow(9) sets it to 4.
    */
   public void moveToRow(int row) {
      currentRow = (row <= 1) ? -1 : ((row > getRowCount()) ? getRowCount() - 1 : row - 1);
   }

   /**
    * Moves forward only while a later row exists, so at the last row it returns false and the
    * cursor stays there.
    */
   public boolean next() {
      if (rows != null && rows.size() > 0 && currentRow >= -1 && currentRow < rows.size() - 1) {
         currentRow++;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Can step back to -1, the before-first position, and returns false only once already there or
    * when there are no rows.
    */
   public boolean previous() {
      if (rows != null && rows.size() > 0 && currentRow > -1) {
         currentRow--;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reads the cursor row, so next or moveToRow must have placed the cursor on a row first. Text
    * is trimmed and a null cell stays null.
    */
   public String getString(int columnIndex) throws SQLException {
      if (rows == null) throw new SQLException(decode(""));
      metaData.checkColumnIndex(columnIndex);
      Object[] _row = (Object[]) rows.get(currentRow);
      return (_row[columnIndex - 1] == null) ? null : _row[columnIndex - 1].toString().trim();
   }

   public String getString(String columnName) throws SQLException {
      return getString(metaData.findColumnIndex(columnName));
   }

   /**
    * Reads by explicit 1-based row, independent of the cursor.
    */
   public String getString(int rowIndex, int columnIndex) throws SQLException {
      if (rows == null) throw new SQLException(decode(""));
      metaData.checkColumnIndex(columnIndex);
      Object[] _row = (Object[]) rows.get(rowIndex - 1);
      return (_row[columnIndex - 1] == null) ? null : _row[columnIndex - 1].toString().trim();
   }

   public String getString(int rowIndex, String columnName) throws SQLException {
      return getString(rowIndex, metaData.findColumnIndex(columnName));
   }

   /**
    * A null cell reads as false. Boolean objects are parsed from their text, and any other value
    * must parse as an integer where nonzero means true: "2" gives true, "0" false, and "yes"
    * raises a SQLException naming the column.
    */
   public boolean getBoolean(int columnIndex) throws SQLException {
      if (rows == null) throw new SQLException(decode(""));
      metaData.checkColumnIndex(columnIndex);
      metaData.checkColumnClass(Boolean.TYPE, columnIndex);
      String temp = this.getString(columnIndex);
      if (temp == null) return false;
      if (getObject(columnIndex) instanceof Boolean) return Boolean.valueOf(temp).booleanValue();
      try {
         return !(Integer.parseInt(temp) == 0);
      } catch (NumberFormatException e) {
         throw new SQLException(decode("") + columnIndex + decode(""));
      }
   }

   public boolean getBoolean(String columnName) throws SQLException {
      return getBoolean(metaData.findColumnIndex(columnName));
   }

   /**
    * The numeric getters below share one pattern: null cells give 0, trimmed text is parsed into
    * the target type, and text that does not parse becomes a SQLException naming the column index.
    */
   public byte getByte(int columnIndex) throws SQLException {
      if (rows == null) throw new SQLException(decode(""));
      metaData.checkColumnIndex(columnIndex);
      metaData.checkColumnClass(Byte.TYPE, columnIndex);
      String temp = this.getString(columnIndex);
      if (temp == null) return 0;
      try {
         return Byte.parseByte(temp);
      } catch (NumberFormatException e) {
         throw new SQLException(decode("") + columnIndex + decode(""));
      }
   }

   public byte getByte(String columnName) throws SQLException {
      return getByte(metaData.findColumnIndex(columnName));
   }

   public int getInt(int columnIndex) throws SQLException {
      if (rows == null) throw new SQLException(decode(""));
      metaData.checkColumnIndex(columnIndex);
      metaData.checkColumnClass(Integer.TYPE, columnIndex);
      String temp = this.getString(columnIndex);
      if (temp == null) return 0;
      try {
         return Integer.parseInt(temp);
      } catch (NumberFormatException e) {
         throw new SQLException(decode("") + columnIndex + decode(""));
      }
   }

   public int getInt(String columnName) throws SQLException {
      return getInt(metaData.findColumnIndex(columnName));
   }

   public double getDouble(int columnIndex) throws SQLException {
      if (rows == null) throw new SQLException(decode(""));
      metaData.checkColumnIndex(columnIndex);
      metaData.checkColumnClass(Double.TYPE, columnIndex);
      String temp = this.getString(columnIndex);
      if (temp == null) return 0;
      try {
         return Double.parseDouble(temp);
      } catch (NumberFormatException e) {
         throw new SQLException(decode("") + columnIndex + decode(""));
      }
   }

   public double getDouble(String columnName) throws SQLException {
      return getDouble(metaData.findColumnIndex(columnName));
   }

   public long getLong(int columnIndex) throws SQLException {
      if (rows == null) throw new SQLException(decode(""));
      metaData.checkColumnIndex(columnIndex);
      metaData.checkColumnClass(Long.TYPE, columnIndex);
      String temp = this.getString(columnIndex);
      if (temp == null) return 0;
      try {
         return Long.parseLong(temp);
      } catch (NumberFormatException e) {
         throw new SQLException(decode("") + columnIndex + decode(""));
      }
   }

   public long getLong(String columnName) throws SQLException {
      return getLong(metaData.findColumnIndex(columnName));
   }

   /**
    * Returns the stored object as loaded or last put, without trimming or conversion.
    */
   public Object getObject(int columnIndex) {
      Object[] _row = (Object[]) rows.get(currentRow);
      return _row[columnIndex - 1];
   }

   public Object getObject(String columnName) {
      return getObject(metaData.findColumnIndex(columnName));
   }

   public Object getObject(int rowIndex, int columnIndex) {
      Object[] _row = (Object[]) rows.get(rowIndex - 1);
      return _row[columnIndex - 1];
   }

   public Object getObject(int rowIndex, String columnName) {
      return getObject(rowIndex, metaData.findColumnIndex(columnName));
   }

   /**
    * Overwrites the cell in place in the cursor row; later getters, sorts and toCSV see the new
    * value.
    */
   public void putObject(int columnIndex, Object columnValue) {
      Object[] _row = (Object[]) rows.get(currentRow);
      _row[columnIndex - 1] = columnValue;
   }

   public void putObject(String columnName, Object columnValue) {
      putObject(metaData.findColumnIndex(columnName), columnValue);
   }

   public void putObject(int rowIndex, int columnIndex, Object columnValue) {
      Object[] _row = (Object[]) rows.get(rowIndex - 1);
      _row[columnIndex - 1] = columnValue;
   }

   public void putObject(int rowIndex, String columnName, Object columnValue) {
      putObject(rowIndex, metaData.findColumnIndex(columnName), columnValue);
   }

   /**
    * True only for the listed JDBC numeric types. An index outside 1 to the column count, an
    * unloaded set or a metadata error all give false.
    */
   public boolean isNumeric(int i) {
      if (rows == null) return false;
      try {
         for (int j = 1; j <= getMetaData().getColumnCount(); j++) {
            if (j == i) {
               if (getMetaData().getColumnType(j) == Types.BIGINT) return true;
               if (getMetaData().getColumnType(j) == Types.DECIMAL) return true;
               if (getMetaData().getColumnType(j) == Types.NUMERIC) return true;
               if (getMetaData().getColumnType(j) == Types.INTEGER) return true;
               if (getMetaData().getColumnType(j) == Types.FLOAT) return true;
               if (getMetaData().getColumnType(j) == Types.REAL) return true;
               if (getMetaData().getColumnType(j) == Types.SMALLINT) return true;
               if (getMetaData().getColumnType(j) == Types.TINYINT) return true;
               if (getMetaData().getColumnType(j) == Types.BIT) return true;
               return getMetaData().getColumnType(j) == Types.DOUBLE;
            }
         }

      } catch (SQLException se) {
         return false;
      }
      return false;
   }

   /**
    * Empties every row array and then the list, so getRowCount becomes 0, but rows stays non-null.
    */
   public void clear() {
      if (rows != null) {
         Object row[];
         for (int i = 0; i < rows.size(); i++) {
            row = (Object[]) rows.get(i);
            for (int j = 0; j < row.length; j++) {
               if (row[j] != null) row[j] = null;
            }
         }
         rows.clear();
      }
   }

   /**
    * Runs clear when the garbage collector finalizes the object.
    */
   protected void finalize() throws Throwable {
      this.clear();
   }

   /**
    * Orders row arrays by one 1-based column. Equal values, and any pair whose comparison throws,
    * count as equal.
    */
   private class RowComparator implements Comparator, Serializable {

      private int column = 0;
      private int direction = SORT_ASCENDING;
      private String nullMark = null;

      public RowComparator(int column, int direction, String nullMark) {
         super();
         this.column = column;
         this.direction = direction;
         this.nullMark = nullMark;
      }

      public int compare(Object o1, Object o2) {
         Object[] r1 = (Object[]) o1;
         Object[] r2 = (Object[]) o2;
         // Every result is multiplied by dir, which flips the order for descending sorts.
         int dir = direction == SORT_DESCENDING ? -1 : 1;

         try {
            Object f1 = (r1 == null) ? null : r1[column - 1];
            Object f2 = (r2 == null) ? null : r2[column - 1];
            if ((f1 == null) && (f2 == null)) return 0; // both null
            // Null cells sort before non-null ones when ascending and after them when descending.
            if ((f1 == null) && (f2 != null)) return -1 * dir; // first null-
                                                               // small
            if ((f1 != null) && (f2 == null)) return 1 * dir;
            // Fields are not null. Check type of object...
            if (f1 instanceof Number) return this.compareNumeric(f1, f2, dir);
            // false sorts before true: true against false gives 1, false against true gives -1,
            // both times multiplied by dir.
            if (f1 instanceof Boolean) { return ((((Boolean) f1).booleanValue() == ((Boolean) f2).booleanValue()) ? 0 : (((Boolean) f1).booleanValue() ? 1
                  : (((Boolean) f2).booleanValue() ? -1 : 1))) * dir; }
            // Values that are neither numbers nor booleans nor dates compare numerically only when
            // nullMark matches a decoded type name; otherwise they compare as case-insensitive
            // text.
            if (!(f1 instanceof Date)) {
               if (nullMark != null) {
                  if (nullMark.equals(decodeText(""))) return this.compareNumeric(f1, f2, dir);
                  return (f1.toString().compareToIgnoreCase(f2.toString())) * dir;
               } else
                  return (f1.toString().compareToIgnoreCase(f2.toString())) * dir;
            }
            // Dates compare chronologically, and a non-date second value throws and lands in the
            // catch.
            return ((Date) f1).compareTo((Date) f2) * dir;
         } catch (Exception e) {
            return 0;
         }
      }

      /**
       * Compares by value through BigDecimal on trimmed text, so 10 sorts after 9 even though "10"
       * comes first as text. Text that is not a number throws and the caller treats the pair as
       * equal.
       */
      private int compareNumeric(Object f1, Object f2, int dir) {
         int comparison = new BigDecimal((f1 + "").trim()).compareTo(new BigDecimal((f2 + "").trim()));
         if (comparison == 0) return 0;
         return (comparison < 0) ? (-1 * dir) : (1 * dir);
      }

      // xors each character with a repeating five-value key
      private String decodeText(String s) {
         // Each index from 0 to length minus one is XORed once, with the key value picked by index
         // mod 5, so index 7 uses the third value.
         char[] str = s.toCharArray();
         boolean cond = str.length > 1;
         int i = 0;
         while (true) {
            if (cond) {
               if (i < str.length) {
                  cond = false;
                  continue;
               }
               return new String(str);
            }
            do
               str[i] ^= (char) (i % 5 == 0 ? 0x36 : i % 5 == 1 ? 0x64 : i % 5 == 2 ? 0x1C : i % 5 == 3 ? 0x39
                     : 0x6C);
            while (false);
            cond = i++< str.length;
         }
      }
   }

   // xors each character with a repeating five-value key
   private static String decode(String s) {
      // Same loop as decodeText with a different five-value key; the flag lets the loop fall
      // through to the XOR step once per index until every character is done.
      char[] str = s.toCharArray();
      boolean cond = str.length > 1;
      int i = 0;
      while (true) {
         if (cond) {
            if (i < str.length) {
               cond = false;
               continue;
            }
            return new String(str);
         }
         do
            str[i] ^= (char) (i % 5 == 0 ? 0x6C : i % 5 == 1 ? 0x72 : i % 5 == 2 ? 0x79 : i % 5 == 3 ? 0x17
                  : 0x77);
         while (false);
         cond = i++< str.length;
      }
   }

   public static boolean guardEnabled = false;

}
