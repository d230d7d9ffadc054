/*
 * Lets FileTweakerHelper ask whether template content belongs before or after a given line.
 */
package oracle.odi.wls.template.generator.impl;

public interface IMatchingLineHandler {
        boolean lineBeforeMatches(String pLine);
        boolean lineAfterMatches(String pLine);
    String getMatchingContent();
    }
