/*
 * Converts Mink protocol messages between wire form and objects. unmarshal builds a Mink tree of
 * cmd, unit and param objects from request XML. marshal serializes a response Mink into one of
 * three texts chosen by client type: separator-delimited MIAPS text, "hybrid" JSON, or nested XML.
 * Every serializer only appends to one StringBuilder, which marshal turns into bytes; a marker
 * string written for a null result makes marshal return null instead. A second path splits a
 * multipart request body: the part before the first boundary becomes the request stream, and each
 * later part goes to a temp file recorded as an Attachment.
 */
package com.lanratra.mink.core.protocol;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.util.FileUtils;
import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.email.util.MailUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.digester3.Digester;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolHandler implements MinkTotalConstants {
    /** logger */
    private static Logger log = LoggerFactory.getLogger(ProtocolHandler.class);

    /**
     * Marker that processMiaps and processHybrid append when the single rparam's value is null;
     * marshal scans the finished text for it and returns null rather than bytes, so it must never
     * occur in real payload text.
     */
    private static String RESULT_NULL = "__[[<<NULL>>]]__";
    
    /**
     * XML 데이터를 Mink 클래스로 변환한다.
     * 
     * @param xmlData 요청 XML 데이터
     * @return Mink
     * @throws Exception
     */
    public static Mink unmarshal(byte[] xmlData) throws Exception {
        // Digester rules below map element paths to objects: each mink/cmd becomes a Cmd passed to
        // Mink.addCmd, each cmd/unit a Unit passed to addUnit, and each unit/param a Param passed
        // to addParam. Attributes become bean properties through addSetProperties.
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.unmarshal() is called.");
        }
        // Declared outside the try so the finally block can close it whether parsing succeeds or
        // throws.
        ByteArrayInputStream is = null;

        try {
            is = new ByteArrayInputStream(xmlData);

            // convert long
            ConvertUtils.register(new LongConverter(null), Long.class);

            Digester digester = new Digester();
            digester.setValidating(false);
            // These three features stop the SAX parser from resolving external general entities,
            // external parameter entities and external DTDs while parsing the request.
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            digester.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            digester.addObjectCreate("mink", Mink.class);
            digester.addSetProperties("mink");

            digester.addObjectCreate("mink/cmd", Cmd.class);
            digester.addSetProperties("mink/cmd");
            digester.addSetNext("mink/cmd", "addCmd");

            digester.addObjectCreate("mink/cmd/unit", Unit.class);
            digester.addSetProperties("mink/cmd/unit");
            digester.addSetNext("mink/cmd/unit", "addUnit");

            digester.addObjectCreate("mink/cmd/unit/param", Param.class);
            digester.addSetProperties("mink/cmd/unit/param");
            // With zero parameters, addCallMethod calls setValue with the element's body text, so
            // the text between the param tags becomes the value and its attributes come from the
            // line above.
            digester.addCallMethod("mink/cmd/unit/param", "setValue", 0);
            digester.addSetNext("mink/cmd/unit/param", "addParam");

            // The root object created for the mink rule is what parse returns; the nested objects
            // are reachable only through the add calls registered above.
            Mink mink = (Mink) digester.parse(is);
            return mink;
        }
        catch (Exception e) {
            // Every parsing failure, whether malformed XML or a failed property conversion, is
            // rethrown as UnhandledProtocolException carrying this message and the original cause.
            String msg = "REQUEST_DATA_UNMARSHAL_ERROR " + e.getMessage();
            // The configuration flag defaults to false, so the raw request is logged only when it
            // is switched on explicitly.
            boolean useLog = MinkConfig.getConfig().getBoolean("miaps.protocol.parsing_exception.print_log", false);
            if (useLog) {
                String logMsg = null;
                try {
                    logMsg = new StringBuilder(msg)
                        .append("\nXML=")
                        .append(xmlData != null && xmlData.length > 0 ? new String(xmlData, "UTF-8") : "<NULL>")
                        .toString();
                    log.error(logMsg);
                } catch (Exception e1) {
                    // If building the message with the XML fails, the short message is still
                    // logged before the rethrow.
                    log.error(msg);
                }
            }
            throw new UnhandledProtocolException(msg, e);
        }
        finally {
            if (is != null)
                is.close();
        }
    }

    /**
     * Mink 클래스를 클라이언트 유형에 맞는 응답 데이터로 출력한다.
     * 
     * @param mink Mink
     * @param charEncoding String
     * @param clientType String
     * @return byte[]
     * @throws Exception
     */
    public static byte[] marshal(Mink mink, String charEncoding, String clientType) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.marshal() is called.");
        }
        // The assert runs only when assertions are enabled; otherwise a null mink reaches the
        // chosen formatter, and in the XML branch processMink returns at once, leaving an empty
        // result.
        assert mink != null;
        StringBuilder sb = new StringBuilder(); // response

        // Client type is matched ignoring case: "miaps" and "miaps-ide" pick the delimited text
        // format, "hybrid" picks JSON, and any other value, null included, falls through to XML.
        if ("miaps".equalsIgnoreCase(clientType) || "miaps-ide".equalsIgnoreCase(clientType)) {
            processMiaps(mink, sb, charEncoding);
            if (log.isDebugEnabled()) {
                // The debug copy swaps the MIAPS separator characters for tab and newline so the
                // log stays readable; the response text itself is unchanged.
                log.debug(new StringBuilder("[miaps] response = ")
                    .append(sb.toString()
                        .replace(new String(new char[] {MIAPS_FIELD_SEPARATOR}), "\t") /* BACKSPACE char to tab */
                        .replace(new String(new char[] {MIAPS_RECORD_SEPARATOR}), "\n")) /* FORMFEED char to newline */
                        .toString());
            }
        }
        else if ("hybrid".equalsIgnoreCase(clientType)) {
            processHybrid(mink, sb, charEncoding);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("[hybrid] response = ")
                    .append(sb.toString())
                    .toString());
            }
        }
        else {
            processMink(mink, sb, charEncoding);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Response=\n")
                    .append(sb.toString())
                    .toString());
            }
        }

        String result = sb.toString();
        // A response containing the marker anywhere gives null, not an empty array. An empty
        // builder, as when the first rcmd has no runits, still gives a zero-length array in
        // charEncoding.
        if (result.contains(ProtocolHandler.RESULT_NULL))
            return null;
        else
            return result.getBytes(charEncoding);
    }

    /**
     * MIAPS 포맷으로 응답을 처리한다.
     * 
     * @param mink Mink
     * @param sb StringBuilder
     * @param charEncoding String
     */
    private static void processMiaps(Mink mink, StringBuilder sb, String charEncoding) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processMiaps() is called.");
        }

        // With no rcmds the output is a single error line. For example, result code -3 with
        // message "x" gives "[Error] -3:x", and code 0 always gives the fixed "No result or error
        // message." whatever the error message was.
        List<RCmd> rcmds = mink.getRcmds();
        boolean isValid = (rcmds != null && rcmds.size() > 0);
        if (!isValid) {
            String msg = StringUtils.defaultString(mink.getErrorMsg());
            int code = mink.getResultCode();
            if (code == 0) {
                msg = "No result or error message.";
            }
            sb.append(new StringBuilder("[Error] ").append(code).append(":").append(msg).toString());
            return;
        }

        // 첫 번째 rcmd, runit, rparam만 처리한다.
        List<RUnit> runits = rcmds.get(0).getRunits();
        isValid = (runits != null && runits.size() > 0);
        if (!isValid) {
            return;
        }

        List<RParam> rparams = runits.get(0).getRparams();;
        isValid = (rparams != null && rparams.size() > 0);
        if (!isValid)
            return;

        // Only the first rparam of the first runit of the first rcmd is written; any further
        // commands, units or params are dropped in this format.
        RParam rparam = rparams.get(0);
        // A table is written as the column-name line followed by one line per row. For columns
        // [A,B] and one row [1,2], the output is "A", backspace, "B", form feed, "1", backspace,
        // "2".
        if ("table".equalsIgnoreCase(rparam.getType())) {
            processMiapsRow(sb, rparam.getColnames());
            processMiapsData(sb, rparam.getRows());
        }
        else {
            String v = rparam.getValue();
            // A null value writes the marker, so marshal returns null; an empty string is written
            // as is and yields an empty array.
            if (v == null)
                v = RESULT_NULL;
            sb.append(v);
        }
    }

    /**
     * Writes a JSON object holding the code and a "res" array with one object per row. Each cell
     * is keyed by the column name at the same index, so a row may not hold more cells than there
     * are columns.
     */
    private static void processRemoteQueryTable(StringBuilder sb, int code, List<String> columns,
            List<List<String>> rows) {

        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processRemoteQueryTable() is called.");
        }

        boolean isEmptyData = (rows == null || rows.size() == 0);

        // With no rows, the given code is ignored and MINK_E_DBRUNNABLE_NOTRESULT with a fixed
        // message is written instead.
        if (isEmptyData) {
            sb.append("{\n");
            jsonNewLine(sb, "code", MINK_E_DBRUNNABLE_NOTRESULT, 1, false);
            jsonNewLine(sb, "msg", "rows does not exist.", 1, true);
            sb.append("\n}");
            return;
        }

        // For columns [id], rows [[7]] and code 200, the result is "{", newline, then
        // "\"code\":200, \"res\":[{\"id\":\"7\"}]", newline and "}".
        sb.append("{\n\"code\":").append(code).append(", \"res\":[");
        boolean rFirst = true;
        for (int i = 0; i < rows.size(); i++) {
            List<String> data = rows.get(i);
            if (rFirst) {
                rFirst = false;
            }
            else {
                sb.append(",");
            }
            sb.append("{");
            boolean dFirst = true;
            for (int r = 0; r < data.size(); r++) {
                if (dFirst) {
                    dFirst = false;
                }
                else {
                    sb.append(",");
                }
                // Column names are written between quotes as they are, while values go through
                // JSONUtils.quote. String.valueOf turns a null cell into the text "null", which is
                // then quoted.
                sb.append("\"").append(columns.get(r)).append("\":")
                        .append(JSONUtils.quote(String.valueOf(data.get(r))));
            }
            sb.append("}");
        }

        sb.append("]\n}");
    }

    /**
     * Each row is preceded by a form feed, so the header line written first is never preceded by
     * one and the text never ends with a separator. A null row list writes nothing after the
     * header.
     */
    private static void processMiapsData(StringBuilder sb, List<List<String>> rows) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processMiapsData() is called.");
        }

        if (rows == null) {
            return;
        }
        
        for (List<String> row : rows) {
            sb.append('\f');
            processMiapsRow(sb, row);
        }
    }

    /**
     * Joins cells with a backspace and writes null cells as empty strings, so [a,null,c] gives
     * "a", backspace, backspace, "c".
     */
    private static void processMiapsRow(StringBuilder sb, List<String> row) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processMiapsRow() is called.");
        }

        boolean first = true;
        for (String s : row) {
            if (first) {
                first = false;
            }
            else {
                sb.append('\b');
            }
            sb.append(StringUtils.defaultString(s));
        }
    }

    /**
     * 일반 Mink 프로토콜로 응답을 처리한다.
     * 
     * @param mink Mink
     * @param sb StringBuilder
     * @param charEncoding String
     */
    private static void processMink(Mink mink, StringBuilder sb, String charEncoding) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processMink() is called.");
        }

        if (mink == null) {
            return;
        }

        // The declared encoding is the same charEncoding that marshal uses to turn the text into
        // bytes, so the declaration matches the actual byte encoding.
        sb.append(new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(charEncoding).append("\"?>").toString());

        /* -- mink tag start -- */
        // set this system's information
        String version = StringEscapeUtils.escapeXml(StringUtils.defaultString(mink.getVersion()));
        // The time attribute is the server's current local time as year, month, day, hour, minute
        // and second, without separators.
        String time = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
        String deviceid = StringEscapeUtils.escapeXml(StringUtils.defaultString(mink.getDeviceid()));
        String userid = StringEscapeUtils.escapeXml(StringUtils.defaultString(mink.getUserid()));
        String password = StringEscapeUtils.escapeXml(StringUtils.defaultString(mink.getPassword()));
        int retcode = mink.getResultCode();
        // Unlike the attributes above, the error message is escaped only where it is written into
        // the systemerror element.
        String errormsg = StringUtils.defaultString(mink.getErrorMsg());

        // set mink XML element
        List<RCmd> rcmds = mink.getRcmds();
        String strMinkFormat = null;
        String strMink = null;

        // A non-null list, even an empty one, is treated as success: no retcode attribute is
        // written and the element holds only the rcmds. A null list adds retcode and a systemerror
        // element instead.
        if (rcmds != null) { // set mink tag form when system execute normally
            strMinkFormat =
                "<mink version=\"%1$s\" time=\"%2$s\" deviceid=\"%3$s\" userid=\"%4$s\" password=\"%5$s\">";
            strMink = String.format(strMinkFormat, version, time, deviceid, userid, password);
        }
        else { // set mink tag form when error occured
            strMinkFormat =
                "<mink version=\"%1$s\" time=\"%2$s\" deviceid=\"%3$s\" userid=\"%4$s\" password=\"%5$s\" retcode=\"%6$d\">";
            strMink = String.format(strMinkFormat, version, time, deviceid, userid, password, retcode);
        }

        // write mink XML element
        sb.append(strMink);
        /* -- mink tag end -- */

        // set rcmd XML element
        if (rcmds != null) {
            processRCmd(rcmds, sb);
        }
        else {
            // A null rcmd list with result code 0 gets a fixed message, matching the text used by
            // the MIAPS and hybrid error paths.
            if (retcode != 0)
                sb.append(String.format("<systemerror>%1$s</systemerror>", StringEscapeUtils.escapeXml(errormsg)));
            else
                sb.append("<systemerror>No result or error message.</systemerror>");
        }

        // close mink XML element
        sb.append("</mink>");
    }

    /**
     * rcmd를 처리한다.
     * 
     * @param rcmds List<RCmd>
     * @param sb StringBuilder
     */
    private static void processRCmd(List<RCmd> rcmds, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processRCmd() is called.");
        }

        // An empty list writes nothing, so a successful mink with no commands serializes as an
        // empty mink element.
        if (rcmds.size() <= 0)
            return;

        int retcode = -1;
        String refid = null;
        List<RUnit> runits = null;

        String strRCmd = null;
        String strRCmdFormat = "<rcmd retcode=\"%1$d\" refid=\"%2$s\">";

        // Each rcmd becomes an rcmd element with its return code and escaped refid, holding its
        // runits. A null runit list leaves the element empty.
        for (RCmd rcmd : rcmds) {
            retcode = rcmd.getRetcode();
            refid = StringEscapeUtils.escapeXml(StringUtils.defaultString(rcmd.getRefid()));
            strRCmd = String.format(strRCmdFormat, retcode, refid);

            // write rcmd XML element into sb
            sb.append(strRCmd);

            // process runits if exists
            runits = rcmd.getRunits();
            if (runits != null) {
                processRUnits(runits, sb);
            }

            // close rcmd XML element
            sb.append("</rcmd>");
        }
    }

    /**
     * runit을 처리한다.
     * 
     * @param runits List<RUnit>
     * @param sb StringBuilder
     */
    private static void processRUnits(List<RUnit> runits, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processRUnits() is called.");
        }

        if (runits.size() <= 0)
            return;

        String refid = null;
        String mode = null;
        List<RParam> rparams = null;

        String strRUnit = null;
        String strRUnitFormat = "<runit refid=\"%1$s\" mode=\"%2$s\">";

        // Each runit becomes an element with its escaped refid and mode, holding its rparams; a
        // null rparam list leaves it empty.
        for (RUnit runit : runits) {
            refid = StringEscapeUtils.escapeXml(StringUtils.defaultString(runit.getRefid()));
            mode = StringEscapeUtils.escapeXml(StringUtils.defaultString(runit.getMode()));
            strRUnit = String.format(strRUnitFormat, refid, mode);

            // write runit XML element into sb
            sb.append(strRUnit);

            // process rparams if exists
            rparams = runit.getRparams();
            if (rparams != null) {
                processRParams(rparams, sb);
            }

            // close runit XML element
            sb.append("</runit>");
        }
    }

    /**
     * rparam을 처리한다.
     * 
     * @param rparams List<RParam>
     * @param sb StringBuilder
     */
    private static void processRParams(List<RParam> rparams, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processRParams() is called.");
        }

        if (rparams.size() <= 0)
            return;

        String mode = null;
        String type = null;
        int length = 0;
        String value = null;
        List<String> colnames = null;
        List<List<String>> rows = null;

        String strRParam = null;
        String strRParamFormatTable = "<rparam mode=\"%1$s\" type=\"%2$s\">";
        String strRParamFormatOther = "<rparam mode=\"%1$s\" type=\"%2$s\" length=\"%3$d\">";

        // A table rparam writes a header block and a row block with no length attribute. Any other
        // type writes its escaped value with a length attribute. Mode and type fall back to empty
        // strings when null.
        for (RParam rparam : rparams) {
            mode = StringUtils.defaultString(rparam.getMode());
            type = StringUtils.defaultString(rparam.getType());

            // write rparam XML element into sb
            if ("table".equalsIgnoreCase(type)) {
                // Mode and type are placed into the attributes as they are, with no XML escaping.
                strRParam = String.format(strRParamFormatTable, mode, type);
                sb.append(strRParam);

                colnames = rparam.getColnames();
                rows = rparam.getRows();

                // Set columns of rparam table
                processColumnNames(colnames, sb);

                // Set rows of rparam table
                processRows(rows, sb);

                // close rparam XML element
                sb.append("</rparam>");
            }
            else {
                value = StringUtils.defaultString(rparam.getValue());
                // length counts the characters before escaping: "a<b" gives length 3, although it
                // is written as "a&lt;b" with 6 characters.
                length = value.length();
                strRParam = String.format(strRParamFormatOther, mode, type, length);

                sb.append(strRParam);

                sb.append(StringEscapeUtils.escapeXml(value)).append("</rparam>");
            }
        }
    }

    /**
     * column names를 처리한다.
     * 
     * @param colnames List<String>
     * @param sb StringBuilder
     */
    private static void processColumnNames(List<String> colnames, StringBuilder sb) {
        // Writes an rcolhs element whose count is the number of names, with one rcolh per name. A
        // trailing '#' is stripped, so "amt#" is written as name="amt", and type is always empty.
        // A null or empty list writes nothing.
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processColumnNames() is called.");
        }

        int size = 0;

        // The assignment inside the condition stores the size for the count attribute; it runs
        // only when the list is not null.
        if (colnames == null || (size = colnames.size()) <= 0)
            return;

        sb.append(String.format("<rcolhs count=\"%1$d\">", size));

        for (String colname : colnames) {
            // set column name without # notation
            sb.append(String.format("<rcolh name=\"%1$s\" type=\"\" />",
                    colname.endsWith("#") ? colname.substring(0, colname.length() - 1) : colname));
        }

        // close rcolhs
        sb.append("</rcolhs>");
    }

    /**
     * rows를 처리한다.
     * 
     * @param rows List<List<String>>
     * @param sb StringBuilder
     */
    private static void processRows(List<List<String>> rows, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processRows() is called.");
        }

        int size = 0;
        if (rows == null || (size = rows.size()) <= 0)
            return;

        // The count attribute is the number of rows. Each row becomes an rcolb holding one f
        // element per cell, in column order.
        sb.append(String.format("<rcolbs count=\"%1$d\">", size));

        for (List<String> row : rows) {
            // write <rcolb>
            sb.append("<rcolb>");

            // write row
            if (row.size() > 0) {
                for (String cValue : row) {
                    // A null or empty cell becomes <f/>. Any other value is wrapped in CDATA, a
                    // "]]>" inside it split across two sections. A row with no cells still writes
                    // an empty rcolb element.
                    if (StringUtils.isEmpty(cValue)) {
                        sb.append("<f/>");
                    }
                    else {
                        sb.append(String.format("<f><![CDATA[%1$s]]></f>", MiapsResultConverter.cdataText(cValue)));
                    }
                }
            }

            // write </rcolb>
            sb.append("</rcolb>");
        }

        // close rcolbs
        sb.append("</rcolbs>");
    }

    // JSON Processing
    private static void jsonNewLine(StringBuilder sb, String key, int value, int tabs, boolean newLine) {
        // Shared by both overloads: newLine writes the comma separator before the pair, and tabs
        // sets its indent depth. The int form only strips a trailing '#' from the key, because a
        // number is always written without quotes.
        if (newLine)
            sb.append(",\n");
        for (int i = 0; i < tabs; i++)
            sb.append("\t");

        if (key.endsWith("#"))
            key = key.substring(0, key.length() - 1);

        sb.append(new StringBuilder("\"").append(key).append("\" : ").append(value).toString());
    }

    /**
     * Writes one "key" : value pair. For key "cnt#" and value "5" it writes "cnt" : 5, and for key
     * "name" and value "a" it writes "name" : "a". An unquoted value is copied verbatim, so it
     * must already be valid JSON.
     */
    private static void jsonNewLine(StringBuilder sb, String key, String value, int tabs, boolean newLine) {
        if (newLine)
            sb.append(",\n");
        for (int i = 0; i < tabs; i++)
            sb.append("\t");

        // a key ending with '#' marks a numeric value, written without quotes
        boolean isNumber = key.endsWith("#");
        if (isNumber) {
            sb.append(new StringBuilder("\"").append(key.substring(0, key.length() - 1)).append("\" : ").append(value)
                    .toString());
        }
        else {
            sb.append(new StringBuilder("\"").append(key).append("\" : ").append(JSONUtils.quote(value)).toString());
        }
    }

    /**
     * JSON counterpart of processMiaps: it has the same "[Error] code:msg" output when there are
     * no rcmds, and it also reads only the first rcmd, runit and rparam.
     */
    private static void processHybrid(Mink mink, StringBuilder sb, String charEncoding) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processHybrid() is called.");
        }

        List<RCmd> rcmds = mink.getRcmds();
        boolean isValid = (rcmds != null && rcmds.size() > 0);
        if (!isValid) {
            String msg = StringUtils.defaultString(mink.getErrorMsg());
            int code = mink.getResultCode();
            if (code == 0) {
                msg = "No result or error message.";
            }
            sb.append(new StringBuilder("[Error] ").append(code).append(":").append(msg).toString());
            return;
        }

        List<RUnit> runits = rcmds.get(0).getRunits();
        isValid = (runits != null && runits.size() > 0);
        if (!isValid) {
            return;
        }

        List<RParam> rparams = runits.get(0).getRparams();
        isValid = (rparams != null && rparams.size() > 0);
        if (!isValid) {
            return;
        }

        RParam rparam = rparams.get(0);
        if ("table".equalsIgnoreCase(rparam.getType())) {
            // The code is fixed at 200 here rather than taken from the rcmd's return code; only an
            // empty table switches it to the no-result code.
            processRemoteQueryTable(sb, 200, rparam.getColnames(), rparam.getRows());
        }
        else {
            String v = rparam.getValue();
            if (v == null) {
                sb.append(RESULT_NULL);
            }
            else {
                // An "msv" value is written unwrapped. Any other type is wrapped as an object
                // whose code is the first rcmd's retcode, so retcode 0 with value "ok" gives code
                // 0 and msg "ok".
                if ("msv".equalsIgnoreCase(rparam.getType())) {
                    sb.append(v);
                }
                else {
                    sb.append("{\n");
                    jsonNewLine(sb, "code", rcmds.get(0).getRetcode(), 1, false);
                    jsonNewLine(sb, "msg", v, 1, true);
                    sb.append("\n}");
                }
            }
        }

    }

    /**
     * Builds nested JSON for every rcmd, not only the first. Each rcmd becomes an object with
     * retcode and refid, plus a "runit" array when its runits are not null. Objects are separated
     * by commas and indented with tabs to show the nesting.
     */
    private static void processHybridRCmd(List<RCmd> rcmds, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processHybridRCmd() is called.");
        }

        if (rcmds.size() <= 0)
            return;

        int retcode = -1;
        String refid = null;
        List<RUnit> runits = null;

        boolean first = true;
        for (RCmd rcmd : rcmds) {
            if (!first)
                sb.append(",");
            else
                first = false;

            // write rcmd
            sb.append("\n\t\t{\n");

            retcode = rcmd.getRetcode();
            refid = StringUtils.defaultString(rcmd.getRefid());

            jsonNewLine(sb, "retcode", retcode, 3, false);
            jsonNewLine(sb, "refid", refid, 3, true);

            // process runits if exists
            runits = rcmd.getRunits();
            if (runits != null) {
                sb.append(",\n\t\t\t\"runit\" : [");
                processHybridRUnits(runits, sb);
                sb.append("\n\t\t\t]");
            }

            // close rcmd JSON
            sb.append("\n\t\t}");
        }
    }

    /**
     * Each runit becomes an object with mode and refid, plus an "rparam" array when its rparams
     * are not null. The comma logic puts separators only between objects.
     */
    private static void processHybridRUnits(List<RUnit> runits, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processHybridRUnits() is called.");
        }

        if (runits.size() <= 0)
            return;

        String refid = null;
        String mode = null;
        List<RParam> rparams = null;

        boolean first = true;
        for (RUnit runit : runits) {
            if (!first)
                sb.append(",");
            else
                first = false;

            // write runit
            sb.append("\n\t\t\t\t{\n");

            refid = StringUtils.defaultString(runit.getRefid());
            mode = StringUtils.defaultString(runit.getMode());

            jsonNewLine(sb, "mode", mode, 5, false);
            jsonNewLine(sb, "refid", refid, 5, true);

            // process rparams if exists
            rparams = runit.getRparams();
            if (rparams != null) {
                sb.append(",\n\t\t\t\t\t\"rparam\" : [");
                processHybridRParams(rparams, sb);
                sb.append("\n\t\t\t\t\t]");
            }

            // close runit JSON
            sb.append("\n\t\t\t\t}");
        }
    }

    /**
     * Each rparam becomes an object with mode and type. A table adds a "row" array built from its
     * column names and rows; any other type adds its value, with null written as an empty string.
     */
    private static void processHybridRParams(List<RParam> rparams, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processHybridRParams() is called.");
        }

        if (rparams.size() <= 0)
            return;

        String mode = null;
        String type = null;
        String value = null;
        List<String> colnames = null;
        List<List<String>> rows = null;

        boolean first = true;
        for (RParam rparam : rparams) {
            if (!first)
                sb.append(",");
            else
                first = false;

            // write rparam
            sb.append("\n\t\t\t\t\t\t{\n");

            mode = StringUtils.defaultString(rparam.getMode());
            type = StringUtils.defaultString(rparam.getType());

            jsonNewLine(sb, "mode", mode, 7, false);
            jsonNewLine(sb, "type", type, 7, true);

            // region rparam is table
            if ("table".equalsIgnoreCase(type)) {
                colnames = rparam.getColnames();
                rows = rparam.getRows();

                sb.append(",\n\t\t\t\t\t\t\t\"row\" : [");

                // process hybrid tables
                processHybridRows(colnames, rows, sb);

                sb.append("\n\t\t\t\t\t\t\t]");
            }
            else {
                value = StringUtils.defaultString(rparam.getValue());
                jsonNewLine(sb, "value", value, 4, true);
            }

            // close rparam JSON
            sb.append("\n\t\t\t\t\t\t}");
        }
    }

    /**
     * rows를 처리한다.
     * 
     * @param colnames List<String>
     * @param rows List<List<String>>
     * @param sb StringBuilder
     */
    private static void processHybridRows(List<String> colnames, List<List<String>> rows, StringBuilder sb) {
        if (log.isTraceEnabled()) {
            log.trace("ProtocolHandler.processHybridRows() is called.");
        }

        // Nothing is written when either the column names or the rows are null or empty, which
        // leaves the surrounding "row" array empty.
        if (colnames == null || colnames.size() <= 0)
            return;

        if (rows == null || rows.size() <= 0)
            return;

        boolean first = true;
        int colSize = -1;
        String cn = null;
        String value = null;
        boolean useComma = false;

        for (List<String> row : rows) {
            if (!first)
                sb.append(",");
            else
                first = false;

            sb.append("\n\t\t\t\t\t\t\t\t{\n");

            colSize = row.size();
            // Each cell is keyed by the column name at the same index, so a column name ending in
            // '#' writes that cell's value unquoted as a number. A row may not hold more cells
            // than there are column names. useComma puts commas only between pairs.
            for (int i = 0; i < colSize; i++) {
                cn = colnames.get(i);
                value = row.get(i);
                useComma = (i != 0);

                jsonNewLine(sb, cn, value, 9, useComma);
            }

            sb.append("\n\t\t\t\t\t\t\t\t}");
        }
    }

    /**
     * 4096 bytes: the most that one readLine call may return in the multipart helpers, and the
     * size of both line buffers.
     */
    private static final int bufferSize = 8 * 512;

    /**
     * 첨부 파일을 처리한다.
     * 
     * @param request HttpServletRequest
     * @param boundary String RFC 1867에 따라 첨부된 파일들을 구분하는 기본 문자열.
     * @param attachments List<Attachment>
     * @return ByteArrayInputStream XML 정보만을 추출해서 InputSteam 형태로 반환한다.
     */
    public static InputStream getInputStreamAndAttachments(HttpServletRequest request, String boundary,
            List<Attachment> attachments) throws IOException {

        // Reads the body as lines. Everything before the first boundary is the protocol part,
        // returned as an in-memory stream. Each later part is copied to its own temp file and
        // added to the caller's attachments list, in body order.
        ServletInputStream in = request.getInputStream();

        byte[] buffer = new byte[ProtocolHandler.bufferSize];
        byte[] nextBuffer = new byte[ProtocolHandler.bufferSize];
        // The boundary is converted with the platform's default charset, and each line read later
        // is compared with these bytes byte by byte.
        byte[] bBoundary = boundary.getBytes();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] requestProtocol = null;
        boolean endOfRequest = false;

        // read XML request & write XML request raw stream without attachment
        try {
            endOfRequest = writeTo(out, in, buffer, nextBuffer, bBoundary);
            requestProtocol = out.toByteArray();
        }
        finally {
            try {
                out.close();
            }
            catch (Exception e) {
                //ignored;
            }
        }

        // read attachments
        String contentType = null;
        String disposition = null;
        // If the protocol part already ended at the closing boundary or at end of stream, the
        // attachment loop never runs.
        boolean endOfAttachment = endOfRequest;
        Attachment attachment = null;
        File tempFile = null;
        BufferedOutputStream fileStream = null;

        String tempFileDir = FileUtils.getTempDir();
        int idx = 0;

        try {
            while (!endOfAttachment) {
                // Each part is expected to start with exactly three header lines in this order:
                // one carrying the name, one carrying the filename, then a blank line.
                contentType = readTextLine(in, buffer); // reading text line #1

                disposition = readTextLine(in, buffer); // reading text line #2

                readTextLine(in, buffer); // reading text line #3; a blank line

                // create new temp file
                tempFile = FileUtils.getTempFileWithCreateFolder(tempFileDir);

                attachment = new Attachment();
                // The name comes from the quoted name value of the first header line, or else
                // defaults by position: the first part gets "attach", and the third gets
                // "attach2".
                attachment.setName(getFilenameFrom(contentType, "name", new StringBuilder("attach").append(
                        idx > 0 ? String.valueOf(idx) : "").toString()));
                attachment.setFileName(getFilenameFrom(disposition, "filename", "noname.attach"));

                // The stored headers keep their full text, but the quoted name is replaced by the
                // output of MailUtils.encodeWordB.
                attachment.setContentType(encodeFilename(contentType, "name"));
                attachment.setDisposition(encodeFilename(disposition, "filename"));
                attachment.setFile(tempFile);

                // The attachment is added before its body is copied, so a failed copy still leaves
                // it in the list, pointing at a partly written file.
                attachments.add(attachment);
                fileStream = new BufferedOutputStream(new FileOutputStream(tempFile));

                // Reads up to the next boundary. A false result means another part follows, so the
                // loop reads a new set of headers.
                endOfAttachment = writeTo(fileStream, in, buffer, nextBuffer, bBoundary);
                fileStream.close();

                // Clearing the stream after a normal close stops the finally block from closing it
                // a second time.
                fileStream = null;
                tempFile = null;
                attachment = null;
                idx++;
            }
        }
        finally {
            // Closes the file only when the loop ended by an exception during a copy; the
            // exception itself still propagates.
            if (fileStream != null) {
                try {
                    fileStream.close();
                }
                catch (Exception e) {
                    //ignored;
                }
            }
        }

        return (requestProtocol == null) ? null : new ByteArrayInputStream(requestProtocol);
    }

    // HttpServletRequest RFC 1867의 경우 첨부 파일이 있을 경우 XML 프로토콜 부분과 File 부분과 섞여있다.
    // 다음 boundary 전까지의 데이터를 output에 기록하고, 마지막 boundary에 도달했으면 true를 반환한다.

    private static boolean writeTo(OutputStream output, ServletInputStream in, byte[] buffer, byte[] nextBuffer,
            byte[] bBoundary) throws IOException {

        // Reads one line ahead: the current line is written only once the next line is known not
        // to be a boundary. This lets the line ending just before a boundary, which belongs to the
        // delimiter, be dropped. For lines "abc\r\n" then the boundary line, only "abc" is
        // written, and the boundary line is consumed without being written.
        boolean endOfAttachment = false;
        int nextCount = -1;
        int trailCount = -1;
        int readCount = -1;
        byte[] switcher = null;

        readCount = in.readLine(buffer, 0, bufferSize);
        while (readCount >= 0) {
            nextCount = in.readLine(nextBuffer, 0, bufferSize);
            // End of stream counts as the end of all parts, and the current line is written in
            // full.
            if (nextCount < 0) {
                output.write(buffer, 0, readCount);
                endOfAttachment = true;
                break;
            }

            if (!isBoundary(bBoundary, nextCount, nextBuffer)) {
                output.write(buffer, 0, readCount);
                readCount = nextCount;
                // Swaps the two arrays instead of copying: the lookahead line becomes the current
                // line and its old array is reused for the next read. Only the local references
                // change.
                switcher = buffer;
                buffer = nextBuffer;
                nextBuffer = switcher;
                continue;
            }

            trailCount = checkTrailCount(nextCount, nextBuffer);
            output.write(buffer, 0, readCount - trailCount);
            // true only for the closing boundary, which ends in "--"; an ordinary boundary returns
            // false so the caller reads another part.
            if (isBoundaryEnd(nextCount, nextBuffer))
                endOfAttachment = true;
            else
                endOfAttachment = false;
            break;
        }
        return endOfAttachment;
    }

    /**
     * Counts the line-ending bytes to drop: 2 when the second-to-last byte is CR, as in CRLF, 1
     * for a lone LF, and 0 otherwise. For "abc\r\n" with cnt 5, buffer[3] is CR, so it returns 2.
     */
    private static int checkTrailCount(int cnt, byte[] buffer) {
        if (cnt >= 2 && buffer[cnt - 2] == 0x0D)
            return 2;
        else if (cnt >= 1 && buffer[cnt - 1] == 0x0A)
            return 1;
        else
            return 0;
    }

    /**
     * Finds the first quoted value after delim and replaces only its content with
     * MailUtils.encodeWordB's output. For `filename="a.txt"`, the prefix runs through the opening
     * quote and the suffix starts at the closing quote. A missing delimiter or a missing or blank
     * quoted value returns the text unchanged.
     */
    private static String encodeFilename(String text, String delim) {
        int pos = text.indexOf(delim);
        if (pos < 0)
            return text;

        // The search starts one character past the delimiter, skipping the '=' that follows it.
        int start = text.indexOf("\"", pos + delim.length() + 1);
        int end = text.indexOf("\"", start + 1);
        String filename = null;
        if (start > 0 && end > start)
            filename = text.substring(start + 1, end);

        if (StringUtils.isBlank(filename))
            return text;

        String prefix = text.substring(0, start + 1);
        String suffix = text.substring(end);

        return new StringBuilder(prefix).append(MailUtils.encodeWordB(filename)).append(suffix).toString();

    }

    /**
     * filename을 얻는다.
     * 
     * @param disposition Content-disposition header
     * @param delim use delimiter through parsing, "name" or "filename"
     * @param defaultValue return value on none found
     * @return filename
     */
    private static String getFilenameFrom(String disposition, String delim, String defaultValue) {
        // Returns the first quoted value after delim, so `form-data; filename="x.png"` gives
        // "x.png" for delim "filename". A delimiter at index 0, or one not found, gives
        // defaultValue, and so does a quoted value that is not closed.
        int pos = disposition.indexOf(delim);
        if (pos <= 0)
            return defaultValue;

        int start = disposition.indexOf("\"", pos + delim.length() + 1);
        int end = (start >= 0) ? disposition.indexOf("\"", start + 1) : -1;

        return (start >= 0 && end > start) ? disposition.substring(start + 1, end) : defaultValue;
    }

    /**
     * Read once when the class is loaded, so later configuration changes do not affect how
     * multipart header lines are decoded.
     */
    private static final String defaultEncoding = MinkConfig.getConfig().getDefaultEncoding();

    /**
     * Decodes one header line with defaultEncoding. It keeps reading while a read fills the whole
     * buffer, so lines longer than 4096 bytes are joined. It drops a trailing CRLF or LF and
     * returns null when nothing was read before end of stream.
     */
    private static String readTextLine(ServletInputStream in, byte[] buffer) throws IOException {

        StringBuilder sb = new StringBuilder();
        int readCount = 0;
        do {
            readCount = in.readLine(buffer, 0, bufferSize);
            if (readCount >= 0)
                sb.append(new String(buffer, 0, readCount, defaultEncoding));
        }
        while (readCount == bufferSize);

        int length = sb.length();
        if (length <= 0)
            return null;

        // delete line-delmiter
        if (length > 1 && sb.charAt(length - 2) == '\r')
            sb.setLength(length - 2);
        else if (length > 0 && sb.charAt(length - 1) == '\n')
            sb.setLength(length - 1);

        return sb.toString();
    }

    /**
     * buffer로 입력된 이진 데이터가 boundary라면 true, 아니면 false를 반환한다.
     * 
     * @param boundary byte[] boundary
     * @param cnt int buffer의 크기
     * @param buffer byte[] buffer
     * @return boundary 이면 true, 아니면 false
     */
    private static boolean isBoundary(byte[] boundary, int cnt, byte[] buffer) {
        // Compares the line without its line ending against the boundary. Its length must equal
        // the boundary's, or the boundary's plus 2 for a closing line ending in "--", and its
        // first bytes must match the boundary. For a 3-byte boundary and a 7-byte line ending in
        // "--\r\n", the length 5 minus 2 gives 3, so the line matches.
        int lenBoundary = boundary.length;
        int lenBuffer = cnt;
        try {
            // exclude CR-LF
            if (buffer[cnt - 2] == 0x0D)
                lenBuffer -= 2;
            else if (buffer[cnt - 1] == 0x0A)
                lenBuffer--;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // ignored;
        }

        if (lenBoundary != lenBuffer && lenBoundary != (lenBuffer - 2))
            return false;

        for (int i = 0; i < lenBoundary; i++) {
            if (boundary[i] != buffer[i])
                return false;
        }

        return true;
    }

    /**
     * buffer로 입력된 이진 데이터가 boundary의 끝이라면 true, 아니면 false 를 반환한다.
     * 
     * @param cnt int buffer의 크기
     * @param buffer byte[] buffer
     * @return boundary 의 끝이면 true, 아니면 false
     */
    private static boolean isBoundaryEnd(int cnt, byte[] buffer) {
        try {
            // Looks for "--" ending at the last, second-to-last or third-to-last position. This
            // covers a closing line with no line ending, with LF or with CRLF: for "--B--\r\n"
            // with cnt 7, bytes 3 and 4 are '-'. Clauses are tried in order, so an earlier match
            // returns before a later index can go negative.
            return (buffer[cnt - 1] == 0x2D && buffer[cnt - 2] == 0x2D)
                    || (buffer[cnt - 2] == 0x2D && buffer[cnt - 3] == 0x2D)
                    || (buffer[cnt - 3] == 0x2D && buffer[cnt - 4] == 0x2D);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // A line too short for the clause being tested is not treated as a closing boundary.
            return false;
        }
    }
}
