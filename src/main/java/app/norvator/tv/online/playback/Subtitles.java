package app.norvator.tv.online.playback;

import android.text.Html;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads timed texts from SubRip formatted files. It parses resources and provides an iterator interface.
 */
public class Subtitles {

    /** line separator regular expression */
    private static final String NEWLINE = "\\r?\\n";

    /** space character regular expression */
    private static final String SPACE = "[ \\t]*";

    /**
     * regular expression to parse a sub title entry<br>
     * group 1 sequence number<br>
     * group 2 start time in hours<br>
     * group 3 start time in minutes<br>
     * group 4 start time in seconds<br>
     * group 5 start time in milliseconds<br>
     * group 6 end time in hours<br>
     * group 7 end time in minutes<br>
     * group 8 end time in seconds<br>
     * group 9 end time in milliseconds<br>
     * group 10 optional X1 position info<br>
     * group 11 text<br>
     */
    private static final String regex = "\\r*\\n*(?s)(\\d+)" + SPACE + NEWLINE + "(\\d{1,2}):(\\d\\d):(\\d\\d),(\\d\\d\\d)" + SPACE + "-->" + SPACE + "(\\d\\d):(\\d\\d):(\\d\\d),(\\d\\d\\d)"+ SPACE +"(X1:\\d.*?)??" + NEWLINE + "(.*)";
    /**
     * The inline (?s) flag lets group 11 span several text lines. The leading \r*\n* absorbs extra
     * newlines left over when blocks are separated by more than one blank line. Start hours may
     * have one or two digits; end hours need exactly two.
     */
    private static final Pattern PATTERN = Pattern.compile(regex);

    /** The sub titles */
    ArrayList<SubtitleLine> mCapshunz;

    /** Internal counter for iterator approach */
    private int mCounter;

    /** One sub title with start-,endtime and formatted text */
    public static class SubtitleLine {

        public int lineNumber;
        public long startTime;
        public long endTime;
        public CharSequence text;
        /**
         * Start time of the following entry, filled in when that entry is parsed. It stays 0 for
         * the last entry.
         */
        public long nextStart;

        @Override
        public String toString() {
            return lineNumber + ": " + startTime + " --> " + endTime + ": " + text;
        }
    }

    public Subtitles(String source) {

        Scanner scanner = new Scanner(source);
        init(scanner);
    }

    public Subtitles(File source) throws FileNotFoundException {

        Scanner scanner = new Scanner(source, "UTF-8");

        Log.w(getClass().getSimpleName(), "File length: "+ source.length());

        init(scanner);
    }

    /**
     * Blocks that do not match the pattern are dropped silently. lineNumber is the number written
     * in the file, not the list index.
     */
    private void init(Scanner scanner) {

        Log.i(getClass().getSimpleName(), "Start parsing subtitles");

        mCapshunz = new ArrayList<SubtitleLine>();

        // A blank line inside an entry's text splits it, and the part after that line does not
        // match, so it is dropped.
        scanner.useDelimiter(NEWLINE + NEWLINE);
        // Placeholder, so the first parsed entry can set prevLine.nextStart without a null check.
        SubtitleLine prevLine = new SubtitleLine();
        while (scanner.hasNext()) {
            String matchString = scanner.next();
            final Matcher match = PATTERN.matcher(matchString);
            if (match.matches()) {

                SubtitleLine line = new SubtitleLine();
                line.lineNumber = Integer.parseInt(match.group(1));
                line.startTime = parseTime(match.group(2), match.group(3), match.group(4), match.group(5));
                line.endTime = parseTime(match.group(6), match.group(7), match.group(8), match.group(9));
                line.text = getFormattedText(match.group(11));

                mCapshunz.add(line);

                prevLine.nextStart = line.startTime;

                prevLine = line;
            }
        }

        scanner.close();
    }

    /**
     * Returns the next sub title and increases the internal counter.
     * @return The next sub title at the current position.
     */
    public SubtitleLine nextLine() {
        // Returns the entry at the counter, then advances it.
        return getSub(mCounter++);
    }

    /**
     * Returns the current sub title.
     * @return The sub title at the current position.
     */
    public SubtitleLine currentLine() {
        return getSub(mCounter);
    }

    /**
     * Returns the previous sub title.
     * @return The sub title before the current position.
     */
    public SubtitleLine prevLine() {
        // Null when the counter is 0.
        return getSub(mCounter-1);
    }

    /**
     * Resets the internal counter to the beginning.
     */
    public void reset() {
        mCounter = 0;
    }

    private long parseTime(String hh, String mm, String ss, String mmss) {
        long h = Integer.parseInt(hh);
        long m = Integer.parseInt(mm);
        long s = Integer.parseInt(ss);
        long ms = Integer.parseInt(mmss);
        // For example, 01:02:03,456 gives ((60*1+2)*60+3)*1000+456 = 3723456 ms. The groups hold
        // only digits, so parseInt cannot fail.
        return ((60*h+m) * 60 + s) * 1000 + ms;
    }

    public int length() {
        return mCapshunz != null ? mCapshunz.size() : 0;
    }

    public SubtitleLine getSub(int position) {

        // An out-of-range position gives null, not an exception.
        if(mCapshunz != null && position < mCapshunz.size() && position >= 0) {

            return mCapshunz.get(position);
        }

        return null;
    }

    /**
     * Parses the raw text and replaces the bold, italic and underline markup tags with the appropriate text formatting tags.
     * @param source The raw, unformatted text,
     * @return The formatted text.
     */
    private static CharSequence getFormattedText(String source) {
        // Only these six tags are mapped. Html.fromHtml also interprets any HTML already in the
        // text.
        String sourceProcessed = source.replace("{b}", "<b>").replace("{/b}", "</b>").replace("{i}", "<i>").replace("{/i}", "</i>").replace("{u}", "<u>").replace("{/u}", "</u>");
        return Html.fromHtml(sourceProcessed);
    }

    /**
     * Linear scan for the first entry starting at or after the position, which relies on entries
     * being in ascending order. On a match the counter moves there; with no match it is unchanged
     * and null is returned.
     */
    public SubtitleLine findNextAt(long currentPosition) {

        for(int i=0; i<mCapshunz.size(); i++) {

            SubtitleLine line = mCapshunz.get(i);

            if(line.startTime >= currentPosition) {

                mCounter = i;
                return line;
            }
        }

        return null;
    }
}
