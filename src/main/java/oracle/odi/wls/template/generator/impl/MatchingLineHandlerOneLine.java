/*
 * Accepts any line that contains a fixed substring, checked case-sensitively. The before flag
 * decides which of the two checks can succeed, so for a given line only one of them ever returns
 * true.
 */
package oracle.odi.wls.template.generator.impl;

public class MatchingLineHandlerOneLine implements IMatchingLineHandler {
    
    private String mMatchingContents;
    private boolean mBefore;
    
    /**
     * Constructor for the Matching line based on a match on a content and before the matching line
     */
    public MatchingLineHandlerOneLine(String pMatchingContents) {
        // Defaults before to true. In tweakFile, that places the template after each matching
        // line.
        this(pMatchingContents, true);
    }

    public MatchingLineHandlerOneLine(String pMatchingContents, boolean pBefore) {
        super();
        mBefore = pBefore;
        mMatchingContents = pMatchingContents;
    }

    public boolean lineBeforeMatches(String pLine) {
        // The check is a plain substring search, so "   </domain>" matches "</domain>".
        return mBefore && pLine.indexOf(mMatchingContents) !=-1;
    }

    public boolean lineAfterMatches(String pLine) {
        return !mBefore && pLine.indexOf(mMatchingContents) !=-1;
    }
    
    public String getMatchingContent(){
        return mMatchingContents;
    }
}
