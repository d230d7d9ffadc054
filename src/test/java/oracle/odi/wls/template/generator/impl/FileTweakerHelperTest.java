/*
 * Checks how FileTweakerHelper splices template lines into a file or a line list: insertion next
 * to matching lines, placeholder replacement with XML escaping that can be switched off, and
 * matching of a line only when it holds the pattern alone. Each test writes its inputs under a
 * temporary folder and reaches them as FileObjects through a GeneratorHelper opened before and
 * closed after that test.
 */
package oracle.odi.wls.template.generator.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.odi.wls.template.generator.GeneratorHelper;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTweakerHelperTest {

    @TempDir
    File mTemp;

    private GeneratorHelper mHelper;

    @BeforeEach
    void createHelper() throws Exception {
        mHelper = GeneratorHelper.createGeneratorHelper();
    }

    @AfterEach
    void closeHelper() {
        mHelper.close();
    }

    private FileObject file(String pName, String... pLines) throws Exception {
        File file = new File(mTemp, pName);
        // Files.write with a list ends every line, the last included, with the platform line
        // separator.
        Files.write(file.toPath(), Arrays.asList(pLines), StandardCharsets.UTF_8);
        return mHelper.getLocalPathAsFile(file.getAbsolutePath());
    }

    private List<String> lines(String pName) throws Exception {
        return Files.readAllLines(new File(mTemp, pName).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void tweakFileInsertsTheTemplateBeforeOrAfterEachMatchingLine() throws Exception {
        FileObject template = file("t.xmltemplate", "  <ds>NAME</ds>");
        FileObject config = file("config.xml", "<domain>", "  <app/>", "</domain>");

        // The template keeps its two-space indent after placeholder replacement.
        FileTweakerHelper.tweakFile(config, new MatchingLineHandlerOneLine("</domain>", false), template,
                                    FileTweakerHelper.createReplaceMap("NAME", "first"));
        FileTweakerHelper.tweakFile(config, new MatchingLineHandlerOneLine("<app/>"), template,
                                    FileTweakerHelper.createReplaceMap("NAME", "second"));

        // Trace: the first call leaves <domain>, <app/>, first, </domain>, so with false the line
        // goes before </domain>; the second call, with the one-argument handler, puts second right
        // after <app/>, above first. The indented <app/> still matches <app/>.
        assertEquals(Arrays.asList("<domain>", "  <app/>", "  <ds>second</ds>", "  <ds>first</ds>", "</domain>"),
                     lines("config.xml"));
    }

    @Test
    void replacementValuesAreXmlEscapedUnlessNoEscapeIsSet() throws Exception {
        FileObject template = file("t.xmltemplate", "<v>VALUE</v>");
        // The value holds all five XML special characters, so the escaped output shows each entity
        // once.
        Map<String, String> replaceMap = FileTweakerHelper.createReplaceMap("VALUE", "a&b<c>\"d'");
        List<String> escaped = new ArrayList<String>();
        List<String> raw = new ArrayList<String>();

        FileTweakerHelper.appendTemplate(template, escaped, replaceMap);
        // The second map sets NO_ESCAPE_XML to "true" and makes the replacement land verbatim.
        FileTweakerHelper.appendTemplate(template, raw, replaceMap,
                                         FileTweakerHelper.createReplaceMap(FileTweakerHelper.NO_ESCAPE_XML, "true"));

        assertEquals(Arrays.asList("<v>a&amp;b&lt;c&gt;&quot;d&apos;</v>"), escaped);
        assertEquals(Arrays.asList("<v>a&b<c>\"d'</v>"), raw);
    }

    @Test
    void linesAreInsertedAroundALineThatIsTheMatchAlone() throws Exception {
        FileObject template = file("w.xml", "<app>", "<module>x</module>", "\t<module>", "</app>");
        List<String> extra = Arrays.asList("<ref/>");
        List<String> before = new ArrayList<String>();
        List<String> after = new ArrayList<String>();

        // Only a line equal to <module> once surrounding whitespace is ignored matches:
        // <module>x</module> contains the text but is skipped, while \t<module> matches.
        FileTweakerHelper.appendTemplate(template, before, extra, new MatchingLineHandlerOneLine("<module>", true));
        FileTweakerHelper.appendTemplate(template, after, extra, new MatchingLineHandlerOneLine("<module>", false));

        // With true the extra line lands before the matching line, with false after it; the
        // template lines are otherwise copied in order.
        assertEquals(Arrays.asList("<app>", "<module>x</module>", "<ref/>", "\t<module>", "</app>"), before);
        assertEquals(Arrays.asList("<app>", "<module>x</module>", "\t<module>", "<ref/>", "</app>"), after);
    }
}
