/*
 * Patches UTF-8 text files through Commons VFS one line at a time. tweakFile reads a whole file
 * into memory and inserts a filled-in template next to each line that an IMatchingLineHandler
 * accepts. It then rewrites the file with writeFile. appendTemplate performs the placeholder
 * substitution and XML-escapes the values unless NO_ESCAPE_XML is "true". replaceTemplate fills a
 * template's placeholders in place, and createReplaceMap builds ordered key maps from alternating
 * key/value arrays.
 */
package oracle.odi.wls.template.generator.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.vfs2.FileObject;

public class FileTweakerHelper {

    private FileTweakerHelper() {
    }
    
    /**
     * Key for option map. If "true" the ampersand, < gt etc, will not be escaped in the replacement value.
     */
    public static String NO_ESCAPE_XML = "NO_ESCAPE_XML";

    public static void tweakFile(FileObject pFile,
                                 IMatchingLineHandler pMatchingLineHandler,
                                 FileObject pTemplate,
                                 Map<String, String> pReplaceMap) throws IOException {
        // An empty options map means the values are XML-escaped.
        tweakFile(pFile, pMatchingLineHandler, pTemplate, pReplaceMap,
                  new LinkedHashMap<String, String>());
    }

    /**
     * @param pFile The file to be patched
     * @param pMatchingLineHandler The pattern which is to be matched
     * @param pTemplate The template to append on the matching pattern
     * @param pReplaceMap Replacement map
     * @param pOptionsMap Options 
     */
    public static void tweakFile(FileObject pFile,
                                 IMatchingLineHandler pMatchingLineHandler,
                                 FileObject pTemplate,
                                 Map<String, String> pReplaceMap,
                                 Map pOptionsMap) throws IOException {

        // The whole file is buffered here because the same file is read first and then
        // overwritten.
        List<String> lines = new ArrayList<String>();

        Reader originalFileReader =
            new InputStreamReader(pFile.getContent().getInputStream(), "UTF-8");
        try {
            BufferedReader originalBufferedReader =
                new BufferedReader(originalFileReader);

            try {
                String line;
                while ((line = originalBufferedReader.readLine()) != null) {
                    // lineAfterMatches places the template ahead of the matched line, and
                    // lineBeforeMatches places it after. Every matching line gets its own copy of
                    // the template.
                    if (pMatchingLineHandler.lineAfterMatches(line)) {
                        appendTemplate(pTemplate, lines, pReplaceMap, pOptionsMap);
                    }
                    lines.add(line);
                    if (pMatchingLineHandler.lineBeforeMatches(line)) {
                        appendTemplate(pTemplate, lines, pReplaceMap, pOptionsMap);
                    }
                }
            } finally {
                originalBufferedReader.close();
            }

        } finally {
            originalFileReader.close();
        }
        // The file is rewritten only after reading has finished and the reader is closed. If
        // reading fails, the original file is left as it was.
        writeFile(pFile, lines);
    }



    public static void appendTemplate(FileObject pTemplate,
                                      List<String> pLines,
                                      Map<String, String> pReplaceMap) throws FileNotFoundException,
                                                                              IOException {
        appendTemplate(pTemplate, pLines, pReplaceMap, new LinkedHashMap<String, String>());
    }

    /**
     * Append the pTemplate to the pLines after a scan for replacements in the
     * pReplaceMap. Escapes ampersand, < , > etc for xml unless the
     * NO_ESCAPE_XML option is "true".
     */
    public static void appendTemplate(FileObject pTemplate,
                                      List<String> pLines,
                                      Map<String, String> pReplaceMap,Map<String, String> pOptionsMap) throws FileNotFoundException,
                                                                              IOException {
        InputStreamReader inputStreamReader =
            new InputStreamReader(pTemplate.getContent().getInputStream(),
                                  "UTF-8");

        try {
            BufferedReader templateBufferedReader =
                new BufferedReader(inputStreamReader);
            try {
                String templateLine;
                while ((templateLine = templateBufferedReader.readLine()) !=
                       null) {
                    // Each key replaces all of its occurrences, in map iteration order. A later
                    // key therefore also sees text produced by earlier replacements. For example,
                    // {"NAME":"a&b"} turns "<n>NAME</n>" into "<n>a&amp;b</n>".
                    for (String toBeReplaced : pReplaceMap.keySet()) {
                        String replacementValue = null;
                        if (pOptionsMap !=null && "true".equals(pOptionsMap.get(NO_ESCAPE_XML))) {
                          replacementValue = pReplaceMap.get(toBeReplaced);  
                        } else {
                          // A null value stays null, and StringUtils.replace with a null
                          // replacement returns the line unchanged, so that placeholder remains in
                          // the output.
                          replacementValue = escapeXml(pReplaceMap.get(toBeReplaced));  
                        }
                        
                        templateLine =
                                StringUtils.replace(templateLine, toBeReplaced,
                                                    replacementValue);
                        
                    }
                    pLines.add(templateLine);
                }
            } finally {
                templateBufferedReader.close();
            }
        } finally {
            inputStreamReader.close();
        }

    }


    /**
     * Copies the template into pLines and inserts pAppendStrings next to lines whose content
     * equals the handler's matching content. The strings are inserted verbatim, and no placeholder
     * replacement is done.
     */
    public static void appendTemplate(FileObject pTemplate,
                                      List<String> pLines,
                                      List<String> pAppendStrings,
                                      IMatchingLineHandler pMatchingLineHandler) throws FileNotFoundException,
                                                                                        IOException {

        InputStreamReader inputStreamReader =
            new InputStreamReader(pTemplate.getContent().getInputStream(),
                                  "UTF-8");
        try {
            BufferedReader templateBufferedReader =
                new BufferedReader(inputStreamReader);
            try {
                String templateLine;
                while ((templateLine = templateBufferedReader.readLine()) !=
                       null) {
                    // Leading and trailing whitespace and every tab are removed before the
                    // comparison, which is exact and case-sensitive. Unlike the handler's own
                    // substring check, "  </x>" matches "</x>", but "</x> extra" does not.
                    if (pMatchingLineHandler.getMatchingContent().equals(templateLine.trim().replaceAll("\\t+",""))) {
                        // The placement is the reverse of tweakFile: lineAfterMatches puts the
                        // strings after the line, and lineBeforeMatches puts them before it.
                        if (pMatchingLineHandler.lineAfterMatches(templateLine)) {
                            pLines.add(templateLine);
                            for (String toBeInserted : pAppendStrings) {
                                pLines.add(toBeInserted);
                            }
                        } else if (pMatchingLineHandler.lineBeforeMatches(templateLine)) {
                            for (String toBeInserted : pAppendStrings) {
                                pLines.add(toBeInserted);
                            }
                            pLines.add(templateLine);
                        }
                    } else {

                        pLines.add(templateLine);
                    }
                }
            } finally {
                templateBufferedReader.close();
            }
        } finally {
            inputStreamReader.close();
        }
    }
    
    public static void replaceTemplate(FileObject pTemplate,
                                      Map<String,String> pReplaceMap) throws FileNotFoundException,
                                                                             IOException {
    	replaceTemplate(pTemplate,pReplaceMap, new LinkedHashMap<String, String>());
    }
    
    /**
     * The template is read completely into a list before writeFile overwrites that same file with
     * its filled-in lines.
     */
    public static void replaceTemplate(FileObject pTemplate,
                                       Map<String,String> pReplaceMap, Map<String, String> pOptionsMap) throws FileNotFoundException,
    		IOException {
			List<String> list = new ArrayList<String>();
			appendTemplate(pTemplate, list, pReplaceMap, pOptionsMap);
			writeFile(pTemplate, list);
    }
    	

    /**
     * Every line, including the last one, is followed by BufferedWriter.newLine, which uses the
     * platform line separator.
     */
    public static void writeFile(FileObject pFile,
                                 List<String> pLines) throws IOException {
        Writer outputStreamWriter =
            new OutputStreamWriter(pFile.getContent().getOutputStream(),
                                   "UTF-8");
        try {
            BufferedWriter tweakedBufferedWriter =
                new BufferedWriter(outputStreamWriter);
            try {
                for (String line : pLines) {
                    tweakedBufferedWriter.write(line);
                    tweakedBufferedWriter.newLine();
                }
            } finally {
                tweakedBufferedWriter.close();
            }
        } finally {
            outputStreamWriter.close();
        }
    }

    public static Map<String, String> createReplaceMap(String pKey,
                                                       String pValue) {
        return createReplaceMap(new String[] { pKey, pValue });
    }

    /**
     * The array holds alternating keys and values, so {"K1","v1","K2","v2"} gives K1→v1 and K2→v2.
     * An odd length throws ArrayIndexOutOfBoundsException on the last key. A repeated key keeps
     * its first position but takes the later value.
     */
    public static Map<String, String> createReplaceMap(String[] pKeyValue) {
        Map<String, String> replaceMap = new LinkedHashMap<String, String>();
        for (int i = 0; i < pKeyValue.length; i = i + 2) {
            replaceMap.put(pKeyValue[i], pKeyValue[i + 1]);
        }
        return replaceMap;
    }
    
    
    /**
     * Returns a String that is suitable for use as an attribute value in an XML
     * document.
     * The following characters are escaped:
     * <pre>
     *    "   - double-quote
     *    &amp;   - ampersand   
     *    &lt;   - less-than
     *    &gt;   - greater-than
     *    &apos;   - apostrophe
     * </pre>
     * Note that unicode characters greater than 0x7f are currently not
     * escaped.
     * @param inString The string to escape.
     * @return The escaped string.
     */
    private static String escapeXml(String inString)
    {
        if (inString == null)
        {
            return null;
        }
        final int len = inString.length();
        String retval = null;
        char character = 0;

        // The initial capacity is the input length, and the builder grows as escapes lengthen the
        // text.
        final StringBuilder buf = new StringBuilder(len);

        // Walk over the string, escaping as we go
        for (int i = 0; i < len; i++)
        {
            character = inString.charAt(i);
            switch (character)
            {
            case '&':
               retval = "&amp;";
              break;
            case '<':
               retval = "&lt;";
              break;
            case '>':
               retval = "&gt;";
              break;
            case '"':
               retval = "&quot;";
              break;
            case '\'':
                retval = "&apos;";
                break;
            default:
                retval = null;
                break;
            }
            // Characters without an escape are copied as they are, so "a<b" becomes "a&lt;b".
            if (retval == null)
            {
                buf.append(character);
            }
            else
            {
                buf.append(retval);
            }
        }
        return buf.toString();                        
    }
    
}
