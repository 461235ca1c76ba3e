/*
 * Builds the same key string on every getKey call by joining fixed literals from private helpers
 * in a set order: a leading part, an underscore, a core of four parts, another underscore and a
 * trailing part.
 */
package telrino.com.telrino.crypto;

/**
 * Provides the encryption key, assembled from several parts.
 */
public class KeyProvider
{
    private String keyTail()
    {
        return "19 7 6 8 17 1";
    }

    private String vendorName() {
        return "alex-sample";
    }

    private String partOne()
    {
        return "OCFXMK";
    }

    private String partTwo()
    {
        return " RYDSWC";
    }

    private String partThree()
    {
        return " JCOCMM";
    }

    private String partFour()
    {
        return " SJGO";
    }

    /**
     * Parts are joined one through four, and parts two to four each begin with a space, so the
     * core keeps spaces between segments.
     */
    private String keyCore()
    {
        return partOne() + partTwo() + partThree() + partFour();
    }

    public String getKey()
    {
        return vendorName() + "_" + keyCore() + "_" + keyTail();
    }

}
