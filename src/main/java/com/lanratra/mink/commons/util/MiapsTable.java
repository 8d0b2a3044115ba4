/*
 * Serializes a table into one string: an optional title record, then a header record of column
 * names, then one record per row. Within a record, fields are joined with FS, and every record
 * ends with RS. Callers fill the lists returned by getColumns and getRows, or replace them, before
 * calling toString.
 */
package com.lanratra.mink.commons.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Builds a table as a string with field and record separators.
 */
public class MiapsTable {

    private final char FS = 8;
    private final char RS = 12;
    private String title = null;
    private List<String> columns = null;
    private List<List<String>> rows = null;
    
    public MiapsTable(String title) {
        setTitle(title);
        columns = new ArrayList<String>();
        rows = new ArrayList<List<String>>();
    }
    
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        // A null or empty title is stored as "", which makes toString skip the title record;
        // "Users" is stored as "{{{+Users+}}}".
        if(StringUtils.isEmpty(title)) 
            this.title = ""; 
        else 
        this.title = new StringBuilder("{{{+").append(title).append("+}}}").toString();
    }
    public List<String> getColumns() {
        return columns;
    }
    public void setColumns(List<String> columns) {
        this.columns = columns;
    }
    public List<List<String>> getRows() {
        return rows;
    }
    public void setRows(List<List<String>> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (!getTitle().equals("")) sb.append(getTitle()).append(RS);
        
        int idx = 0;
        for (String col : getColumns()) {
            // FS goes before every field but the first, so no separator trails; columns "a" and
            // "b" give "a", FS, "b", RS.
            if (idx>0) sb.append(FS);
            sb.append(col);
            idx++;
        }
        // The header record is ended even when there are no columns, so output always holds at
        // least one RS.
        sb.append(RS);

        for (List<String> row : getRows()) {
            idx = 0;
            for (String r : row) {
                if (idx>0) sb.append(FS);
                sb.append(r);
                idx++;
            }
            sb.append(RS);
        }
        return sb.toString();
    }
}
