/*
 * Converts tabular data between several sources and one delimited text format, and builds XML
 * param elements for requests. In that format each record ends with RECORD_SEPARATOR and fields
 * within a record are split by FIELD_SEPARATOR. The first record of a table lists the column
 * names, and a table may be preceded by a "{{{+name+}}}" marker record. JDBC result sets, maps,
 * lists of maps and JSON objects (net.sf.json, json-simple, Gson) are written into that format.
 * Further methods read it back into lists of maps or JSON text, or turn query strings and JSON
 * into param elements. The JSON writers share header and data StringBuilders across recursive
 * calls, so the buffers, not the return values of inner calls, carry the accumulated result.
 */
package com.lanratra.mink.commons.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; callers pass in every buffer and list these methods write to.
 */
public class MiapsResultConverter {

    private static Logger log = LoggerFactory.getLogger(MiapsResultConverter.class);
    
    /**
     * Placed between fields, with none after the last field of a record; appended as a char, so it
     * is one character in the text.
     */
    public static final char FIELD_SEPARATOR = 8;
    /**
     * Terminates every record, header records and the last data record included.
     */
    public static final char RECORD_SEPARATOR = 12;
    public static final String RS_SEPARATOR = "result";
    
    /**
     * ResultSet to Miaps Result
     * 
     * @param rs : ResultSet 
     * @return String
     * @throws SQLException
     */
    public static String toMiapsResult(ResultSet rs) throws SQLException {
        // Writes one header record of upper-cased column labels, then one record per row in cursor
        // order. Example: columns ID (INTEGER) and NAME (VARCHAR), with rows (1,"a") and (2,null),
        // give "ID#" FS "NAME" RS "1" FS "a" RS "2" FS "" RS. It reads the cursor forward from its
        // current position and does not close it.
        StringBuilder result = new StringBuilder();

        ResultSetMetaData rsmd = rs.getMetaData();
        int colCount = rsmd.getColumnCount();
        // Types are cached by position so the row loop does not query the metadata again; JDBC
        // columns are 1-based, hence the i - 1 index.
        int colTypes[] = new int[colCount];
        String name = null;
        int type = 0;

        for (int i = 1; i <= colCount; i++) {
            name = rsmd.getColumnLabel(i);
            type = rsmd.getColumnType(i);
            colTypes[i - 1] = type;

            if (i > 1)
                result.append(FIELD_SEPARATOR);

            /* Set miaps field's column data type. */
            result.append(name.toUpperCase());
            // Only the numeric types change the header, by a "#" suffix after the label; every
            // other branch appends nothing, so date, text and unknown types all give the bare
            // label.
            switch (type) {
                case Types.DECIMAL:
                case Types.BIGINT:
                case Types.DOUBLE:
                case Types.FLOAT:
                case Types.REAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                case Types.NUMERIC:
                    result.append("#");
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    break;
                case Types.LONGNVARCHAR:
                case Types.LONGVARCHAR:
                case Types.NVARCHAR:
                case Types.CHAR:
                case Types.NCHAR:
                case Types.VARCHAR:
                case Types.CLOB:
                case Types.BLOB:
                case Types.LONGVARBINARY:
                case Types.REF:
                case Types.STRUCT:
                case Types.BIT:
                case Types.ARRAY:
                case Types.BOOLEAN:
                case Types.DATALINK:
                case Types.DISTINCT:
                case Types.JAVA_OBJECT:
                    break;
                default:
                    break;

            }
        }
        // The header record is closed even when the cursor has no rows, so an empty result is the
        // header plus one RECORD_SEPARATOR.
        result.append(RECORD_SEPARATOR);

        String value = null;
        while (rs.next()) {
            for (int i = 1; i <= colCount; i++) {
                switch (colTypes[i - 1]) {
                    // Binary columns are never read: each such cell is written as an empty field
                    // and logs a warning, once per cell per row.
                    case Types.LONGVARBINARY:
                    case Types.BLOB:
                        /* Unsupported column is written as empty string. */
                        value = null;
                        if (log.isWarnEnabled())
                            log.warn("BLOB or LONG object is not supported.");
                        break;
                    default:
                        // Every other type goes through getString, so numbers and dates appear in
                        // the driver's string form, and SQL NULL becomes an empty field below.
                        value = rs.getString(i);
                }

                if (i > 1)
                    result.append(FIELD_SEPARATOR);
                /* Default empty string if null value. */
                result.append(value == null ? "" : value);
            }
            result.append(RECORD_SEPARATOR);
        }

        return result.toString();
    }

    /**
     * Map's value to MiapsResult.
     * - Map's value is Map<String, ?> or List<Map<String, ?>> format
     * @param result : StringBuilder
     * @param resultMap : Map<String, Object>
     * @return String
     * @throws SQLException
     */
    public static String toMiapsResult(StringBuilder result, Map<String, Object> resultMap) throws SQLException {
        // For each entry, in the map's iteration order, a "{{{+key+}}}" marker record is appended
        // to the caller's builder, followed by the table for the value. The returned string is the
        // whole builder, including any text it held before the call.
        Iterator<String> keySet = resultMap.keySet().iterator();
        
        while(keySet.hasNext()){
            String key = keySet.next();
            Object ob = resultMap.get(key);                
            
            // The marker is written before the value's type is checked, so a value that is neither
            // a Map nor a List, or an empty List, leaves a marker with no table after it.
            result.append("{{{+"+key+"+}}}");
            result.append(RECORD_SEPARATOR);
            
            if(ob instanceof Map<?, ?>){
                @SuppressWarnings("rawtypes")
                Map map = (Map)ob;
                // A Map value becomes a one-row table whose columns are its keys.
                result.append(convertStrFromMap(map));
            }else if(ob instanceof List<?>){
                
                @SuppressWarnings("rawtypes")
                List resultList = (List)ob;
                
                if(resultList.size()>0){
    
                    StringBuilder headerSb = new StringBuilder();
                    StringBuilder dataSb = new StringBuilder();
                    
                    // Columns come from the first element only. Later maps are read through these
                    // names, so their extra keys are dropped and missing keys are looked up as
                    // absent.
                    @SuppressWarnings("unchecked")
                    String[] columns = getHeaderFromMap((Map<String, ?>)resultList.get(0));
                    
                    for(int i=0;i<resultList.size();i++){
                        @SuppressWarnings("unchecked")
                        Map<String, ?> hmap = (Map<String, ?>)resultList.get(i);
                        if(i==0){
                            setHeader(headerSb, columns);
                        }else{
                            dataSb.append(RECORD_SEPARATOR);
                        }
                        
                        setValue(dataSb, hmap, columns);                    
                    }
                    
                    // Example: [{A:1,B:2},{A:3,B:4}] gives "A" FS "B" RS "1" FS "2" RS "3" FS "4"
                    // RS after the marker.
                    result.append(headerSb.append(RECORD_SEPARATOR).append(dataSb).append(RECORD_SEPARATOR));
                }               
            }else{
                continue;
            }
        }
        
        return result.toString();
    }
    
    /**
     * net.sf.json JSONObject to MiapsResult.
     * @param jsonObj : JSONObject
     * @param sbHeader : header buffer
     * @param sbData : data buffer
     * @param parentKey : key of the enclosing table
     * @param tableNm : table name used when there is no parent key
     * @return String
     * @throws Exception
     */
    @Deprecated
    public static String toMiapsResult(JSONObject jsonObj, StringBuilder sbHeader, StringBuilder sbData, String parentKey, String tableNm) throws Exception{
        // Walks the object's keys. Nested objects and array elements recurse with the key as their
        // parentKey. Scalar values become columns of the table named by parentKey: their names go
        // to sbHeader and their values to sbData. Only the outermost call's return value is
        // complete.
        Iterator<String> keys = jsonObj.keys();

        String key = null;
        String paramKey = null;
        Object obj = null;
        String currUserTableNm = "";
        
        int loopIdx = 0;
        while( keys.hasNext() ) {
            key = keys.next();
            obj = jsonObj.get(key);

            paramKey = (key==null || "".equals(key))?null:key;  

            if(obj instanceof JSONObject) {
                toMiapsResult((JSONObject) obj, sbHeader, sbData, paramKey, tableNm);   // -> sbData에 추가됨
                loopIdx = -1;
                currUserTableNm = "";
            } else if(obj instanceof JSONArray){
                JSONArray jsonArray = (JSONArray)obj;

                for (int i  = 0 ; i < jsonArray.size() ; i++ ){
                    JSONObject arryObj = jsonArray.getJSONObject(i);
                    toMiapsResult(arryObj, sbHeader, sbData, paramKey, tableNm); // -> sbData에 추가됨
                    loopIdx = -1;
                    currUserTableNm = "";
                }
            } else {
                String tmpTableNm = "";
                // A value with loopIdx at 0 or below starts a row; otherwise it just follows the
                // previous field.
                if(loopIdx>0) sbData.append(FIELD_SEPARATOR); // sbData에 column 구분자 추가
                else {
                    tmpTableNm = "{{{+"+parentKey+"+}}}";                              // 새 테이블 표기
                    // For a table not yet in the header, pending rows in sbData are first moved
                    // into sbHeader after a separator, so sbHeader accumulates every finished
                    // table, and sbData then holds only the current one.
                    if(!sbHeader.toString().contains(tmpTableNm)) { // 기존 테이블 아닌 경우 sbHeader에 추가
                        if(sbData.length()>0) {
                            sbHeader.append(RECORD_SEPARATOR).append( sbData.toString() );
                            sbData.delete(0, sbData.length());
                        }
                        if(sbHeader.length()>0) sbHeader.append(RECORD_SEPARATOR);

                        // At top level (parentKey null) with tableNm given, the name is used and
                        // then advanced for the next top-level group in this call: "T" is followed
                        // by "T-1", then "T-2". If the text after the first hyphen is not an
                        // integer, parseInt throws NumberFormatException.
                        if("{{{+null+}}}".equals(tmpTableNm) && tableNm!=null) {
                            tmpTableNm = "{{{+"+tableNm+"+}}}";
                            currUserTableNm = tmpTableNm;

                            int tbIdx = tableNm.indexOf("-");
                            if(tbIdx>-1) tableNm = tableNm.substring(0, tbIdx) + "-" + ((Integer.parseInt(tableNm.substring(tbIdx+1)))+1);
                            else tableNm += "-1";
                        }

                        // A top-level group without tableNm gets no marker, so its columns follow
                        // directly in the header.
                        if(!"{{{+null+}}}".equals(tmpTableNm)) sbHeader.append(tmpTableNm).append(RECORD_SEPARATOR); // sbHeader에 테이블명 추가
                    }
                    if(sbData.length()>0 && obj.toString()!=null) sbData.append(RECORD_SEPARATOR);          // sbData에 row 구분자 추가
                }

                // Column deduplication: only the current table's part of the header is searched,
                // from its marker to the end, with "^L" added as an end sentinel. A key counts as
                // present only when it stands as a whole field, bounded by separators or the
                // sentinel.
                final String LAST_STR = "^L";
                String tmpHeader = sbHeader.toString();
                int tableStartIdx = tmpHeader.indexOf("{{{+"+parentKey+"+}}}");
                if(tableStartIdx>-1) tmpHeader = tmpHeader.substring(tableStartIdx) + LAST_STR;
                else {
                    tableStartIdx = tmpHeader.indexOf(currUserTableNm);
                    if(tableStartIdx>-1) tmpHeader = tmpHeader.substring(tableStartIdx) + LAST_STR;
                }
                // Example: for key "t" holding [{a:1,b:2},{a:3,b:4}], the first object adds "a" FS
                // "b" after the marker. For the second object "a" is found between RS and FS, and
                // "b" between FS and "^L", so only data is appended: "1" FS "2" RS "3" FS "4".
                if( 
                    ! (tmpHeader.contains(FIELD_SEPARATOR+paramKey+LAST_STR) || 
                    tmpHeader.contains(RECORD_SEPARATOR+paramKey+LAST_STR) || 
                    tmpHeader.contains(FIELD_SEPARATOR+paramKey+FIELD_SEPARATOR) || 
                    tmpHeader.contains(RECORD_SEPARATOR+paramKey+FIELD_SEPARATOR)) 
                ) { if(loopIdx>0) sbHeader.append(FIELD_SEPARATOR); sbHeader.append(paramKey); }
                // A value whose text is "null" becomes an empty field. Each run of newlines,
                // carriage returns or tabs becomes one two-character escape, so "a\n\nb" is
                // written as a, backslash, n, b, and the value cannot split a record.
                sbData.append( ("null".equals(obj.toString()))?"":obj.toString().replaceAll("[\n]+", "\\\\n").replaceAll("[\r]+", "\\\\r").replaceAll("[\t]+", "\\\\t") );
            }

            loopIdx++;
        }

        // Finished tables are already in sbHeader, so this appends only the last table's rows and
        // the closing separators.
        return sbHeader.toString()+RECORD_SEPARATOR+sbData.toString()+RECORD_SEPARATOR;
    }
    
    /**
     * json-simple JSONObject to MiapsResult.
     * @param jsonSimpleObj : org.json.simple.JSONObject
     * @param sbHeader : header buffer
     * @param sbData : data buffer
     * @param parentKey : key of the enclosing table
     * @param tableNm : table name used when there is no parent key
     * @return String
     * @throws Exception
     */
    public static String toMiapsResultSimple(org.json.simple.JSONObject jsonSimpleObj, StringBuilder sbHeader, StringBuilder sbData, String parentKey, String tableNm) throws Exception{
        // Same walk as the net.sf.json version, for json-simple objects. Keys are cast to String,
        // and array elements to JSONObject, so an array of scalars throws ClassCastException.
        Iterator<?> keys = jsonSimpleObj.keySet().iterator();

        String key = null;
        String paramKey = null;
        Object obj = null;
        String currUserTableNm = "";
        
        // Same row bookkeeping as the net.sf.json version: -1 after a nested value, 0 at the start
        // of a row.
        int loopIdx = 0;
        while( keys.hasNext() ) {
            key = (String)keys.next();
            obj = jsonSimpleObj.get(key);

            paramKey = (key==null || "".equals(key))?null:key;  

            if(obj instanceof org.json.simple.JSONObject) {
                toMiapsResultSimple((org.json.simple.JSONObject) obj, sbHeader, sbData, paramKey, tableNm);   // -> sbData에 추가됨
                loopIdx = -1;
                currUserTableNm = "";
            } else if(obj instanceof org.json.simple.JSONArray){
                org.json.simple.JSONArray jsonArray = (org.json.simple.JSONArray)obj;

                for (int i  = 0 ; i < jsonArray.size() ; i++ ){
                    org.json.simple.JSONObject arrySimpleObj = (org.json.simple.JSONObject)jsonArray.get(i);
                    toMiapsResultSimple(arrySimpleObj, sbHeader, sbData, paramKey, tableNm); // -> sbData에 추가됨
                    loopIdx = -1;
                    currUserTableNm = "";
                }
            } else {
                String tmpTableNm = "";
                if(loopIdx>0) sbData.append(FIELD_SEPARATOR); // sbData에 column 구분자 추가
                else {
                    tmpTableNm = "{{{+"+parentKey+"+}}}";                              // 새 테이블 표기
                    if(!sbHeader.toString().contains(tmpTableNm)) { // 기존 테이블 아닌 경우 sbHeader에 추가
                        if(sbData.length()>0) {
                            sbHeader.append(RECORD_SEPARATOR).append( sbData.toString() );
                            sbData.delete(0, sbData.length());
                        }
                        if(sbHeader.length()>0) sbHeader.append(RECORD_SEPARATOR);

                        // Same top-level naming: tableNm is used, then becomes "T-1", "T-2", and
                        // so on.
                        if("{{{+null+}}}".equals(tmpTableNm) && tableNm!=null) {
                            tmpTableNm = "{{{+"+tableNm+"+}}}";
                            currUserTableNm = tmpTableNm;

                            int tbIdx = tableNm.indexOf("-");
                            if(tbIdx>-1) tableNm = tableNm.substring(0, tbIdx) + "-" + ((Integer.parseInt(tableNm.substring(tbIdx+1)))+1);
                            else tableNm += "-1";
                        }

                        if(!"{{{+null+}}}".equals(tmpTableNm)) sbHeader.append(tmpTableNm).append(RECORD_SEPARATOR); // sbHeader에 테이블명 추가
                    }
                    if(sbData.length()>0 && obj.toString()!=null) sbData.append(RECORD_SEPARATOR);          // sbData에 row 구분자 추가
                }

                final String LAST_STR = "^L";
                String tmpHeader = sbHeader.toString();
                // Same whole-field column check within the current table's header section, ended
                // by the "^L" sentinel.
                int tableStartIdx = tmpHeader.indexOf("{{{+"+parentKey+"+}}}");
                if(tableStartIdx>-1) tmpHeader = tmpHeader.substring(tableStartIdx) + LAST_STR;
                else {
                    tableStartIdx = tmpHeader.indexOf(currUserTableNm);
                    if(tableStartIdx>-1) tmpHeader = tmpHeader.substring(tableStartIdx) + LAST_STR;
                }
                if( 
                    ! (tmpHeader.contains(FIELD_SEPARATOR+paramKey+LAST_STR) || 
                    tmpHeader.contains(RECORD_SEPARATOR+paramKey+LAST_STR) || 
                    tmpHeader.contains(FIELD_SEPARATOR+paramKey+FIELD_SEPARATOR) || 
                    tmpHeader.contains(RECORD_SEPARATOR+paramKey+FIELD_SEPARATOR)) 
                ) { if(loopIdx>0) sbHeader.append(FIELD_SEPARATOR); sbHeader.append(paramKey); }
                // Unlike the net.sf.json version, values are written without escaping newlines,
                // carriage returns or tabs.
                sbData.append( ("null".equals(obj.toString()))?"":obj.toString() );
            }

            loopIdx++;
        }

        return sbHeader.toString()+RECORD_SEPARATOR+sbData.toString()+RECORD_SEPARATOR;
    }

    /**
     * Miaps Header From Map
     * @param hmap : java.util.Map<java.lang.String, ?>
     * @return keys of the map
     */
    public static String[] getHeaderFromMap(Map<String, ?> hmap) {
        // Column order is the map's iteration order. For a HashMap that order is unspecified,
        // while a LinkedHashMap keeps insertion order.
        Iterator<String> keys = hmap.keySet().iterator();
        List<String> l = new ArrayList<String>();
        while(keys.hasNext()){
            l.add(keys.next());
        }
        
        return  l.toArray(new String[0]);
        
    }

    /**
     * Map to Miaps Result string
     * 
     * @param map : java.util.Map<java.lang.String, ?>
     * @return Object
     */
    public static Object convertStrFromMap(Map<String, ?> map) {
        // Writes one header record and one data record, with no marker. Example: {A:"x",B:"y"}
        // gives "A" FS "B" RS "x" FS "y" RS.
        final String []entryDataKeys = getHeaderFromMap(map);
        // An empty map returns the separator as a boxed Character, not a String, which the Object
        // return type allows.
        if(entryDataKeys.length==0)
            return RECORD_SEPARATOR;
        final StringBuilder headerSb = new StringBuilder();
        final StringBuilder dataSb = new StringBuilder();
        
        for (int i=0;i<entryDataKeys.length;i++) {
                
            if(i>0){
                headerSb.append(FIELD_SEPARATOR);
                dataSb.append(FIELD_SEPARATOR);
            }

            headerSb.append(entryDataKeys[i]);
            dataSb.append(MiapsResultStrUtil.defaultEmptyString(map.get(entryDataKeys[i])));
        }
        
        return headerSb.append(RECORD_SEPARATOR).append(dataSb).append(RECORD_SEPARATOR).toString();
    }
    
    /**
     * Miaps Result Header Write
     * @param sb : java.lang.StringBuilder
     * @param hearders : java.lang.String[]
     */
    public static void setHeader(StringBuilder sb, String[] hearders){
        // No separator is written after the last name; the caller closes the record.
        for(int j=0;j<hearders.length;j++){
            if(j>0){
                sb.append(FIELD_SEPARATOR);
            }
            sb.append(hearders[j]);
        }
    }

    /**
     * Miaps Result Data Write
     * @param sb : java.lang.StringBuilder
     * @param m : Map<java.lang.String, ?> 
     * @param hearders : java.lang.String[]
     */
    public static void setValue(StringBuilder sb, Map<String, ?> m, String[] hearders){
        // Values are looked up in header order, so the fields line up with the columns whatever
        // the map's own iteration order.
        for(int j=0;j<hearders.length;j++){
            if(j>0){
                sb.append(MiapsResultConverter.FIELD_SEPARATOR);
            }
            sb.append(MiapsResultStrUtil.defaultEmptyString(m.get(hearders[j])));
        }
    }
    
    /**
     * @param list : List<Map<String, Object>>
     * @return Object
     */
    public static Object convertStrFromList(List<Map<String, Object>> list){
        // Unlike the Map-of-Lists writer, each row uses its own map's key order, and only the
        // first map's keys form the header. A null or empty list returns the separator as a
        // Character.
        if(list==null || list.isEmpty()){
            return RECORD_SEPARATOR;
        }
        final StringBuilder headerSb = new StringBuilder();
        final StringBuilder dataSb = new StringBuilder();
        int listIndex = 0;
        for (Map<String, ?> map: list) {
            final String [] entryDataKeys = getHeaderFromMap(map);
            // Any map without keys ends the whole conversion with the bare separator, discarding
            // rows already built.
            if(entryDataKeys.length==0){
                return RECORD_SEPARATOR;
            }
            for (int i=0;i<entryDataKeys.length;i++) {
                if(i > 0){
                    if(listIndex < 1){ headerSb.append(FIELD_SEPARATOR); }
                    dataSb.append(FIELD_SEPARATOR);
                }
                if(listIndex < 1){ headerSb.append(entryDataKeys[i]); }
                dataSb.append(MiapsResultStrUtil.defaultEmptyString(map.get(entryDataKeys[i])));
            }
            
            if((listIndex+1) < list.size()){
                dataSb.append(RECORD_SEPARATOR);
            } 
            listIndex++;
        }
        return headerSb.append(RECORD_SEPARATOR).append(dataSb).append(RECORD_SEPARATOR).toString();
    }
    
    
    /**
     * @param list : List<Map<String, String>>
     * @return Object
     */
    public static Object convertStrFromList2(List<Map<String, String>> list){
        // Same algorithm as convertStrFromList, for maps with String values.
        if(list==null || list.isEmpty()){
            return RECORD_SEPARATOR;
        }
        final StringBuilder headerSb = new StringBuilder();
        final StringBuilder dataSb = new StringBuilder();
        int listIndex = 0;
        for (Map<String, ?> map: list) {
            final String [] entryDataKeys = getHeaderFromMap(map);
            if(entryDataKeys.length==0){
                return RECORD_SEPARATOR;
            }
            for (int i=0;i<entryDataKeys.length;i++) {
                if(i > 0){
                    if(listIndex < 1){ headerSb.append(FIELD_SEPARATOR); }
                    dataSb.append(FIELD_SEPARATOR);
                }
                if(listIndex < 1){ headerSb.append(entryDataKeys[i]); }
                dataSb.append(MiapsResultStrUtil.defaultEmptyString(map.get(entryDataKeys[i])));
            }
            
            if((listIndex+1) < list.size()){
                dataSb.append(RECORD_SEPARATOR);
            } 
            listIndex++;
        }
        return headerSb.append(RECORD_SEPARATOR).append(dataSb).append(RECORD_SEPARATOR).toString();
    }
    
    public static List<Map<String, String>> convertListFromMiapsString( String info ){

        // Reads one table without a marker: the first record is always taken as the header. split
        // without a limit drops trailing empty strings, so the final terminator does not produce
        // an empty record.
        String []arrRecord = info.split(String.valueOf(RECORD_SEPARATOR));
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String []arrKeySet = null;  

        for(int i=0; i<arrRecord.length; i++){

            // The -1 limit keeps empty trailing fields, so a row ending in an empty value keeps
            // its full field count.
            String [] arrField = arrRecord[i].split(String.valueOf(FIELD_SEPARATOR), -1);

            //필드명이면 KeySet Array에 담는다
            if(i == 0){
                arrKeySet = arrField;
            }else{
                Map<String, String> map  = new HashMap<String, String>();
                for(int j=0; j<arrField.length; j++){
                    // Fields are matched to header names by position. A row with fewer fields
                    // gives a smaller map, and a row with more fields than the header throws
                    // ArrayIndexOutOfBoundsException.
                    map.put(arrKeySet[j], arrField[j]);
                }
                list.add(map);
            }   

        }

        return list;
    }
    
    /**
     * Same parsing, except that each row map first receives every newParam entry and then the
     * row's fields. In the LinkedHashMap the newParam keys therefore come first; a column sharing
     * a newParam key overwrites its value but keeps its earlier position.
     */
    public static List<Map<String, String>> convertListFromMiapsString(String info, Map<String, String> newParam){

        String []arrRecord = info.split(String.valueOf(RECORD_SEPARATOR));
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String []arrKeySet = null;  

        for(int i=0; i<arrRecord.length; i++){

            String [] arrField = arrRecord[i].split(String.valueOf(FIELD_SEPARATOR), -1);
            Map<String, String> map  = new LinkedHashMap<String, String>();
            //필드명이면 KeySet Array에 담는다
            if(i != 0){
                Iterator<String> keys = newParam.keySet().iterator();
                while( keys.hasNext() ) {
                    String key = keys.next();
                    map.put(key, newParam.get(key));
                }
                for(int j=0; j<arrField.length; j++){
                    map.put(arrKeySet[j], arrField[j]);
                }
                list.add(map);
            }else{
                arrKeySet = arrField;
            }
        }

        return list;
    }


    /**
     * Miaps 전용 ResultSet을 Map으로 변환한다.
     * @param rs
     * @return Map<String, String>
     * @throws Exception
     */
    public static Map<String, String> resultSetToMap(ResultSet rs) throws Exception {
        // Each row's values are put under the column labels, so later rows overwrite earlier ones
        // and the map ends with the last row's values. An empty result set gives an empty map.
        Map<String, String> map = new LinkedHashMap<String, String>();
        try{
            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount = rsmd.getColumnCount();
            String name = null;
            while (rs.next()){
                for (int i = 1; i <= colCount; i++) {
                    name = rsmd.getColumnLabel(i);
                    map.put(name, rs.getString(name));
                }   
            }

            return map;
        }catch(Exception e){
            log.error(e.getMessage(), e);
            throw e;
        }finally{
            // The result set is closed on both success and failure, so the caller must not use it
            // afterwards.
            if(rs!=null) rs.close();
        }
    }

    /**
     * Miaps 전용 ResultSet을 List<Map>으로 변환한다.
     * @param rs
     * @return List<Map<String, String>>
     * @throws Exception
     */
    public static List<Map<String, String>> resultSetToList(ResultSet rs) throws Exception {
        // Builds one LinkedHashMap per row, keyed by column label in column order. The result set
        // is closed in finally, as in resultSetToMap.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try{
            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount = rsmd.getColumnCount();
            String name = null;
            while (rs.next()){
                Map<String, String> map = new LinkedHashMap<String, String>();
                for (int i = 1; i <= colCount; i++) {
                    name = rsmd.getColumnLabel(i);
                    map.put(name, rs.getString(name));
                }   
                list.add(map);
            }

            return list;
        }catch(Exception e){
            log.error(e.getMessage(), e);
            throw e;
        }finally{
            if(rs!=null) rs.close();
        }
    }

    /**
     * Replaces a Clob value under key with its full text, read in 512-char chunks. A missing key
     * or a non-Clob value leaves the map unchanged.
     */
    public static void clobDataToString(Map<String, Object> map, String key) throws Exception{

        Clob clob = null;
        BufferedReader reader = null;

        try{

            char[] ac = new char[512];

            Object ob = map.get(key);           
            if(ob instanceof Clob ){

                clob = (Clob)ob;
                reader = new BufferedReader( clob.getCharacterStream() );

                StringBuffer sb = new StringBuffer();

                int readContent = 0;

                while( (readContent = reader.read(ac)) != -1 ){
                    sb.append(ac, 0, readContent);
                }

                // Removing before putting means that, if the map keeps insertion order, the key
                // moves to the end.
                map.remove(key);
                map.put(key, sb.toString());
            }

        }catch(Exception e){
            throw e;
        }finally{
            if( reader != null ){
                // A close failure is printed rather than thrown, so it cannot replace an exception
                // already leaving the try block.
                try{  reader.close(); }catch(IOException e){ e.printStackTrace(); };
            }
        }

    }
    
    @SuppressWarnings("unused")
    public static String convertJsonFromMiapsString(String miapsRes) throws Exception{
        Character chFS  = new Character(FIELD_SEPARATOR);
        Character chRS  = new Character(RECORD_SEPARATOR);
        String strFS = chFS.toString();
        String strRS = chRS.toString();
        
        miapsRes = miapsRes.replaceAll(FIELD_SEPARATOR+""+RECORD_SEPARATOR,FIELD_SEPARATOR+""+RECORD_SEPARATOR);
        miapsRes = miapsRes.replaceAll(FIELD_SEPARATOR+""+FIELD_SEPARATOR,FIELD_SEPARATOR+""+FIELD_SEPARATOR);
        
        // Trailing empty records are dropped by split, so the final terminator adds nothing.
        String[] miapsResArr = miapsRes.split(strRS);
        
        StringBuffer mj = new StringBuffer();
        
        //- Json String Start
        mj.append("{");
        
        
        String md = null;
        
        String cols[] = null;
        String mline[] = null;
        
        boolean bTable = false;
        
        for( int idx=0; idx<miapsResArr.length; idx++ ){
        
            md = miapsResArr[idx];
        
        
            //- Table Name Start
            if(md.startsWith("{{{+")){
                
                
                // The last character written decides the separator: a quote means flat pairs came
                // before, and "}" or "[" means an array is open.
                String endT = mj.substring(mj.length()-1);
                
                // A comma separates the new array from flat fields written before it. A "}" or "["
                // ending means an array is still open and is closed here.
                if( !bTable && endT.equals("\"") ){
                    mj.append(",");
                }else if( bTable && (endT.equals("}") || endT.equals("[")) ){
                    mj.append("],");
                }
                
                // The name is the text between the four-character "{{{+" prefix and "+}}}".
                mj.append("\"").append(md.substring(4,md.indexOf("+}}}"))).append("\":[");
                
                
                //- Header  Start
                ++idx;
                md= miapsResArr[idx];
                
                // split without a limit drops empty trailing fields, so a header ending in an
                // empty name loses it.
                mline = md.split(strFS);
                
                cols = new String[mline.length];
                
                //- 첫번째 라인은 컬럼이름..
                for( int lnIdx=0; lnIdx<mline.length; lnIdx++ ){
                    cols[lnIdx] = mline[lnIdx];
                }
                //- Header End
                
                bTable = true;
            
                continue;
            
            }else{
                
                //- Header Start
                if(idx == 0){
                    
                    mline = md.split(strFS);
                    
                    cols = new String[mline.length];
                    
                    //- 첫번째 라인은 컬럼이름..
                    for( int lnIdx=0; lnIdx<mline.length; lnIdx++ ){
                        cols[lnIdx] = mline[lnIdx];
                    }
                    bTable = false;
                    continue;
                }
                //- Header End
            }
            //- Table Name End
            
        
            //- Body Start
            mline = md.split(strFS);
         
            String endT = mj.substring(mj.length()-1);
                
            // A row is preceded by a comma when it follows a closed object, a closed array or a
            // flat value.
            if( (endT.equals("}") || endT.equals("]") || endT.equals("\"") ) && mline != null ){
                mj.append(",");
            }
            
            if( bTable ) mj.append("{");
        
            // Fields are paired with cols by position. A row longer than the header throws, and a
            // shorter one, including one whose trailing empty fields were dropped, gives fewer
            // pairs. Example: marker T, header A FS B, row 1 FS 2 gives {"T":[{"A":"1","B":"2"}]}.
            for( int lnIdx=0; lnIdx<mline.length; lnIdx++ ){
                    
                if( lnIdx > 0 ){
                    mj.append(",");
                }
                
                // Names and values have backslashes and double quotes escaped.
                mj.append("\"").append(escapeJsonText(cols[lnIdx])).append("\":\"").append(escapeJsonText(mline[lnIdx])).append("\"");
        
            }
            
            if( bTable ) mj.append("}");
        
            //- Body End
        
        }
        

        String endT = mj.substring(mj.length()-1);
                    
        // Closes the last table's array, whether or not rows were written into it.
        if( bTable &&  (endT.equals("}") || endT.equals("["))){
            mj.append("]");
        }
        
        //- Json String End
        mj.append("}");
        
        String mjstr = mj.toString();
        // Runs of newline, carriage return and tab characters are escaped after the text is built,
        // so values holding them stay valid JSON strings.
        mjstr = mjstr.trim().replaceAll("[\n]+", "\\\\n").replaceAll("[\r]+", "\\\\r").replaceAll("[\t]+", "\\\\t");
        return mjstr;
		
    }
    
    //- Miaps 호출을 위해서 무조건 첫 번째 param 태그로 시작되어야 함
    //- select=쿼리ID&legacy=$URL_legacy?LegacyQuery형식...
    public static String serializeToMiapsReq( String serializeParams ) throws Exception {
        
        //- = 다음에 &를 사용하면 empty string이 제대로 parsing 되지 않음..
        serializeParams = serializeParams.replaceAll("=&", "= &");
        
        // Pairs are split on "&". Each must contain "=", since a pair without one has no value
        // element and throws ArrayIndexOutOfBoundsException.
        String[] paramsArr = serializeParams.split("&");
        
        StringBuffer result = new StringBuffer();
            
        for (int idx = 0; idx < paramsArr.length; idx++) {
            
            // Limit 2 keeps any later "=" inside the value. The value is URL-decoded with the
            // configured encoding, so "+" becomes a space. Because of the replacement above, an
            // empty value followed by "&" arrives as a single space.
            String[] pArr = paramsArr[idx].split("=", 2);
            
            // Params are concatenated with no separator between them, e.g. "a=1&b=x%20y" gives
            // <param name='a'><![CDATA[1]]></param><param name='b'><![CDATA[x y]]></param>.
            result.append("<param name='").append(escapeXmlAttr(pArr[0])).append("'><![CDATA[")
                    .append( cdataText( URLDecoder.decode( pArr[1], MinkConfig.getConfig().getDefaultEncoding() ) ) )
                    .append("]]></param>");
        }
    
        return result.toString();
    
    }
    
    /**
     * Branches on each top-level value in key order. For a nested object, and for each object in
     * an array, only the inner keys become params. Array elements must be objects, since
     * getJSONObject is used.
     */
    public static String jsonToMiapsReq( String jsonParams ) throws Exception {
        
        JSONObject jsonObj = JSONObject.fromObject( jsonParams );
        
		StringBuffer result = new StringBuffer();
		Iterator<String> keys = jsonObj.keys(); 
		
		while( keys.hasNext() ) {
            
            String key = keys.next();             
            Object obj = jsonObj.get(key);
            
            if(obj instanceof JSONObject) {
                
                setParam(result, (JSONObject) obj); 
                                
            } else if(obj instanceof JSONArray){
            	         
                JSONArray jsonArray = (JSONArray)obj;

                for (int i  = 0 ; i < jsonArray.size() ; i++ ){

                    JSONObject arryObj = jsonArray.getJSONObject(i);

                    setParam(result, arryObj);
                }
                     
            }else {
            	
            	// The first scalar value ends the loop: the whole top-level object is then written
            	// as params, nested values included as their String.valueOf text, after anything
            	// appended before. Example: {"a":"1","b":"2"} gives the a and b params joined by a
            	// newline.
            	return singleJsonObj(result, jsonObj);
            	
            }                        
           
        }
		
		return result.toString();
	}
	
	
	public static String singleJsonObj(StringBuffer result, JSONObject jsonObj){
		Iterator<String> keys = jsonObj.keys(); 
						
		while( keys.hasNext() ) {
                
			String key = keys.next(); 
				result.append("<param name='").append(escapeXmlAttr(key)).append("'><![CDATA[")
				.append(cdataText(String.valueOf(jsonObj.get(key))))
				.append("]]></param>");
			// The newline goes only between params of the same object, so params from consecutive
			// objects in setParam are adjacent.
			if(keys.hasNext()){
				result.append("\n");
			}
                
		}
		
		return result.toString();
	}
	
	
	public static void setParam(StringBuffer result, JSONObject jsonObj){
    	Iterator<String> keys = jsonObj.keys(); 
    	
		while( keys.hasNext() ) {
			
            String key = keys.next(); 
            
            result.append("<param name='").append(escapeXmlAttr(key)).append("'><![CDATA[")
                    .append(cdataText(String.valueOf(jsonObj.get(key))))
            		.append("]]></param>");
            if(keys.hasNext()){
            	result.append("\n");
            }
            
		}                
	}
        
    /**
     * Needed because the name sits inside a single-quoted attribute. A null name passes through
     * and is appended as "null".
     */
    private static String escapeXmlAttr(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsonText(String s) {
        // Backslashes are escaped before quotes; the reverse order would double the backslash
        // added for each quote. Example: a"b\ becomes a\"b\\.
        return s == null ? null : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static String cdataText(String s) {
        // Splits "]]>" across two CDATA sections so the text survives: "x]]>y" becomes
        // "x]]]]><![CDATA[>y", which reads back as "x]]>y".
        return s == null ? null : s.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Each object or array value becomes its own MiapsTable named by its key, and all scalar
     * values together form one single-row table named mianTableName. The result concatenates
     * MiapsTable.toString() for every table in the caller's list, including tables it held before
     * the call.
     */
    public static String toMiapsResultEx(JsonObject jsonObj, List<MiapsTable> miapsTableList, String mianTableName) {
        StringBuffer sb = new StringBuffer();
        try{
            MiapsTable mainTable = null;
            List<String> _tmpColumns = null;
            List<String> _tmpRows = null;
            
            for (Map.Entry<String, JsonElement> entry: jsonObj.entrySet()) {
                
                JsonElement tmpValue = entry.getValue();
                if( tmpValue instanceof  JsonObject || tmpValue instanceof JsonArray){
                    MiapsTable mt = new  MiapsTable(entry.getKey());
                    toMiapsResultExSub(entry.getValue(), mt);
                    miapsTableList.add(mt);
                } else {
                    // The main table and its column and row lists are created together on the
                    // first scalar, so all three are null only when no scalar was seen.
                    if(mainTable == null && _tmpColumns == null && _tmpRows == null){
                        mainTable = new  MiapsTable(mianTableName);
                        _tmpColumns = new ArrayList<String>();
                        _tmpRows = new ArrayList<String>();
                    }
                    _tmpColumns.add(entry.getKey());
                    // JSON null becomes an empty field, and other values are escaped like the
                    // other JSON writers.
                    _tmpRows.add(entry.getValue().isJsonNull()?"":entry.getValue().getAsString().replaceAll("[\n]+", "\\\\n").replaceAll("[\r]+", "\\\\r").replaceAll("[\t]+", "\\\\t"));
                }
            
            }
            
            if(mainTable!=null && _tmpColumns!=null && _tmpRows!=null){
                mainTable.setColumns(_tmpColumns);
                mainTable.getRows().add(_tmpRows);
                // The main table is added after the nested tables, so it is rendered last.
                miapsTableList.add(mainTable);
            }
            
            for(MiapsTable miapsTable : miapsTableList){
                sb.append(miapsTable.toString());
            }
        }catch(Exception e){
            // An exception is rethrown unchecked, so no partial text is returned.
            throw new RuntimeException(e);
        }
        
        return sb.toString();
    }
    
    /**
     * Fills the table with the rows of a JSON object or array.
     * @param jsonElement
     * @param miapsTable
     * @throws Exception
     */
    private static void toMiapsResultExSub(JsonElement jsonElement, MiapsTable miapsTable) throws Exception {
        
        // An object gives one row of its values and a column list of its own keys; setColumns is
        // called with that list for every object.
        if(jsonElement instanceof  JsonObject ){
            JsonObject _tmpObj = jsonElement.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> _tmpObjEntries =  _tmpObj.entrySet();
            List<String> _tmpColumns = new ArrayList<String>();
            List<String> _tmpRows = new ArrayList<String>();
            for(Map.Entry<String, JsonElement> tmpE : _tmpObjEntries) {
                _tmpColumns.add(tmpE.getKey());
                _tmpRows.add(tmpE.getValue().isJsonNull()?"":tmpE.getValue().getAsString().replaceAll("[\n]+", "\\\\n").replaceAll("[\r]+", "\\\\r").replaceAll("[\t]+", "\\\\t"));
            }
            miapsTable.setColumns(_tmpColumns);
            miapsTable.getRows().add(_tmpRows);
        }else if(jsonElement instanceof  JsonArray){
            JsonArray _tmpArray = jsonElement.getAsJsonArray();
            // Array elements are recursed in order, so each object element adds a row; elements
            // that are neither objects nor arrays are ignored.
            for(int i=0;i<_tmpArray.size();i++){
                toMiapsResultExSub(_tmpArray.get(i), miapsTable);
            }
        }

    }
    
    /**
     * Reads one JSON element; an empty input gives JsonNull.
     * @param reader
     * @return JsonElement
     * @throws JsonParseException
     */
    private static JsonElement jsonReaderParse(JsonReader reader) throws JsonParseException {
        // The flag tells apart a failure in peek, meaning the input holds no token and gives
        // JsonNull, from a failure while reading an element, which becomes JsonSyntaxException.
        boolean isEmpty = true;
        try {
          reader.peek();
          isEmpty = false;
          return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (Throwable e) {
          if (isEmpty) {
            return JsonNull.INSTANCE;
          }
          throw new JsonSyntaxException(e);
        }
      }
    
    
    /**
     * Parses a JSON string into a Gson JsonObject.
     * @param jsonStr
     * @param bStream : parse with a streaming JsonReader
     * @return JsonObject
     */
    public static JsonObject getGsonJsonObject(String jsonStr, boolean bStream){
        JsonElement jelem = null; 
        
        if(bStream){
            // The streaming path encodes to UTF-8 bytes and decodes them back with the same
            // charset before reading.
            InputStream in = new ByteArrayInputStream(jsonStr.getBytes(Charset.forName("UTF-8")));
            JsonReader reader = null;
            try {
                reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                jelem = jsonReaderParse(reader);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e2){
                throw new JsonSyntaxException(e2);
            } finally {
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // Pretty printing affects only output, not this parse.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            jelem = gson.fromJson(jsonStr,JsonElement.class);
        }
        
        // A result that is not an object fails here. Empty stream input gives JsonNull and an
        // array gives JsonArray, and both throw IllegalStateException. If an IOException was only
        // printed, jelem is null and this throws NullPointerException.
        return jelem.getAsJsonObject();
    }

}
